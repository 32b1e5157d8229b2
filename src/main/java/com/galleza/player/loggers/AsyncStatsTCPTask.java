/*
 * Does the same overlay job as the ping-command task, but probes the router by opening a TCP
 * connection to port 80. Each pass inside the one-second window takes one probe result, adds a
 * traffic-rate line, publishes, and sleeps a second. It then drains logcat for up to a second. If
 * a pass finds the window already expired, it only restarts the window. The loop ends only on
 * cancellation, and the finally block destroys logcat and closes the last probe reader.
 */
package com.galleza.player.loggers;

import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class AsyncStatsTCPTask extends AsyncStatsTask {
    /**
     * Start of the current one-second window. It is reset right after each sleep, so the logcat
     * drain gets up to one second after every probe.
     */
    private long delayStats = System.currentTimeMillis();
    /**
     * Stays null when pinging is not allowed or no router address is known; then only rate lines
     * and logs are produced.
     */
    private TCPPing tcpPing = null;

    public AsyncStatsTCPTask(VideoPlayerActivity activity, int mode, boolean canWifiPing) {
        super(activity, mode, canWifiPing);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The return value is ignored. If the activity is gone, tcpPing simply stays null and the
        // loop still runs.
        initTcpPing();
        Process pLogCat = null;
        BufferedReader isLogCat = null;
        try {
            if (isLoggingEnabled()) {
                Process pLogCatClear = Runtime.getRuntime().exec(logCatClear);
                // destroy sits in finally so the clear process is released even if the wait is
                // interrupted.
                try {
                    pLogCatClear.waitFor();
                } finally {
                    pLogCatClear.destroy();
                }
                pLogCat = Runtime.getRuntime().exec(logCatArgs);
                isLogCat = new BufferedReader(new InputStreamReader(pLogCat.getInputStream()));
            }

            while (!isCancelled()) {
                if (System.currentTimeMillis() - delayStats < 1000) {
                    if (tcpPing != null) {
                        final String ping = tcpPing.ping();
                        // The probe runs even with logging off, but its result is only shown when
                        // logging is on.
                        if (isLoggingEnabled()) {
                            String sColor = getPingColor(ping);
                            statusMessages.append(ping, sColor);
                        }
                    }
                    if (isLoggingEnabled()) {
                        getStats(statusMessages);
                    }
                    if (statusMessages.isDirty()) {
                        pStat[1] = statusMessages.toString();
                        publishProgress(pStat);
                    }
                    // Sets the pace of about one probe per second. cancel(true) interrupts this
                    // sleep, and the exception ends the loop through the catch below.
                    Thread.sleep(1000);
                    delayStats = System.currentTimeMillis();
                } else {
                    // The previous drain used up the whole window, so the window restarts and the
                    // next pass probes.
                    delayStats = System.currentTimeMillis();
                    continue;
                }
                //LOG
                String oldLog = "";
                while (!isCancelled() &&
                        System.currentTimeMillis() - delayStats < 1000 &&
                        isLogCat != null && isLogCat.ready()) {
                    String msg = isLogCat.readLine();
                    if (msg == null) break;
                    // Only "GC_FOR_ALLOC freed" lines and immediate repeats are skipped here,
                    // unlike the ping-command task, which also drops GC_CONCURRENT.
                    if (msg.contains("GC_FOR_ALLOC freed") || msg.equals(oldLog))
                        continue;
                    oldLog = msg;
                    String lColor = getLogLevelColor(msg);
                    logMessages.append(msg, lColor);
                }
                if (logMessages.isDirty()) {
                    pLog[1] = logMessages.toString();
                    publishProgress(pLog);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            if (pLogCat != null) pLogCat.destroy();
            IOHelper.safeClose(isLogCat);
            // Closing the last probe's reader also releases the socket behind it.
            if (tcpPing != null) IOHelper.safeClose(tcpPing.isPing);
        }
        return null;
    }

    /**
     * Returns false only when the activity is gone. It returns true even when no probe is created.
     */
    private boolean initTcpPing() {
        VideoPlayerActivity activity = refActivity.get();
        if (activity == null) return false;
        int ip = canWifiPing ? NetworkUtils.getWifiRouter(activity) : -1;
        if (ip > 0) {
            String routerIP = NetworkUtils.ipAsIntToStr(ip);
            tcpPing = new TCPPing(routerIP, 80);
        }
        return true;
    }

    /**
     * Picks a color from the probe text. "Waiting" is what ping() returns before any reply. A line
     * read from the router ends up in the "Fail" check or the default color.
     */
    private String getPingColor(String log) {
        return log.endsWith("Waiting") ? "e0ffff" :
                log.endsWith("Success") ? "6495ed" :
                        log.endsWith("Retrying") ? "bc8f8f" :
                                log.contains("Fail") ? "ff0000" : "f5f5dc";
    }

    /**
     * Non-blocking probe. Each probe opens a socket, writes one byte, and keeps a reader on the
     * reply. ping() answers "Waiting" until the reader is ready, then returns one line and starts
     * the next probe.
     */
    private static class TCPPing {
        private final String hostname;
        private final int port;
        BufferedReader isPing;
        /**
         * Counts ready() calls made while no connection exists. Starting at 0, the sixth such call
         * reaches 6 (> 5) and reconnects. Every later call reconnects too, until a successful read
         * in ping() resets the count.
         */
        private int retryCount = 0;

        public TCPPing(String hostname, int port) {
            this.hostname = hostname;
            this.port = port;
            // Connects synchronously, so the calling background thread waits until the connect
            // succeeds or fails.
            isPing = pingTCP(hostname, port);
        }

        public String ping() {
            if (ready()) {
                try {
                    // readLine can wait up to the one-second socket timeout. A timeout throws and
                    // is handled by the catch below.
                    final String s = isPing.readLine();
                    IOHelper.safeClose(isPing);
                    retryCount = 0;
                    // The next probe starts at once, so a later ping() can find its answer ready.
                    isPing = pingTCP(hostname, port);
                    return s;
                } catch (IOException e) {
                    // Dropping the reader makes ready() start counting retries.
                    IOHelper.safeClose(isPing);
                    isPing = null;
                }
            }
            return "Waiting";
        }

        private boolean ready() {
            boolean isReady = false;
            if (isPing == null) {
                if (++retryCount > 5) {
                    isPing = pingTCP(hostname, port);
                }
            } else {
                try {
                    isReady = isPing.ready();
                } catch (IOException e) {
                    IOHelper.safeClose(isPing);
                    isPing = null;
                }
            }
            return isReady;
        }

        /**
         * Returns null on any IOException, after closing a socket that was partly opened.
         */
        private BufferedReader pingTCP(String hostname, int port) {
            Socket socket = null;
            BufferedReader reader;
            try {
                socket = new Socket(hostname, port);
                // Puts a one-second bound on reads from this socket.
                socket.setSoTimeout(1000);
                // Writes the single byte 10 (line feed) to prompt a reply.
                socket.getOutputStream().write(10);
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            } catch (IOException ignored) {
                NetworkUtils.closeSocket(socket);
                reader = null;
            }
            return reader;
        }
    }
}
