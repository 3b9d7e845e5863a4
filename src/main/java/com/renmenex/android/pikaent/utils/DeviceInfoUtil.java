/*
 * Reads three device identifiers: the telephony IMEI, the Android ID from system settings, and the
 * Wi-Fi MAC address. The IMEI and MAC readers catch every exception and answer "" instead, so they
 * give a string even without permission or hardware.
 */
package com.renmenex.android.pikaent.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

public class DeviceInfoUtil {

    /** "" where the device refuses it (no permission, no telephony, or Android 10 and later). */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from Android 8 (O); earlier releases only have getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Wi-Fi interface's hardware address as "aa:bb:..", or "" when the device hides it. */
    public static String getMacAddress(Context context) {
        try {
            // A missing wlan0 or a hidden address ends in an exception that the catch turns into
            // "". Each byte prints as two lower-case hex digits with colons between, e.g. {0x02,
            // 0xAB} gives "02:ab".
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
