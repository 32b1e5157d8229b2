package com.galleza.mlearning.helper;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Socket;

public class NetworkUtils {
    public static void closeSocket(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignore) {
            Logger.printStackTrace(ignore);
        }
    }

    public static int getWifiRouter(Context context) {
        // Returns -1 when the Wi-Fi service is unavailable. Otherwise it is the DHCP gateway as an
        // int, in the byte order ipAsIntToStr expects.
        int gateway = -1;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            DhcpInfo dhcpInfo = wifi.getDhcpInfo();
            gateway = dhcpInfo.gateway;
        }
        return gateway;
    }

    /**
     * ip ping over TCP with read timeout: writes a newline and expects a newline back
     *
     * @param  desIP = host name or ip as string
     * @param  port = port to connect to
     * @return true if the host answered the newline with a newline within timeOut in millisecond
     */
    public static boolean pingTCP(String desIP, int port, int timeOut) {
        Socket socket = null;
        boolean result = false;
        try {
            socket = new Socket(desIP, port);
            // The timeout covers only the read. The constructor's connect has no explicit timeout.
            socket.setSoTimeout(timeOut);
            socket.getOutputStream().write('\n');
            // a read timeout throws SocketTimeoutException, -1 means the connection was closed
            result = socket.getInputStream().read() == '\n';
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }
        return result;
    }

    public static String ipAsIntToStr(int ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(ip & 0xff).append(".");
        sb.append((ip >>>= 8) & 0xff).append(".");
        sb.append((ip >>>= 8) & 0xff).append(".");
        // The unsigned shifts and & 0xff keep each part in 0-255 even for negative ints.
        sb.append((ip >>> 8) & 0xff);
        return sb.toString();
    }
}
