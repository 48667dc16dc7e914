/*
 * Scanner contract returned by ScannerFactory: initialize with an activity, register a listener
 * for decoded barcodes or failures, start and stop decoding, then release.
 */
package it.htg.logistica.scanner;

import android.app.Activity;

public interface ScannerInterface {
    void initialize(Activity activity);
    void setListener(BarcodeListener listener);
    void startDecode();
    void stopDecode();
    void release();
    void destroy();
    public void claim();

    interface BarcodeListener {
        void onBarcodeRead(String barcode);
        void onFailure();
    }
}
