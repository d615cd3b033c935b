/*
 * Walks the network interfaces and returns the first one whose name starts with "wlan" and that
 * reports a hardware address. The address is formatted as lowercase hex pairs joined by colons,
 * and any exception is logged and yields "".
 */
package com.common.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The MAC address of the wlan interface, such as "02:00:00:00:00:00", or "" when there is none.
 */
public class MacAddressUtils {

    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Loopback and other interfaces without a hardware address give null here and are
                // skipped, as are interfaces not named wlan.
                if (mac == null || !ni.getName().startsWith("wlan")) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x prints a negative byte as its unsigned value in two hex digits, for
                    // example byte -1 as "ff".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            util.NdLog.info("COM-MacAddressUtils", "getMacAddress failed:" + e);
        }
        return "";
    }
}
