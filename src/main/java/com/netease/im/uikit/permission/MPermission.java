package com.netease.im.uikit.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.im.uikit.permission.annotation.OnMPermissionDenied;
import com.netease.im.uikit.permission.annotation.OnMPermissionGranted;
import com.netease.im.uikit.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Runtime permission requests: with(activity).setRequestCode(code).permissions(...).request(), then
 * the activity hands the result to onRequestPermissionsResult, which runs the target's methods
 * annotated with that code.
 */
public class MPermission {
    private static final String TAG = "MPermission";
    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks for all the permissions; those already granted come back granted without a dialog.
     */
    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void printMPermissionResult(boolean preRequest, Activity activity, String[] permissions) {
        for (String p : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, (preRequest ? "before" : "after") + " request: " + p + (granted ? " granted" : " denied"));
        }
    }

    /**
     * Runs target's @OnMPermissionGranted methods for requestCode when all were granted, else its
     * @OnMPermissionNeverAskAgain ones when the activity may no longer ask for a denied one, else
     * its @OnMPermissionDenied ones.
     */
    public static void onRequestPermissionsResult(Activity activity, Object target, int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back with no results: that counts as denied.
        Class<? extends Annotation> kind = grantResults.length > 0 ? OnMPermissionGranted.class : OnMPermissionDenied.class;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                kind = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]) ? OnMPermissionDenied.class : OnMPermissionNeverAskAgain.class;
                if (kind == OnMPermissionNeverAskAgain.class) {
                    break;
                }
            }
        }
        try {
            for (Method m : target.getClass().getMethods()) {
                Annotation a = m.getAnnotation(kind);
                if (a != null && (int) kind.getMethod("value").invoke(a) == requestCode) {
                    m.invoke(target);
                }
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "onRequestPermissionsResult", e);
        }
    }
}
