/*
 * Shows an SLA timer in one TextView, counting down to a deadline and then up past it. A
 * CountDownTimer drives the countdown, beeping and blinking the text for the last five seconds.
 * When it finishes, a Handler on the main looper takes over and reposts a Runnable every second to
 * show the time overdue with a minus sign. stop cancels whichever of the two is pending; start
 * itself never cancels an earlier timer.
 */
package in.alnovo.vota.dealer.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import in.alnovo.vota.dealer.R;

public class ReverseTimer {

    private TextView textView;
    private Animation animation;
    private boolean isAnimRunning;
    private Handler handler;
    private Runnable runnable;
    private CountDownTimer countDownTimer;

    public ReverseTimer(Context context, TextView textView) {
        this.textView = textView;
        isAnimRunning = false;
        // Bound to the main looper so the Runnable updates the TextView on the UI thread.
        handler = new Handler(context.getMainLooper());
        animation = AnimationUtils.loadAnimation(context, R.anim.blink);
    }

    public void stop() {
        if(countDownTimer != null)
            countDownTimer.cancel();
        // runnable stays null until a count-up has started, so calling stop before then cancels
        // only the countdown.
        if(handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }

    // positive values count down, negative values count up
    public void start(long seconds) {
        // Zero starts nothing. Ticks are 1000 ms, and the display counts one second per tick.
        if(seconds > 0)
            startDownwardTimer(seconds);
        else if(seconds < 0)
            startUpwardTimer(Math.abs(seconds));
    }

    private void startDownwardTimer(final long seconds) {
        // The timer runs one second longer than the count: 10 seconds gives 11000 ms with 1000 ms
        // ticks, leaving room for remain to reach zero before onFinish.
        countDownTimer = new CountDownTimer((seconds + 1) * 1000, 1000) {
            // Seconds still to show, owned by this timer and lowered once per tick.
            private long remain = seconds;

            @Override
            public void onTick(long millisUntilFinished) {
                // The extra tick may come once zero is shown; it would show "-1" as time left.
                if(remain <= 0)
                    return;
                // Beeps and blinks happen on the ticks that start with remain at 5, 4, 3, 2 and 1.
                if(remain <= 5) {
                    playBeep(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE);
                    if(!isAnimRunning)
                        textView.startAnimation(animation);
                }
                // Lowered before display, so the tick that starts with remain 1 shows 00:00:00:00.
                remain--;
                textView.setText("SLA "+ getFormattedTimeStamp(remain));
            }

            @Override
            public void onFinish() {
                playBeep(ToneGenerator.TONE_PROP_ACK);
                isAnimRunning = false;
                textView.clearAnimation();
                // Carries on from the value left at finish, normally 0, so the first overdue
                // display reads one second.
                startUpwardTimer(remain);
            }
        }.start();
    }

    private void startUpwardTimer(final long seconds) {
        runnable = new Runnable() {
            // Starts one past the given value: after a countdown it first shows 00:00:00:01, and
            // start(-300) first shows 00:00:05:01.
            private long remain = seconds + 1;
            @Override
            public void run() {
                textView.setText("SLA -"+ getFormattedTimeStamp(remain++));
                // Reposts itself every second until stop removes it from the handler.
                handler.postDelayed(this, 1000);
            }
        };
        // A zero delay queues the first update behind work already waiting on the main thread.
        handler.postDelayed(runnable, 0);
    }

    // formats seconds as dd:hh:mm:ss
    private String getFormattedTimeStamp(long seconds) {
        // The value is cast to int before dividing. 90061 seconds gives days 1, hours 25 - 24 = 1,
        // minutes (90061 % 3600) / 60 = 1 and seconds 1, formatted as "01:01:01:01".
        int days = (int) seconds / (60 * 60 * 24);
        int hours;
        if (days > 0)
            hours = ((int) seconds / (60 * 60)) - (days * 24);
        else
            hours = ((int) seconds / (60 * 60));
        int minutes = ((int) seconds % (60 * 60)) / 60;
        seconds = (((int) seconds % (60 * 60)) % 60);
        StringBuilder formattedTime = new StringBuilder();
        formattedTime.append(days < 10 ? "0" : "").append(days).append(":");
        formattedTime.append(hours < 10 ? "0" : "").append(hours).append(":");
        formattedTime.append(minutes < 10 ? "0" : "").append(minutes).append(":");
        formattedTime.append(seconds < 10 ? "0" : "").append(seconds);
        return formattedTime.toString();
    }

    private void playBeep(int note) {
        // Each beep creates its own ToneGenerator at full volume on the notification stream.
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        toneG.startTone(note);
    }


}
