/*
 * Callback for check results; a failure passes a dialog and KO_NETWORK or KO_GPS.
 */
package it.htg.logistica.interfaces;

import android.app.AlertDialog;

public interface OnChecksListener {
    int KO_NETWORK = 0;
    int KO_GPS = 1;

    void onChecksOK();
    void onChecksKO(AlertDialog dialog, int type);

}
