/*
 * Names the arrivoLinea table and its four columns; LogisticaDbHelper joins these strings into its
 * CREATE TABLE, declaring each column as VARCHAR after an _id VARCHAR primary key.
 */
package it.htg.logistica.db;

import android.provider.BaseColumns;

public final class ArrivoLineaContract {
    public ArrivoLineaContract() {
    }

    public static abstract class ArrivoLineaEntry implements BaseColumns {
        public static final String COLUMN_NAME_PERCENTCARICO = "percentcarico";
        public static final String COLUMN_NAME_PORTA = "porta";
        public static final String COLUMN_NAME_RETE = "rete";
        public static final String COLUMN_NAME_SEGNACOLLO = "segnacollo";
        public static final String TABLE_NAME = "arrivoLinea";

        public ArrivoLineaEntry() {
        }
    }
}
