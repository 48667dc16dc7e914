/*
 * Narrower order line record of seven strings, again flagged through id: isOk is true only for
 * exactly "SI". Fields go to the Parcel in constructor order (id, descrizione, contesto, codeUdc,
 * codeArt, codeQta, conferma), which differs from RigaOrdine's order. createFromParcel reads them
 * back in that same sequence.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RigaOrdineArt implements Parcelable {

    private final static String RigaOrdineArt_OK = "SI";

    private String id;
    private String descrizione;
    private String contesto;
    private String codeUdc;
    private String codeArt;
    private String codeQta;
    private String conferma;

    /**
     * descrizione is second here, unlike RigaOrdine where it comes last; the Parcel methods follow
     * this class's own order.
     */
    public RigaOrdineArt(String id, String descrizione, String contesto, String codeUdc, String codeArt, String codeQta, String conferma) {
        this.id = id;
        this.descrizione = descrizione;
        this.contesto = contesto;
        this.codeUdc = codeUdc;
        this.codeArt = codeArt;
        this.codeQta = codeQta;
        this.conferma = conferma;
    }

    public String getCodeUdc() {
        return codeUdc;
    }

    public void setCodeUdc(String codeUdc) {
        this.codeUdc = codeUdc;
    }

    public String getCodeArt() {
        return codeArt;
    }

    public void setCodeArt(String codeArt) {
        this.codeArt = codeArt;
    }

    public String getCodeQta() {
        return codeQta;
    }

    public void setCodeQta(String codeQta) {
        this.codeQta = codeQta;
    }

    public String getConferma() {
        return conferma;
    }

    public void setConferma(String conferma) {
        this.conferma = conferma;
    }


    public String getContesto() {
        return contesto;
    }

    public void setContesto(String contesto) {
        this.contesto = contesto;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public static Creator<RigaOrdineArt> getCREATOR() {
        return CREATOR;
    }

    public String getId() {
        return id;
    }

    /**
     * The constant calls equals, so a null id returns false, and only the exact, case-sensitive
     * "SI" returns true.
     */
    public boolean isOk(){
        if(RigaOrdineArt_OK.equals(this.id)){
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
     * Seven writes in constructor order, with descrizione second.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(descrizione);
        dest.writeString(contesto);
        dest.writeString(codeUdc);
        dest.writeString(codeArt);

        dest.writeString(codeQta);
        dest.writeString(conferma);
    }

    public static final Creator<RigaOrdineArt> CREATOR = new Creator<RigaOrdineArt>() {

        @Override
        public RigaOrdineArt[] newArray(int size) {
            return new RigaOrdineArt[size];
        }

        // Seven reads evaluated left to right: the second becomes descrizione and the last becomes
        // conferma.
        @Override
        public RigaOrdineArt createFromParcel(Parcel source) {
            return new RigaOrdineArt(source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),

                    source.readString(),
                    source.readString());
        }
    };
}
