/*
 * Shows the terms screen and records whether they were accepted. The accept button stores true
 * under the str_accepted key in the user_conditions preferences and returns RESULT_OK. The cancel
 * button returns RESULT_CANCELED without writing anything.
 */
package it.htg.logistica.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import it.htg.logistica.R;

public class DisclaimerActivity extends Activity {
    /**
     * The preferences file holding the acceptance flag; any reader must use this name and the
     * str_accepted key.
     */
    public static final String PREFS_NAME = "user_conditions";
    private Resources res;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        res = getResources();
        setContentView(R.layout.activity_disclaimer);
        final Button startButton = (Button) findViewById(R.id.disclaimerButton);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode 0 is MODE_PRIVATE.
                final SharedPreferences pref = getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean(res.getString(R.string.str_accepted), true);
                // commit writes synchronously, so the flag is on disk before finish returns
                // control to the caller.
                edit.commit();
                setResult(RESULT_OK);
                finish();
            }
        });

        final Button cancelButton = (Button) findViewById(R.id.disclaimerCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * An alternative dialog flow. Agree stores the same flag, and Disagree ends the whole process
     * through System.exit(0), not just this activity.
     */
    private void showSuccessErrAccDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = "LEGAL DISCLAIMER: ... ";
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final SharedPreferences pref = getSharedPreferences(PREFS_NAME, 0);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putBoolean(res.getString(R.string.str_accepted), true);
                        // apply updates memory at once and writes to disk in the background,
                        // unlike the commit used by the button.
                        edit.apply();
                    }
                }).setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                System.exit(0);
            }
        });
        builder.show();
    }
}
