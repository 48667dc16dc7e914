/*
 * Shows an editable form of the app's connection and logging settings, filled from
 * SettingsManager, and writes the edited values back through it. onCreate inflates the layout and
 * calls init, which binds every view, copies each stored value into its field and attaches one
 * shared SettingsWatcher to the text fields. The watcher enables or disables the save button as
 * text changes. The button's save step reads the fields into a SettingsData, validates the
 * required ones and persists them only if all are present. It then shows a dialog whose button
 * closes the activity whatever the outcome.
 */
package it.htg.logistica.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.SettingsData;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.util.function.BiConsumer;

public class SettingsActivity extends Activity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * View references are bound in init and read back in save, so init must run before the save
     * button can be pressed.
     */
    private EditText settingsDeviceAuthorized;
    private EditText settingsDb;
    private EditText settingsCmdCDFANA;
    private EditText settingsCmdOPELOG;
    private EditText settingsFtpport;
    private EditText settingsFtpportlog;
    private EditText settingsFtpip;
    private EditText settingsFtplogin;
    private EditText settingsFtppwd;
    private EditText settingsFtpmode;
    private EditText settingsFtpremotedir;
    private CheckBox settingsChkFtps;

    private EditText settingsWS;
    private EditText settingsWS2;

    private EditText settingsTimeoutsock;
    private EditText settingsFtpremotelog;
    private EditText settingsFtpiplog;
    private EditText settingsFtpusrlog;
    private EditText settingsFtppwdlog;

    private EditText settingsUrllog;
    private CheckBox settingsChklog;
    private CheckBox settingsChkftp;
    private CheckBox settingsChkforceexit;
    private EditText settingsImei;

    /**
     * Shared between init, which attaches the click handler, and SettingsWatcher, which toggles
     * its enabled state.
     */
    private Button settingsButton;

    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        res = getResources();

        init();
    }

    /**
     * The action bar home item closes the screen without calling save, so unsaved edits are
     * dropped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init(){

        //Set Date values
        ((TextView) findViewById(R.id.settingsDateValue)).setText(Utils.getTodayDate());

        //SET IMEI Values
        ((TextView) findViewById(R.id.settingsImeiValue)).setText(Utils.getDeviceId(this));

        // The listener only fires after init has bound and filled every field, so save can read
        // all view references.
        settingsButton = (Button) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(v -> {
            // Logs the click through Utils.logError before saving.
            Utils.logError(getApplicationContext(), " - SettingsActivity: settingsButton onClick avant save - ");
            save();
        });

        // The same SettingsManager instance is fetched again in save to persist the edited data.
        SettingsManager sm = SettingsManager.getInstance(getApplicationContext());

        // A single watcher instance is shared by all text fields, so each edit is judged only on
        // the text of the field being changed.
        SettingsWatcher watcher = new SettingsWatcher();

        // Fills a text field and watches it for changes
        BiConsumer<EditText, String> addWatch = (edit, str) -> {
            // A field missing from the layout is skipped rather than filled.
            if(edit == null) return;
            // A null stored value shows as an empty field, which save would then treat as missing
            // for required fields.
            edit.setText(str != null ? str : "");
            // The watcher is attached only after setText, so filling the field does not fire
            // onTextChanged or change the button's state.
            edit.addTextChangedListener(watcher);
        };

        // Checkboxes have no watcher, so changing them never affects whether the save button is
        // enabled.
        BiConsumer<CheckBox, Boolean> setChecked = (chk, value) -> {
            if(chk == null) return;
            chk.setChecked(value);
        };

        //findViewById
        settingsDeviceAuthorized = (EditText) findViewById(R.id.settingsDeviceAuthorized);
        settingsDb = (EditText) findViewById(R.id.settingsDb);
        settingsCmdCDFANA = (EditText) findViewById(R.id.settingsCmdCDFANA);
        settingsCmdOPELOG = (EditText) findViewById(R.id.settingsCmdOPELOG);
        settingsFtpport = (EditText) findViewById(R.id.settingsFtpport);
        settingsFtpportlog = (EditText) findViewById(R.id.settingsFtpportlog);
        settingsFtpip = (EditText) findViewById(R.id.settingsFtpip);
        settingsFtplogin = (EditText) findViewById(R.id.settingsFtplogin);
        settingsFtppwd = (EditText) findViewById(R.id.settingsFtppwd);
        settingsFtpmode = (EditText) findViewById(R.id.settingsFtpmode);
        settingsFtpremotedir = (EditText) findViewById(R.id.settingsFtpremotedir);
        settingsWS = (EditText) findViewById(R.id.settingsWS);
        settingsWS2 = (EditText) findViewById(R.id.settingsWS2);
        settingsTimeoutsock = (EditText) findViewById(R.id.settingsTimeoutsock);
        settingsFtpremotelog = (EditText) findViewById(R.id.settingsFtpremotelog);
        settingsFtpiplog = (EditText) findViewById(R.id.settingsFtpiplog);
        settingsFtpusrlog = (EditText) findViewById(R.id.settingsFtpusrlog);
        settingsFtppwdlog = (EditText) findViewById(R.id.settingsFtppwdlog);
        settingsUrllog = (EditText) findViewById(R.id.settingsUrllog);
        settingsChklog = (CheckBox) findViewById(R.id.settingsChklog);
        settingsChkftp = (CheckBox) findViewById(R.id.settingsChkftp);
        settingsChkforceexit = (CheckBox) findViewById(R.id.settingsChkforceexit);
        settingsChkFtps = (CheckBox) findViewById(R.id.settingsFtps);

        //sets values from the saved settings
        addWatch.accept(settingsDeviceAuthorized, sm.getDeviceauthorized());
        addWatch.accept(settingsDb, sm.getDb());
        addWatch.accept(settingsCmdCDFANA, sm.getCmdcdfana());
        addWatch.accept(settingsCmdOPELOG, sm.getCmdopelog());
        // The numeric ports are shown as text and parsed back to integers in save.
        addWatch.accept(settingsFtpport, String.valueOf(sm.getFtpport()));
        addWatch.accept(settingsFtpportlog, String.valueOf(sm.getFtpportlog()));
        addWatch.accept(settingsFtpip, sm.getFtpip());
        addWatch.accept(settingsFtplogin, sm.getFtplogin());
        addWatch.accept(settingsFtppwd, sm.getFtppwd());
        addWatch.accept(settingsFtpremotedir, sm.getFtpremotedir());
        setChecked.accept(settingsChkFtps, sm.getFtps());
        addWatch.accept(settingsFtpmode, sm.getFtpmode());
        addWatch.accept(settingsTimeoutsock, sm.getTimeoutsock());
        setChecked.accept(settingsChkftp, sm.getChkftp());
        addWatch.accept(settingsWS, sm.getWs());
        addWatch.accept(settingsWS2, sm.getWs2());
        setChecked.accept(settingsChkforceexit, sm.getChkforceexit());
        addWatch.accept(settingsFtpremotelog, sm.getFtpremotelog());
        addWatch.accept(settingsFtpiplog, sm.getFtpiplog());
        addWatch.accept(settingsFtpusrlog, sm.getFtpusrlog());
        addWatch.accept(settingsFtppwdlog, sm.getFtppwdlog());

        setChecked.accept(settingsChklog, sm.getChklog());
        addWatch.accept(settingsUrllog, sm.getUrllog());

    }

    /**
     * Reads every field, trims it and builds a SettingsData, then persists it only if all required
     * values are present. Either way it shows a non-cancelable dialog.
     */
    private void save() {
        SettingsData data = new SettingsData();
        data.deviceauthorized = settingsDeviceAuthorized.getText().toString().trim();
        data.db = settingsDb.getText().toString().trim();
        data.cmdCDFANA = settingsCmdCDFANA.getText().toString().trim();
        data.cmdOPELOG = settingsCmdOPELOG.getText().toString().trim();
        // A port that cannot be parsed, such as an empty field or "abc", falls back to 21, so it
        // still passes the ftpport > 0 check. A value like "-5" parses and then fails that check.
        try {
            data.ftpport = Integer.parseInt(settingsFtpport.getText().toString().trim());
        } catch (NumberFormatException e) {
            data.ftpport = 21;
            DLog.e(TAG, "Invalid FTP port, using default 21");
        }

        // The log port gets the same fallback to 21, but the validation below does not check it.
        try {
            data.ftpportlog = Integer.parseInt(settingsFtpportlog.getText().toString().trim());
        } catch (NumberFormatException e) {
            data.ftpportlog = 21;
            DLog.e(TAG, "Invalid FTP port, using default 21");
        }
        data.ftpremotedir = settingsFtpremotedir.getText().toString().trim();
        // The login, IP, password, mode and log URL pass through EncodingUtils.safeDecode before
        // validation, so the emptiness checks see the decoded value.
        data.ftplogin = EncodingUtils.safeDecode(settingsFtplogin.getText().toString().trim());
        data.ftpip = EncodingUtils.safeDecode(settingsFtpip.getText().toString().trim());
        data.ftppwd = EncodingUtils.safeDecode(settingsFtppwd.getText().toString().trim());
        data.ftpmode = EncodingUtils.safeDecode(settingsFtpmode.getText().toString().trim());
        data.timeoutsock = settingsTimeoutsock.getText().toString().trim();
        data.ws = settingsWS.getText().toString().trim();
        data.ws2 = settingsWS2.getText().toString().trim();
        data.ftpremotelog = settingsFtpremotelog.getText().toString().trim();
        data.ftpiplog = settingsFtpiplog.getText().toString().trim();
        data.ftpusrlog = settingsFtpusrlog.getText().toString().trim();
        data.ftppwdlog = settingsFtppwdlog.getText().toString().trim();
        data.urllog = EncodingUtils.safeDecode(settingsUrllog.getText().toString().trim());
        // Checkbox states are copied as they are and are not part of the validation.
        data.ftps = settingsChkFtps.isChecked();
        data.chklog = settingsChklog.isChecked();
        data.chkftp = settingsChkftp.isChecked();
        data.chkforceexit = settingsChkforceexit.isChecked();

        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.attention);
        build.setIcon(android.R.drawable.ic_dialog_alert);
        // The dialog cannot be dismissed by back or outside touch, so its OK button is the only
        // way out.
        build.setCancelable(false);

        // Every text field except ws and ws2 must be non-empty after trimming and decoding, and
        // ftpport must be positive. A single empty field, for example a blank ftpremotelog,
        // rejects the whole save and nothing is stored.
        if(!data.deviceauthorized.isEmpty() && !data.db.isEmpty() &&
                !data.cmdCDFANA.isEmpty() && !data.cmdOPELOG.isEmpty() &&
                data.ftpport > 0 && !data.ftpip.isEmpty() &&
                !data.ftplogin.isEmpty() && !data.ftppwd.isEmpty() &&
                !data.ftpremotedir.isEmpty() && !data.ftpmode.isEmpty() &&
                !data.timeoutsock.isEmpty() && !data.ftpremotelog.isEmpty() &&
                !data.ftpiplog.isEmpty() && !data.ftpusrlog.isEmpty() &&
                !data.ftppwdlog.isEmpty() && !data.urllog.isEmpty()){

            // Settings are persisted only on this branch, so a failed validation leaves the stored
            // values unchanged.
            SettingsManager sm = SettingsManager.getInstance(getApplicationContext());
            //Save settings
            sm.saveSettings(data);

            build.setMessage(R.string.settings_save_ok);
        }else{
            build.setMessage(R.string.settings_error_fields_empty);

        }
        // OK finishes the activity in both cases, so after the empty-fields message the user must
        // reopen the screen to try again.
        build.setNeutralButton(R.string.ok, (dlg, w) -> finish());
        build.create().show();
    }

    /**
     * Keeps the save button's enabled state in step with typing in any watched field.
     */
    private class SettingsWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text counts as empty and disables the button. Typing in any other
            // non-empty field enables it again, even if an earlier field was cleared.
            if(s.toString().trim().isEmpty()){
                settingsButton.setEnabled(false);
            }else{
                settingsButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
