/*
 * Drives a step-by-step entry screen whose field set depends on the movement type read from
 * getE_202: udc, articolo, quantita, lotto and, in one mode, ubicazione. Typing, the keyboard's
 * next or done action, a barcode scan or the send button copies field text into the s* string
 * fields and calls doBolManRequest. That method posts every field to the primary web service and,
 * if it fails, repeats the call against the secondary address. doBolManResponse reads the first
 * BOLMAN of the reply, refills the fields and passes the reply's context to ctrlAnswerFocus, which
 * unlocks and highlights the next field, so the server's replies set the order of entry. validate
 * refreshes the s* fields from the views and decides whether the send button is enabled.
 */
package it.htg.logistica.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.BOLMAN;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_2;
import it.htg.logistica.request.BolManRequest;
import it.htg.logistica.response.BOLMANResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class GestioneManActivity extends BaseActivity {

    /**
     * Intent extra keys a caller uses to pass the operator code, customer data and movement
     * descriptor to this screen.
     */
    public static final String CODICE_OPERATORE_EXTRA ="codiceoperatore" ;
    public static final String CODICE_INT_CLIENTE_EXTRA = "codiceintcliente";
    public static final String TITOLO_OPERAZIONE_EXTRA="titolooperazione";
    public static final String CLIENTE = "cliente";
    /**
     * This String constant has the same simple name as the imported L_2 model class, so
     * getParcelableExtra(L_2) in onCreate receives the key string, not the class.
     */
    public static final String L_2 = "l2movimente";

    private static final String TAG = GestioneManActivity.class.getSimpleName();

    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;

    private Resources res;
    private TextView titoloperazione,
                        risp_message_server,
                        operatore_Cliente;
    private Button inviaButton,
                        resetButton;

    /**
     * Matches one to ten digits, an optional single decimal digit and an optional trailing percent
     * sign: "12.5%" and "7" match, but "12.55" and ".5" do not.
     */
    private final Pattern sPattern = Pattern.compile("^[0-9]\\d{0,9}(\\.\\d{1,1})?%?$");
    private View buttonContainer,
                    udcContainer,
                    articoloContainer,
                    lottoContainer;
    private EditText udc,
                        articolo,
                        quantita,
                        lotto,
                        ubicazione;

    private String codiceCliente,
                    operatorCod,
                    codiceIntCliente,
                    bol_descrizione="",
                    codiceOperazione,
                    positionCodeOperationInTheCall;

    /**
     * Field values as last taken from the views. Every doBolManRequest call sends them, so each
     * one must stay in step with its EditText; validate, the editor actions and the scan handlers
     * are what update them.
     */
    private String sUdc ="",
                    sLotto ="",
                    sCommand ="",
                    sConferma ="",
                    sArticolo ="",
                    sQuantita ="",
                    sUbicazione ="";

    private boolean isDone = false,
                    fotoFatta = false;

    ElencoClienti elencoClienti;
    private L_2 elencoMov;

    /**
     * The last text that matched sPattern, as seen by the TextWatcher before an edit; a
     * non-matching text leaves the previous value in place.
     */
    private CharSequence mText = "";
    /**
     * Counts barcode scans in onBarcodeScanned and wraps back to zero.
     */
    private int dataLength = 0;

    @Override
    protected void permissionsOK(final int requestCode) { }

    @Override
    protected void permissionsKO(final int requestCode) { }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestione_man);

        titoloperazione = findViewById(R.id.titoloperazione);
        risp_message_server = findViewById(R.id.messageQuery);
        operatore_Cliente = findViewById(R.id.operatoreCliente);
        udc = findViewById(R.id.udc);
        lotto = findViewById(R.id.lotto);
        articolo = findViewById(R.id.articolo);
        quantita = findViewById(R.id.quantita);
        ubicazione = findViewById(R.id.ubicazione);
        res=getResources();
        buttonContainer = findViewById(R.id.buttonContainer);

        // The movement descriptor extra must be present, because nearly every method reads
        // elencoMov.getE_202() to choose its behaviour.
        elencoMov = getIntent().getParcelableExtra(L_2);
        titoloperazione.setText(elencoMov.getE_201().toString());
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        // The decoded command comes from the descriptor and goes unchanged into every request and
        // every server message shown on screen.
        sCommand = EncodingUtils.safeDecode(elencoMov.getE_203().toString());

        operatorCod = getIntent().getStringExtra(CODICE_OPERATORE_EXTRA);
        elencoClienti = getIntent().getParcelableExtra(CLIENTE);
        codiceIntCliente = elencoClienti.getCode_cli();
        codiceCliente=elencoClienti.getCliente();
        // getE_205 must contain an apostrophe: for text of the form "A'B", index 0 gives "A" and
        // index 1 gives "B". Without an apostrophe, index 1 throws ArrayIndexOutOfBoundsException.
        positionCodeOperationInTheCall=elencoMov.getE_205().split("\'")[0];
        codiceOperazione=elencoMov.getE_205().split("\'")[1];

        operatore_Cliente.setText(String.format(res.getString(R.string.operatoreCliente), operatorCod, codiceCliente));
        operatore_Cliente.setBackgroundColor(getResources().getColor(R.color.amber));

        inviaButton = findViewById(R.id.sendButton);
        resetButton = findViewById(R.id.resetButton);
        inviaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the network manager reports offline, the press does nothing and shows no
                // message.
                if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                    // Resets all field colours to black before sending, so only the field
                    // highlighted by the next reply shows red.
                    setTextViewColor();
                    doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione);
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) { resetEditTextV(); }
        });

        // One watcher is shared by every field. Each keystroke calls validate, which also copies
        // all field texts into the s* fields, so the send button and the stored values follow the
        // views live.
        final TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(final Editable s) { }
            public void beforeTextChanged(final CharSequence s, final int start, final int count,final  int after) {
                GestioneManActivity.this.mText = isValid(s) ? s : GestioneManActivity.this.mText;
            }
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                inviaButton.setEnabled(validate());
            }
        };

        // The udc field takes no listeners in the movimento_gest_man_2 mode, where entry starts
        // from articolo (see onResume and resetEditTextV).
        if(!elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_2))) {
            udc.addTextChangedListener(tw);
            udc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    // Only the IME "next" action sends; the text is trimmed, uppercased and
                    // written back so the field shows exactly what was sent.
                    if ((udc.getText().length() >= 0) && (actionId == EditorInfo.IME_ACTION_NEXT)) {
                        sUdc = udc.getText().toString().trim().toUpperCase();
                        udc.setText(sUdc);
                        setTextViewColor();
                        doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione);
                    }
                    return false;
                }
            });
        }

        lotto.addTextChangedListener(tw);
        articolo.addTextChangedListener(tw);
        quantita.addTextChangedListener(tw);
        ubicazione.addTextChangedListener(tw);

        articolo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if ((articolo.getText().length() >= 0) && (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    sArticolo = articolo.getText().toString().trim().toUpperCase();
                    articolo.setText(sArticolo);
                    setTextViewColor();
                    doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione);
                }
                return false;
            }
        });
        quantita.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if ((quantita.getText().length() >= 0) && (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    // Unlike the other fields, the quantity text is not written back, so the view
                    // keeps the user's casing and spaces while the trimmed, uppercased copy is
                    // sent.
                    sQuantita = quantita.getText().toString().trim().toUpperCase();
                    setTextViewColor();
                    doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione);
                }
                return false;
            }
        });
        lotto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // The lot field sends on next, previous or done, so any of these keyboard actions
                // submits the last entry step.
                if ((lotto.getText().length() >= 0) && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS || actionId == EditorInfo.IME_ACTION_DONE)) {
                    sLotto = lotto.getText().toString().trim().toUpperCase();
                    lotto.setText(sLotto);
                    setTextViewColor();
                    doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione);
                }
                return false;
            }
        });
        ubicazione.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // The location field sends only in the movimento_gest_man_ubi mode and only on the
                // "done" action.
                if ((elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi))) && (ubicazione.getText().length() >= 0) && (actionId == EditorInfo.IME_ACTION_DONE)) {
                    sUbicazione = ubicazione.getText().toString().trim().toUpperCase();
                    ubicazione.setText(sUbicazione);
                    setTextViewColor();
                    doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione);
                }
                return false;
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names. The fallback request reuses the values
     * passed to the first attempt, but sConferma and sCommand are read from the fields again when
     * the error arrives.
     */
    private void doBolManRequest(final String codiceOperazione, final String sUdc, final String sArticolo, final String sQuantita, final String sLotto, final String sUbicazione) {

        // First attempt goes to the primary service address; success and fallback success both end
        // in doBolManResponse.
        final BolManRequest request = BolManRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(),
                codiceOperazione,
                codiceIntCliente,
                operatorCod,
                Utils.getCurrentTimestamp(),
                sUdc,
                sArticolo,
                sQuantita,
                sLotto,
                sConferma,
                sCommand,
                sUbicazione,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) { doBolManResponse(response); }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                        // Built only inside the first attempt's error callback, so the secondary
                        // address getWs2 is contacted only after the primary request has failed
                        // with Volley's own retries.
                        final BolManRequest request = BolManRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                codiceOperazione,
                                codiceIntCliente,
                                operatorCod,
                                Utils.getCurrentTimestamp(),
                                sUdc,
                                sArticolo,
                                sQuantita,
                                sLotto,
                                sConferma,
                                sCommand,
                                sUbicazione,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(final String response) { doBolManResponse(response); }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        DLog.e(TAG, "doBolManRequest onErrorResponse error " + error);
                                        // Only a failure of the fallback request reaches the user,
                                        // as a settings error dialog.
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        // The fallback uses the same retry policy as the first attempt: Volley's
                        // initial timeout in milliseconds from the socket timeout setting (30000
                        // given to safeParseInt as its second argument), with Volley's default
                        // retry count and backoff multiplier.
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        DLog.e(TAG, "doBolManRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(
                safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The inherited dialog is created once per send and blocks input until doBolManResponse
        // dismisses it. The fallback request does not create a second one, so the dialog stays up
        // across both attempts.
        dialog=new ProgressDialog(this);
        dialog.setMessage(getString(R.string.login_loading));
        dialog.setCancelable(false);
        Utils.logError(getApplicationContext()," - GestioneManActivity: metodo doBolManRequest - ");
        dialog.show();
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    private void doBolManResponse(final String response) {
        // Only the first BOLMAN of the parsed list is used; an empty list still dismisses the
        // dialog and closes the keyboard before returning.
        final BOLMANResponse bolmanResponse = new BOLMANResponse(response);
        final ArrayList<BOLMAN> bolmanList = bolmanResponse.getBOLMANList();

        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));

        if (dialog != null && dialog.isShowing()) {
            Utils.logError(getApplicationContext(), " - GestioneManActivity: metodo doBolManResponse - "+dialog.toString());
            dialog.dismiss();
            Utils.logError(getApplicationContext(), " - GestioneManActivity: metodo doBolManResponse - dialogDismiss");
        }

        // validate runs here for its side effect too: the s* fields are refreshed from the views
        // before the reply overwrites them.
        if(validate()) inviaButton.setEnabled(true);

        closeKeyboard();

        if (bolmanList.isEmpty()) return;

        final BOLMAN bolman = bolmanList.get(0);

        // A positive reply shows the server message on the neutral background and copies the codes
        // it returns into the fields.
        if (bolman.isOk()) {
            informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(getApplicationContext()).getDb(), bolman.getDescrizione()), R.color.finestre_bg, risp_message_server);

            if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                udc.setText(bolman.getCodeUdc());
            }
            if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi))) {
                // getValueOrDefault is given "" so the location field shows a blank when the reply
                // carries no location code.
                ubicazione.setText(getValueOrDefault(bolman.getCodeUbicazione(), ""));
            }
            setTextViewColor();
            articolo.setText(bolman.getCodeArt());
            quantita.setText(bolman.getCodeQta());
            lotto.setText(bolman.getCodeLotto());

            buttonContainer.setVisibility(View.VISIBLE);

            //SE FALSE CONSENTE VISUALIZZAZIONE TITOLO CAMPI E LA COMPILAZIONE
            if (bolman.getConferma().contains(res.getString(R.string.str_no))) {

                ctrlAnswerFocus(bolman.getContesto());

            //SE TRUE RENDE I CAMPI NON EDITABILI E VISIBILE ''CONFERMA''
            } else if (bolman.getConferma().contains(res.getString(R.string.str_si))) {

                ctrlAnswerFocus(bolman.getContesto());

                inviaButton.setVisibility(View.VISIBLE);
                inviaButton.setEnabled(true);
                inviaButton.requestFocus();

                //nasconde bottone ''Conferma''
                if (bolman.getDescrizione().equalsIgnoreCase(res.getString(R.string.str_ok))) {
                    // A plain success description ends the cycle: hide both buttons and clear the
                    // form. informazione must run after resetEditTextV, because the reset clears
                    // the message view.
                    button_no_visible();
                    resetEditTextV();
                    informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(getApplicationContext()).getDb(), bolman.getDescrizione()), R.color.finestre_bg, risp_message_server);
                } else if (bolman.getDescrizione().split("\\|")[0].equalsIgnoreCase(res.getString(R.string.str_ok))) {
                    button_no_visible();
                    resetEditTextV();
                    informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(getApplicationContext()).getDb(), bolman.getDescrizione().split("\\|")[1]), R.color.finestre_bg, risp_message_server);
                }
            }

        //BOL=KO
        } else {
            setTextViewColor();
            informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(getApplicationContext()).getDb(), bolman.getDescrizione()), R.color.shipments_bg, risp_message_server);
            if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                udc.setText(bolman.getCodeUdc());
            } else if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi))) {
                ubicazione.setText(getValueOrDefault(bolman.getCodeUbicazione(), ""));
            }
            articolo.setText(bolman.getCodeArt());
            quantita.setText(bolman.getCodeQta());
            lotto.setText(bolman.getCodeLotto());

            buttonContainer.setVisibility(View.VISIBLE);

            //SE FALSE CONSENTE VISUALIZZAZIONE TITOLO CAMPI E LA COMPILAZIONE
            if (bolman.getConferma().contains(res.getString(R.string.str_no))) {

                ctrlAnswerFocus(bolman.getContesto());

                // Two known server descriptions repaint the message in the accent colour and
                // reveal the reset button. "Already inserted" uses a separate colour, and the
                // quantity-confirmation message reopens the keyboard.
                if (bolman.getDescrizione().contains(res.getString(R.string.messaggio_server_inesistente)) ||
                        bolman.getDescrizione().contains(res.getString(R.string.messaggio_server_non_disponibile))) {
                    resetButton.setVisibility(View.VISIBLE);
                    informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(getApplicationContext()).getDb(), bolman.getDescrizione()), R.color.colorAccent, risp_message_server);

                } else if (bolman.getDescrizione().contains(res.getString(R.string.messaggio_server_mov_gia_inser))) {
                    informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(getApplicationContext()).getDb(), bolman.getDescrizione()), R.color.Fuchsia, risp_message_server);
                    resetButton.setVisibility(View.VISIBLE);

                } else if (bolman.getDescrizione().contains(res.getString(R.string.messaggio_server_mov_conferma_qta))) {
                    showKeyboard();
                }

                // While confirmation is not requested the send button is hidden, so the user can
                // only go on through the editor actions or scans.
                inviaButton.setVisibility(View.GONE);

            } else if(bolman.getConferma().equalsIgnoreCase(res.getString(R.string.str_si))) {

                ctrlAnswerFocus(bolman.getContesto());

                inviaButton.setVisibility(View.VISIBLE);
                inviaButton.setEnabled(true);
                inviaButton.requestFocus();
            }
            // Runs after every negative reply, whichever confirmation branch was taken.
            alarmErr(res.getString(R.string.str_si));
        }
    }

    //CONTROLLA FOCUS
    public void ctrlAnswerFocus(final String strAccess) {

        // The server's context names the next field to fill. Each case disables the fields before
        // it and highlights that field through edt_ctrl. An unknown value changes nothing, and a
        // null value throws NullPointerException when switched on.
        switch (strAccess) {
            case "UDC":
                if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                    edt_ctrl(udc);
                }
                buttonContainer.setVisibility(View.VISIBLE);
                break;
            case "ART":
                if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                    udc.setEnabled(false);
                }
                edt_ctrl(articolo);
                break;
            case "LOT":
                if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                    udc.setEnabled(false);
                }
                articolo.setEnabled(false);
                quantita.setEnabled(false);
                edt_ctrl(lotto);
                break;
            case "QTA":
                if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                    udc.setEnabled(false);
                }
                articolo.setEnabled(false);

                quantita.setVisibility(View.VISIBLE);
                quantita.setEnabled(true);
                quantita.requestFocus();
                quantita.selectAll();

                showKeyboard();
                break;
            // EXE and INVIA set sConferma to the yes string, which the next doBolManRequest sends
            // as the confirmation flag.
            case "EXE":
                if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                    udc.setEnabled(false);
                }
                articolo.setEnabled(false);
                quantita.setEnabled(false);
                lotto.setEnabled(false);
                ubicazione.setEnabled(true);
                sConferma = res.getString(R.string.str_si);
                inviaButton.requestFocus();
                break;
            case "UBI":
                if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                    udc.setEnabled(false);
                }
                articolo.setEnabled(false);
                quantita.setEnabled(false);
                lotto.setEnabled(false);
                edt_ctrl(ubicazione);
                break;
            case "INVIA":
                if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
                    udc.setEnabled(false);
                }
                articolo.setEnabled(false);
                quantita.setEnabled(false);
                lotto.setEnabled(false);
                ubicazione.setEnabled(false);
                sConferma = res.getString(R.string.str_si);
                // INVIA locks every field and then resets the form for a new entry.
                resetEditTextV();
                break;
        }
    }

    //controllo campo
    private void edt_ctrl(final EditText edt) {
        // Red text marks the field the server asked for; setTextViewColor turns it back to black
        // before the next send.
        edt.setEnabled(true);
        edt.setTextColor(Color.RED);
        edt.selectAll();
        edt.requestFocus();
    }

    //resetta i campi
    private void resetEditTextV() {
        // Each mode clears and re-enables only its first field and focuses it: udc for
        // movimento_gest_man, articolo for movimento_gest_man_2, and udc with a disabled location
        // field otherwise.
        if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
            udc.setText("");
            udc.setEnabled(true);
            sUdc = "";
            udc.requestFocus();
            articolo.setText("");
            articolo.setEnabled(false);
            sArticolo = "";
        } else if(elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_2))){
            articolo.setText("");
            articolo.setEnabled(true);
            articolo.requestFocus();
            sArticolo = "";
        }else {
            udc.setText("");
            udc.setEnabled(true);
            sUdc = "";
            udc.requestFocus();
            articolo.setText("");
            articolo.setEnabled(false);
            sArticolo = "";
            ubicazione.setText("");
            ubicazione.setEnabled(false);
            // In this branch the stored location becomes the str_0 resource rather than empty,
            // matching what validate stores for an empty location field.
            sUbicazione = res.getString(R.string.str_0);
        }

        // Quantity and lot are cleared and locked in every mode, so they open again only when a
        // reply's context unlocks them through ctrlAnswerFocus.
        quantita.setText("");
        quantita.setEnabled(false);
        sQuantita = "";
        lotto.setText("");
        lotto.setEnabled(false);
        sLotto = "";

        //pulsanti reset e conferma non visibili
        button_no_visible();
        clear_risp_m_s(risp_message_server);
        // The confirmation flag is cleared last, so a reply that set it to yes does not carry over
        // into the next entry.
        sConferma = "";
    }

    private void button_no_visible() {
        resetButton.setVisibility(View.GONE);
        inviaButton.setVisibility(View.GONE);
    }

    private void clear_risp_m_s(final TextView message) {
        message.setText("");
        message.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
    }

    private void setTextViewColor() {
        // udc is recoloured only in movimento_gest_man and ubicazione only in
        // movimento_gest_man_ubi, the modes where ctrlAnswerFocus can turn them red.
        if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man)))
            udc.setTextColor(Color.BLACK);

        articolo.setTextColor(Color.BLACK);
        quantita.setTextColor(Color.BLACK);
        lotto.setTextColor(Color.BLACK);

        if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi)))
            ubicazione.setTextColor(Color.BLACK);
    }

    public void disableCamp() {
        // Locks every entry field for the current mode and hides the keyboard.
        if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
            udc.setEnabled(false);
        } else if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi))) {
            ubicazione.setEnabled(false);
        }
        articolo.setEnabled(false);
        quantita.setEnabled(false);
        lotto.setEnabled(false);

        closeKeyboard();
    }

    private boolean isValid(final CharSequence text) {
        // Requires the whole text to match sPattern, not just a part of it.
        return sPattern.matcher(text).matches();
    }

    /**
     * Besides returning the result, this overwrites sUdc, sArticolo, sQuantita, sLotto and
     * sUbicazione with the trimmed view texts. Every caller therefore also resyncs the values the
     * next request will send.
     */
    private boolean validate() {

        if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man)) ||
                elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi))) {
            sUdc = udc.getText().toString().trim();
        }

        sArticolo = articolo.getText().toString().trim();
        sQuantita = quantita.getText().toString().trim();
        sLotto = lotto.getText().toString().trim();

        if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi)))
            sUbicazione = ubicazione.getText().toString().trim().isEmpty() ? res.getString(R.string.str_0) : ubicazione.getText().toString().trim();


        // Each mode has its own required set. For example, in movimento_gest_man_2 with article
        // "A1", quantity "5" and lot "" the result is false and the send button stays disabled. A
        // movement type that matches none of the three modes always yields false.
        return ((elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_2))) && !sArticolo.isEmpty() && !sQuantita.isEmpty() && !sLotto.isEmpty()) ||
                ((elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) && !sUdc.isEmpty() && !sArticolo.isEmpty() && !sQuantita.isEmpty() && !sLotto.isEmpty()) ||
                ((elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi))) && !sUdc.isEmpty() && !sArticolo.isEmpty() && !sQuantita.isEmpty() && !sLotto.isEmpty() && !sUbicazione.isEmpty());
    }

    @Override
    public boolean onQueryTextSubmit(final String query) { return false; }

    @Override
    public boolean onQueryTextChange(final String newText) { return false; }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home arrow closes the screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts focus on the first field of the current mode each time the screen returns to the
        // foreground, and shows the location field in the location mode.
        if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man))) {
            visibleFocus(udc);
        } else if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_2))) {
            articolo.requestFocus();
        } else if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi))) {
            visibleFocus(udc);
            ubicazione.setVisibility(View.VISIBLE);
        }
    }

    private void visibleFocus(final EditText edtText) {
        edtText.setVisibility(View.VISIBLE);
        edtText.requestFocus();
    }

    @Override
    protected void onBarcodeScanned(final String str) {
        super.onBarcodeScanned(str);

        // The scan is handled on the UI thread because it reads focus and writes to views.
        runOnUiThread(() -> {
            if (str == null) return;

            // Compares the old value before adding one: at 100 the test fails and it becomes 101,
            // at 101 the test passes and it is reset to 0, so it cycles from 0 to 101.
            if (dataLength++ > 100) dataLength = 0;

            // LinkedHashMap keeps the order udc, articolo, quantita, lotto, then ubicazione, which
            // is the order the focused field is searched in. The location handler is added only in
            // the movimento_gest_man_ubi mode.
            final Map<EditText, Runnable> scanHandlers = new LinkedHashMap<>();
            scanHandlers.put(udc, () -> { sUdc = setTextAndReturnValue(udc, str); doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione); });
            scanHandlers.put(articolo, () -> { sArticolo = setTextAndReturnValue(articolo, str); doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione); });
            scanHandlers.put(quantita, () -> { sQuantita = setTextAndReturnValue(quantita, str); doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione); });
            scanHandlers.put(lotto, () -> { sLotto = setTextAndReturnValue(lotto, str); doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione); });
            if (elencoMov.getE_202().equals(res.getString(R.string.movimento_gest_man_ubi))) {
                scanHandlers.put(ubicazione, () -> { sUbicazione = setTextAndReturnValue(ubicazione, str); doBolManRequest(codiceOperazione, sUdc, sArticolo, sQuantita, sLotto, sUbicazione); });
            }

            scanHandlers.forEach((editText, onBarcode) -> {
                // Only the field holding focus receives the scan. Its handler stores the value and
                // sends the request, then the field's focus is cleared.
                if (editText.hasFocus()) {
                    if (editText.getText().length() >= 0) {
                        onBarcode.run();
                        if (editText.hasFocus()) {
                            editText.clearFocus();
                        }
                    }
                }
            });
        });
    }

    //setta il valore sul campo e lo ritorna
    private String setTextAndReturnValue(final EditText editText, final String str) {
        // setText fires the shared TextWatcher, so validate runs and refreshes every s* field
        // before this value is returned. The view keeps the raw scan, while the caller gets it
        // trimmed and uppercased: " ab12 " is shown as is and returned as "AB12".
        editText.setText(str);
        return editText.getText().toString().trim().toUpperCase();
    }

    @Override
    public void onBackPressed() {
        // A showing progress dialog is dismissed before the activity goes back, so it is not left
        // attached to a finishing activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onBackPressed();
    }
}
