/*
 * Shows a countdown to a wall-clock target time (mBase, in milliseconds as from
 * System.currentTimeMillis) as text, refreshed once per second. start, stop and window visibility
 * set mStarted and mVisible, and updateRunning starts ticking only when both are true, by posting
 * TICK_WHAT messages to mHandler. Each tick calls updateText, which picks a formatRemainingTime
 * overload to turn the remaining whole seconds into text, wraps it in mFormat if one is set, and
 * shows it. When the remaining time reaches zero, the handler fires the complete listener and
 * calls stop.
 */
package in.alnovo.vota.dealer.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Chronometer;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

public class CountdownChronometer extends Chronometer {
    private static final String FAST_FORMAT_DHHMMSS = "%1$02d:%2$02d:%3$02d:%4$02d";
    private static final String FAST_FORMAT_HMMSS = "%1$02d:%2$02d:%3$02d";
    private static final String FAST_FORMAT_MMSS = "%1$02d:%2$02d";
    private static final String TAG = "CountdownChronometer";
    /**
     * Message code for the per-second tick; removeMessages uses it to cancel any queued tick.
     */
    private static final int TICK_WHAT = 3;
    private static final char TIME_PADDING = '0';
    private static final char TIME_SEPARATOR = ':';
    /**
     * Target moment in wall-clock milliseconds; the remaining time is mBase minus
     * System.currentTimeMillis().
     */
    private long mBase;
    /**
     * When set, this pattern replaces the built-in layouts and always gets days, hours, minutes
     * and seconds as four long arguments.
     */
    private String mChronoFormat;
    /**
     * Optional outer pattern whose single argument is the already formatted time text.
     */
    private String mFormat;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private Object[] mFormatterArgs;
    private Locale mFormatterLocale;
    /**
     * Makes sure an invalid mFormat is logged only once rather than on every tick.
     */
    private boolean mLogged;
    private OnChronometerTickListener mOnChronometerTickListener;
    /**
     * Uses the tick listener type but is called only when a running countdown reaches zero.
     */
    private OnChronometerTickListener mOnCountdownCompleteListener;
    private boolean mRunning;
    /**
     * Buffer shared by every fast-path formatting call so each tick need not allocate one;
     * updateText, the only caller, is synchronized.
     */
    private StringBuilder mRecycle;

    /**
     * Ticking needs both mStarted and mVisible; mVisible starts false, so start() alone does
     * nothing until the window reports VISIBLE.
     */
    private boolean mStarted;
    private boolean mVisible;

    /**
     * The handler class for updating chronometer text periodically.
     */
    private Handler mHandler;

    public CountdownChronometer(Context context) {
        this(context, null, 0, 0L);
    }

    public CountdownChronometer(Context context, long base) {
        this(context, null, 0, base);
    }

    public CountdownChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0L);
    }

    public CountdownChronometer(Context context, AttributeSet attrs, int defStyle, long base) {
        super(context, attrs, defStyle);

        mFormatterArgs = new Object[1];
        mRecycle = new StringBuilder(8);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // A tick that arrives after mRunning was cleared does nothing.
                if (mRunning) {
                    // While time remains, notify the tick listener and queue the next tick one
                    // second later; the return skips the completion branch.
                    if (updateText(System.currentTimeMillis())) {
                        dispatchChronometerTick();
                        sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000L);
                        return;
                    }
                    // Time is up and the text already shows zero; stop() clears mStarted, which
                    // cancels queued ticks and clears mRunning.
                    dispatchCountdownCompleteEvent();
                    stop();
                }
            }
        };

        // Shows the starting remaining time right away, before start() is called.
        init(base);
    }

    private void init(long base) {
        this.mBase = base;
        updateText(System.currentTimeMillis());
    }

    public void setBase(long base) {
        this.mBase = base;
        // The listener runs before the text is refreshed, so it still sees the text for the old
        // base.
        dispatchChronometerTick();
        updateText(System.currentTimeMillis());
    }

    public long getBase() {
        return this.mBase;
    }

    public void setFormat(String format) {
        this.mFormat = format;
        // The builder is made only for the first non-null format and reused for later ones.
        if ((format != null) && (this.mFormatBuilder == null)) {
            this.mFormatBuilder = new StringBuilder(2 * format.length());
        }
    }

    public String getFormat() {
        return this.mFormat;
    }

    public void setCustomChronoFormat(String customChronoFormat) {
        mChronoFormat = customChronoFormat;
    }

    public String getCustomChronoFormat() {
        return mChronoFormat;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.mOnChronometerTickListener = listener;
    }

    public OnChronometerTickListener getOnChronometerTickListener() {
        return this.mOnChronometerTickListener;
    }

    public void setOnCompleteListener(OnChronometerTickListener listener) {
        this.mOnCountdownCompleteListener = listener;
    }

    public OnChronometerTickListener getOnCompleteListener() {
        return this.mOnCountdownCompleteListener;
    }

    public void start() {
        // Ticking starts only if the window is also visible; updateRunning decides.
        this.mStarted = true;
        updateRunning();
    }

    public void stop() {
        this.mStarted = false;
        updateRunning();
    }

    public void setStarted(boolean started) {
        this.mStarted = started;
        updateRunning();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing mVisible cancels queued ticks, so no messages outlive the detached view.
        this.mVisible = false;
        updateRunning();
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Ticking pauses whenever the window is not shown.
        this.mVisible = (visibility == VISIBLE);
        updateRunning();
    }

    private synchronized boolean updateText(long now) {
        boolean running = true;
        // Integer division truncates: 1999 ms left gives 1 second, and 999 ms gives 0, which ends
        // the countdown; a past base is clamped to 0.
        long seconds = (this.mBase - now) / 1000L;
        if (seconds <= 0L) {
            running = false;
            seconds = 0L;
        }
        String text = formatRemainingTime(mRecycle, seconds);
        if (this.mFormat != null) {
            Locale loc = Locale.getDefault();
            // The Formatter writes into mFormatBuilder and is rebuilt whenever the default locale
            // changes.
            if ((this.mFormatter == null) || (!loc.equals(this.mFormatterLocale))) {
                this.mFormatterLocale = loc;
                this.mFormatter = new Formatter(this.mFormatBuilder, loc);
            }
            this.mFormatBuilder.setLength(0);
            this.mFormatterArgs[0] = text;
            try {
                this.mFormatter.format(this.mFormat, this.mFormatterArgs);
                text = this.mFormatBuilder.toString();
            } catch (IllegalFormatException ex) {
                // On a bad pattern, text stays the plain time text.
                if (!this.mLogged) {
                    Log.w(TAG, "Illegal format string: " + this.mFormat);
                    this.mLogged = true;
                }
            }
        }
        setText(text);
        return running;
    }

    private void updateRunning() {
        // Only a change of state acts; repeated start() or stop() calls with no change do nothing.
        boolean running = (this.mVisible) && (this.mStarted);
        if (running != this.mRunning) {
            if (running) {
                // If the target has already passed, the text shows zero, nothing is queued,
                // mRunning stays false and no completion event is sent.
                if (updateText(System.currentTimeMillis())) {
                    dispatchChronometerTick();
                    this.mHandler.sendMessageDelayed(Message.obtain(this.mHandler, TICK_WHAT), 1000L);
                } else {
                    running = false;
                    this.mHandler.removeMessages(TICK_WHAT);
                }
            } else {
                this.mHandler.removeMessages(TICK_WHAT);
            }
            this.mRunning = running;
        }
    }

    void dispatchChronometerTick() {
        if (this.mOnChronometerTickListener != null) {
            this.mOnChronometerTickListener.onChronometerTick(this);
        }
    }

    void dispatchCountdownCompleteEvent() {
        if (this.mOnCountdownCompleteListener != null) {
            this.mOnCountdownCompleteListener.onChronometerTick(this);
        }
    }

    /**
     * Peels off whole days, then hours, then minutes; for example 90061 seconds gives 1 day, 1
     * hour, 1 minute and 1 second, and each part ends below its next unit (hours below 24, minutes
     * and seconds below 60).
     */
    private String formatRemainingTime(StringBuilder recycle, long elapsedSeconds) {
        long days = 0L;
        long hours = 0L;
        long minutes = 0L;

        if (elapsedSeconds >= 86400L) {
            days = elapsedSeconds / 86400L;
            elapsedSeconds -= 86400L * days;
        }

        if (elapsedSeconds >= 3600L) {
            hours = elapsedSeconds / 3600L;
            elapsedSeconds -= 3600L * hours;
        }

        if (elapsedSeconds >= 60L) {
            minutes = elapsedSeconds / 60L;
            elapsedSeconds -= 60L * minutes;
        }

        long seconds = elapsedSeconds;

        // A custom pattern wins; otherwise the layout drops leading units that are zero, so days
        // show only when days > 0 and hours only when hours > 0.
        if (mChronoFormat != null) {
            return formatRemainingTime(recycle, mChronoFormat, days, hours, minutes, seconds);
        } else if (days > 0L) {
            return formatRemainingTime(recycle, FAST_FORMAT_DHHMMSS, days, hours, minutes, seconds);
        } else if (hours > 0L) {
            return formatRemainingTime(recycle, FAST_FORMAT_HMMSS, hours, minutes, seconds);
        }

        return formatRemainingTime(recycle, FAST_FORMAT_MMSS, minutes, seconds);
    }

    private static String formatRemainingTime(StringBuilder recycle, String chronoFormat, long days, long hours, long minutes, long seconds) {
        // Built by hand for the default day pattern: days are written unpadded, so 90061 seconds
        // gives "1:01:01:01".
        if (FAST_FORMAT_DHHMMSS.equals(chronoFormat)) {
            if (recycle == null) {
                recycle = new StringBuilder(8);
            } else {
                recycle.setLength(0);
            }
            recycle.append(days);
            recycle.append(TIME_SEPARATOR);
            // The hours part is always two digits; its tens digit comes from hours / 10, which is
            // between 0 and 2.
            if (hours < 10L) {
                recycle.append(TIME_PADDING);
            } else {
                recycle.append(toDigitChar(hours / 10L));
            }
            recycle.append(toDigitChar(hours % 10L));
            recycle.append(TIME_SEPARATOR);
            if (minutes < 10L) {
                recycle.append(TIME_PADDING);
            } else {
                recycle.append(toDigitChar(minutes / 10L));
            }
            recycle.append(toDigitChar(minutes % 10L));
            recycle.append(TIME_SEPARATOR);
            if (seconds < 10L) {
                recycle.append(TIME_PADDING);
            } else {
                recycle.append(toDigitChar(seconds / 10L));
            }
            recycle.append(toDigitChar(seconds % 10L));
            return recycle.toString();
        }
        // Any other pattern goes through String.format in the default locale and must accept four
        // longs in the order days, hours, minutes, seconds.
        return String.format(chronoFormat, days, hours, minutes, seconds);
    }

    private static String formatRemainingTime(StringBuilder recycle, String chronoFormat, long hours, long minutes, long seconds) {
        if (FAST_FORMAT_HMMSS.equals(chronoFormat)) {
            if (recycle == null) {
                recycle = new StringBuilder(8);
            } else {
                recycle.setLength(0);
            }
            // Hours are written unpadded, so 3725 seconds gives "1:02:05".
            recycle.append(hours);
            recycle.append(TIME_SEPARATOR);
            if (minutes < 10L) {
                recycle.append(TIME_PADDING);
            } else {
                recycle.append(toDigitChar(minutes / 10L));
            }
            recycle.append(toDigitChar(minutes % 10L));
            recycle.append(TIME_SEPARATOR);
            if (seconds < 10L) {
                recycle.append(TIME_PADDING);
            } else {
                recycle.append(toDigitChar(seconds / 10L));
            }
            recycle.append(toDigitChar(seconds % 10L));
            return recycle.toString();
        }
        return String.format(chronoFormat, hours, minutes, seconds);
    }

    private static String formatRemainingTime(StringBuilder recycle, String chronoFormat, long minutes, long seconds) {
        String text;
        if (FAST_FORMAT_MMSS.equals(chronoFormat)) {
            if (recycle == null) {
                recycle = new StringBuilder(8);
            } else {
                recycle.setLength(0);
            }
            // Both parts are zero-padded to two digits, so 65 seconds gives "01:05" and 0 gives
            // "00:00".
            if (minutes < 10L) {
                recycle.append(TIME_PADDING);
            } else {
                recycle.append(toDigitChar(minutes / 10L));
            }
            recycle.append(toDigitChar(minutes % 10L));
            recycle.append(TIME_SEPARATOR);
            if (seconds < 10L) {
                recycle.append(TIME_PADDING);
            } else {
                recycle.append(toDigitChar(seconds / 10L));
            }
            recycle.append(toDigitChar(seconds % 10L));
            text = recycle.toString();
        } else {
            text = String.format(chronoFormat, minutes, seconds);
        }
        return text;
    }

    private static char toDigitChar(long digit) {
        // Callers only pass single digits 0 to 9, which map to the characters '0' to '9'.
        return (char) (digit + '0');
    }

}
