/*
 * Adapts a Zebra BarCodeReader to ScannerInterface. initialize stores the context, and claim uses
 * it to open the reader, register this object for decode and error callbacks and set reader
 * parameters. Each decoded barcode stops decoding and is handed to the listener on the main
 * thread. release and destroy stop and free the reader, and startDecode and stopDecode do nothing
 * until claim has opened it.
 */
package it.htg.logistica.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zebra.adc.decoder.BarCodeReader;

import it.htg.logistica.scanner.ScannerInterface;

import java.io.UnsupportedEncodingException;

/**
 * The static block loads native libraries when the class is loaded, so that fails if any library
 * is missing on the device.
 */
public class CustomScannerImpl implements
        ScannerInterface,
        BarCodeReader.DecodeCallback,
        BarCodeReader.ErrorCallback {

    static { System.loadLibrary("IAL"); System.loadLibrary("SDL"); System.loadLibrary("barcodereader44"); }

    private BarCodeReader bcr;
    private BarcodeListener listener;
    /**
     * Set only by initialize, so initialize must run before claim.
     */
    private Context context;

    @Override
    public void initialize(Activity activity) {
        this.context = activity;
    }

    @Override
    public void claim() {
        try {
            bcr = BarCodeReader.open(1, context);
            // A null reader is only logged, so bcr stays null and startDecode, stopDecode and
            // release do nothing.
            if (bcr == null) {
                DLog.e("CustomScanner", "BarCodeReader.open returned null");
                return;
            }
            bcr.setDecodeCallback(this);
            bcr.setErrorCallback(this);

            bcr.setParameter(765, 0);  // laser sempre spento
            bcr.setParameter(137, 0);  // fotocamera disabilita
            bcr.setParameter(22,  0);  // 2D disabilitato (funziona solo sul tasto)
            bcr.setParameter(23,  0);  // 2D Opticon disabilitato (non serve)

            DLog.d("CustomScanner", "claim() OK — in attesa trigger fisico");
        } catch (Exception e) {
            DLog.e("CustomScanner", "claim error: " + e.getMessage());
        }
    }

    @Override
    public void release() {
        try {
            if (bcr != null) {
                bcr.stopDecode();
                bcr.release();
                // Clearing bcr makes a second release, or a destroy after release, do nothing.
                // Exceptions are swallowed, so a failing stop or release leaves bcr set.
                bcr = null;
            }
        } catch (Exception e) {
            // ignore
        }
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
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) throws UnsupportedEncodingException {
        Log.e("SCANNER_DEBUG", "onDecodeComplete chiamato! length=" + length + " data=" + (length > 0 ? new String(data, 0, length) : "EMPTY"));
        // Decoding is stopped after each decode result.
        try { if (bcr != null) bcr.stopDecode(); } catch (Exception e) {}
        if (length > 0 && listener != null) {
            // Only the first length bytes are used, decoded with the platform default charset. A
            // length of 0 sends nothing to the listener.
            String barcode = new String(data, 0, length);
            // Posted to the main looper, so the listener always runs on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> listener.onBarcodeRead(barcode));
        }
    }

    @Override
    public void onError(int error, BarCodeReader reader) {
        // da implementare se serve
    }

    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {
        // da implementare se serve
    }
    @Override
    public void startDecode() {
        try {
            if (bcr != null) bcr.startDecode();
        } catch (Exception e) {}
    }

    @Override
    public void stopDecode() {
        try {
            if (bcr != null) bcr.stopDecode();
        } catch (Exception e) {}
    }

}
