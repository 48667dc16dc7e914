/*
 * Drives the system ScanManager through the shared scanner base. claim opens the scanner and sets
 * this object as decode listener, and onDecode passes each text to deliver for the main thread.
 * release, also run by destroy, stops, detaches and closes the scanner. The start and stop calls
 * act only after a claim has succeeded.
 */
package it.htg.logistica.utils;

import android.app.Activity;
import android.device.ScanManager;

/**
 * Scanner for Urovo/iData devices through the system ScanManager. claim opens the scanner; reads
 * come from the hardware trigger, or from startDecode.
 */
public class UrovoScannerImpl extends HardwareScannerImpl implements ScanManager.DecodeListener {

    private static final String TAG = "UrovoScanner";

    private ScanManager scanManager;

    @Override
    public void initialize(Activity activity) {
        // Il ScanManager non ha bisogno dell'Activity
    }

    @Override
    public void claim() {
        try {
            ScanManager manager = new ScanManager();
            if (!manager.openScanner()) {
                DLog.e(TAG, "openScanner failed");
                return;
            }
            manager.setDecodeListener(this);
            // Stored only after the open and listener steps worked, so scanManager is set only for
            // a scanner that opened. A failed open leaves it null.
            scanManager = manager;
            DLog.d(TAG, "claim() OK");
        } catch (Exception e) {
            DLog.e(TAG, "claim error: " + e.getMessage());
        }
    }

    @Override
    public void release() {
        try {
            if (scanManager != null) {
                scanManager.stopDecode();
                // Detached before closing so no decode arrives after release.
                scanManager.setDecodeListener(null);
                scanManager.closeScanner();
            }
        } catch (Exception e) {
            // ignore
        }
        scanManager = null;
    }

    @Override
    public void onDecode(String barcode) {
        deliver(barcode);
    }

    @Override
    public void startDecode() {
        try {
            if (scanManager != null) scanManager.startDecode();
        } catch (Exception e) {}
    }

    @Override
    public void stopDecode() {
        try {
            if (scanManager != null) scanManager.stopDecode();
        } catch (Exception e) {}
    }
}
