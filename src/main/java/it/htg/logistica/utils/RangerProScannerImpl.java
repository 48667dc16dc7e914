package it.htg.logistica.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zebra.zebrascanner.ZebraScanner;

import it.htg.logistica.scanner.ScannerInterface;

/**
 * Scanner for RangerPro/V700 devices through ZebraScanner. claim opens the scanner; reads come
 * from the hardware trigger, or from startDecode.
 */
public class RangerProScannerImpl implements ScannerInterface, ZebraScanner.OnScanListener {

    private static final String TAG = "RangerProScanner";

    private ZebraScanner scanner;
    private BarcodeListener listener;
    private Context context;

    @Override
    public void initialize(Activity activity) {
        this.context = activity;
    }

    @Override
    public void claim() {
        try {
            scanner = ZebraScanner.open(context);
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
                scanner.stopScan();
                scanner.close();
            }
        } catch (Exception e) {
            // ignore
        }
        scanner = null;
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
    public void onScan(String barcode) {
        // The listener runs on the main thread; null or empty text is dropped.
        if (barcode != null && !barcode.isEmpty() && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onBarcodeRead(barcode));
        }
    }

    @Override
    public void startDecode() {
        try {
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
