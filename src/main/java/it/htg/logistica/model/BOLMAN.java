package it.htg.logistica.model;

/**
 * Manual movement ("bolla manuale") record: the RigaOrdine fields plus ubicazione (E_108). The id
 * (E_2) also acts as a status, and isOk accepts only the literal SI, like RigaOrdine.
 */
public class BOLMAN {

    private final static String BOLMAN_OK = "SI";

    private String id;
    private String codeUdc;
    private String codeArt;
    private String codeQta;
    private String codeLotto;
    private String conferma;
    private String contesto;
    private String invia;
    private String descrizione;
    private String ubicazione;

    /**
     * descrizione comes before ubicazione, matching BOLMANResponse.
     */
    public BOLMAN(String id, String codeUdc, String codeArt, String codeQta, String codeLotto, String conferma, String contesto, String invia, String descrizione, String ubicazione) {
        this.id = id;
        this.codeUdc = codeUdc;
        this.codeArt = codeArt;
        this.codeQta = codeQta;
        this.codeLotto = codeLotto;
        this.conferma = conferma;
        this.contesto = contesto;
        this.invia = invia;
        this.descrizione = descrizione;
        this.ubicazione = ubicazione;
    }

    public String getCodeUdc() {
        return codeUdc;
    }

    public String getCodeUbicazione() {
        return ubicazione;
    }

    public String getCodeArt() {
        return codeArt;
    }

    public String getCodeQta() {
        return codeQta;
    }

    public String getCodeLotto() {
        return codeLotto;
    }

    public String getConferma() {
        return conferma;
    }

    public String getContesto() {
        return contesto;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * True only when id is exactly "SI". A null id gives false.
     */
    public boolean isOk() {
        return BOLMAN_OK.equals(this.id);
    }
}
