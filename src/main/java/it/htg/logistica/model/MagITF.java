/*
 * Article record whose id also works as a status flag: isOk reports true only when id equals "OK".
 * The five strings are written to a Parcel in constructor order and read back by CREATOR in the
 * same order. toString returns the description.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagITF implements Parcelable {

    /**
     * Compared against id with the constant on the left, so a null id gives false instead of a
     * NullPointerException.
     */
    private final static String MagITF_OK = "OK";

    private String id;
    private String codice_articolo_descrittivo;
    private String codice_ean;
    private String prezzi_per_scatole;
    private String descrizione_articolo;


    public MagITF(String id, String codice_articolo_descrittivo, String codice_ean, String prezzi_per_scatole, String descrizione_articolo) {
        this.id = id;
        this.codice_articolo_descrittivo = codice_articolo_descrittivo;
        this.codice_ean = codice_ean;
        this.prezzi_per_scatole = prezzi_per_scatole;
        this.descrizione_articolo = descrizione_articolo;
    }


    /**
     * Example: id "OK" gives true, while "ok", " OK" or null give false, because equals is exact
     * and case-sensitive.
     */
    public boolean isOk(){
        if(MagITF_OK.equals(this.id)){
            return true;
        }
        else{
            return false;
        }
    }


    public String getId() {
        return id;
    }

    /**
     * The only setter in the class; changing id also changes what isOk returns.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getCodice_articolo_descrittivo() {
        return codice_articolo_descrittivo;
    }

    public String getDescrizione_articolo() {
        return descrizione_articolo;
    }

    public String getCodice_ean() {
        return codice_ean;
    }

    /**
     * Returned as stored; nothing converts it to a number.
     */
    public String getPrezzi_per_scatole() {
        return prezzi_per_scatole;
    }

    @Override
    public String toString() {
        return this.descrizione_articolo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order id, descriptive code, EAN, prezzi_per_scatole, description must match the
     * constructor parameters that createFromParcel fills.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(codice_articolo_descrittivo);
        dest.writeString(codice_ean);
        dest.writeString(prezzi_per_scatole);
        dest.writeString(descrizione_articolo);
    }

    public static final Creator<MagITF> CREATOR = new Creator<MagITF>() {

        @Override
        public MagITF[] newArray(int size) {
            return new MagITF[size];
        }

        @Override
        public MagITF createFromParcel(Parcel source) {

            return new MagITF(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString());
        }
    };
}
