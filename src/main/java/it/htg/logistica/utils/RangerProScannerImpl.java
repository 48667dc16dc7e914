/*
 * Adapts a ZebraScanner to the shared scanner base. initialize keeps the context for claim, and
 * claim opens the scanner and sets this object as its scan listener. Each onScan text is handed to
 * deliver for the main thread. release, also reached through destroy, stops and closes the
 * scanner.
 */
package it.htg.logistica.utils;

import android.app.Activity;
import android.content.Context;

import com.zebra.zebrascanner.ZebraScanner;

/**
 * Scanner for RangerPro/V700 devices through ZebraScanner. claim opens the scanner; reads come
 * from the hardware trigger, or from startDecode.
 */
public class RangerProScannerImpl extends HardwareScannerImpl implements ZebraScanner.OnScanListener {

    private static final String TAG = "RangerProScanner";

    private ZebraScanner scanner;
    private Context context;

    @Override
    public void initialize(Activity activity) {
        this.context = activity;
    }

    @Override
    public void claim() {
        try {
            scanner = ZebraScanner.open(context);
            // A null open leaves scanner null, so trigger calls do nothing and no read arrives.
            if (scanner == null) {
                DLog.e(TAG, "ZebraScanner.open returned null");
                return;
            }
            scanner.setOnScanListener(this);
            DLog.d(TAG, "claim() OK");
        } catch (Exception e) {
            DLog.e(TAG, "claim error: " + e.getMessage());
            scanner = null;
        }
    }

    @Override
    public void release() {
        try {
            if (scanner != null) {
                // Stops any scan in progress before closing.
                scanner.stopScan();
                scanner.close();
            }
        } catch (Exception e) {
            // ignore
        }
        // Cleared even if stopScan or close threw.
        scanner = null;
    }

    @Override
    public void onScan(String barcode) {
        deliver(barcode);
    }

    @Override
    public void startDecode() {
        try {
            // Ignored when claim did not succeed.
            if (scanner != null) scanner.startScan();
        } catch (Exception e) {}
    }

    @Override
    public void stopDecode() {
        try {
            if (scanner != null) scanner.stopScan();
        } catch (Exception e) {}
    }
}
