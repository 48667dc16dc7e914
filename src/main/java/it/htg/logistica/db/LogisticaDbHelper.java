/*
 * Creates and maintains the local SQLite database LOGISTICA.db with the settings, confermalettura,
 * chiudiLinea and arrivoLinea tables, whose DDL is assembled at class load from the contract
 * classes' name constants. SQLiteOpenHelper calls onCreate when no database file exists, and
 * onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION. Both version
 * paths drop all four tables and recreate them, so any version change wipes every stored row,
 * settings included.
 */
package it.htg.logistica.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.htg.logistica.utils.DLog;

public class LogisticaDbHelper extends SQLiteOpenHelper {
    private static final String COMMA_SEP = ",";
    private static final String DATABASE_NAME = "LOGISTICA.db";
    /**
     * Raising or lowering this number makes the next open run onUpgrade or onDowngrade, and both
     * discard all data in the four tables.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * IF EXISTS lets each drop succeed even when an older schema lacked that table.
     */
    private static final String DROP_TABLE_ARRIVOLINEA = "DROP TABLE IF EXISTS arrivoLinea";
    private static final String DROP_TABLE_CHIUDILINEA = "DROP TABLE IF EXISTS chiudiLinea";
    private static final String DROP_TABLE_CONFERMALETTURA = "DROP TABLE IF EXISTS confermalettura";
    private static final String DROP_TABLE_SETTINGS = "DROP TABLE IF EXISTS settings";
    private static final String INTEGER_TYPE = " INTEGER";
    /**
     * The padding spaces keep the SQL tokens apart when fragments are concatenated, e.g. "_id" + "
     * VARCHAR" + " PRIMARY KEY " + "," yields "_id VARCHAR PRIMARY KEY ,deviceauthorized VARCHAR".
     */
    private static final String PRIMARY_KEY = " PRIMARY KEY ";
    private static final String TAG = LogisticaDbHelper.class.getSimpleName();
    private static final String VARCHAR_TYPE = " VARCHAR";
    /**
     * chkforceexit is the only INTEGER column; every other settings column, _id included, is
     * VARCHAR. Because the key is not INTEGER it does not alias the SQLite rowid, so it is an
     * ordinary text key that SQLite does not generate on insert.
     */
    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE " + SettingsContract.SettingsEntry.TABLE_NAME + "(" + SettingsContract.SettingsEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_DEVICEAUTHORIZED + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_DB + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_CMDCDFANA + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_CMDOPELOG + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPPORT + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPIP + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPLOGIN + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPPWD + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPREMOTEDIR + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_WS + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_CHKFTP + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_WS2 + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPS + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPMODE + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_TIMEOUTSOCK + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_CHKFORCEEXIT + INTEGER_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPREMOTELOG + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPIPLOG + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPUSRLOG + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPPWDLOG + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_CHKLOG + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_FTPPORTLOG + VARCHAR_TYPE + COMMA_SEP + SettingsContract.SettingsEntry.COLUMN_NAME_URLLOG + VARCHAR_TYPE + ")";
    private static final String CREATE_TABLE_CONFERMALETTURA = "CREATE TABLE " + ConfermaLetturaContract.ConfermaLetturaEntry.TABLE_NAME + "(" + ConfermaLetturaContract.ConfermaLetturaEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_OPERATIONCODE + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_ISTANTE + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_SEGNACOLLO + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_OPERATORCODE + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_BRDCODEINT + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_PESO + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_LUNGHEZZA + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_LARGHEZZA + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_ALTEZZA + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_ANOMALIA + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_CONSEGNA_RESULT + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_CONSEGNA_PMIX + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_COLLO_IDENTICI + VARCHAR_TYPE + COMMA_SEP + ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_RETE + VARCHAR_TYPE + ")";
    /**
     * The _id constant is taken from ConfermaLetturaEntry, but every BaseColumns subtype shares
     * the same _id value, so the column is still named _id; the same holds for arrivoLinea below.
     */
    private static final String CREATE_TABLE_CHIUDILINEA = "CREATE TABLE " + ChiudiLineaContract.ChiudiLineaEntry.TABLE_NAME + "(" + ConfermaLetturaContract.ConfermaLetturaEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + COMMA_SEP + ChiudiLineaContract.ChiudiLineaEntry.COLUMN_NAME_SEDEDESTINO + VARCHAR_TYPE + COMMA_SEP + ChiudiLineaContract.ChiudiLineaEntry.COLUMN_NAME_AUTISTA + VARCHAR_TYPE + COMMA_SEP + ChiudiLineaContract.ChiudiLineaEntry.COLUMN_NAME_TARGA + VARCHAR_TYPE + COMMA_SEP + ChiudiLineaContract.ChiudiLineaEntry.COLUMN_NAME_SIGILLO + VARCHAR_TYPE + COMMA_SEP + ChiudiLineaContract.ChiudiLineaEntry.COLUMN_NAME_PORTA + VARCHAR_TYPE + COMMA_SEP + ChiudiLineaContract.ChiudiLineaEntry.COLUMN_NAME_SPINNERPERCENT + VARCHAR_TYPE + COMMA_SEP + ChiudiLineaContract.ChiudiLineaEntry.COLUMN_NAME_RETE + VARCHAR_TYPE + ")";
    private static final String CREATE_TABLE_ARRIVOLINEA = "CREATE TABLE " + ArrivoLineaContract.ArrivoLineaEntry.TABLE_NAME + "(" + ConfermaLetturaContract.ConfermaLetturaEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + COMMA_SEP + ArrivoLineaContract.ArrivoLineaEntry.COLUMN_NAME_SEGNACOLLO + VARCHAR_TYPE + COMMA_SEP + ArrivoLineaContract.ArrivoLineaEntry.COLUMN_NAME_PORTA + VARCHAR_TYPE + COMMA_SEP + ArrivoLineaContract.ArrivoLineaEntry.COLUMN_NAME_PERCENTCARICO + VARCHAR_TYPE + COMMA_SEP + ArrivoLineaContract.ArrivoLineaEntry.COLUMN_NAME_RETE + VARCHAR_TYPE + ")";

    /**
     * SQLiteOpenHelper defers opening the file until getReadableDatabase or getWritableDatabase is
     * first called, so this log line marks helper construction, not actual table creation.
     */
    public LogisticaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DLog.v(TAG, "Creating database LOGISTICA.db Version 5");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The four tables have no foreign keys between them, so the order of these statements does
        // not matter.
        database.execSQL(CREATE_TABLE_SETTINGS);
        database.execSQL(CREATE_TABLE_CONFERMALETTURA);
        database.execSQL(CREATE_TABLE_CHIUDILINEA);
        database.execSQL(CREATE_TABLE_ARRIVOLINEA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored: every version change, whatever its size, drops
        // all four tables and rebuilds the current schema through onCreate, losing all rows.
        database.execSQL(DROP_TABLE_SETTINGS);
        database.execSQL(DROP_TABLE_CONFERMALETTURA);
        database.execSQL(DROP_TABLE_CHIUDILINEA);
        database.execSQL(DROP_TABLE_ARRIVOLINEA);
        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws; routing to onUpgrade rebuilds instead,
        // e.g. opening a version 6 file with this version 5 code recreates empty version 5 tables.
        onUpgrade(database, oldVersion, newVersion);
    }
}
