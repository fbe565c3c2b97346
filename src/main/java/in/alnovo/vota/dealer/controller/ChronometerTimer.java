/*
 * Shows an SLA deadline with two views, only one visible at a time: a CountdownChronometer for
 * time left and a plain Chronometer for time overdue. startTimer picks a view by the sign of its
 * argument. A positive count runs the countdown, and its completion listener switches to counting
 * up from zero with a beep. A negative count starts the count-up already that far past the
 * deadline. The constructor casts the views it is given, so they must be of those two types.
 */
package in.alnovo.vota.dealer.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.custom.CountdownChronometer;

import java.util.concurrent.TimeUnit;

public class ChronometerTimer {
    private Context context;
    private Chronometer chronometer;
    private CountdownChronometer countdownChronometer;

    public ChronometerTimer(Context context, View chronometer, View countdownChronometer) {
        this.context = context;

        this.chronometer = (Chronometer) chronometer;
        this.countdownChronometer = (CountdownChronometer) countdownChronometer;

        // Chronometer puts its elapsed time where %s appears in these format strings.
        this.chronometer.setFormat("SLA - %s");
        this.countdownChronometer.setFormat("SLA %s");
    }

    @SuppressLint("SetTextI18n")
    public void startTimer(int seconds) {
        // positive number only
        if (seconds > 0) {
            hideNegativeCounter();
            // The countdown base is a wall-clock deadline: 90 seconds gives
            // System.currentTimeMillis() + 90000.
            countdownChronometer.setBase(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds));
            // Four zero-padded two-digit fields joined by " : ".
            countdownChronometer.setCustomChronoFormat("%1$02d : %2$02d : %3$02d : %4$02d");
            countdownChronometer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
            countdownChronometer.start();
            // On completion the countdown is hidden, the count-up starts from zero with
            // elapsedRealtime as base, blinks, and a beep plays.
            countdownChronometer.setOnCompleteListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer countdown) {
                    hidePositiveCounter();
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
                    chronometer.start();
                    playBeep();
                }
            });

            countdownChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    Log.e("SYSTEM", String.valueOf(System.currentTimeMillis() + chronometer.getBase()));
                    Log.e("BASE", String.valueOf(chronometer.getBase()));
                }
            });
        }

        // negative number only
        else if (seconds < 0) {
            hidePositiveCounter();
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // Splits the elapsed time into whole hours, minutes and seconds: 3,725,000 ms
                    // gives hours 1, minutes 125000 / 60000 = 2, seconds 5000 / 1000 = 5, shown as
                    // "SLA -01:02:05"; hours are not capped at 24.
                    long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                    final int hours = (int) (elapsedMillis / 3600000);
                    final int minutes = (int) (elapsedMillis - hours * 3600000) / 60000;
                    final int seconds = (int) (elapsedMillis - hours * 3600000 - minutes * 60000) / 1000;
                    String hh = hours < 10 ? "0" + hours : hours + "";
                    String mm = minutes < 10 ? "0" + minutes : minutes + "";
                    String ss = seconds < 10 ? "0" + seconds : seconds + "";
                    chronometer.setText("SLA -" + hh + ":" + mm + ":" + ss);
                }
            });
            // Putting the base in the past makes the count-up start already overdue: seconds -300
            // sets it 300,000 ms before now, so the display begins at 00:05:00.
            chronometer.setBase(SystemClock.elapsedRealtime() - Math.abs(seconds) * 1000);
            chronometer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
            chronometer.start();
        }

        // neither positive nor negative
        else {
            hidePositiveCounter();
            // Zero starts no timer and shows a placeholder only; a count-up still running from an
            // earlier start would overwrite it.
            chronometer.stop();
            chronometer.setText("SLA --:--:--");
        }
    }

    /**
     * Shows only the count-up view, and stops the countdown's blink since that view is gone.
     */
    private void hidePositiveCounter() {
        countdownChronometer.setVisibility(View.GONE);
        countdownChronometer.clearAnimation();
        chronometer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the countdown view, and stops the count-up's blink.
     */
    private void hideNegativeCounter() {
        countdownChronometer.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.GONE);
        chronometer.clearAnimation();
    }

    private void playBeep() {
        // Each beep creates its own ToneGenerator at full volume on the notification stream.
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD);
    }
}
