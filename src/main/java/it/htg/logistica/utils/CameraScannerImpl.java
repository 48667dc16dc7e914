package it.htg.logistica.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.htg.logistica.scanner.ScannerInterface;

/**
 * Camera scanner built on the ZXing IntentIntegrator. The result comes back through the host
 * Activity's onActivityResult, which must forward it to handleActivityResult.
 */
public class CameraScannerImpl implements ScannerInterface {

    private Activity activity;
    private ScannerInterface.BarcodeListener listener;

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setListener(ScannerInterface.BarcodeListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        // Does nothing until initialize has supplied an Activity.
        if (activity == null) return;
        new IntentIntegrator(activity)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .initiateScan();
    }

    // Metodi richiesti dall'interfaccia — nessun effetto con la camera,
    // necessari solo per far compilare l'interfaccia
    @Override
    public void claim() {}

    @Override
    public void release() {}

    @Override
    public void destroy() {}

    /**
     * The read starts here too, so a host that knows only the interface can start it.
     */
    @Override
    public void startDecode() {
        startScan();
    }

    @Override
    public void stopDecode() {}

    // GESTIONE RISULTATO — chiamato dall'Activity tramite handleActivityResult
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when requestCode is not a scan request. That case, like a cancelled scan,
        // ends in onFailure.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null && listener != null) {
            listener.onBarcodeRead(result.getContents()); // letto!
        } else {
            if (listener != null) {
                listener.onFailure(); // annullato o errore!
            }
        }
    }
}
