package it.htg.logistica.model;

/**
 * Reply to an order line confirmation (E_2 id, E_101 to E_105, E_201 server text). The id also
 * acts as a status, and isOk accepts only the literal SI, like OrdRig.
 */
public class CFOrdRig {

    private final static String CFOrdRig_OK = "SI";

    private String id;
    private String codiceArt;
    private String lotto;
    private String scadenza;
    private String quantita;
    private String message;
    private String rispostaServer;

    public CFOrdRig(String id, String codiceArt, String lotto, String scadenza, String quantita, String message, String rispostaServer) {
        this.id = id;
        this.codiceArt = codiceArt;
        this.lotto = lotto;
        this.scadenza = scadenza;
        this.quantita = quantita;
        this.message = message;
        this.rispostaServer = rispostaServer;
    }

    public String getCodiceArt() {
        return codiceArt;
    }

    public String getLotto() {
        return lotto;
    }

    public String getScadenza() {
        return scadenza;
    }

    public String getQuantita() {
        return quantita;
    }

    public String getRispostaServer() {
        return rispostaServer;
    }

    /**
     * True only when id is exactly "SI". A null id gives false.
     */
    public boolean isOk() {
        return CFOrdRig_OK.equals(this.id);
    }
}
