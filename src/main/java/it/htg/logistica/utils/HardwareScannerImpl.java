package it.htg.logistica.utils;

import android.os.Handler;
import android.os.Looper;

import it.htg.logistica.scanner.ScannerInterface;

/**
 * What the hardware scanners share: the listener, and the delivery of a read to it on the main
 * thread. destroy releases the scanner.
 */
public abstract class HardwareScannerImpl implements ScannerInterface {

    private BarcodeListener listener;

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        release();
    }

    /**
     * Hands a read to the listener on the main thread; null or empty text is dropped.
     */
    protected void deliver(String barcode) {
        if (barcode != null && !barcode.isEmpty() && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onBarcodeRead(barcode));
        }
    }
}
