package it.htg.logistica.utils;

import android.app.Activity;
import android.device.ScanManager;
import android.os.Handler;
import android.os.Looper;

import it.htg.logistica.scanner.ScannerInterface;

/**
 * Scanner for Urovo/iData devices through the system ScanManager. claim opens the scanner; reads
 * come from the hardware trigger, or from startDecode.
 */
public class UrovoScannerImpl implements ScannerInterface, ScanManager.DecodeListener {

    private static final String TAG = "UrovoScanner";

    private ScanManager scanManager;
    private BarcodeListener listener;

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
                scanManager.setDecodeListener(null);
                scanManager.closeScanner();
            }
        } catch (Exception e) {
            // ignore
        }
        scanManager = null;
    }

    @Override
    public void destroy() {
        release();
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDecode(String barcode) {
        // The listener runs on the main thread; null or empty text is dropped.
        if (barcode != null && !barcode.isEmpty() && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onBarcodeRead(barcode));
        }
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
