/*
 * Drives ChronometerTimer with a plain Chronometer and a CountdownChronometer on a window shown in
 * Robolectric. Positive seconds show the countdown and hide the chronometer. When the countdown
 * runs out, it hides, the chronometer counts the overdue time up, and one tone plays. Negative
 * seconds count up from the start, and zero shows dashes. CountdownChronometer on its own is
 * checked for its minute, hour and day formats and for calling its complete listener just once.
 */
package in.alnovo.vota.dealer.controller;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

import in.alnovo.vota.dealer.custom.CountdownChronometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChronometerTimerTest {
    private Activity activity;
    private Chronometer chronometer;
    private CountdownChronometer countdown;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        LinearLayout layout = new LinearLayout(activity);
        chronometer = new Chronometer(activity);
        countdown = new CountdownChronometer(activity);
        layout.addView(chronometer);
        layout.addView(countdown);
        activity.setContentView(layout);
        // The window is shown: the chronometers tick only while it is.
        layout.dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    /**
     * Lets the given time pass. The countdown reads the wall clock, which the tests don't control,
     * and ticks through the looper, which they do: both are moved on together.
     */
    private static void pass(long millis) throws InterruptedException {
        // Moves in 50 ms slices, so the wall clock and the looper never drift more than one slice
        // apart.
        for (long passed = 0; passed < millis; passed += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void positiveSecondsCountDownThenOverdueCountsUpWithABeep() throws InterruptedException {
        // 90062 seconds is 1 day, 1 hour, 1 minute and 2 seconds, hence 01 : 01 : 01 followed by a
        // seconds field of 01 or 02.
        new ChronometerTimer(activity, chronometer, countdown).startTimer(90062);
        // Whole seconds left, so 01 once the first millisecond has passed.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("SLA 01 : 01 : 01 : 0[12]"));
        assertEquals(View.GONE, chronometer.getVisibility());

        // A one-second timer runs out within the 1.5 s passed, so the view switches to the
        // count-up chronometer and one tone is recorded.
        new ChronometerTimer(activity, chronometer, countdown).startTimer(1);
        pass(1500);
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        assertTrue(chronometer.getText().toString(), chronometer.getText().toString().matches("SLA - 00:0[0-9]"));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void negativeSecondsCountUpAndZeroShowsNoTime() {
        // 3725 seconds overdue is 1 h 2 min 5 s; one second of looper time moves the count up to
        // 06.
        new ChronometerTimer(activity, chronometer, countdown).startTimer(-3725);
        assertEquals("SLA -01:02:05", chronometer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("SLA -01:02:06", chronometer.getText().toString());
        assertEquals(View.GONE, countdown.getVisibility());

        // Stops the count-up started above before the zero case reuses the same chronometer.
        chronometer.stop();
        new ChronometerTimer(activity, chronometer, countdown).startTimer(0);
        assertEquals("SLA --:--:--", chronometer.getText().toString());
    }

    @Test
    public void countdownFormatsAndCompletes() throws InterruptedException {
        final int[] completed = {0};
        countdown.setOnCompleteListener(chronometer -> completed[0]++);
        // Each base lies half a second past a whole count, so the shown whole seconds don't slip
        // before they are read. 65 s shows as 01:05, 3725 s as 1:02:05 and 90061 s as 1:01:01:01.
        countdown.setBase(System.currentTimeMillis() + 65500);
        assertEquals("01:05", countdown.getText().toString());
        countdown.setBase(System.currentTimeMillis() + 3725500);
        assertEquals("1:02:05", countdown.getText().toString());
        countdown.setBase(System.currentTimeMillis() + 90061500);
        assertEquals("1:01:01:01", countdown.getText().toString());

        // 1.5 s ahead shows 00:01. After 2 s it reads 00:00 and the listener has run once, and a
        // further second brings no second call.
        countdown.setBase(System.currentTimeMillis() + 1500);
        countdown.start();
        assertEquals("00:01", countdown.getText().toString());
        pass(2000);
        assertEquals("00:00", countdown.getText().toString());
        assertEquals(1, completed[0]);
        pass(1000);
        assertEquals(1, completed[0]);
    }
}
