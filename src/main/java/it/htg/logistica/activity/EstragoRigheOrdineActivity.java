/*
 * Lets an operator substitute the article on one order line. The screen shows the order and line
 * details received as extras, then takes a replacement article code (typed, scanned or picked in
 * RicercaArticoloActivity) and a quantity, and posts them with EstragoRigheOrdineRequest. The
 * article and quantity are held in sArticolo_in_sostituzione and sQta_sostitiuta, which
 * validate(), the editor listeners and the scanner callback overwrite before a send. The confirm
 * button first runs a TrasmissionInitRequest handshake and sends the extraction only after an OK
 * reply; the other paths send it directly. Each network call tries getWs() first and, on a Volley
 * error, repeats once against getWs2().
 */
package it.htg.logistica.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.BuonoPrelievoOrdine;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.model.EstragoRigaOrdine;
import it.htg.logistica.model.L_2;
import it.htg.logistica.request.EstragoRigheOrdineRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.response.EstragoRigheOrdineResponse;
import it.htg.logistica.utils.BeepUtil;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class EstragoRigheOrdineActivity extends BaseActivity {

    private static final String TAG = EstragoRigheOrdineActivity.class.getSimpleName();

    /**
     * Intent extra keys. The same constants are used to read the extras this screen receives and
     * to forward them to RicercaArticoloActivity.
     */
    public static final String CODICE_INTERNO_ORDINE = "codiceinternoOrdine";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CLIENTE = "cliente"; // cliente
    public static final String CODICE_OPERATORE = "codiceoperatore"; // codice operatore
    public static final String BuonoPrelievo = "BuonoPrelievo";
    public static final String ElencoOrdini = "ElencoOrdini";
    /**
     * Result extra keys read in onActivityResult. Together with ARTICOLO they must match the keys
     * the search activity puts into its result Intent.
     */
    private static final String DESC_ARTICOLO = "descarticolo";
    public static final String L_2 = "l2movimente";

    /**
     * The picking line being edited. It supplies rigaOrdine, the header details and the quantity
     * that pre-fills the quantity field.
     */
    private BuonoPrelievoOrdine buonoPrelievo;

    /**
     * Request code passed to startActivityForResult in ricercaArticolo and checked in
     * onActivityResult, so other results are ignored.
     */
    private static final int ESTRAGO_ACTIVITY_ID = 5;

    private static final String ARTICOLO = "articolo";

    Button resetButton, confermaButton;

    /**
     * sCodIntOrd and rigaOrdine identify the order line in every extraction request. sCommand_3 is
     * sent with it and also printed in server messages.
     */
    private String sCodIntOrd, sCLIENTE, sCommand_3, sCommand_4;

    ElencoClienti elencoClienti;
    private Resources res;

    private EditText qta_sostitiuta, articolo_in_sostituzione;
    private TextView risp_message_server, descizione_articolo_ricercato, operatore_Cliente;
    private TextView dati_ordine, titoloperazione;
    private String operatorCode, TITOLO_OPERAZIONE;
    ImageButton cercaButton;

    private ElencoOrdini ordine;

    /**
     * Sent as the check argument of every EstragoRigheOrdineRequest and never changed in this
     * class.
     */
    String sCheck = "SI";
    /**
     * Last normalized article code and quantity. Set by validate(), the editor actions and the
     * scanner; read when a request is built.
     */
    String rigaOrdine = "", sQta_sostitiuta = "", sArticolo_in_sostituzione = "";

    private L_2 elencoMov;

    /**
     * Scan counter that onBarcodeScanned wraps back to 0.
     */
    private int dataLength = 0;
    private int index = 0;
    private String codiceIntCliente;
    private ArrayList<EstragoRigaOrdine> estragoRigaOrdineList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The views must be looked up after setContentView, and each later step dereferences them.
        setContentView(R.layout.activity_estrazione_ordine);
        res = getResources();

        dati_ordine = findViewById(R.id.txtdatiordine);
        titoloperazione = findViewById(R.id.titoloperazione);
        risp_message_server = findViewById(R.id.messageQuery);
        operatore_Cliente = findViewById(R.id.operatoreCliente);
        descizione_articolo_ricercato = findViewById(R.id.descizione_articolo_ricercato);
        qta_sostitiuta = findViewById(R.id.quantitasostitiuta);
        articolo_in_sostituzione = findViewById(R.id.articoloinsostitiuzione);

        // The BuonoPrelievo, L_2, CLIENTE and ElencoOrdini extras are required. getParcelableExtra
        // returns null when a key is absent, and the getters called right after would then throw a
        // NullPointerException.
        buonoPrelievo = getIntent().getParcelableExtra(BuonoPrelievo);
        rigaOrdine = buonoPrelievo.getRiga_ordine();
        elencoMov = getIntent().getParcelableExtra(L_2);
        elencoClienti = getIntent().getParcelableExtra(CLIENTE);
        sCLIENTE = elencoClienti.getCliente();
        codiceIntCliente = elencoClienti.getCode_cli();
        ordine = getIntent().getParcelableExtra(ElencoOrdini);
        sCodIntOrd = ordine.getCode_interno_ordine();
        operatorCode = getIntent().getStringExtra(CODICE_OPERATORE);
        // Both command strings come from the movement record through EncodingUtils.safeDecode.
        // Only sCommand_3 goes into requests and messages.
        sCommand_4 = EncodingUtils.safeDecode(elencoMov.getE_207().toString());
        sCommand_3 = EncodingUtils.safeDecode(elencoMov.getE_206().toString());

        TITOLO_OPERAZIONE = res.getString(R.string.str_ricreca_articoli);
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        titoloperazione.setText(TITOLO_OPERAZIONE);

        descizione_articolo_ricercato.setVisibility(View.GONE);

        // Header line built from the operatoreCliente format string with the operator code and the
        // customer name, in that order.
        operatore_Cliente.setText(String.format(res.getString(R.string.operatoreCliente), operatorCode, sCLIENTE));
        operatore_Cliente.setBackgroundColor(getResources().getColor(R.color.amber));

        // MessageFormat fills {0} to {5} in argument order: order number, order date, customer
        // reference, article code, description and total quantity. The pattern has no apostrophes,
        // so no MessageFormat quoting applies.
        String dettaglioOrdine = MessageFormat.format("{0} del {1} \nRif: {2}\nArticolo: {3} \nDescrizione: {4} \nQuantita: {5}", ordine.getNumero_ordine(),
                ordine.getData_ordine(), ordine.getRiferimento_ordine_cliente(), buonoPrelievo.getCodiceArticolo_msgErrore(), buonoPrelievo.getDescrizioneArticolo(), buonoPrelievo.getQta_totale_dell_articolo());

        dati_ordine.setText(dettaglioOrdine);

        // Pre-fills the quantity with the line total. This runs before the TextWatcher is
        // attached, so it does not trigger validate().
        qta_sostitiuta.setText(buonoPrelievo.getQta_totale_dell_articolo());

        resetButton = findViewById(R.id.resetButton);

        confermaButton = findViewById(R.id.conferma_button);
        confermaButton.setVisibility(View.VISIBLE);
        confermaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Normalizes the typed article before branching. The branch below reads the same
                // text again with the same trim and upper-casing.
                sArticolo_in_sostituzione = articolo_in_sostituzione.getText().toString().trim().toUpperCase();

                // With an article entered, the send goes through the init handshake.
                // doTrasmissionInitResponse sends the extraction only if the server answers OK,
                // using the field values current at that moment.
                if (articolo_in_sostituzione.getText().length() > 0) {
                    sArticolo_in_sostituzione = articolo_in_sostituzione.getText().toString().trim().toUpperCase();
                    articolo_in_sostituzione.setTextColor(Color.BLACK);

                    qta_sostitiuta.requestFocus();
                    if (validate()) {
                        doTrasmissionInitRequest();
                    }

                    closeKeyboard();
                } else if (qta_sostitiuta.getText().length() > 0) {
                    sQta_sostitiuta = qta_sostitiuta.getText().toString().trim().toUpperCase();
                    qta_sostitiuta.setText(sQta_sostitiuta);
                    qta_sostitiuta.setTextColor(Color.BLACK);
                    confermaButton.setVisibility(View.VISIBLE);

                    if (validate()) {
                        doEstragoRigheOrdineRequest(sArticolo_in_sostituzione, "",
                                sQta_sostitiuta);
                    }
                    closeKeyboard();
                }
            }
        });

        // One watcher is shared by both inputs. Every edit, including programmatic setText calls,
        // re-runs validate(), so the confirm button is enabled only while both trimmed values are
        // non-empty.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confermaButton.setEnabled(validate());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        qta_sostitiuta.addTextChangedListener(watcher);
        articolo_in_sostituzione.addTextChangedListener(watcher);

        // The quantity starts disabled. It is enabled when an article is confirmed with
        // NEXT/PREVIOUS, returned by the search screen, or scanned.
        qta_sostitiuta.setEnabled(false);


        articolo_in_sostituzione
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        // Accepts the article only on NEXT or PREVIOUS with non-empty text. It
                        // writes the normalized code back and moves focus to the quantity.
                        // Returning false lets the IME also run its default action.
                        if (articolo_in_sostituzione.getText().length() > 0) {
                            if ((actionId == EditorInfo.IME_ACTION_NEXT)
                                    || (actionId == EditorInfo.IME_ACTION_PREVIOUS)) {

                                sArticolo_in_sostituzione = articolo_in_sostituzione.getText().toString().trim().toUpperCase();
                                articolo_in_sostituzione.setText(sArticolo_in_sostituzione);
                                articolo_in_sostituzione
                                        .setTextColor(Color.BLACK);
                                qta_sostitiuta.setEnabled(true);
                                qta_sostitiuta.requestFocus();

                            }
                        }
                        return false;
                    }
                });

        qta_sostitiuta
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        qta_sostitiuta.setTextColor(Color.BLACK);
                        // NEXT, PREVIOUS or DONE with a non-empty quantity sends the extraction at
                        // once. This skips validate() and the init handshake and uses whatever
                        // article is stored in sArticolo_in_sostituzione at that moment.
                        if (qta_sostitiuta.getText().length() > 0) {
                            if ((actionId == EditorInfo.IME_ACTION_NEXT)
                                    || (actionId == EditorInfo.IME_ACTION_PREVIOUS)
                                    || (actionId == EditorInfo.IME_ACTION_DONE)) {

                                sQta_sostitiuta = qta_sostitiuta.getText()
                                        .toString().trim().toUpperCase();
                                qta_sostitiuta.setText(sQta_sostitiuta);
                                qta_sostitiuta.setTextColor(Color.BLACK);
                                confermaButton.setVisibility(View.VISIBLE);
                                doEstragoRigheOrdineRequest(
                                        sArticolo_in_sostituzione,"", sQta_sostitiuta);
                            }
                        }
                        return false;
                    }
                });

        cercaButton = findViewById(R.id.find_articolo);
        cercaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ricercaArticolo();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetCampi();

            }
        });

    }

    /**
     * Restores the input state. The quantity is reset to getQta_da_prelevare(), whereas onCreate
     * pre-fills getQta_totale_dell_articolo().
     */
    public void resetCampi() {
        articolo_in_sostituzione.setText("");
        descizione_articolo_ricercato.setText("");
        confermaButton.setVisibility(View.VISIBLE);
        qta_sostitiuta.setText(buonoPrelievo.getQta_da_prelevare());
        clear_risp_m_s(risp_message_server);


        articolo_in_sostituzione.requestFocus();

    }

    /**
     * Empties a message view and sets its background back to the light card colour that
     * informazione() replaces.
     */
    private void clear_risp_m_s(TextView risp_message) {
        risp_message.setText("");
        risp_message.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));

    }

    /**
     * Side effect: this overwrites sArticolo_in_sostituzione and sQta_sostitiuta with the trimmed
     * field text, the article upper-cased. Every caller that sends a request after validate()
     * therefore sends these values. The TextWatcher calls this on each keystroke, so the fields are
     * rewritten continuously.
     */
    private boolean validate() {
        sArticolo_in_sostituzione = articolo_in_sostituzione.getText().toString().trim().toUpperCase();
        sQta_sostitiuta = qta_sostitiuta.getText().toString().trim();

        return !sArticolo_in_sostituzione.isEmpty() && !sQta_sostitiuta.isEmpty();
    }


    /**
     * Opens the article search with the movement, customer, operator, title and internal order
     * code. The result comes back in onActivityResult under request code 5.
     */
    public void ricercaArticolo() {

        Intent articoloIntent = new Intent(EstragoRigheOrdineActivity.this,
                RicercaArticoloActivity.class);
        articoloIntent.putExtra(L_2, elencoMov);
        articoloIntent.putExtra(CLIENTE, elencoClienti);
        articoloIntent.putExtra(CODICE_OPERATORE, operatorCode);
        articoloIntent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
        articoloIntent.putExtra(CODICE_INTERNO_ORDINE, ordine.getCode_interno_ordine());

        // Both inputs lose focus before the search screen opens. onResume later chooses which one
        // to focus, based on whether an article was filled in.
        if (articolo_in_sostituzione.hasFocus()) {
            articolo_in_sostituzione.clearFocus();
        }

        if (qta_sostitiuta.hasFocus()) {

            qta_sostitiuta.clearFocus();
        }
        startActivityForResult(articoloIntent, ESTRAGO_ACTIVITY_ID);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ESTRAGO_ACTIVITY_ID) {
            if (resultCode == RESULT_OK) {
                // A null Intent or a non-OK result leaves the fields untouched. Otherwise the
                // chosen code and description fill the form, and the quantity is enabled and fully
                // selected so the next entry replaces it.
                if (data != null) {

                    descizione_articolo_ricercato.setVisibility(View.VISIBLE);
                    articolo_in_sostituzione.setText(data.getStringExtra(ARTICOLO));
                    descizione_articolo_ricercato.setText(data.getStringExtra(DESC_ARTICOLO));
                    qta_sostitiuta.setEnabled(true);
                    qta_sostitiuta.selectAll();
                    qta_sostitiuta.requestFocus();
                    showKeyboard();
                    confermaButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focuses the quantity when an article is already present, for example after a search
        // result. Otherwise it focuses the article so the next scan lands there.
        if (articolo_in_sostituzione.getText().length() > 0) {
            qta_sostitiuta.requestFocus();
        } else {
            articolo_in_sostituzione.requestFocus();
        }

    }

    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * First step of the confirm flow. The app name and version are sent, and a progress dialog is
     * shown until doTrasmissionInitResponse or doEstragoRigheOrdineResponse hides it.
     */
    private void doTrasmissionInitRequest() {

        final TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // doTrasmissionInitResponse declares InterruptedException, so each
                        // listener must catch it; here it is only printed.
                        try {
                            doTrasmissionInitResponse(response);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The first failure is only logged before the fallback. The error dialog
                        // appears only if the getWs2() attempt fails as well.
                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);

                        // Secondo tentativo sul server alternativo
                        final TrasmissionInitRequest request2 = TrasmissionInitRequest.buildRequest(getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            doTrasmissionInitResponse(response);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                                        Utils.logError(getApplicationContext(), " - EstragoRigheOrdineActivity: metodo onErrorResponse Il palmare non è in rete, messaggio errore di rete");
                                        showSettingsErrorDialog(error);
                                    }
                                });

                        // DefaultRetryPolicy takes the initial timeout in milliseconds. The value
                        // is the socket timeout setting parsed by safeParseInt, with 30000 given
                        // as its fallback; the default retry count and backoff multiplier are
                        // kept.
                        request2.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);

                    }
                });


        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Hides any dialog still open before showing the loading one, so the two do not stack.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }


    /**
     * An OK reply triggers the extraction with the current article and quantity fields. A non-OK
     * reply shows either the fixed transmission error, when the text contains str_err_connect, or
     * the server text with a timestamp and the device id, and is then logged.
     */
    private void doTrasmissionInitResponse(final String response) throws InterruptedException {
        final BaseResponse baseResponse = new BaseResponse(response);
        if (baseResponse.isOk()) {
            hideProgressDialog();
            Utils.logError(getApplicationContext(), " - EstragoRigheOrdineActivity: metodo doTrasmissionInitResponse - " + response);
            doEstragoRigheOrdineRequest(sArticolo_in_sostituzione,"", sQta_sostitiuta);
        } else {

            if (response.contains(res.getString(R.string.str_err_connect))) {
                showMessagesDialogPopup(getString(R.string.loginko_trasmission), R.color.colorWarning, false,
                        null, res.getString(R.string.ok), null, null);
            } else {
                final String text = String.format(res.getString(R.string.parentesi_tonde), res.getString(R.string.str_query_controllo_matricola),
                        Utils.getCurrentTimestamp(), baseResponse.getText(),
                        Utils.getDeviceId(EstragoRigheOrdineActivity.this));
                showMessagesDialogPopup(text, R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
            }

            Utils.logError(getApplicationContext(), " - EstragoRigheOrdineActivity: metodo doTrasmissionInitResponse - Il palmare non è in rete, messaggio errore di rete o sistema");
        }

    }

    /**
     * Sends one extraction for the fixed order line with the given article, flag and quantity.
     * Each caller in this class passes an empty flag.
     */
    private void doEstragoRigheOrdineRequest(String articolo, String flag, String quantita) {
        final EstragoRigheOrdineRequest request = EstragoRigheOrdineRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), sCodIntOrd, rigaOrdine, articolo, flag, quantita, sCheck, sCommand_3, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doEstragoRigheOrdineResponse(response);

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doEstragoRigheOrdineRequest onErrorResponse error " + error);

                        // Secondo tentativo sul server alternativo
                        // The fallback request reuses the captured articolo, flag and quantita
                        // parameters, so it sends the same values as the first attempt even if the
                        // fields changed in the meantime. sCodIntOrd, rigaOrdine, sCheck and
                        // sCommand_3 are read again from the fields when this runs.
                        final EstragoRigheOrdineRequest request2 = EstragoRigheOrdineRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), sCodIntOrd, rigaOrdine, articolo, flag, quantita, sCheck, sCommand_3, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doEstragoRigheOrdineResponse(response);

                                    }
                                },

                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doEstragoRigheOrdineRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);


                                    }
                                });


                        request2.setRetryPolicy(new DefaultRetryPolicy(BaseActivity.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);

                    }
                });

        // Same timeout policy as the init request. Both attempts share it, so a full failure can
        // take two rounds of timeouts and retries.
        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Only the first row of the parsed reply is inspected. An empty list only closes the keyboard
     * and hides the dialog, leaving the form as it was.
     */
    private void doEstragoRigheOrdineResponse(final String response) {

        closeKeyboard();
        hideProgressDialog();

        final EstragoRigheOrdineResponse estragoResponse = new EstragoRigheOrdineResponse(response);
        estragoRigaOrdineList = estragoResponse.getEstragoRigaOrdineList();

        if (!estragoRigaOrdineList.isEmpty()) {

            EstragoRigaOrdine estragoRigaOrdine = estragoRigaOrdineList.get(0);

            // Any code other than the str_si string counts as a rejection. The reply is logged,
            // the server message is shown, and the article is selected for re-entry.
            if (!estragoRigaOrdineList.get(0).getCode().equals(res.getString(R.string.str_si))) {

                Utils.logError(getApplicationContext(), " - EstragoRigheOrdineActivity: metodo doEstragoRigheOrdineRespone - " + response);
                final String text = String.format(res.getString(R.string.message_server),
                        Utils.getCurrentTimestamp(), sCommand_3,
                        SettingsManager.getInstance(getApplicationContext()).getDb(),
                        estragoRigaOrdine.getMessage_descrittivo());
                informazione(text, R.color.colorAccent, risp_message_server);
                articolo_in_sostituzione.selectAll();
                articolo_in_sostituzione.requestFocus();

            } else {


                // On success the message is built with the same format, the fields are cleared and
                // the activity finishes. The message is therefore visible only until the screen
                // closes.
                final String message = String.format(res.getString(R.string.message_server),
                        Utils.getCurrentTimestamp(), sCommand_3, SettingsManager.getInstance(getApplicationContext()).getDb(),
                        estragoRigaOrdine.getMessage_descrittivo());

                informazione(message, R.color.colorAccent,
                        risp_message_server);
                clearEdText();
                confermaButton.setVisibility(View.VISIBLE);

                finish();
            }

        }
    }

    /**
     * Empties both inputs and the description, then returns focus to the article field.
     */
    private void clearEdText() {
        articolo_in_sostituzione.setText("");
        qta_sostitiuta.setText("");
        descizione_articolo_ricercato.setText("");
        articolo_in_sostituzione.requestFocus();
    }

    @Override
    protected void onBarcodeScanned(String scannedCode) {
        super.onBarcodeScanned(scannedCode);

        // The handler touches views, so it is posted to the UI thread.
        runOnUiThread(() -> {

            if (scannedCode != null) {

                // The post-increment compares the old value. A count of 100 becomes 101, and at
                // 101 the test passes and the counter is set to 0.
                if (dataLength++ > 100) {
                    dataLength = 0;
                }

                DLog.d(TAG, " onBarcodeScanned " + articolo_in_sostituzione.getText().length());

                // Which field receives the scan depends on focus. A scan into the article field
                // stores the code, enables the quantity, beeps and selects the quantity for
                // overwriting.
                if ((articolo_in_sostituzione.hasFocus()) && (articolo_in_sostituzione.getText().length() >= 0)) {

                    articolo_in_sostituzione.setTextColor(Color.BLACK);
                    articolo_in_sostituzione.setText(scannedCode);
                    sArticolo_in_sostituzione = articolo_in_sostituzione.getText().toString().trim().toUpperCase();

                    qta_sostitiuta.setEnabled(true);
                    qta_sostitiuta.requestFocus();

                    BeepUtil.getInstance(getApplicationContext()).beep();
                    qta_sostitiuta.selectAll();
                    showKeyboard();

                } else {
                    // A scan into the quantity field becomes the quantity and is sent directly,
                    // without the init handshake, once validate() finds both values non-empty.
                    if ((qta_sostitiuta.hasFocus()) && (qta_sostitiuta.getText().length() >= 0)) {

                        qta_sostitiuta.setTextColor(Color.BLACK);
                        qta_sostitiuta.setText(scannedCode);
                        sQta_sostitiuta = qta_sostitiuta.getText().toString().trim().toUpperCase();

                        if (validate()) {
                            doEstragoRigheOrdineRequest(sArticolo_in_sostituzione,"", sQta_sostitiuta);
                        }

                        closeKeyboard();

                    }
                }

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
