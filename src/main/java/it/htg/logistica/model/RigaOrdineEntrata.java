/*
 * Holds one line of an incoming order as eight strings and lets Android pass it between components
 * through a Parcel. writeToParcel and the CREATOR's createFromParcel must agree on field order,
 * because the constructor receives the eight strings in exactly the sequence they were written.
 * isOk gives callers a single pass/fail check on the line, based only on the id field.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RigaOrdineEntrata implements Parcelable {

	/**
	 * Reads the eight strings back by position: id, codeUdc, codeArt, codeLotto, codeQta,
	 * conferma, contesto, descrizione. Java evaluates arguments left to right, so the first
	 * readString fills id. A new field must be appended here and in writeToParcel at the same
	 * position, or every later field shifts by one.
	 */
	public static final Parcelable.Creator<RigaOrdineEntrata> CREATOR = new Parcelable.Creator<RigaOrdineEntrata>() {
		public RigaOrdineEntrata[] newArray(int size) {
			return new RigaOrdineEntrata[size];
		}

		public RigaOrdineEntrata createFromParcel(Parcel in) {
			return new RigaOrdineEntrata(in.readString(), in.readString(),
					in.readString(), in.readString(),in.readString(),
					in.readString(), in.readString(), in.readString());
		}
	};
	private String id;
	private String codeUdc;
	private String codeArt;
	private String codeLotto;
	private String codeQta;
	private String conferma;
	private String contesto;
	private String descrizione;
	
	private static final String RigaOrdineEntrata_OK = "SI";
	
	/*<udc store="00000000000" id="" cod_art="" cod_lotto="" raggr="" id_raggr="0" qta_scat=""  esito="0" conferma="" contesto="" desc=""/>*/
	public RigaOrdineEntrata(String id, String codeUdc, String codeArt,
			String codeLotto, String codeQta, String conferma,
			String contesto, String descrizione) {
		super();
		this.id = id;
		this.codeUdc = codeUdc;
		this.codeArt = codeArt;
		this.codeLotto = codeLotto;
		this.codeQta = codeQta;
		this.conferma = conferma;
		this.contesto = contesto;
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
	public String getCodeLotto() {
		return codeLotto;
	}
	public void setCodeLotto(String codeLotto) {
		this.codeLotto = codeLotto;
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
	public static Parcelable.Creator<RigaOrdineEntrata> getCREATOR() {
		return CREATOR;
	}
	public String getId() {
		return id;
	}
	/**
	 * True only when id is exactly the case-sensitive text "SI". Because equals is called on the
	 * constant, a null id gives false instead of throwing. The check reads id; conferma plays no
	 * part in it.
	 */
	public boolean isOk() {
		return RigaOrdineEntrata_OK.equals(id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.codeUdc);
		dest.writeString(this.codeArt);
		dest.writeString(this.codeLotto);
		dest.writeString(this.codeQta);
		dest.writeString(this.conferma);
		dest.writeString(this.contesto);
		dest.writeString(this.descrizione);
		
	}
}
