/*
 * Flattens SettingsData into ContentValues with lowercase column keys, such as cmdCDFANA stored
 * under "cmdcdfana".
 */
package it.htg.logistica.utils;

import android.content.ContentValues;

import it.htg.logistica.model.SettingsData;

public class DataUtils {
    /**
     * Each boolean flag (ftps, chklog, chkftp, chkforceexit) is stored as 1 for true and 0 for
     * false. Every other field is put unchanged. A null settingsData throws NullPointerException
     * on the first access.
     */
    public static ContentValues toContentValues(SettingsData settingsData) {
        ContentValues cv = new ContentValues();
        cv.put("deviceauthorized", settingsData.deviceauthorized);
        cv.put("db", settingsData.db);
        cv.put("cmdcdfana", settingsData.cmdCDFANA);
        cv.put("cmdopelog", settingsData.cmdOPELOG);
        cv.put("ftpport", settingsData.ftpport);
        cv.put("ftpportlog", settingsData.ftpportlog);
        cv.put("ftpip", settingsData.ftpip);
        cv.put("ftplogin", settingsData.ftplogin);
        cv.put("ftppwd", settingsData.ftppwd);
        cv.put("ftpremotedir", settingsData.ftpremotedir);
        cv.put("ws", settingsData.ws);
        cv.put("ws2", settingsData.ws2);
        cv.put("ftps", (settingsData.ftps) ? 1 : 0);
        cv.put("ftpmode", settingsData.ftpmode);
        cv.put("timeoutsock", settingsData.timeoutsock);
        cv.put("chklog", (settingsData.chklog) ? 1 : 0);
        cv.put("chkftp", (settingsData.chkftp) ? 1 : 0);
        cv.put("chkforceexit", (settingsData.chkforceexit) ? 1 : 0);
        cv.put("ftpremotelog", settingsData.ftpremotelog);

        cv.put("ftpiplog", settingsData.ftpiplog);
        cv.put("ftpusrlog", settingsData.ftpusrlog);
        cv.put("ftppwdlog", settingsData.ftppwdlog);
        cv.put("urllog", settingsData.urllog);

        return cv;
    }
}
