/*
 * Connects the shared scanner base to a Honeywell reader. initialize stores the context, and claim
 * builds the manager and reader and registers this object as the read listener. Each decoded
 * string then goes through deliver to the main thread. release undoes claim and is also what
 * destroy runs.
 */
package it.htg.logistica.utils;

import android.app.Activity;
import android.content.Context;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReader;

/**
 * Scanner for Honeywell devices through the AIDC service. claim opens the reader; reads come from
 * the hardware trigger, or from startDecode as a software trigger.
 */
public class HoneywellScannerImpl extends HardwareScannerImpl implements BarcodeReader.ReadListener {

    private static final String TAG = "HoneywellScanner";

    private AidcManager manager;
    private BarcodeReader reader;
    private Context context;

    @Override
    public void initialize(Activity activity) {
        this.context = activity;
    }

    @Override
    public void claim() {
        try {
            // initialize must run first, since this uses the context it stored.
            manager = AidcManager.create(context);
            reader = manager.createBarcodeReader();
            reader.setReadListener(this);
            reader.claim();
            DLog.d(TAG, "claim() OK");
        } catch (Exception e) {
            DLog.e(TAG, "claim error: " + e.getMessage());
            // Tears down whatever part was created before the failure, leaving both fields null.
            release();
        }
    }

    @Override
    public void release() {
        try {
            if (reader != null) {
                reader.release();
                reader.close();
            }
            if (manager != null) manager.close();
        } catch (Exception e) {
            // ignore
        }
        // Nulled even when closing threw, so startDecode and stopDecode do nothing until the next
        // claim.
        reader = null;
        manager = null;
    }

    @Override
    public void onRead(String data) {
        deliver(data);
    }

    @Override
    public void startDecode() {
        try {
            if (reader != null) reader.softwareTrigger(true);
        } catch (Exception e) {}
    }

    @Override
    public void stopDecode() {
        try {
            if (reader != null) reader.softwareTrigger(false);
        } catch (Exception e) {}
    }
}
