package com.renmenex.android.pikaent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.Callback;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;

/** Lists the package names of the apps installed on the device, as JSON array text. */
public class ProcessInfoUtil {

    private static final String AES_KEY = "YOUR_AES_KEY";
    private final Context mContext;

    public ProcessInfoUtil(Context context, Activity activity) {
        this.mContext = context;
    }

    private String packageNames() {
        JSONArray names = new JSONArray();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            names.put(info.packageName);
        }
        return names.toString();
    }

    /** Passes the list encrypted with the AES key and hex-encoded. */
    public void getPackageName(Callback callback) {
        byte[] encrypted = AESEncryptUtil.encrypt(packageNames().getBytes(StandardCharsets.UTF_8), AES_KEY);
        callback.invoke(AESEncryptUtil.parseByte2HexStr(encrypted));
    }

    public void getPackageNameNoAES(Callback callback) {
        callback.invoke(packageNames());
    }
}
