/*
 * Holds one pick line of an order as thirteen Strings, built from parsed tags and carried between
 * Android components through a Parcel. writeToParcel and CREATOR.createFromParcel use the same
 * positional order as the constructor, so the three must change together. Quantities and dates
 * stay as text, and nothing here parses or checks them.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pick line of an order (E_101 to E_113). When id is not "SI", codiceArticolo_msgErrore carries
 * the server message instead of an article code.
 */
public class BuonoPrelievoOrdine implements Parcelable {

    /**
     * Status of the line. Read it through getId before trusting codiceArticolo_msgErrore as an
     * article code.
     */
    private String id;
    private String codiceArticolo_msgErrore;
    private String descrizioneArticolo;
    private String qta_totale_dell_articolo;
    private String contenitore;
    private String ubicazione;
    private String lotto;
    private String scadenza;
    /**
     * Kept as the text the server sent. A caller that does arithmetic with it has to parse it
     * first.
     */
    private String qta_da_prelevare;
    private String qta_imballi;
    private String riga_evadibile;
    private String descrizione_imposs_di_evadere_riga;
    private String riga_ordine;

    /**
     * The parameters follow the tag order, E_101 to E_113, and so does the parcel layout.
     */
    public BuonoPrelievoOrdine(String id, String codiceArticolo_msgErrore, String descrizioneArticolo,
                               String qta_totale_dell_articolo, String contenitore, String ubicazione,
                               String lotto, String scadenza, String qta_da_prelevare, String qta_imballi,
                               String riga_evadibile, String descrizione_imposs_di_evadere_riga, String riga_ordine) {
        // No copying or trimming: each argument is stored as given, null included.
        this.id = id;
        this.codiceArticolo_msgErrore = codiceArticolo_msgErrore;
        this.descrizioneArticolo = descrizioneArticolo;
        this.qta_totale_dell_articolo = qta_totale_dell_articolo;
        this.contenitore = contenitore;
        this.ubicazione = ubicazione;
        this.lotto = lotto;
        this.scadenza = scadenza;
        this.qta_da_prelevare = qta_da_prelevare;
        this.qta_imballi = qta_imballi;
        this.riga_evadibile = riga_evadibile;
        this.descrizione_imposs_di_evadere_riga = descrizione_imposs_di_evadere_riga;
        this.riga_ordine = riga_ordine;
    }

    public String getId() {
        return id;
    }

    public String getCodiceArticolo_msgErrore() {
        return codiceArticolo_msgErrore;
    }

    public String getDescrizioneArticolo() {
        return descrizioneArticolo;
    }

    public String getQta_totale_dell_articolo() {
        return qta_totale_dell_articolo;
    }

    public String getContenitore() {
        return contenitore;
    }

    public String getUbicazione() {
        return ubicazione;
    }

    public String getLotto() {
        return lotto;
    }

    public String getScadenza() {
        return scadenza;
    }

    public String getQta_da_prelevare() {
        return qta_da_prelevare;
    }

    public String getQta_imballi() {
        return qta_imballi;
    }

    public String getRiga_ordine() {
        return riga_ordine;
    }

    /**
     * 0 because no field is a file descriptor, the only content flag Parcelable defines.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen fields in constructor order; createFromParcel reads them back by
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Position matters, not name. Inserting a field anywhere but the end shifts every later
        // read in createFromParcel, and values land in the wrong fields without any error.
        dest.writeString(id);
        dest.writeString(codiceArticolo_msgErrore);
        dest.writeString(descrizioneArticolo);
        dest.writeString(qta_totale_dell_articolo);
        dest.writeString(contenitore);
        dest.writeString(ubicazione);
        dest.writeString(lotto);
        dest.writeString(scadenza);
        dest.writeString(qta_da_prelevare);
        dest.writeString(qta_imballi);
        dest.writeString(riga_evadibile);
        dest.writeString(descrizione_imposs_di_evadere_riga);
        dest.writeString(riga_ordine);
    }

    /**
     * Android finds the unparcelling factory by this exact public static final name, CREATOR.
     * Renaming it breaks reading the object back from an Intent or Bundle.
     */
    public static final Creator<BuonoPrelievoOrdine> CREATOR = new Creator<BuonoPrelievoOrdine>() {

        @Override
        public BuonoPrelievoOrdine[] newArray(int size) {
            // Used by Parcel for typed arrays; the slots start out null.
            return new BuonoPrelievoOrdine[size];
        }

        @Override
        public BuonoPrelievoOrdine createFromParcel(Parcel source) {
            // Thirteen reads, mapped one to one onto the constructor parameters. A null written by
            // writeString comes back as null, so absent tags survive the round trip.
            return new BuonoPrelievoOrdine(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString());
        }
    };
}
