/*
 * Mutable record of seven strings, E_201 through E_207, made Parcelable so it can be written to
 * and rebuilt from a Parcel. writeToParcel writes the seven fields in ascending order, and
 * createFromParcel passes seven reads to the constructor in that order, so both methods and the
 * constructor's parameter order must stay aligned. The fields are package-private, so classes in
 * the same package can change them without the setters.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class L_2 implements Parcelable{

    /**
     * Package-private rather than private: code in the same package can read and write these
     * directly.
     */
    String E_201;
    String E_202;
    String E_203;
    String E_204;
    String E_205;
    String E_206;
    String E_207;



    /**
     * Parameters map one to one onto E_201 to E_207 in order, and createFromParcel depends on that
     * order.
     */
    public L_2(String e_201, String e_202, String e_203, String e_204, String e_205, String e_206, String e_207) {
        E_201 = e_201;
        E_202 = e_202;
        E_203 = e_203;
        E_204 = e_204;
        E_205 = e_205;
        E_206 = e_206;
        E_207 = e_207;
    }

    public String getE_201() {
        return E_201;
    }

    public String getE_202() {
        return E_202;
    }

    public String getE_203() {
        return E_203;
    }

    public String getE_204() {
        return E_204;
    }

    public String getE_205() {return E_205;}

    public String getE_206() {
        return E_206;
    }

    public String getE_207() {
        return E_207;
    }

    public void setE_201(String e_201) {
        E_201 = e_201;
    }

    public void setE_202(String e_202) {
        E_202 = e_202;
    }

    public void setE_203(String e_203) {
        E_203 = e_203;
    }

    public void setE_204(String e_204) {
        E_204 = e_204;
    }

    public void setE_205(String e_205) {
        E_205 = e_205;
    }

    public void setE_206(String e_206) {
        E_206 = e_206;
    }

    public void setE_207(String e_207) {
        E_207 = e_207;
    }



    /**
     * Labels its output with the prefix "Movimenti{" rather than the class name, and L_1.toString
     * embeds this text for each list element.
     */
    public String toString(){
        return "Movimenti{" +
                "E_201='" + E_201 + '\'' +
                ", E_202='" + E_202 + '\'' +
                ", E_203='" + E_203 + '\'' +
                ", E_204='" + E_204 + '\'' +
                ", E_205='" + E_205 + '\'' +
                ", E_206='" + E_206 + '\'' +
                ", E_207='" + E_207 + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Seven writeString calls; null values are written too and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(E_201);
        dest.writeString(E_202);
        dest.writeString(E_203);
        dest.writeString(E_204);
        dest.writeString(E_205);
        dest.writeString(E_206);
        dest.writeString(E_207);
    }

    public static final Parcelable.Creator<L_2> CREATOR = new Parcelable.Creator<L_2>() {

        // Seven reads, evaluated left to right, fill E_201 to E_207.
        @Override
        public L_2 createFromParcel(Parcel in) {
            return new L_2(in.readString(),
                    in.readString(),in.readString(),in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public L_2[] newArray(int size) {
            return new L_2[size];
        }
    };
}
