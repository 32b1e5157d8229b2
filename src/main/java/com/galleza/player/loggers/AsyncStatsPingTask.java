/*
 * Runs in the background. It can start the system ping command against the Wi-Fi router, and when
 * logging is on it also tails logcat. Output from both is turned into colored HTML lines and sent
 * to the overlay views through publishProgress. In Wi-Fi logging mode, each ping output line is
 * colored by its latency and followed by a traffic-rate line. With no ping reader, the loop
 * instead works on one-second windows, and in rate mode it pulls queued messages. Logcat is
 * drained between these steps. The loop ends on cancellation or once the activity is gone, and the
 * finally block destroys both processes and reports "ping stopped!".
 */
package com.galleza.player.loggers;

import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.NetworkUtils;
import com.galleza.mlearning.helper.NumberUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@SuppressWarnings("FieldCanBeLocal")
public class AsyncStatsPingTask extends AsyncStatsTask {
    /**
     * Start of the current one-second window. It matters only when no ping reader exists: it paces
     * the rate messages and bounds the logcat drain.
     */
    private long delayStats = System.currentTimeMillis();

    public AsyncStatsPingTask(VideoPlayerActivity activity, int mode, boolean canWifiPing) {
        super(activity, mode, canWifiPing);
    }

    /**
     * Returns the router address as text. It returns "0" when the activity is gone, when pinging
     * is not allowed, or when the router value is not positive, and that "0" is still passed to
     * ping.
     */
    private String getRouterIp() {
        String routerIP;
        VideoPlayerActivity activity = refActivity.get();
        if (activity == null) {
            routerIP = "0";
        } else {
            // -1 when pinging is off, so the ip > 0 check below falls through to "0".
            int ip = canWifiPing ? NetworkUtils.getWifiRouter(activity) : -1;
            routerIP = ip > 0 ? NetworkUtils.ipAsIntToStr(ip) : "0";
        }
        return routerIP;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final String routerIP = getRouterIp();
        final String[] pingArgs = {"ping", routerIP};

        Process pPing = null, pLogCat = null;
        BufferedReader isPing = null, isLogCat = null;
        try {
            if (canWifiPing) {
                pPing = Runtime.getRuntime().exec(pingArgs);
                // Only Wi-Fi logging mode reads the ping output. In other modes the process still
                // runs, but isPing stays null, so the main loop takes its timed branch.
                if (isLoggingWifiEnabled()) {
                    pStat[1] = String.format("ping %s", routerIP);
                    publishProgress(pStat);
                    isPing = new BufferedReader(new InputStreamReader(pPing.getInputStream()));
                }
            }
            if (isLoggingEnabled()) {
                delayStats = System.currentTimeMillis();
                final Runtime runtime = Runtime.getRuntime();
                // Logcat is cleared and waited on before the tail starts, so the view shows only
                // entries written after this point.
                final Process pClear = runtime.exec(logCatClear);
                pClear.waitFor();
                pClear.destroy();
                pLogCat = runtime.exec(logCatArgs);
                isLogCat = new BufferedReader(new InputStreamReader(pLogCat.getInputStream()));
            }
            // Stops once the activity has been collected, as well as on cancel.
            while (!isCancelled() && refActivity.get() != null) {
                if (isLoggingEnabled()) {
                    String line;
                    // The ready() check means readLine is only called when ping has output
                    // waiting, so the loop does not block here.
                    if (isLoggingWifiEnabled() && isPing != null && isPing.ready() && (line = isPing.readLine()) != null) {
                        // Takes the text between the last '=' and the last space. For example,
                        // "... ttl=64 time=3.21 ms" gives "3.21". Unparsable text becomes 0, which
                        // colors like a fast reply.
                        final String data = line.substring(line.lastIndexOf("=") + 1, line.lastIndexOf(" "));
                        final float ping = NumberUtils.parseFloatOrZero(data);
                        // Below 200 takes the first color, below 500 yellow, and anything else
                        // red.
                        final String color = ping < 200 ? "F2F2F2" : ping < 500 ? "FFFF00" : "FF0000";
                        statusMessages.append(line, color);
                        getStats(statusMessages);
                    } else if (isPing == null) {
                        // Without a ping reader, this step runs at most once per second.
                        if (System.currentTimeMillis() - delayStats > 1000) {
                            delayStats = System.currentTimeMillis();
                            if (isLoggingRateEnabled()) getMessages(statusMessages);
                        }
                    }
                    // Publishes only after a new append. toString clears the dirty flag again.
                    if (statusMessages.isDirty()) {
                        pStat[1] = statusMessages.toString();
                        publishProgress(pStat);
                    }
                    String oldLog = "";
                    // With a ping reader, logcat is drained only while no ping line is waiting, so
                    // ping output comes first. Without one, it is drained only inside the current
                    // one-second window. Both cases require logcat to be ready, so the loop never
                    // blocks.
                    while (!isCancelled() &&
                            (isPing == null && System.currentTimeMillis() - delayStats < 1000
                                    || isPing != null && !isPing.ready()) &&
                            isLogCat != null && isLogCat.ready()) {
                        String msg = isLogCat.readLine();
                        if (msg == null) break;
                        // Drops GC noise and immediate repeats. oldLog resets on each outer pass,
                        // so a repeat across two batches is kept.
                        if (msg.contains("GC_FOR_ALLOC") || msg.contains("GC_CONCURRENT") || msg.equals(oldLog))
                            continue;
                        oldLog = msg;
                        String lColor = getLogLevelColor(msg);
                        logMessages.append(msg, lColor);
                    }
                    if (logMessages.isDirty()) {
                        pLog[1] = logMessages.toString();
                        publishProgress(pLog);
                    }
                } else {
                    // With logging off, the loop just idles once a second until cancel, which
                    // keeps the ping process alive.
                    Thread.sleep(1000);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            if (pPing != null) pPing.destroy();
            IOHelper.safeClose(isPing);
            // Sent from finally, so the stats view shows the stop even after an exception.
            pStat[1] = "ping stopped!";
            publishProgress(pStat);
            if (pLogCat != null) pLogCat.destroy();
            IOHelper.safeClose(isLogCat);
        }
        return null;
    }

}
