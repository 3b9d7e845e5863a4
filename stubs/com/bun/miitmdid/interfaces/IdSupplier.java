// Stand-in for the MSA OAID SDK's device part: this device supports identifiers; its OAID is a random UUID made once per process.
package com.bun.miitmdid.interfaces;

import java.util.UUID;

public final class IdSupplier {

    private static final String OAID = UUID.randomUUID().toString();

    public boolean isSupported() {
        return true;
    }

    public String getOAID() {
        return OAID;
    }
}
