package it.htg.logistica.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.EMDKManager;

import it.htg.logistica.scanner.ScannerInterface;

/**
 * Scanner for Zebra devices through EMDK. claim asks for the EMDK manager, which arrives later in
 * onOpened; only then is the scanner enabled. Reads come from the hardware trigger, or from
 * startDecode.
 */
public class ZebraScannerImpl implements ScannerInterface, EMDKManager.EMDKListener, EMDKManager.Scanner.DataListener {

    private static final String TAG = "ZebraScanner";

    private EMDKManager emdkManager;
    private EMDKManager.Scanner scanner;
    private BarcodeListener listener;
    private Context context;

    @Override
    public void initialize(Activity activity) {
        this.context = activity;
    }

    @Override
    public void claim() {
        try {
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
            scanner = null;
        }
    }

    @Override
    public void onClosed() {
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
        scanner = null;
        emdkManager = null;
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
    public void onData(String barcode) {
        // The listener runs on the main thread; null or empty text is dropped.
        if (barcode != null && !barcode.isEmpty() && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onBarcodeRead(barcode));
        }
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
