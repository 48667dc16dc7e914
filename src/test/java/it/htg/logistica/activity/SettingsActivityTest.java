/*
 * Tests the settings screen opened from the launcher menu, and SettingsManager, which stores what
 * the screen saves. Saved fields must come back from a fresh loadSettings(). getSettingsData()
 * must match the settings the test setup left in use, including ws at the stub's port. A blank
 * required field keeps Save disabled until another field changes; then save() must still refuse
 * and store nothing.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.SettingsData;
import it.htg.logistica.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends BackendStubSupport {

    /** The settings screen as the launcher's Settings menu item opens it. */
    private SettingsActivity openSettings() {
        // select() picks the settingsApp menu item; the settings screen is built from the Intent
        // the launcher started.
        LogisticaActivity launcher = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
        select(launcher, R.id.settingsApp);
        return Robolectric.buildActivity(SettingsActivity.class, nextStarted(launcher)).setup().get();
    }

    /**
     * Message of the latest AlertDialog, where the screen reports how a save went.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void savedSettingsAreReadBackAfterAReload() {
        SettingsActivity settings = openSettings();
        assertEquals(Utils.getDeviceId(settings), ((TextView) settings.findViewById(R.id.settingsImeiValue)).getText().toString());
        assertEquals("LOGISTICA", ((EditText) settings.findViewById(R.id.settingsDb)).getText().toString());

        ((EditText) settings.findViewById(R.id.settingsDb)).setText("MAGAZZINO2");
        ((EditText) settings.findViewById(R.id.settingsFtpportlog)).setText("2200");
        ((EditText) settings.findViewById(R.id.settingsUrllog)).setText("http://127.0.0.1:9000/log");
        settings.findViewById(R.id.settingsButton).performClick();
        // Save confirms with settings_save_ok.
        assertEquals(settings.getString(R.string.settings_save_ok), dialogMessage());

        // A fresh loadSettings() proves the values were stored and are not only held by the
        // screen. The port text 2200 comes back as the int 2200.
        SettingsData reloaded = SettingsManager.getInstance(app).loadSettings();
        assertEquals("MAGAZZINO2", reloaded.db);
        assertEquals(2200, reloaded.ftpportlog);
        assertEquals("http://127.0.0.1:9000/log", reloaded.urllog);
    }

    @Test
    public void settingsDataCopiesTheSettingsInUse() {
        // Read without a reload: db, port and the ws pointing at the stub are the values the test
        // setup put in use.
        SettingsData copy = SettingsManager.getInstance(app).getSettingsData();
        assertEquals("LOGISTICA", copy.db);
        assertEquals(2121, copy.ftpportlog);
        assertEquals("http://127.0.0.1:" + backend.port(), copy.ws);
    }

    @Test
    public void aBlankRequiredFieldIsRefusedAndNothingIsStored() {
        SettingsActivity settings = openSettings();
        ((EditText) settings.findViewById(R.id.settingsDb)).setText("  ");
        assertFalse(settings.findViewById(R.id.settingsButton).isEnabled());
        // Typing in another field enables Save again; save() still checks every field.
        ((EditText) settings.findViewById(R.id.settingsFtpportlog)).setText("2200");
        assertTrue(settings.findViewById(R.id.settingsButton).isEnabled());
        settings.findViewById(R.id.settingsButton).performClick();

        // save() refuses with settings_error_fields_empty. Neither the blank db nor the 2200 port
        // reaches storage, so both stored values stay as before.
        assertEquals(settings.getString(R.string.settings_error_fields_empty), dialogMessage());
        SettingsData reloaded = SettingsManager.getInstance(app).loadSettings();
        assertEquals("LOGISTICA", reloaded.db);
        assertEquals(2121, reloaded.ftpportlog);
    }
}
