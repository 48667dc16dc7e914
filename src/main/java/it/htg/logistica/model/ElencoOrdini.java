/*
 * Holds one order's header data as eleven strings and lets Android pass it between components
 * through a Parcel. writeToParcel writes the fields in a fixed sequence, and CREATOR rebuilds the
 * object by feeding the same number of readString results, in that sequence, straight into the
 * constructor. The write order, the constructor's parameter order and the read count therefore
 * have to stay in step. Apart from the accessors, toString returns the customer order reference,
 * so that is the text any caller relying on toString gets.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ElencoOrdini implements Parcelable {
    /**
     * Set only through the constructor or a Parcel: unlike the other fields it has a getter but no
     * setter.
     */
    private String code;
    private String code_interno_ordine;
    private String numero_ordine;
    private String riferimento_ordine_cliente;
    private String data_ordine;
    /**
     * Counts and dates such as this one are kept as raw strings; nothing here parses or checks
     * them, so a null or non-numeric value is stored and parcelled as it is.
     */
    private String numero_righe_da_evadere;
    private String destinatario;
    private String provincia_destinatario;
    private String localita_destinatario;
    private String numero_colli_richiesti;
    private String note_ordine;

    /**
     * createFromParcel relies on this parameter order: the eleventh readString lands in
     * note_ordine because note_ordine is the eleventh parameter.
     */
    public ElencoOrdini(String code, String code_interno_ordine, String numero_ordine, String riferimento_ordine_cliente, String data_ordine, String numero_righe_da_evadere, String destinatario, String provincia_destinatario, String localita_destinatario, String numero_colli_richiesti, String note_ordine) {
        this.code = code;
        this.code_interno_ordine = code_interno_ordine;
        this.numero_ordine = numero_ordine;
        this.riferimento_ordine_cliente = riferimento_ordine_cliente;
        this.data_ordine = data_ordine;
        this.numero_righe_da_evadere = numero_righe_da_evadere;
        this.destinatario = destinatario;
        this.provincia_destinatario = provincia_destinatario;
        this.localita_destinatario = localita_destinatario;
        this.numero_colli_richiesti = numero_colli_richiesti;
        this.note_ordine = note_ordine;
    }

    public String getCode_interno_ordine() {
        return code_interno_ordine;
    }

    public void setCode_interno_ordine(String code_interno_ordine) {
        this.code_interno_ordine = code_interno_ordine;
    }

    public String getNumero_ordine() {
        return numero_ordine;
    }

    public void setNumero_ordine(String numero_ordine) {
        this.numero_ordine = numero_ordine;
    }

    public String getRiferimento_ordine_cliente() {
        return riferimento_ordine_cliente;
    }

    public void setRiferimento_ordine_cliente(String riferimento_ordine_cliente) {
        this.riferimento_ordine_cliente = riferimento_ordine_cliente;
    }

    public String getData_ordine() {
        return data_ordine;
    }

    public void setData_ordine(String data_ordine) {
        this.data_ordine = data_ordine;
    }

    public String getNumero_righe_da_evadere() {
        return numero_righe_da_evadere;
    }

    public void setNumero_righe_da_evadere(String numero_righe_da_evadere) {
        this.numero_righe_da_evadere = numero_righe_da_evadere;
    }

    public String getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(String destinatario) {
        this.destinatario = destinatario;
    }

    public String getProvincia_destinatario() {
        return provincia_destinatario;
    }

    public void setProvincia_destinatario(String provincia_destinatario) {
        this.provincia_destinatario = provincia_destinatario;
    }

    public String getLocalita_destinatario() {
        return localita_destinatario;
    }

    public void setLocalita_destinatario(String localita_destinatario) {
        this.localita_destinatario = localita_destinatario;
    }

    public String getNumero_colli_richiesti() {
        return numero_colli_richiesti;
    }

    public void setNumero_colli_richiesti(String numero_colli_richiesti) {
        this.numero_colli_richiesti = numero_colli_richiesti;
    }

    public String getNote_ordine() {
        return note_ordine;
    }

    public void setNote_ordine(String note_ordine) {
        this.note_ordine = note_ordine;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns riferimento_ordine_cliente unchanged, so it gives null when that field is null
     * rather than a placeholder text.
     */
    @Override
    public String toString() {
        return this.riferimento_ordine_cliente;
    }

    /**
     * Zero means writeToParcel writes no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all eleven fields with writeString, which also accepts null; a field added later must
     * be written here and read back at the same position in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(code_interno_ordine);
        dest.writeString(numero_ordine);
        dest.writeString(riferimento_ordine_cliente);
        dest.writeString(data_ordine);
        dest.writeString(numero_righe_da_evadere);
        dest.writeString(destinatario);
        dest.writeString(provincia_destinatario);
        dest.writeString(localita_destinatario);
        dest.writeString(numero_colli_richiesti);
        dest.writeString(note_ordine);
    }

    /**
     * Parcelable requires this public static field named CREATOR, and Android looks it up by that
     * name to rebuild instances.
     */
    public static final Creator<ElencoOrdini> CREATOR = new Creator<ElencoOrdini>() {

        @Override
        public ElencoOrdini[] newArray(int size) {
            return new ElencoOrdini[size];
        }

        // Java evaluates constructor arguments left to right, so the readString calls consume the
        // parcel in the order writeToParcel wrote it: code first, note_ordine last.
        @Override
        public ElencoOrdini createFromParcel(Parcel source) {
            return new ElencoOrdini(source.readString(),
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
