/*
 * Order line record of nine strings with a status flag in id: isOk returns true only when id is
 * exactly "SI". Every field except id has a setter. The Parcel layout follows both the declaration
 * order and the constructor order: id, codeUdc, codeArt, codeQta, codeLotto, conferma, contesto,
 * invia, descrizione. CREATOR reads the nine strings back in that order, and getCREATOR exposes
 * the same static instance.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RigaOrdine implements Parcelable {

    /**
     * Matched case-sensitively against id, with the constant on the left so that a null id yields
     * false.
     */
    private final static String RigaOrdine_OK = "SI";

    private String id;
    private String codeUdc;
    private String codeArt;
    private String codeQta;
    private String codeLotto;
    private String conferma;
    private String contesto;
    private String invia;
    private String descrizione;

    /**
     * The parameter order equals the field order, and writeToParcel and createFromParcel both
     * follow it; a new parameter must be added at the same position in both.
     */
    public RigaOrdine(String id, String codeUdc, String codeArt, String codeQta, String codeLotto, String conferma, String contesto, String invia, String descrizione) {
        this.id = id;
        this.codeUdc = codeUdc;
        this.codeArt = codeArt;
        this.codeQta = codeQta;
        this.codeLotto = codeLotto;
        this.conferma = conferma;
        this.contesto = contesto;
        this.invia = invia;
        this.descrizione = descrizione;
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

    public String getCodeLotto() {
        return codeLotto;
    }

    public void setCodeLotto(String codeLotto) {
        this.codeLotto = codeLotto;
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

    public String getInvia() {
        return invia;
    }

    public void setInvia(String invia) {
        this.invia = invia;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public static Creator<RigaOrdine> getCREATOR() {
        return CREATOR;
    }

    public String getId() {
        return id;
    }

    /**
     * Examples: "SI" gives true, while "si", "OK" or null give false.
     */
    public boolean isOk(){
        if(RigaOrdine_OK.equals(this.id)){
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
     * Nine writeString calls in field order; null fields are written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(codeUdc);
        dest.writeString(codeArt);
        dest.writeString(codeQta);
        dest.writeString(codeLotto);
        dest.writeString(conferma);
        dest.writeString(contesto);
        dest.writeString(invia);
        dest.writeString(descrizione);
    }

    public static final Creator<RigaOrdine> CREATOR = new Creator<RigaOrdine>() {

        @Override
        public RigaOrdine[] newArray(int size) {
            return new RigaOrdine[size];
        }

        // Left-to-right argument evaluation makes the first read id and the ninth descrizione.
        @Override
        public RigaOrdine createFromParcel(Parcel source) {
            return new RigaOrdine(source.readString(),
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
