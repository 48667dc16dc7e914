/*
 * Carries one location-and-container record as nine strings: location, container, article code and
 * article id, quantity, description, lot and progressive, plus an id that isOk tests. It
 * implements Parcelable so Android can pass it between components. The CREATOR rebuilds the record
 * by reading the nine strings in the same order that writeToParcel writes them.
 */
package it.htg.logistica.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UbiCtn implements Parcelable {

	private String id;
	private String ubicazione;
	private String contenitore;
	private String codeArticolo;
	private String qta;
	private String descrizione;
	private String lotto;
	private String progressivo;
	private String idArticolo;

	public static final Parcelable.Creator<UbiCtn> CREATOR = new Parcelable.Creator<UbiCtn>() {
		public UbiCtn[] newArray(int size) {
			return new UbiCtn[size];
		}

		// Argument order is id, ubicazione, contenitore, codeArticolo, qta, descrizione, lotto,
		// progressivo, idArticolo, matching both the constructor and writeToParcel. descrizione
		// comes sixth, not last, so a new field must go in at the same position in all three
		// places.
		public UbiCtn createFromParcel(Parcel in) {
			return new UbiCtn(in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString());
		}
	};

	public UbiCtn(String id, String ubicazione,
			String contenitore, String codeArticolo, String qta, String descrizione, String lotto, String progressivo, String idArticolo) {
		super();
		this.id = id;
		this.ubicazione = ubicazione;
		this.contenitore = contenitore;
		this.codeArticolo = codeArticolo;
		this.qta = qta;
		this.descrizione = descrizione;
		this.lotto = lotto;
		this.progressivo = progressivo;
		this.idArticolo = idArticolo;
	}

	/**
	 * isOk returns true only when id equals this exact, case-sensitive value.
	 */
	private static final String UbiCtn_OK = "OK";
	
	public void setId(String id) {
		this.id = id;
	}

	public String getUbicazione() {
		return ubicazione;
	}

	public void setUbicazione(String ubicazione) {
		this.ubicazione = ubicazione;
	}

	public String getContenitore() {
		return contenitore;
	}

	public void setContenitore(String contenitore) {
		this.contenitore = contenitore;
	}

	public String getCodeArticolo() {
		return codeArticolo;
	}

	public void setCodeArticolo(String codeArticolo) {
		this.codeArticolo = codeArticolo;
	}

	public String getQta() {
		return qta;
	}

	public void setQta(String qta) {
		this.qta = qta;
	}

	public String getLotto() {
		return lotto;
	}

	public void setLotto(String lotto) {
		this.lotto = lotto;
	}

	public String getProgressivo() {
		return progressivo;
	}

	public void setProgressivo(String progressivo) {
		this.progressivo = progressivo;
	}

	public String getIdArticolo() {
		return idArticolo;
	}

	public void setIdArticolo(String idArticolo) {
		this.idArticolo = idArticolo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public static Parcelable.Creator<UbiCtn> getCREATOR() {
		return CREATOR;
	}

	public String getId() {
		return id;
	}

	/**
	 * A null id gives false, because equals is called on the constant.
	 */
	public boolean isOk() {
		return UbiCtn_OK.equals(id);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.ubicazione);
		dest.writeString(this.contenitore);
		dest.writeString(this.codeArticolo);
		dest.writeString(this.qta);
		dest.writeString(this.descrizione);
		dest.writeString(this.lotto);
		dest.writeString(this.progressivo);
		dest.writeString(this.idArticolo);
	}
}
