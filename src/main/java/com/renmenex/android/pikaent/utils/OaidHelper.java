/*
 * Fetches the OAID through the MSA SDK. getDeviceIds starts the SDK with this object as listener,
 * and the SDK later calls OnSupport, which wraps the supplier's OAID as {"oaid": ...} JSON for the
 * AppIdsUpdater given at construction.
 */
package com.renmenex.android.pikaent.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import org.json.JSONObject;

/** Asks the MSA SDK for the device's identifiers; reports JSON with an "oaid" field, or "". */
public class OaidHelper implements IIdentifierListener {

    public interface AppIdsUpdater {
        void onIdsAvailable(@NonNull String ids);
    }

    private final AppIdsUpdater mListener;

    public OaidHelper(AppIdsUpdater listener) {
        this.mListener = listener;
    }

    public void getDeviceIds(Context context) {
        MdidSdkHelper.InitSdk(context, false, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        String ids = "";
        // An unsupported device, a null supplier or a failed JSON build all report "", so each
        // OnSupport reaches the listener once.
        if (isSupport && supplier != null) {
            try {
                ids = new JSONObject().put("oaid", supplier.getOAID()).toString();
            } catch (Exception e) {
                ids = "";
            }
        }
        mListener.onIdsAvailable(ids);
    }
}
