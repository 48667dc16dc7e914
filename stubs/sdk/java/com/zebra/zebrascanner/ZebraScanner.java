/*
 * Stand-in for the ZebraScanner (RangerPro) scanner SDK, which can't be had here: the device provides the real one.
 * Not the real thing: it has no hardware behind it, so open() returns null and no read is ever delivered.
 * Only the members that the project calls are here.
 */
package com.zebra.zebrascanner;

import android.content.Context;

public class ZebraScanner {

    public interface OnScanListener {
        void onScan(String barcode);
    }

    private ZebraScanner() {}

    /** Returns null when there is no scanner to open (always, here). */
    public static ZebraScanner open(Context context) {
        return null;
    }

    public void setOnScanListener(OnScanListener listener) {}

    public void startScan() {}

    public void stopScan() {}

    public void close() {}
}
