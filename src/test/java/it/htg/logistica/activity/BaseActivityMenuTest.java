/*
 * Checks that the settingsChangeCfg menu item replaces the stored settings with the configuration
 * the backend holds. The wait ends once db no longer reads ALTRO. The checks then reload with
 * loadSettings, so they compare what was saved and not only the data in memory.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.SettingsData;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityMenuTest extends BackendStubSupport {

    @Test
    public void changeConfigurationStoresTheDeviceConfigurationAsSettings() {
        SettingsManager sm = SettingsManager.getInstance(app);
        SettingsData old = sm.getData();
        old.db = "ALTRO";
        old.ftpportlog = 21;
        old.urllog = "http://127.0.0.1:1/log";
        old.chkforceexit = false;
        sm.saveSettings(old);
        LogisticaActivity launcher = Robolectric.buildActivity(LogisticaActivity.class).setup().get();

        select(launcher, R.id.settingsChangeCfg);
        waitUntil("configuration stored", () -> !"ALTRO".equals(sm.getDb()));

        SettingsData stored = sm.loadSettings();
        // The backend returns strings, so ftpportlog and forceexit are compared after converting
        // them.
        assertEquals(backend.get("cfg", "*", "db"), stored.db);
        assertEquals(backend.get("cfg", "*", "ws"), stored.ws);
        assertEquals(backend.get("cfg", "*", "ftpportlog"), String.valueOf(stored.ftpportlog));
        assertEquals(backend.get("cfg", "*", "urllog"), stored.urllog);
        assertEquals(Boolean.parseBoolean(backend.get("cfg", "*", "forceexit")), stored.chkforceexit);
    }
}
