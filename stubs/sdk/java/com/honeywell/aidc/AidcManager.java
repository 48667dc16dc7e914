/*
 * Stand-in for the Honeywell AIDC scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so create() reports failure and no reader ever delivers a read.
 * Only the members that the project calls are here.
 */
package com.honeywell.aidc;

import android.content.Context;

public final class AidcManager {

    private AidcManager() {}

    /** Connects to the device's scanner service; throws when there is none (always, here). */
    public static AidcManager create(Context context) {
        throw new IllegalStateException("AidcManager stand-in: no scanner service");
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }

    public void close() {}
}
