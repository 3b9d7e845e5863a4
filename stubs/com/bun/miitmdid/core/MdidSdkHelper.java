// Stand-in for the MSA OAID SDK's entry point: hands the device's identifier supplier to the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public final class MdidSdkHelper {

    private MdidSdkHelper() {
    }

    /** Answers at once on the calling thread. */
    public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplier supplier = new IdSupplier();
        listener.OnSupport(supplier.isSupported(), supplier);
    }
}
