/*
 * Does the same overlay job as the TCP variant, but probes the router with a non-blocking UDP
 * channel. It sends a fixed random payload to port 80 and polls for any reply. Each pass inside
 * the window takes one probe result, adds a rate line, publishes, sleeps a second, and restarts
 * the window. It then drains logcat until the window ends and restarts the window if it expired.
 * It returns at once if the activity is gone at start, and finally closes the channel.
 */
package com.galleza.player.loggers;

import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Random;

public class AsyncStatsUDPTask extends AsyncStatsTask {
    /**
     * Start of the current one-second window. It is reset after each sleep and again once a logcat
     * drain outlasts it.
     */
    private long delayStats = System.currentTimeMillis();
    private UDPPing udpPing = null;

    public AsyncStatsUDPTask(VideoPlayerActivity activity, int mode, boolean canWifiPing) {
        super(activity, mode, canWifiPing);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Unlike the TCP variant, the task ends without any work if the activity is already gone.
        if (!initUdpPing()) return null;
        Process pLogCat = null;
        BufferedReader isLogCat = null;
        try {
            if (isLoggingEnabled()) {
                Process pClear = Runtime.getRuntime().exec(logCatClear);
                try {
                    pClear.waitFor();
                } finally {
                    pClear.destroy();
                }
                pLogCat = Runtime.getRuntime().exec(logCatArgs);
                isLogCat = new BufferedReader(new InputStreamReader(pLogCat.getInputStream()));
            }

            while (!isCancelled()) {
                if (System.currentTimeMillis() - delayStats < 1000) {
                    if (udpPing != null) {
                        // ping() always returns a line, so one status line is appended on every
                        // probe pass.
                        final String ping = udpPing.ping();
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
                    Thread.sleep(1000);
                    delayStats = System.currentTimeMillis();
                }
                //LOG
                String oldLog = "";
                while (!isCancelled() &&
                        System.currentTimeMillis() - delayStats < 1000 &&
                        isLogCat != null && isLogCat.ready()) {
                    String msg = isLogCat.readLine();
                    if (msg == null) break;
                    if (msg.contains("GC_FOR_ALLOC freed") || msg.equals(oldLog))
                        continue;
                    oldLog = msg;
                    String lColor = getLogLevelColor(msg);
                    logMessages.append(msg, lColor);
                }
                // Restarts the window so the next pass probes again instead of skipping its probe
                // block.
                if (System.currentTimeMillis() - delayStats >= 1000) {
                    delayStats = System.currentTimeMillis();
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
            // UDPPing keeps its channel open across probes, so it is closed only here.
            if (udpPing != null && udpPing.channel != null) {
                try {
                    udpPing.channel.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when the activity is gone. The UDPPing constructor opens the channel and
     * sends the first datagram.
     */
    private boolean initUdpPing() {
        VideoPlayerActivity activity = refActivity.get();
        if (activity == null) return false;
        int ip = canWifiPing ? NetworkUtils.getWifiRouter(activity) : -1;
        if (ip > 0) {
            String routerIP = NetworkUtils.ipAsIntToStr(ip);
            udpPing = new UDPPing(routerIP, 80);
        }
        return true;
    }

    private String getPingColor(String log) {
        return log.endsWith("Waiting") ? "e0ffff" :
                log.endsWith("Success") ? "6495ed" :
                        log.endsWith("Retrying") ? "bc8f8f" :
                                log.contains("Fail") ? "ff0000" : "f5f5dc";
    }

    /**
     * Reuses one connected, non-blocking DatagramChannel. Each ping() polls once for a reply into
     * a 4-byte buffer, turns it into text, clears it, and sends the next datagram.
     */
    private static class UDPPing {
        private final String hostname;
        private final int port;
        private boolean hasData = false;
        /**
         * Only the first 4 bytes of a reply are kept, because receive discards what does not fit.
         */
        ByteBuffer buffer = ByteBuffer.allocate(4);
        DatagramChannel channel = null;
        private int retryCount = 0;
        private final InetSocketAddress address;
        /**
         * Filled with random bytes once per instance, then sent unchanged on every probe.
         */
        byte[] message = new byte[64];

        public UDPPing(String hostname, int port) {
            this.hostname = hostname;
            this.port = port;
            address = new InetSocketAddress(hostname, port);
            new Random().nextBytes(message);
            pingUDP(hostname, port);
        }

        /**
         * The result of ready() is not checked. After a flip in ready(), the limit equals the
         * bytes received, and is 0 when nothing arrived. The returned text is those bytes followed
         * by the host and port.
         */
        public String ping() {
            ready();
            final int limits = buffer.limit();
            byte[] bytes = new byte[limits];
            buffer.get(bytes, 0, limits);
            // Decoded with the platform default charset.
            final String ch = new String(bytes);
            ((Buffer) buffer).clear();
            hasData = false;
            retryCount = 0;
            pingUDP(hostname, port);
            return ch + "UDP:" + hostname + " At:" + port;
        }

        /**
         * Returns true while earlier data is unconsumed. Without a channel, a resend is tried only
         * while retryCount is above 5. Otherwise it makes one non-blocking receive, and on error
         * disconnects and returns false.
         */
        private boolean ready() {
            if (!hasData) {
                if (channel == null) {
                    if (retryCount > 5) {
                        ++retryCount;
                        pingUDP(hostname, port);
                    }
                    return false;
                } else {
                    try {
                        // Non-blocking, so it returns null at once when no datagram is waiting.
                        SocketAddress sa = channel.receive(buffer);
                        ((Buffer) buffer).flip();
                        return hasData = sa != null;
                    } catch (IOException receiveError) {
                        Logger.printStackTrace(receiveError);
                        if (channel != null) {
                            try {
                                channel.disconnect();
                            } catch (IOException e) {
                                Logger.printStackTrace(e);
                            }
                        }
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Opens, configures and connects the channel only on first use, then sends the whole
         * payload. After connect, the channel accepts datagrams from the router address only. On
         * error the channel is disconnected but the reference is kept.
         */
        private void pingUDP(String hostname, int port) {
            try {
                if (channel == null) {
                    channel = DatagramChannel.open();
                    channel.configureBlocking(false);
                    channel.connect(address);
                }
                // A fresh wrap each time starts the send at position 0. This local hides the
                // receive buffer field.
                ByteBuffer buffer = ByteBuffer.wrap(message);
                channel.send(buffer, address);
            } catch (IOException sendError) {
                Logger.printStackTrace(sendError);
                if (channel != null) {
                    try {
                        channel.disconnect();
                    } catch (IOException e) {
                        Logger.printStackTrace(e);
                    }
                }
            }
        }
    }
}
