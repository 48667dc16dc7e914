/*
 * Names the confermalettura table and its fourteen columns; LogisticaDbHelper declares all of them
 * VARCHAR, so peso, lunghezza, larghezza and altezza are stored with text affinity and readers
 * must convert them.
 */
package it.htg.logistica.db;

import android.provider.BaseColumns;

public final class ConfermaLetturaContract {
    public ConfermaLetturaContract() {
    }

    public static abstract class ConfermaLetturaEntry implements BaseColumns {
        public static final String COLUMN_NAME_ALTEZZA = "altezza";
        public static final String COLUMN_NAME_ANOMALIA = "anomalia";
        public static final String COLUMN_NAME_BRDCODEINT = "brdcodeint";
        public static final String COLUMN_NAME_COLLO_IDENTICI = "colloidentici";
        /**
         * The Java names carry a CONSEGNA_ prefix but the stored column names are just pmix and
         * result, so queries must use these constants rather than names derived from the field
         * identifiers.
         */
        public static final String COLUMN_NAME_CONSEGNA_PMIX = "pmix";
        public static final String COLUMN_NAME_CONSEGNA_RESULT = "result";
        public static final String COLUMN_NAME_ISTANTE = "istante";
        public static final String COLUMN_NAME_LARGHEZZA = "larghezza";
        public static final String COLUMN_NAME_LUNGHEZZA = "lunghezza";
        public static final String COLUMN_NAME_OPERATIONCODE = "operationcode";
        public static final String COLUMN_NAME_OPERATORCODE = "operatorcode";
        public static final String COLUMN_NAME_PESO = "peso";
        public static final String COLUMN_NAME_RETE = "rete";
        public static final String COLUMN_NAME_SEGNACOLLO = "segnacollo";
        public static final String TABLE_NAME = "confermalettura";

        public ConfermaLetturaEntry() {
        }
    }
}
