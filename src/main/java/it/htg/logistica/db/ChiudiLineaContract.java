/*
 * Names the chiudiLinea table and its seven columns, which LogisticaDbHelper declares as VARCHAR
 * after an _id VARCHAR primary key.
 */
package it.htg.logistica.db;

import android.provider.BaseColumns;

public final class ChiudiLineaContract {
    public ChiudiLineaContract() {
    }

    public static abstract class ChiudiLineaEntry implements BaseColumns {
        public static final String COLUMN_NAME_AUTISTA = "autista";
        public static final String COLUMN_NAME_PORTA = "porta";
        public static final String COLUMN_NAME_RETE = "rete";
        public static final String COLUMN_NAME_SEDEDESTINO = "sededestino";
        public static final String COLUMN_NAME_SIGILLO = "sigillo";
        public static final String COLUMN_NAME_SPINNERPERCENT = "spinnerpercent";
        public static final String COLUMN_NAME_TARGA = "targa";
        /**
         * Renaming a constant here affects only newly created schemas; an existing database keeps
         * its old columns until a version change makes onUpgrade rebuild every table.
         */
        public static final String TABLE_NAME = "chiudiLinea";

        public ChiudiLineaEntry() {
        }
    }
}
