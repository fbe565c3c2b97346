package in.alnovo.vota.dealer.controller;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReverseTimerTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /** The texts shown, one a second, over the given number of seconds. */
    private static List<String> run(ReverseTimer timer, TextView textView, long start, int seconds) {
        List<String> shown = new ArrayList<>();
        timer.start(start);
        shadowOf(Looper.getMainLooper()).idle();
        shown.add(textView.getText().toString());
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown.add(textView.getText().toString());
        }
        timer.stop();
        return shown;
    }

    @Test
    public void countsDownToZeroThenUpAsOverdue() {
        TextView textView = new TextView(application);
        assertEquals("[SLA 00:00:00:02, SLA 00:00:00:01, SLA 00:00:00:00, SLA 00:00:00:00, SLA -00:00:00:01, SLA -00:00:00:02]",
                run(new ReverseTimer(application, textView), textView, 3, 5).toString());
    }

    @Test
    public void overdueCountsUpInDaysHoursMinutesSeconds() {
        TextView textView = new TextView(application);
        // 1 day, 1 hour, 1 minute and 1 second overdue.
        assertEquals("[SLA -01:01:01:02, SLA -01:01:01:03]", run(new ReverseTimer(application, textView), textView, -90061, 1).toString());
        // A countdown of 2 hours shows its hours too.
        assertEquals("SLA 00:01:59:59", run(new ReverseTimer(application, textView), textView, 7200, 0).get(0));
    }
}
