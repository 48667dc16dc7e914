/*
 * Order line record of nine strings whose id is also a status flag: isOk is true only for the
 * exact text "SI". For the Parcel, writeToParcel follows the constructor's parameter order, not
 * the order the fields are declared: descrizione goes fifth, before contenitore and ubicazione.
 * createFromParcel relies on that same order. A static getCREATOR returns the same CREATOR
 * instance.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrdRig implements Parcelable {

    private final static String OrdRig_OK = "SI";

    private String id;
    private String barcodeArt;
    private String qta;
    private String codiceArt;
    private String contenitore;
    private String ubicazione;
    private String descrizione;
    private String lotto;
    private String scadenza;

    /**
     * descrizione is the fifth parameter, between codiceArt and contenitore; writeToParcel and
     * createFromParcel follow this order, not the field declaration order.
     */
    public OrdRig(String id, String barcodeArt, String qta, String codiceArt,
                  String descrizione,
                  String contenitore, String ubicazione, String lotto, String scadenza) {
        this.id = id;
        this.barcodeArt = barcodeArt;
        this.qta = qta;
        this.codiceArt = codiceArt;

        this.descrizione = descrizione;
        this.contenitore = contenitore;
        this.ubicazione = ubicazione;

        this.lotto = lotto;
        this.scadenza = scadenza;
    }


    public String getBarcodeArt() {
        return barcodeArt;
    }

    public void setBarcodeArt(String barcodeArt) {
        this.barcodeArt = barcodeArt;
    }

    public String getQta() {
        return qta;
    }

    public void setQta(String qta) {
        this.qta = qta;
    }

    public String getCodiceArt() {
        return codiceArt;
    }

    public void setCodiceArt(String codiceArt) {
        this.codiceArt = codiceArt;
    }

    public String getContenitore() {
        return contenitore;
    }

    public void setContenitore(String contenitore) {
        this.contenitore = contenitore;
    }

    public String getUbicazione() {
        return ubicazione;
    }

    public void setUbicazione(String ubicazione) {
        this.ubicazione = ubicazione;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getLotto() {
        return lotto;
    }

    public void setLotto(String lotto) {
        this.lotto = lotto;
    }

    public String getScadenza() {
        return scadenza;
    }

    public void setScadenza(String scadenza) {
        this.scadenza = scadenza;
    }

    /**
     * Returns the static final CREATOR, so every call gives the same instance.
     */
    public static Creator<OrdRig> getCREATOR() {
        return CREATOR;
    }

    public String getId() {
        return id;
    }

    /**
     * The constant is the receiver of equals, so a null id yields false; "SI" gives true, while
     * "si" or "NO" give false.
     */
    public boolean isOk(){
        if(OrdRig_OK.equals(this.id)){
            return true;
        }
        else{
            return false;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nine writes, with descrizione fifth to match the constructor; reordering these without
     * changing the constructor call in CREATOR swaps values on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(barcodeArt);
        dest.writeString(qta);
        dest.writeString(codiceArt);
        dest.writeString(descrizione);
        dest.writeString(contenitore);
        dest.writeString(ubicazione);
        dest.writeString(lotto);
        dest.writeString(scadenza);

    }

    public static final Creator<OrdRig> CREATOR = new Creator<OrdRig>() {

        @Override
        public OrdRig[] newArray(int size) {
            return new OrdRig[size];
        }

        // Because arguments are evaluated left to right against the constructor's parameter order,
        // the fifth readString becomes descrizione and the sixth contenitore.
        @Override
        public OrdRig createFromParcel(Parcel source) {
            return new OrdRig(source.readString(),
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
