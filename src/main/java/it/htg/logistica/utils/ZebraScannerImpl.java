/*
 * Adapts a Zebra scanner reached through the EMDK callbacks to the HardwareScannerImpl contract,
 * passing each decoded string to deliver. initialize must run before claim, because claim hands
 * the stored context to EMDK. scanner and emdkManager stay null until onOpened succeeds, and every
 * later call checks scanner for null, so reads asked for before then do nothing.
 */
package it.htg.logistica.utils;

import android.app.Activity;
import android.content.Context;

import com.symbol.emdk.EMDKManager;

/**
 * Scanner for Zebra devices through EMDK. claim asks for the EMDK manager, which arrives later in
 * onOpened; only then is the scanner enabled. Reads come from the hardware trigger, or from
 * startDecode.
 */
public class ZebraScannerImpl extends HardwareScannerImpl implements EMDKManager.EMDKListener, EMDKManager.Scanner.DataListener {

    private static final String TAG = "ZebraScanner";

    private EMDKManager emdkManager;
    private EMDKManager.Scanner scanner;
    private Context context;

    @Override
    public void initialize(Activity activity) {
        this.context = activity;
    }

    @Override
    public void claim() {
        try {
            // When getEMDKManager returns false, onOpened never arrives, so scanner stays null and
            // startDecode and stopDecode do nothing.
            if (!EMDKManager.getEMDKManager(context, this)) {
                DLog.e(TAG, "EMDK manager not available");
            }
        } catch (Exception e) {
            DLog.e(TAG, "claim error: " + e.getMessage());
        }
    }

    @Override
    public void onOpened(EMDKManager manager) {
        emdkManager = manager;
        try {
            scanner = manager.getScanner();
            scanner.setDataListener(this);
            scanner.enable();
            DLog.d(TAG, "onOpened() OK");
        } catch (Exception e) {
            DLog.e(TAG, "onOpened error: " + e.getMessage());
            // Dropping the scanner after a failed enable stops startDecode, stopDecode and release
            // from using a half-set-up scanner.
            scanner = null;
        }
    }

    @Override
    public void onClosed() {
        // Once the EMDK service closes, both references are dropped, so release skips cancelRead,
        // disable and the manager release.
        scanner = null;
        emdkManager = null;
    }

    @Override
    public void release() {
        try {
            if (scanner != null) {
                scanner.cancelRead();
                scanner.disable();
            }
            if (emdkManager != null) emdkManager.release();
        } catch (Exception e) {
            // ignore
        }
        // Both fields are cleared even when a step above throws, so nothing still points at a
        // released manager.
        scanner = null;
        emdkManager = null;
    }

    @Override
    public void onData(String barcode) {
        deliver(barcode);
    }

    @Override
    public void startDecode() {
        try {
            if (scanner != null) scanner.read();
        } catch (Exception e) {}
    }

    @Override
    public void stopDecode() {
        try {
            if (scanner != null) scanner.cancelRead();
        } catch (Exception e) {}
    }
}
