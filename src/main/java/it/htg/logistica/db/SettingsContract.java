/*
 * Names the settings table and its twenty-three columns, which LogisticaDbHelper turns into one
 * CREATE TABLE with an _id VARCHAR primary key.
 */
package it.htg.logistica.db;

import android.provider.BaseColumns;

public final class SettingsContract {
    public SettingsContract() {
    }

    public static abstract class SettingsEntry implements BaseColumns {
        /**
         * This is the only column LogisticaDbHelper declares INTEGER; all others are VARCHAR, so
         * values in columns such as ftpport or timeoutsock come back from a cursor as text unless
         * read with a numeric getter.
         */
        public static final String COLUMN_NAME_CHKFORCEEXIT = "chkforceexit";
        public static final String COLUMN_NAME_CHKFTP = "chkftp";
        public static final String COLUMN_NAME_CHKLOG = "chklog";
        public static final String COLUMN_NAME_CMDCDFANA = "cmdcdfana";
        public static final String COLUMN_NAME_CMDOPELOG = "cmdopelog";
        public static final String COLUMN_NAME_DB = "db";
        public static final String COLUMN_NAME_DEVICEAUTHORIZED = "deviceauthorized";
        public static final String COLUMN_NAME_FTPIP = "ftpip";
        public static final String COLUMN_NAME_FTPIPLOG = "ftpiplog";
        public static final String COLUMN_NAME_FTPLOGIN = "ftplogin";
        public static final String COLUMN_NAME_FTPMODE = "ftpmode";
        public static final String COLUMN_NAME_FTPPORT = "ftpport";
        public static final String COLUMN_NAME_FTPPORTLOG = "ftpportlog";
        public static final String COLUMN_NAME_FTPPWD = "ftppwd";
        public static final String COLUMN_NAME_FTPPWDLOG = "ftppwdlog";
        public static final String COLUMN_NAME_FTPREMOTEDIR = "ftpremotedir";
        public static final String COLUMN_NAME_FTPREMOTELOG = "ftpremotelog";
        public static final String COLUMN_NAME_FTPS = "ftps";
        public static final String COLUMN_NAME_FTPUSRLOG = "ftpusrlog";
        public static final String COLUMN_NAME_TIMEOUTSOCK = "timeoutsock";
        public static final String COLUMN_NAME_URLLOG = "urllog";
        public static final String COLUMN_NAME_WS = "ws";
        public static final String COLUMN_NAME_WS2 = "ws2";
        /**
         * onUpgrade drops this table by a literal name in DROP_TABLE_SETTINGS, so renaming this
         * constant without changing that string would leave the old table in place on upgrade.
         */
        public static final String TABLE_NAME = "settings";

        public SettingsEntry() {
        }
    }
}
