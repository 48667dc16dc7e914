/*
 * Immutable result with a code, a descriptive message and an order string. It is parcelled in the
 * order code, message, order, and CREATOR rebuilds it by reading three strings into the
 * constructor in that same order; toString returns the message.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EstragoRigaOrdine implements Parcelable {
    private String code;
    private String message_descrittivo;
    private String ordine;

    public EstragoRigaOrdine(String code, String message_descrittivo, String ordine) {
        this.code = code;
        this.message_descrittivo = message_descrittivo;
        this.ordine = ordine;
    }

    public String getCode() {
        return code;
    }

    public String getMessage_descrittivo() {
        return message_descrittivo;
    }

    public String getOrdine() {
        return ordine;
    }

    /**
     * Returns message_descrittivo unchanged, including null when it was null at construction.
     */
    @Override
    public String toString() {
        return this.message_descrittivo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message_descrittivo);
        dest.writeString(ordine);
    }

    public static final Creator<EstragoRigaOrdine> CREATOR = new Creator<EstragoRigaOrdine>() {

        @Override
        public EstragoRigaOrdine[] newArray(int size) {
            return new EstragoRigaOrdine[size];
        }

        @Override
        public EstragoRigaOrdine createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so the three reads map back to code,
            // message_descrittivo and ordine as they were written.
            return new EstragoRigaOrdine(source.readString(),
                    source.readString(),
                    source.readString());
        }
    };
}
