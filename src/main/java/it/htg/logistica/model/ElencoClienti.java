package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Client record of the client list (E_101 code, E_102 codeCli, E_103 cliente). code also acts as
 * the status: isOk accepts "OK" or "SI" in any letter case, like BaseResponse.isOk. Only
 * Parcelable, not Serializable, so putExtra is not ambiguous.
 */
public class ElencoClienti implements Parcelable {

    private final static String ElencoClienti_OK = "OK";
    private final static String ElencoClienti_SI = "SI";

    private String code;
    private String codeCli;
    private String cliente;

    public ElencoClienti(String code, String codeCli, String cliente) {
        this.code = code;
        this.codeCli = codeCli;
        this.cliente = cliente;
    }

    public String getCode() {
        return code;
    }

    public String getCode_cli() {
        return codeCli;
    }

    public String getCliente() {
        return cliente;
    }

    /**
     * A null code gives false.
     */
    public boolean isOk() {
        return code != null && (code.equalsIgnoreCase(ElencoClienti_OK) || code.equalsIgnoreCase(ElencoClienti_SI));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in constructor order, which createFromParcel reads back by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(codeCli);
        dest.writeString(cliente);
    }

    public static final Creator<ElencoClienti> CREATOR = new Creator<ElencoClienti>() {

        @Override
        public ElencoClienti[] newArray(int size) {
            return new ElencoClienti[size];
        }

        @Override
        public ElencoClienti createFromParcel(Parcel source) {
            return new ElencoClienti(source.readString(),
                    source.readString(),
                    source.readString());
        }
    };
}
