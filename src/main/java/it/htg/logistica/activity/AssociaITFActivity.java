/*
 * Lets an operator link an ITF carton code to an article's EAN code and a pieces-per-carton
 * quantity for one client, checking each entry with a web service. The incoming Intent supplies
 * the operation (L_2), the client and the operator code. onCreate reads them and wires three input
 * fields, which take keyboard or barcode input, and three buttons. Edits end up in the shared
 * strings sCodice_itf, sDescrizione_ean and sPiece_per_scatola, which validate() reloads from the
 * fields. doMagITFRequest sends them to the primary web service and retries once on the secondary.
 * doMAGITFResponse then fills the fields on success, or colours the field named by the server's
 * error ID; an article picked in RicercaArticoloActivity comes back through onActivityResult into
 * the EAN field.
 */
package it.htg.logistica.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.adapter.ArticoloRecyclerViewAdapter;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.MagITF;
import it.htg.logistica.request.CheckMagITFRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.response.MAGITFResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.util.ArrayList;

public class AssociaITFActivity extends BaseActivity
{
    /**
     * Request code that onActivityResult matches to recognise the result of the article search
     * started in ricercaArticolo.
     */
    private static final int     RICERCA_ARTICOLO_ACTIVITY_ID = 5;

    /**
     * Intent extra keys shared with the article search screen; ARTICOLO and DESC_ARTICOLO are read
     * back from its result. CODICE_OPERATORE and CODICE_OPERATORE_EXTRA hold the same key value,
     * so both name the same extra.
     */
    public static final String   L_2                    = "l2movimente";
    public static final String   CODICE_OPERATORE       = "codiceoperatore";
    public static final String   TITOLO_OPERAZIONE_EXTRA= "titoloperazione";
    public static final String   ARTICOLO               = "articolo";
    public static final String   DESC_ARTICOLO          = "descarticolo";
    public static final String   CLIENTE                = "cliente";
    public static final String   CODICE_INTERNO_ORDINE  = "codiceinternoOrdine";
    public static final String   CODICE_OPERATORE_EXTRA = "codiceoperatore";


    /**
     * Used as the log tag and as the tag every request from this screen is queued under.
     */
    private static final String  TAG = AssociaITFActivity.class.getSimpleName();
    private AssociaITFActivity   ricArtactivity;
    ImageButton                  cerca_button;
    private EditText             edt_ean, edtcodice_itf, edt_piece_per_scatola;
    Button                       reset_button;
    Button                       confermaButton;
    private TextView             lblcodice;
    private RecyclerView         ricercaArticoloListRecycler;
    private TextView             titoloperazione, risp_message_server;
    /**
     * Current ITF, EAN and pieces-per-carton values sent to the server. validate(), the editor
     * actions, scans and successful responses all overwrite them, so they match the fields only as
     * of the last such call.
     */
    private String               sCodice_itf = "", codiceIntCliente, sDescrizione_ean = "", sPiece_per_scatola="";
    private L_2                  elencoMov;
    ElencoClienti                elencoClienti;
    private Resources            res;
    /**
     * Decoded from the operation's E_203 and E_204 values in onCreate; sCommand_1 goes out as the
     * command of every MAG_ITF request and appears in the server messages.
     */
    private String               sCommand_1, sCommand_2;
    String                       operatorCod = "";
    /**
     * Both MAG_ITF response listeners dismiss it when it is non-null and showing, before the reply
     * is handled.
     */
    protected AlertDialog        dialog  = null;
    /**
     * Rows of the latest MAG_ITF reply, replaced on each response; only the first row is examined.
     */
    private ArrayList<MagITF>  magITFList;

    public ArticoloRecyclerViewAdapter articoloRecyclerViewAdapter = null;

    private boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associa_itf);
        res                = getResources();

        edt_ean            = findViewById(R.id.ean);
        edtcodice_itf      = findViewById(R.id.itf);
        lblcodice          = findViewById(R.id.lblcodice);
        titoloperazione    = findViewById(R.id.titoloperazione);
        risp_message_server= findViewById(R.id.messageQuery);
        edt_piece_per_scatola = findViewById(R.id.pezziperscatola);
        final TextView textViewOperatore = findViewById(R.id.operatoreCliente);


        // The L_2 and CLIENTE extras are required. elencoMov and elencoClienti are dereferenced
        // below without a null check, so starting this screen without them fails in onCreate.
        elencoMov = getIntent().getParcelableExtra(L_2);

        // Focus starts on the ITF field with its text selected, so the first scan or typed code
        // replaces whatever is there.
        edtcodice_itf.requestFocus();
        edtcodice_itf.selectAll();
        showKeyboard();


        // A null string becomes empty before EncodingUtils.safeDecode runs.
        sCommand_1             = EncodingUtils.safeDecode(elencoMov.getE_203().toString() == null ? "" : elencoMov.getE_203().toString());
        sCommand_2             = EncodingUtils.safeDecode(elencoMov.getE_204().toString() == null ? "" : elencoMov.getE_204().toString());

        operatorCod            = getIntent().getStringExtra(CODICE_OPERATORE_EXTRA);
        elencoClienti          = getIntent().getParcelableExtra(CLIENTE);
        final String cliente   = elencoClienti.getCliente();
        // The client's internal code, sent with every MAG_ITF request.
        codiceIntCliente       = elencoClienti.getCode_cli();

        // E_201 is used both as the window title and in the header; onResume writes the header
        // again.
        setTitle(elencoMov.getE_201().toString());
        titoloperazione.setText(elencoMov.getE_201().toString());
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        // Formats the operator code and the client name into the operatoreCliente string resource.
        textViewOperatore.setText(String.format(res.getString(R.string.operatoreCliente), operatorCod, cliente));
        textViewOperatore.setBackgroundColor(getResources().getColor(R.color.amber));

        reset_button              = findViewById(R.id.resetButton);
        cerca_button              = findViewById(R.id.find_articolo);
        confermaButton            = findViewById(R.id.confermaButton);
        // Confirm starts visible. clearEdt and the error branches hide it with GONE, and a
        // success, an article pick or a valid Done on the pieces field shows it again.
        confermaButton.setVisibility(View.VISIBLE);


       confermaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // validate() both reloads the three stored strings from the fields and checks that
                // ITF or EAN is filled. As a result, the request carries the current trimmed field
                // contents.
                if (validate()) {
                    AssociaITFActivity.this.closeKeyboard();
                    doMagITFRequest(sCodice_itf, sDescrizione_ean, sPiece_per_scatola);
                }
            }
        });

        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties every field and stored value and hides the confirm button.
                clearEdt();
            }
        });


        cerca_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the article search; its result comes back in onActivityResult.
                ricercaArticolo();
            }
        });



        //quando si cambia il codice ITF si aggiorna l'abilitazione del button conferma
        final TextWatcher filtroWatcher =
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // validate() runs on every keystroke in the ITF field, so the stored
                        // strings follow the fields while typing. For example, an empty ITF with
                        // an EAN of 8001 still enables the button.
                        confermaButton.setEnabled(validate());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };

        edtcodice_itf.addTextChangedListener(filtroWatcher);


        // Done on a non-empty ITF field trims and uppercases the code, writes it back, queries the
        // server if validate() passes, and moves on to the EAN field. Other IME actions, or an
        // empty field, return false without changes.
        edtcodice_itf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (edtcodice_itf.getText().length() > 0 )
                {
                    switch (actionId) {

                        case EditorInfo.IME_ACTION_DONE:
                            sCodice_itf = edtcodice_itf.getText().toString().trim().toUpperCase();
                            // Writing the uppercased text back is needed because validate()
                            // rereads the field without uppercasing; without it the stored ITF
                            // would revert to the typed case.
                            edtcodice_itf.setText(sCodice_itf);
                            if (validate()) {
                                doMagITFRequest(sCodice_itf, sDescrizione_ean,sPiece_per_scatola);
                            }
                            // Focus moves to EAN even when validate() fails, so entry continues
                            // field by field.
                            edt_ean.requestFocus();
                            break;

                        default:
                            return false;
                    }
                    return false; // lets the softkeyboard go away
                }
                else {return false;}
            }
        });



        // Same pattern for the EAN field. The text colour is reset to black on any editor action,
        // before the empty check. Done then stores the trimmed, uppercased EAN, queries if valid,
        // and moves focus to the pieces field.
        edt_ean.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                edt_ean.setTextColor(Color.BLACK);
                if (edt_ean.getText().length() > 0 )
                {
                    switch (actionId) {

                        case EditorInfo.IME_ACTION_DONE:
                            sDescrizione_ean = edt_ean.getText().toString().trim().toUpperCase();
                            edt_ean.setText(sDescrizione_ean);
                            if (validate()) {
                                doMagITFRequest(sCodice_itf,sDescrizione_ean,sPiece_per_scatola);
                            }
                            edt_piece_per_scatola.requestFocus();
                            break;

                        default:
                            return false;
                    }
                    return false; // lets the softkeyboard go away
                }
                else {return false;}
            }
        });





        // Last field: Done stores the trimmed, uppercased quantity and, if validate() passes,
        // shows the confirm button and queries. Focus stays here.
        edt_piece_per_scatola.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                edt_piece_per_scatola.setTextColor(Color.BLACK);
                if (edt_piece_per_scatola.getText().length() > 0 )
                {
                    switch (actionId) {

                        case EditorInfo.IME_ACTION_DONE:
                            sPiece_per_scatola = edt_piece_per_scatola.getText().toString().trim().toUpperCase();
                            edt_piece_per_scatola.setText(sPiece_per_scatola);
                            if (validate()) {
                                confermaButton.setVisibility(View.VISIBLE);
                                doMagITFRequest(sCodice_itf, sDescrizione_ean, sPiece_per_scatola);
                            }
                            break;

                        default:
                            return false;
                    }
                    return false; // lets the softkeyboard go away
                }
                else {return false;}
            }
        });


    }

    /**
     * Hands the operation, client, operator code and operation title to the article search, with
     * an empty internal order code, and empties the three input fields before launching it.
     */
    public void ricercaArticolo() {
        final Intent intent = new Intent(AssociaITFActivity.this, RicercaArticoloActivity.class);
        intent.putExtra(AssociaITFActivity.L_2, elencoMov);
        intent.putExtra(AssociaITFActivity.CLIENTE, this.elencoClienti);
        intent.putExtra(AssociaITFActivity.CODICE_OPERATORE_EXTRA, this.operatorCod);
        intent.putExtra(AssociaITFActivity.CODICE_INTERNO_ORDINE, "");
        intent.putExtra(AssociaITFActivity.TITOLO_OPERAZIONE_EXTRA, elencoMov.getE_201().toString());

        clearEdtRmFocus(edt_ean);
        clearEdtRmFocus(edtcodice_itf);
        clearEdtRmFocus(edt_piece_per_scatola);
        // The request code links the result to the RICERCA_ARTICOLO_ACTIVITY_ID case in
        // onActivityResult.
        startActivityForResult(intent, RICERCA_ARTICOLO_ACTIVITY_ID);
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RICERCA_ARTICOLO_ACTIVITY_ID:
                // A cancelled search, or one that returns no data, leaves the screen unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    lblcodice.setVisibility(View.VISIBLE);
                    // Only the EAN field is filled; sDescrizione_ean picks it up on the next
                    // validate() or Done. Focus then jumps to the pieces field, which is enabled
                    // so the quantity can be entered next.
                    edt_ean.setText(data.getStringExtra(ARTICOLO));
                    lblcodice.setText(data.getStringExtra(DESC_ARTICOLO));
                    lblcodice.setBackgroundColor(getResources().getColor(R.color.OrangeRed));
                    edt_piece_per_scatola.setEnabled(true);
                    edt_piece_per_scatola.selectAll();
                    edt_piece_per_scatola.requestFocus();
                    showKeyboard();
                    confermaButton.setVisibility(View.VISIBLE);
                }
                break;

        }
    }



    /**
     * Cleans all editText objects on the layout
     */
    private void clearEdt() {
        edt_ean.setText("");
        sCodice_itf = "";
        sDescrizione_ean = "";
        sPiece_per_scatola = "";
        lblcodice.setText("");
        // Clearing the ITF field fires the text watcher, which runs validate() on the now empty
        // fields and disables confirm, on top of hiding it below.
        edtcodice_itf.setText("");
        edt_piece_per_scatola.setText("");

        // The server message area goes back to the plain card background.
        clear_risp_m_s(risp_message_server);

        confermaButton.setVisibility(View.GONE);
        edtcodice_itf.requestFocus();
    }

    /**
     * Empties the given message view and resets its background to the light card colour.
     */
    private void clear_risp_m_s(final TextView risp_message_server) {
        risp_message_server.setText("");
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
    }

    /**
     * Inizializza la trasmissione con il server
     */
    private void doTrasmissionInitRequest()
    {
        // Sends an init request that carries the app name and version. If it fails, the same
        // request goes to the secondary web service, and a second failure is only logged as the
        // device being offline, with no dialog.
        Utils.logError(getApplicationContext(), " - AssociaITFActivity: metodo doTrasmissionInitRequest");
        //(Context, host, msgVersion, ResponseListener, ErrorListener)
        final TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(this,
                SettingsManager.getInstance(this).getWs(),
                String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            // doTrasmissionInitResponse declares InterruptedException, so each
                            // listener catches it and prints the trace.
                            doTrasmissionInitResponse(response);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                        final TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(final String response) {
                                        try {
                                            doTrasmissionInitResponse(response);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                                        Utils.logError(getApplicationContext(), " - AssociaITFActivity: metodo doTrasmissionInitRequest: Il palmare è OFFLINE: - " + error);
                                    }
                                }
                        );
                        // The timeout comes from the socket timeout setting through safeParseInt,
                        // with 30000 passed as the fallback, plus Volley's default retry count and
                        // backoff multiplier.
                        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });
        // The first attempt reads the timeout with Integer.parseInt, so a non-numeric setting
        // throws NumberFormatException here instead of falling back to a default.
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(this).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance(this).addToRequestQueue(request, TAG);
    }



    /**
     * Gestisce la risposta di inizializzazione: se positiva invia la richiesta MAG_ITF
     */
    private void doTrasmissionInitResponse(final String response) throws InterruptedException {
        // A positive init reply sends the MAG_ITF check with the values stored at that moment.
        // Otherwise the connection error is logged and a warning popup with a single OK button is
        // shown.
        final BaseResponse baseResponse = new BaseResponse(response);
        if (baseResponse.isOk()) {
            doMagITFRequest(sCodice_itf,sDescrizione_ean,sPiece_per_scatola);
        } else {
            Utils.logError(getApplicationContext(), " - AssociaITFActivity: metodo doTrasmissionInitResponse - " + res.getString(R.string.message_error_connect));
            showMessagesDialogPopup(getString(R.string.loginko_trasmission), R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
        }
    }


    /**
     * Invia la richiesta MAG_ITF (codice ITF, codice EAN, pezzi per scatola);
     * in caso di errore la ripete sul secondo web service
     */
    private void doMagITFRequest(final String codiceItf, final String ean, final String pezziPerScatola)
    {
        // Sends the client code, ITF, EAN, pieces and sCommand_1 to the primary web service. On
        // any Volley error the identical request is rebuilt for the secondary service. Only if
        // that also fails does showSettingsErrorDialog report the error.
        final CheckMagITFRequest request = CheckMagITFRequest.buildRequest(AssociaITFActivity.this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                codiceIntCliente, codiceItf, ean, pezziPerScatola, sCommand_1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        doMAGITFResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        final CheckMagITFRequest request = CheckMagITFRequest.buildRequest(getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                codiceIntCliente, codiceItf, ean, pezziPerScatola, sCommand_1,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(final String response) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        doMAGITFResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        DLog.e(TAG, "doMagITFRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // The primary failure is logged after the fallback request is built, just
                        // before that request is queued.
                        DLog.e(TAG, "doMagITFRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The progress dialog is shown before queueing, so it is on screen before any callback
        // runs; doMAGITFResponse hides it.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Ricezione Risultati di MAG_ITF: se ok riempie i campi,
     * altrimenti segnala il campo errato in base all'ID restituito
     **/
    private void doMAGITFResponse(final String response) {
        // Progress and keyboard close first, for every reply, including an empty or unrecognised
        // one.
        hideProgressDialog();
        closeKeyboard();

        // An empty list leaves fields and messages as they were.
        magITFList = new MAGITFResponse(response).getMagITFList();
        if (!magITFList.isEmpty()) {
            final MagITF magITF = magITFList.get(0);
            // On success, the server's EAN and pieces values replace both the fields and the
            // stored strings. The label shows the article description, and the message area shows
            // the formatted server message in DarkOrchid.
            if (magITF.isOk()) {
                sDescrizione_ean = magITF.getCodice_ean().toString();
                edt_ean.setText(sDescrizione_ean);
                sPiece_per_scatola = magITF.getPrezzi_per_scatole().toString();
                edt_piece_per_scatola.setText(sPiece_per_scatola);
                lblcodice.setText(magITF.getCodice_articolo_descrittivo());
                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_1, SettingsManager.getInstance(getApplicationContext()).getDb(), magITF.getCodice_articolo_descrittivo()), R.color.DarkOrchid, risp_message_server);
                confermaButton.setVisibility(View.VISIBLE);
            } else
            if (magITF.getId().equalsIgnoreCase(res.getString(R.string.str_art))) {
                alarmErr(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_1, SettingsManager.getInstance(getApplicationContext()).getDb(), magITF.getCodice_articolo_descrittivo()));
                lblcodice.setText(magITF.getCodice_articolo_descrittivo());
                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_1, SettingsManager.getInstance(getApplicationContext()).getDb(), magITF.getCodice_articolo_descrittivo()), R.color.colorAccent, risp_message_server);
                error_camp(R.color.colorAccent, edt_ean);
                btn_visible();
                closeKeyboard();
            } else if (magITF.getId().equalsIgnoreCase(res.getString(R.string.str_qta))) {
                lblcodice.setText(magITF.getCodice_articolo_descrittivo());
                alarmErr(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_1, SettingsManager.getInstance(getApplicationContext()).getDb(), magITF.getCodice_articolo_descrittivo()));
                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_1, SettingsManager.getInstance(getApplicationContext()).getDb(), magITF.getCodice_articolo_descrittivo()), R.color.colorAccent, risp_message_server);
                error_camp(R.color.colorAccent, edt_piece_per_scatola);
                btn_visible();
                closeKeyboard();
            } else if (magITF.getId().equalsIgnoreCase(res.getString(R.string.str_err))) {
                alarmErr(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_1, SettingsManager.getInstance(getApplicationContext()).getDb(), magITF.getCodice_articolo_descrittivo()));
                lblcodice.setText(magITF.getCodice_articolo_descrittivo());
                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_1, SettingsManager.getInstance(getApplicationContext()).getDb(), magITF.getCodice_articolo_descrittivo()), R.color.colorAccent, risp_message_server);
                error_camp(R.color.colorAccent, edtcodice_itf);
                btn_visible();
                closeKeyboard();
            }
        }
    }

    /**
     * Called after a rejected check. It hides confirm and shows reset; confirm reappears after a
     * success, an article pick or a valid Done on the pieces field.
     */
    void btn_visible()
    {
        confermaButton.setVisibility(View.GONE);
        reset_button.setVisibility(View.VISIBLE);
    }


    @Override
    public void showErrorDialog(final VolleyError error, final String networkMsg, final String otherMsg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        // Network problems show networkMsg with a positive button, and other errors show
        // otherMsg with a neutral one. Both buttons only close the dialog. Since it cannot be
        // cancelled, the user must press OK.
        if (NetworkManager.isNetworkProblem(error)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(networkMsg);
        } else {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(otherMsg);
        }
        builder.create();
        builder.show();
    }

    /**
     * Permission results need no handling on this screen.
     */
    @Override
    protected void permissionsOK(int requestCode) {
    }

    @Override
    protected void permissionsKO(int requestCode) {
    }

    /**
     * Handle action bar item clicks here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Validates data
     */
    private boolean validate() {
        // Side effect: reloads the three stored strings from their fields, trimmed but not
        // uppercased.
        sCodice_itf = edtcodice_itf.getText().toString().trim();
        sDescrizione_ean = edt_ean.getText().toString().trim();
        sPiece_per_scatola = edt_piece_per_scatola.getText().toString().trim();

        // Passes when ITF or EAN is non-empty, and pieces are never checked. For example, empty
        // ITF and EAN with pieces 12 gives false, while ITF 1234 with both others empty gives
        // true.
        if (sCodice_itf.isEmpty() && sDescrizione_ean.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        // Restores the header each time the screen comes back, such as after the article search.
        titoloperazione.setText(elencoMov.getE_201().toString());
        closeKeyboard();
        super.onResume();
    }

    @Override
    protected void onBarcodeScanned(String barcodeValue)
    {

        super.onBarcodeScanned(barcodeValue);
        // Field updates are posted with runOnUiThread, so they run on the UI thread whichever
        // thread delivers the scan.
        runOnUiThread(() -> {


            // The focused field receives the scan, and the length test accepts any content,
            // including empty. The query goes out at once without validate(), using the other two
            // stored values as they stand. For example, a lone ITF scan is checked with whatever
            // EAN and pieces were last stored.
            if(edtcodice_itf.hasFocus() && edtcodice_itf.getText().length() >= 0) {
                edtcodice_itf.setTextColor(Color.BLACK);
                edtcodice_itf.setText(barcodeValue);
                sCodice_itf = edtcodice_itf.getText().toString().trim().toUpperCase();
                doMagITFRequest(sCodice_itf, sDescrizione_ean,sPiece_per_scatola);
            }
            else if(edt_ean.hasFocus() && edt_ean.getText().length() >= 0) {
                edt_ean.setTextColor(Color.BLACK);
                edt_ean.setText(barcodeValue);
                sDescrizione_ean = edt_ean.getText().toString().trim().toUpperCase();
                edt_ean.requestFocus();
                doMagITFRequest(sCodice_itf, sDescrizione_ean,sPiece_per_scatola);
            }
            else if(edt_piece_per_scatola.hasFocus() && edt_piece_per_scatola.getText().length() >= 0) {
                edt_piece_per_scatola.setTextColor(Color.BLACK);
                edt_piece_per_scatola.setText(barcodeValue);
                sPiece_per_scatola = edt_piece_per_scatola.getText().toString().trim().toUpperCase();
                edt_piece_per_scatola.requestFocus();
                doMagITFRequest(sCodice_itf, sDescrizione_ean,sPiece_per_scatola);
            }
        });
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
