/*
 * Shared base for the overlay tasks. It binds two TextViews in the activity and keeps a rolling
 * MessageScroller for each. Subclasses run doInBackground and publish pStat or pLog, and
 * onProgressUpdate renders the HTML on the UI thread into the view named by the first element. It
 * also builds traffic-rate lines, colors logcat lines by priority letter, answers the logging-mode
 * checks, and offers a start/cancel pair. Messages posted through setMessage are queued under the
 * object's lock and consumed by the worker.
 */
package com.galleza.player.loggers;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.mlearning.helper.NumberUtils;
import com.galleza.mlearning.helper.SystemUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AsyncStatsTask extends AsyncTask<Void, String, Void> {
    private static final String FF_RED = "ff0000";
    private static final String FF_ORANGE = "ffa500";
    private static final String FF_CYAN = "e0ffff";

    /**
     * Mode 0 turns logging off, and any positive value turns it on. 1 also shows Wi-Fi ping
     * output, and 2 also shows queued rate messages.
     */
    public static final int LOGGING_MODE_DISABLED = 0;
    public static final int LOGGING_MODE_WIFI = 1;
    public static final int LOGGING_MODE_RATE = 2;
    /**
     * Logcat priority letters. They are used both as a regex character class and in the color
     * switch.
     */
    private static final String LEVELS = "VDIWEFS";
    protected static final String MESSAGE_STATS = "m.stats";
    protected static final String MESSAGE_LOGS = "m.logs";
    final MessageScroller statusMessages = new MessageScroller(50);
    final MessageScroller logMessages = new MessageScroller(50);
    /**
     * Reused arrays for publishProgress. Index 0 is the tag that picks the view, and index 1 holds
     * the HTML.
     */
    String[] pStat = {MESSAGE_STATS, ""};
    String[] pLog = {MESSAGE_LOGS, ""};

    final String logCatClear = "logcat -c";
    /**
     * "*:D" shows all tags at debug priority and above.
     */
    final String[] logCatArgs = {"logcat", "*:D"};

    /**
     * Weak, so the task does not keep the activity alive. The subclasses check it to stop or skip
     * setup.
     */
    protected final WeakReference<VideoPlayerActivity> refActivity;
    final boolean canWifiPing;
    final int loggingMode;

    private final TextView osdStats;
    private final TextView osdLog;

    /**
     * Value set through setTime and formatted by SystemUtility.getTimeString in each rate line.
     */
    private int time;
    /**
     * Filled by setMessage. Every access goes through synchronized methods.
     */
    private ArrayList<String> messages = new ArrayList<>(5);
    /**
     * Baseline for the byte delta. Each getStats call moves it forward.
     */
    long oldTotalRxBytes = TrafficStats.getTotalRxBytes();
    final Pattern p = Pattern.compile("[" + LEVELS + "]");

    public AsyncStatsTask(VideoPlayerActivity activity, int mode, boolean canWifiPing) {
        this.loggingMode = mode;
        this.canWifiPing = canWifiPing;
        this.refActivity = new WeakReference<>(activity);

        osdStats = (TextView) activity.findViewById(R.id.osd_stats);
        osdStats.setSingleLine(false);
        osdStats.setGravity(Gravity.BOTTOM);

        osdLog = (TextView) activity.findViewById(R.id.osd_logs);
        osdLog.setSingleLine(false);
        osdLog.setGravity(Gravity.BOTTOM);
        osdLog.setTextColor(Color.rgb(0xEE, 0xE8, 0xAA));

        // Scrolling on the log view is enabled only when logging is on.
        if (isLoggingEnabled()) {
            osdLog.setClickable(true);
            osdLog.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    /**
     * Synchronized with getMessages and getStats, so adds do not race the drain or the clear.
     */
    public synchronized void setMessage(String message) {
        messages.add(message);
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (values[0].equals(MESSAGE_STATS)) {
            osdStats.setText(HtmlHelper.fromHtml(values[1]));
        } else if (values[0].equals(MESSAGE_LOGS)) {
            osdLog.setText(HtmlHelper.fromHtml(values[1]));
        }
    }

    /**
     * Moves every queued message into the given scroller, oldest first, in cyan.
     */
    protected synchronized void getMessages(MessageScroller statusMessages) {
        while (messages.size() > 0) {
            final String message = messages.get(0);
            messages.remove(0);
            statusMessages.append(message, FF_CYAN);
        }
    }

    /**
     * Discards queued messages, then appends one line with the bytes received since the last call
     * divided by 1024. The label says per second, which holds when it is called about once a
     * second. For example, 102400 bytes gives "100.00KiBps" and is colored green, while anything
     * below 50 is orange.
     */
    protected synchronized void getStats(MessageScroller statusMessages) {
        messages.clear();
        final long totalRxBytes = TrafficStats.getTotalRxBytes();
        final long rxBytes = (totalRxBytes - oldTotalRxBytes);
        oldTotalRxBytes = totalRxBytes;
        // Locale.US keeps '.' as the decimal mark, so the number can be parsed back below.
        final String message = String.format(Locale.US,
                "\nTime:%s Bytes:%.2fKiBps", SystemUtility.getTimeString(time), rxBytes / 1024f);
        // The last ':' is the one after "Bytes", so only the number before "KiBps" is taken.
        final String data = message.substring(message.lastIndexOf(":") + 1, message.lastIndexOf("KiBps"));
        final float kibPerSecond = NumberUtils.parseFloatOrZero(data);
        final String color = kibPerSecond < 50 ? "FFA500" : "9acd32";
        statusMessages.append(message, color);
    }

    /**
     * The log line must be non-empty, since charAt(0) would throw otherwise. If the first
     * character is not a priority letter and the line is longer than 19 characters, the first
     * priority letter found anywhere is used. For example, "W/tag: x" is orange. F, S and other
     * characters get the default color.
     */
    protected String getLogLevelColor(String log) {
        char c = log.charAt(0);
        if (LEVELS.indexOf(c) < 0 && log.length() > 19) {
            final int i = firstAlphabet(log);
            if (i > 0)
                c = log.charAt(i);
        }
        String color;
        switch (c) {
            case 'V':
                color = FF_CYAN;
                break;
            case 'D':
                color = "6495ed";
                break;
            case 'I':
                color = "bc8f8f";
                break;
            case 'W':
                color = FF_ORANGE;
                break;
            case 'E':
                color = FF_RED;
                break;
            default:
                color = "f5f5dc";
                break;
        }
        return color;
    }

    /**
     * Returns the index of the first priority letter, or -1 for null, empty, or no match.
     */
    private int firstAlphabet(String str) {
        int index = -1;
        if (str == null || str.length() == 0) {
            return index;
        }
        Matcher m = p.matcher(str);
        if (m.find()) {
            index = m.start();
        }
        return index;
    }

    @TargetApi(11)
    @NonNull
    public final AsyncTask<Void, String, Void> executeParallel(Void... params) {
        return Build.VERSION.SDK_INT >= 11 ?
                super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params) :
                super.execute(params);
    }

    /**
     * Starts a ping-command task only when pinging is allowed for remote playback or logging is
     * on; otherwise it returns null. The non-short-circuit & means canWifiPing() is called even
     * when isRemote is false.
     */
    public static AsyncStatsPingTask safeStart(VideoPlayerActivity activity, boolean isRemote) {
        final int loggingMode = PreferenceHelper.Settings.getLoggingMode();
        boolean canWifiPing = PreferenceHelper.Settings.canWifiPing() & isRemote;
        AsyncStatsPingTask task = null;
        if (canWifiPing || isLoggingEnabled(loggingMode)) {
            task = new AsyncStatsPingTask(activity, loggingMode, canWifiPing);
            task.executeParallel();
        }
        return task;
    }

    /**
     * cancel(true) interrupts the worker, which breaks the subclasses out of their sleeps. It
     * returns null so callers can write task = safeCancel(task).
     */
    public static AsyncStatsTask safeCancel(AsyncStatsTask task) {
        if (task != null) {
            task.cancel(true);
        }
        return null;
    }

    protected boolean isLoggingEnabled() {
        return isLoggingEnabled(loggingMode);
    }

    public static boolean isLoggingEnabled(int loggingMode) {
        return loggingMode > LOGGING_MODE_DISABLED;
    }

    protected boolean isLoggingWifiEnabled() {
        return isLoggingWifiEnabled(loggingMode);
    }

    public static boolean isLoggingWifiEnabled(int loggingMode) {
        return loggingMode == LOGGING_MODE_WIFI;
    }

    protected boolean isLoggingRateEnabled() {
        return isLoggingRateEnabled(loggingMode);
    }

    public static boolean isLoggingRateEnabled(int loggingMode) {
        return loggingMode == LOGGING_MODE_RATE;
    }
}
