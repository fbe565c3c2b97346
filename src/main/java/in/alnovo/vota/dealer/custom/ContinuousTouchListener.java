package in.alnovo.vota.dealer.custom;

import android.os.SystemClock;
import android.view.View;

/**
 * Listens for a run of quick taps on a view: the count-th tap in a row, each within
 * {@link #TAP_INTERVAL} ms of the one before, calls onTouchesCompleted. A slower tap starts a new
 * run.
 */
public abstract class ContinuousTouchListener implements View.OnClickListener {
    public static final long TAP_INTERVAL = 500;

    private final int count;
    private int taps;
    private long lastTap;

    public ContinuousTouchListener(int count, View view) {
        this.count = count;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        taps = (taps > 0 && now - lastTap <= TAP_INTERVAL) ? taps + 1 : 1;
        lastTap = now;
        if (taps == count) {
            taps = 0;
            onTouchesCompleted(view, count);
        }
    }

    public abstract void onTouchesCompleted(View view, int count);
}
