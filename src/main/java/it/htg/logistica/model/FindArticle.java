/*
 * Immutable article lookup result holding a code, a descriptive article code and a description. It
 * can travel as a Parcel, and writeToParcel and createFromParcel both use the order code,
 * descriptive code, description. toString returns only the description.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FindArticle implements Parcelable{
    private String code;
    private String codice_articolo_descrittivo;
    private String descrizione_articolo;

    public FindArticle(String code, String codice_articolo_descrittivo, String descrizione_articolo) {
        this.code = code;
        this.codice_articolo_descrittivo = codice_articolo_descrittivo;
        this.descrizione_articolo = descrizione_articolo;
    }

    public String getCode() {
        return code;
    }

    public String getCodice_articolo_descrittivo() {
        return codice_articolo_descrittivo;
    }

    public String getDescrizione_articolo() {
        return descrizione_articolo;
    }

    /**
     * Gives the description as stored, null included, not a composed label.
     */
    @Override
    public String toString() {
        return this.descrizione_articolo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(codice_articolo_descrittivo);
        dest.writeString(descrizione_articolo);
    }

    public static final Creator<FindArticle> CREATOR = new Creator<FindArticle>() {

        @Override
        public FindArticle[] newArray(int size) {
            return new FindArticle[size];
        }

        @Override
        public FindArticle createFromParcel(Parcel source) {
            // The reads must mirror writeToParcel: since every field is a String, swapping two
            // writeString calls would silently swap the values on the receiving side.
            return new FindArticle(source.readString(),
                    source.readString(),
                    source.readString());
        }
    };
}
