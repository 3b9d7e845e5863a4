// Stand-in for the MSA OAID SDK's listener: told whether the device supports identifiers, and given their supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
