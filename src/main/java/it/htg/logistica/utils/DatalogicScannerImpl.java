/*
 * Adapts a Datalogic BarcodeManager to ScannerInterface. claim creates the manager, clears the
 * label suffix, turns off the display notification while remembering its earlier state, and
 * registers this object for read, start, stop and timeout events. Reads reach the listener on the
 * main thread. release stops decoding, removes the listeners, restores the notification state and
 * drops the manager. The ignoreStop flag is shared between the callbacks: onRead and onScanTimeout
 * set it, and onScanStopped consumes it to skip logging the stop that follows.
 */
package it.htg.logistica.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeException;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.datalogic.decode.StartListener;
import com.datalogic.decode.StopListener;
import com.datalogic.decode.TimeoutListener;
import com.datalogic.decode.configuration.DisplayNotification;
import com.datalogic.decode.configuration.ScannerProperties;
import com.datalogic.device.ErrorManager;

import it.htg.logistica.scanner.ScannerInterface;

public class DatalogicScannerImpl implements ScannerInterface, ReadListener, StartListener, StopListener, TimeoutListener {

    private static final String TAG = "DatalogicScanner";

    private BarcodeManager mBarcodeManager;
    private BarcodeListener listener;
    // stato della notifica display prima del claim, ripristinato in release
    private boolean previousNotification;
    private boolean ignoreStop=false;

    @Override
    public void initialize(Activity activity) {
        // initialize turns library exceptions on; claim later turns them off before storing the
        // configuration, and nothing turns them back on.
        ErrorManager.enableExceptions(true);
        Log.d(TAG, "initialize OK");
    }

    @Override
    public void claim() {
        try {
            mBarcodeManager = new BarcodeManager();

            ScannerProperties config = ScannerProperties.edit(mBarcodeManager);
            // spegne suffisso
            config.format.labelSuffix.set("");

            ErrorManager.enableExceptions(false);
            config.store(mBarcodeManager, true);

            // disabilita notifica display
            DisplayNotification displayNotification = new DisplayNotification(mBarcodeManager);
            // The earlier state is captured before it is overwritten, so release can put it back.
            previousNotification = displayNotification.enable.get();
            displayNotification.enable.set(false);
            // A failure here is only logged, so listeners are still registered.
            try {
                displayNotification.store(mBarcodeManager, false);
            } catch(Exception e){
                Log.e(TAG, "Cannot disable Display Notification: " + e.getMessage());
            }

            registerListeners();

            Log.d(TAG, "claim() OK");
        } catch (Exception e) {
            Log.e(TAG, "claim() error: " + e.getMessage());
            // After a failed claim the manager is null, so release does nothing until a later
            // claim succeeds.
            mBarcodeManager = null;
        }
    }

    @Override
    public void release() {
        try {
            if (mBarcodeManager != null) {
                mBarcodeManager.stopDecode();
                releaseListeners();

                //Re enable Display Notification
                DisplayNotification displayNotification = new DisplayNotification(mBarcodeManager);
                displayNotification.enable.set(previousNotification);
                displayNotification.store(mBarcodeManager, false);

                mBarcodeManager = null;
                Log.d(TAG, "release() OK");
            }
        } catch (Exception e) {
            Log.e(TAG, "release() error: " + e.getMessage());
            // The manager is dropped even when stopping or restoring fails, so a later claim
            // always creates a new one.
            mBarcodeManager = null;
        }
    }

    @Override
    public void destroy() {
        release();
        Log.d(TAG, "destroy()");
    }

    @Override
    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRead(DecodeResult decodeResult) {
        // The flag is set before the null check, so even a null result suppresses the next stop
        // log.
        ignoreStop=true;
        if (decodeResult == null) return;

        String barcode = decodeResult.getText();
        Log.d(TAG, "onRead: " + barcode);

        // Null or empty text and a missing listener are ignored; otherwise the read is posted to
        // the UI thread.
        if (barcode != null && !barcode.isEmpty() && listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onBarcodeRead(barcode)
            );
        }
    }

    @Override
    public void onScanStarted() {
        Log.d(TAG, "onScanStarted");
    }

    @Override
    public void onScanStopped() {
        // A stop that follows a read or a timeout clears the flag without logging; any other stop
        // is logged.
        if (!ignoreStop) {
            Log.d(TAG, "onScanStopped");
        } else {
            ignoreStop = false;
        }
    }

    @Override
    public void onScanTimeout() {
        ignoreStop = true;
        Log.d(TAG, "onScanTimeout");
    }

    private void registerListeners() {
        try {
            mBarcodeManager.addReadListener(this);
            mBarcodeManager.addStartListener(this);
            mBarcodeManager.addStopListener(this);
            mBarcodeManager.addTimeoutListener(this);
        } catch (Exception e) {
            Log.e(TAG, "registerListeners error: " + e.getMessage());
        }
    }

    private void releaseListeners() {
        try {
            mBarcodeManager.removeReadListener(this);
            mBarcodeManager.removeStartListener(this);
            mBarcodeManager.removeStopListener(this);
            mBarcodeManager.removeTimeoutListener(this);
        } catch (DecodeException e) {
            Log.e(TAG, "releaseListeners error: " + e.getMessage());
        }
    }

    @Override
    public void startDecode() {
        // Il Datalogic gestisce la lettura automaticamente tramite il tasto fisico
        // quindi questo metodo serve solo per l'interfaccia ma non fa nulla
    }

    @Override
    public void stopDecode() {
        // Stesso discorso di startDecode() qui
    }
}
