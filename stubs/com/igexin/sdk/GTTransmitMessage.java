// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through message and its payload bytes.
package com.igexin.sdk;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
