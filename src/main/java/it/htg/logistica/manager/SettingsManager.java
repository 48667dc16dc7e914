/*
 * Keeps the app's configuration in a single row of the SQLite table settings and caches it as a
 * SettingsData in a process-wide singleton. The first read goes through loadSettings. If the table
 * is empty, it seeds the row from the properties resource res/raw/logistica; otherwise it maps the
 * row's columns into the object. getData loads once and caches, and getSettingsData hands out
 * copies. saveSettings writes an object back over the row and refreshes the cache only when a row
 * changed. The per-field getters read straight from the cached object.
 */
package it.htg.logistica.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import it.htg.logistica.R;
import it.htg.logistica.db.LogisticaDbHelper;
import it.htg.logistica.model.SettingsData;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.DataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SettingsManager {

    private static final String TAG = SettingsManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and shared by the whole process. appContext is static so
     * getData can reach the instance again without a caller's context.
     */
    private static SettingsManager instance;
    private static Context appContext;


    /**
     * Opened for each load or save and closed at the end of that operation, so no database handle
     * stays open between calls.
     */
    private LogisticaDbHelper helper;

    /**
     * Keys looked up in the properties resource when the table is empty; only DEVICEAUTHORIZED is
     * visible outside this class.
     */
    public static final String DEVICEAUTHORIZED = "DEVICEAUTHORIZED";
    private static final String DB = "DB";
    private static final String CMDCDFANA = "CMDCDFANA";
    private static final String CMDOPELOG = "CMDOPELOG";
    private static final String FTPPORT = "FTPPORT";
    private static final String FTPIP = "FTPIP";
    private static final String FTPLOGIN = "FTPLOGIN";
    private static final String FTPPWD = "FTPPWD";
    private static final String FTPREMOTEDIR = "FTPREMOTEDIR";
    private static final String FTPS = "FTPS";
    private static final String FTPPORTLOG = "FTPPORTLOG";
    private static final String FTPMODE = "FTPMODE";
    private static final String TIMEOUTSOCK = "TIMEOUTSOCK";
    private static final String FTPREMOTELOG = "FTPREMOTELOG";
    private static final String FTPIPLOG = "FTPIPLOG";
    private static final String FTPUSRLOG = "FTPUSRLOG";
    private static final String FTPPWDLOG = "FTPPWDLOG";

    private static final String CHKFTP = "CHKFTP";
    private static final String CHKLOG = "CHKLOG";
    private static final String URLLOG = "URLLOG";
    private static final String WS = "WS";
    private static final String WS2 = "WS2";
    private static final String CHKFORCEEXIT = "CHKFORCEEXIT";


    /**
     * Cached settings: null until getData, loadSettings or setData fills it, and replaced by
     * saveSettings on success. It has package access, so classes in this package can read it
     * directly.
     */
    SettingsData data;

    /**
     * Keeping only the application context lets the singleton outlive the Activity that first
     * asked for it without holding a reference to that Activity.
     */
    private SettingsManager(Context context) {
        // Salva solo ApplicationContext
        appContext = context.getApplicationContext();
        helper = new LogisticaDbHelper(appContext); // usa solo ApplicationContext!
    }

    // Public static method to access the single instance
    public static synchronized SettingsManager getInstance(Context context) {
        // Synchronized, so concurrent first calls still create a single instance; the context
        // passed to later calls is ignored.
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public synchronized SettingsData getData() {
        // Loads from the database only on the first call; later calls return the same object until
        // setData or saveSettings replaces it.
        if (data == null) {
            // Se il data non è ancora stato caricato, caricalo.
            data = SettingsManager.getInstance(appContext).loadSettings();
        }
        return data;
    }

    /**
     * Changes only the cache; the database keeps the old values until saveSettings is called.
     */
    public synchronized void setData(SettingsData newData) {
        this.data = newData;
    }

    /**
     * Returned unchanged by getCfg; nothing in this class writes to it.
     */
    private String cfg = "@PLM.CFG.E04";
    private String deviceauthorized = "";
    private String db = "";
    private String cmdCDFANA = "";
    private String cmdOPELOG = "";
    private int ftpport = 21;
    private int ftpportlog = 21;
    private String ftpip = "";
    private String ftplogin = "";
    private String ftppwd = "";
    private String ftpremotedir = "";
    private boolean ftps = false;
    private String ftpmode = "";
    private String timeoutsock = "";
    private boolean chkftp = false;
    private String ws = "";
    private String ws2 = "";
    private boolean chkforceexit = false;
    private String ftpremotelog = "";
    private String ftpiplog = "";
    private String ftpusrlog = "";
    private String ftppwdlog = "";
    private boolean chklog = false;
    private String urllog = "";


    /**
     * Carica le impostazioni da SQLite; se vuoto, importa da res/raw/logistica e salva.
     */
    public SettingsData loadSettings() {
        // The new object is stored in the cache at once, so if a read fails part-way, the cache
        // holds the partly filled object instead of the old settings.
        data = new SettingsData();

        final SQLiteDatabase db = helper.getWritableDatabase();

        // Reads every column of at most one row (limit "1"), so only the first row counts if the
        // table ever holds more.
        Cursor c = db.query(
                "settings",
                new String[]{"*"},
                null,
                null,
                null,
                null,
                null,
                "1"
        );

        int ncount = c.getCount();
        DLog.v(TAG, "loadSettings count " + ncount);

        // First start: the values come from the raw properties resource and are then written as
        // the first row, so later loads read the database instead.
        if (ncount == 0) {
            // DB vuoto -> import da res/raw/logistica
            Properties props = new Properties();
            try (InputStream is = appContext.getResources().openRawResource(R.raw.logistica)) {
                props.load(is);

                // popola direttamente l'oggetto
                data.deviceauthorized = props.getProperty(DEVICEAUTHORIZED, "");
                data.db = props.getProperty(DB, "");
                data.cmdCDFANA = props.getProperty(CMDCDFANA, "");
                data.cmdOPELOG = props.getProperty(CMDOPELOG, "");

                // Gestione delle eccezioni di parsing
                try {
                    // A missing key falls back to 21. A present value that is not a number, such
                    // as "abc", throws; the error is logged and ftpport keeps the value the new
                    // SettingsData started with.
                    data.ftpport = Integer.parseInt(props.getProperty(FTPPORT, "21"));
                } catch (NumberFormatException e) {
                    DLog.e(TAG, "loadSettings NumberFormatException " + e.getMessage());
                }

                try {
                    data.ftpportlog = Integer.parseInt(props.getProperty(FTPPORTLOG, "21"));
                } catch (NumberFormatException e) {
                    DLog.e(TAG, "loadSettings NumberFormatException " + e.getMessage());
                }

                data.ftpip = props.getProperty(FTPIP, "");
                data.ftplogin = props.getProperty(FTPLOGIN, "");
                data.ftppwd = props.getProperty(FTPPWD, "");
                data.ftpremotedir = props.getProperty(FTPREMOTEDIR, "");
                data.ftps = Boolean.parseBoolean(props.getProperty(FTPS, "false"));
                data.ftpmode = props.getProperty(FTPMODE, "");
                // The 300000 default applies only when the key is missing. A key present with an
                // empty value stays empty on this path, unlike the database path below.
                data.timeoutsock = props.getProperty(TIMEOUTSOCK, "300000");

                data.chkftp = Boolean.parseBoolean(props.getProperty(CHKFTP, "false"));
                data.ws = props.getProperty(WS, "");
                data.ws2 = props.getProperty(WS2, "");

                data.chkforceexit = Boolean.parseBoolean(props.getProperty(CHKFORCEEXIT, "false"));
                data.ftpremotelog = props.getProperty(FTPREMOTELOG, "");
                data.ftpiplog = props.getProperty(FTPIPLOG, "");
                data.ftpusrlog = props.getProperty(FTPUSRLOG, "");
                data.ftppwdlog = props.getProperty(FTPPWDLOG, "");

                data.chklog = Boolean.parseBoolean(props.getProperty(CHKLOG, "false"));
                data.urllog = props.getProperty(URLLOG, "");

            } catch (IOException e) {
                // After a read failure, fields set so far keep their values, the rest keep
                // SettingsData's initial values, and the row is still inserted with whatever was
                // read.
                DLog.e(TAG, "loadSettings IOException " + e.getMessage());
            }

            // Inserisci i dati importati nel database
            db.insert("settings", null, DataUtils.toContentValues(data));
        } else {
            // DB non vuoto -> legge dal database
            c.moveToFirst();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from
            // the table. Reading stops there: earlier fields stay filled and later ones keep their
            // initial values.
            try {
                data.deviceauthorized = c.getString(c.getColumnIndexOrThrow("deviceauthorized"));
                data.db = c.getString(c.getColumnIndexOrThrow("db"));
                data.cmdCDFANA = c.getString(c.getColumnIndexOrThrow("cmdcdfana"));
                data.cmdOPELOG = c.getString(c.getColumnIndexOrThrow("cmdopelog"));
                data.ftpport = c.getInt(c.getColumnIndexOrThrow("ftpport"));
                data.ftpportlog = c.getInt(c.getColumnIndexOrThrow("ftpportlog"));
                data.ftpip = c.getString(c.getColumnIndexOrThrow("ftpip"));
                data.ftplogin = c.getString(c.getColumnIndexOrThrow("ftplogin"));
                data.ftppwd = c.getString(c.getColumnIndexOrThrow("ftppwd"));
                data.ftpremotedir = c.getString(c.getColumnIndexOrThrow("ftpremotedir"));

                // Flags are stored as integers and only 1 means true, so a stored 0 or 2 both give
                // false.
                data.ftps = c.getInt(c.getColumnIndexOrThrow("ftps")) == 1;

                data.ftpmode = c.getString(c.getColumnIndexOrThrow("ftpmode"));
                data.timeoutsock = c.getString(c.getColumnIndexOrThrow("timeoutsock"));

                // A null or blank value such as "  " falls back to "300000", so this path never
                // returns an empty timeout.
                if (data.timeoutsock == null || data.timeoutsock.trim().isEmpty())
                    data.timeoutsock = "300000";
                data.chkftp = c.getInt(c.getColumnIndexOrThrow("chkftp")) == 1;
                data.ws = c.getString(c.getColumnIndexOrThrow("ws"));
                data.ws2 = c.getString(c.getColumnIndexOrThrow("ws2"));
                data.chkforceexit = c.getInt(c.getColumnIndexOrThrow("chkforceexit")) == 1;
                data.ftpremotelog = c.getString(c.getColumnIndexOrThrow("ftpremotelog"));
                data.ftpiplog = c.getString(c.getColumnIndexOrThrow("ftpiplog"));
                data.ftpusrlog = c.getString(c.getColumnIndexOrThrow("ftpusrlog"));
                data.ftppwdlog = c.getString(c.getColumnIndexOrThrow("ftppwdlog"));
                data.chklog = c.getInt(c.getColumnIndexOrThrow("chklog")) == 1;
                data.urllog = c.getString(c.getColumnIndexOrThrow("urllog"));
            } catch (IllegalArgumentException e) {
                DLog.e(TAG, "loadSettings IllegalArgumentException " + e.getMessage());
            }
        }

        // Closing releases the helper's connection; the next getWritableDatabase call on the
        // helper opens it again.
        c.close();
        db.close();

        return data;
    }

    /**
     * Reads an integer flag column by name using the same rule as loadSettings: 1 gives true, any
     * other value false.
     */
    private boolean getBoolean(@NonNull Cursor c, @NonNull String column) {
        return c.getInt(c.getColumnIndexOrThrow(column)) == 1;
    }

    /**
     * Empties the settings table through a helper of its own but leaves the cache as it is. The
     * next loadSettings call finds no rows and seeds again from the raw resource.
     */
    public void deleteTable() {
        final LogisticaDbHelper helper = new LogisticaDbHelper(appContext);
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("settings", null, null);
        db.close();
    }

    /**
     * Salva le impostazioni in SQLite.
     */
    public boolean saveSettings(SettingsData settingsData) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        // The update has no where clause, so it rewrites every row. On an empty table no row
        // changes, 0 comes back, and the method returns false without touching the cache.
        final int rows = db.update("settings", DataUtils.toContentValues(settingsData), null, null);
        db.close();
        if (rows > 0) {
            data = settingsData; // coerente con la cache
            return true;
        }
        return false;
    }


    /**
     * Builds a new object with the values of the current settings, loading them on first use.
     */
    public SettingsData getSettingsData() {
        SettingsData current = getData();
        // Copied field by field, so changing the returned object does not affect the cache until
        // it is passed to setData or saveSettings.
        SettingsData settingsData = new SettingsData();
        settingsData.deviceauthorized = current.deviceauthorized;
        settingsData.db = current.db;
        settingsData.cmdCDFANA = current.cmdCDFANA;
        settingsData.cmdOPELOG = current.cmdOPELOG;
        settingsData.ftpport = current.ftpport;
        settingsData.ftpportlog = current.ftpportlog;
        settingsData.ftpip = current.ftpip;
        settingsData.ftplogin = current.ftplogin;
        settingsData.ftppwd = current.ftppwd;
        settingsData.ftpmode = current.ftpmode;
        settingsData.ftpremotedir = current.ftpremotedir;
        settingsData.ws = current.ws;
        settingsData.ws2 = current.ws2;
        settingsData.timeoutsock = current.timeoutsock;
        settingsData.ftps = current.ftps;
        settingsData.chkftp = current.chkftp;
        settingsData.chkforceexit = current.chkforceexit;
        settingsData.chklog = current.chklog;
        settingsData.ftpremotelog = current.ftpremotelog;
        settingsData.ftpiplog = current.ftpiplog;
        settingsData.ftpusrlog = current.ftpusrlog;
        settingsData.ftppwdlog = current.ftppwdlog;
        settingsData.urllog = current.urllog;
        return settingsData;
    }

    // getter
    public String getCfg() {
        return cfg;
    }

    /**
     * These getters read the cached object directly and never load it. getData, loadSettings or
     * setData must have run first, otherwise data is null and the call throws
     * NullPointerException.
     */
    public String getDeviceauthorized() {
        return data.deviceauthorized;
    }

    public String getDb() {
        return data.db;
    }

    public String getCmdcdfana() {
        return data.cmdCDFANA;
    }

    public String getCmdopelog() {
        return data.cmdOPELOG;
    }

    public int getFtpport() {
        return data.ftpport;
    }

    public int getFtpportlog() {
        return data.ftpportlog;
    }

    public String getFtpip() {
        return data.ftpip;
    }

    public String getFtplogin() {
        return data.ftplogin;
    }

    public String getFtppwd() {
        return data.ftppwd;
    }

    public String getFtpremotedir() {
        return data.ftpremotedir;
    }

    /**
     * When the settings came from the database, this flag follows the rule that only a stored 1
     * means true.
     */
    public boolean getFtps() {
        return data.ftps;
    }

    public String getFtpmode() {
        return data.ftpmode;
    }

    /**
     * Returned as text. The database path guarantees a non-blank value, but the properties path
     * can give an empty string when the key is present with no value.
     */
    public String getTimeoutsock() {
        return data.timeoutsock;
    }

    public boolean getChkftp() {
        return data.chkftp;
    }

    public String getWs() {
        return data.ws;
    }

    public String getWs2() {
        return data.ws2;
    }

    public boolean getChkforceexit() {
        return data.chkforceexit;
    }

    public String getFtpremotelog() {
        return data.ftpremotelog;
    }

    public String getFtpiplog() {
        return data.ftpiplog;
    }

    public String getFtpusrlog() {
        return data.ftpusrlog;
    }

    /**
     * Values are returned exactly as stored in the settings row or read from the properties
     * resource; this class does no conversion on them.
     */
    public String getFtppwdlog() {
        return data.ftppwdlog;
    }

    public boolean getChklog() {
        return data.chklog;
    }

    public String getUrllog() {
        return data.urllog;
    }


}
