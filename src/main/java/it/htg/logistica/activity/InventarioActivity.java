/*
 * Lets an operator look up inventory by a location code or a container code, either typed or
 * scanned, and shows each returned record in a card. An editor action or a barcode scan sets
 * sOperazione and calls doCheckUbiCtnRequest. That method sends the query to the primary service
 * and, if it fails, once more to the secondary one. Both replies go to doUbiCtnResponse, which
 * stores ubiCtnList and passes the shown record to updateUbiCtn. updateUbiCtn copies the record
 * into the views and into the s-fields that the modify and move buttons forward to
 * ModificaUbicazioneActivity. resetChamp returns the screen to the empty form, whether it is
 * called from the reset button or after the edit screen returns RESULT_OK.
 */
package it.htg.logistica.activity;

import android.app.Activity;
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.UbiCtn;
import it.htg.logistica.request.CheckUbiCtnRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.response.UbiCtnResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class InventarioActivity extends BaseActivity {
    /**
     * Keys for intent extras. onCreate reads the L_2, operator and client extras under these keys,
     * and both edit buttons pass the same extras on to ModificaUbicazioneActivity under the same
     * keys.
     */
    public static final String L_2 = "l2movimente";
    public static final String CODICE_OPERATORE_EXTRA = "codiceoperatore";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CLIENTE = "cliente";
    private final static String TAG = InventarioActivity.class.getSimpleName();
    /**
     * Request code for ModificaUbicazioneActivity. onActivityResult resets the screen only when a
     * result arrives with this code and RESULT_OK.
     */
    private static final int INVENTORY_ACTIVITY_ID = 5;
    Button sposta_articolo_button;
    Button modifica_inventario_button;
    Button resetButton;
    Button mPreviousButton;
    Button mNextButton;
    protected AlertDialog dialog = null;
    ElencoClienti elencoClienti;
    /**
     * Records from the last lookup. Each reply replaces the list, the previous and next buttons
     * move through it with mCurrentIndex, and resetChamp empties it.
     */
    ArrayList<UbiCtn> ubiCtnList;
    L_2 elencoMov;
    private Resources res;
    private TextView titoloperazione;
    private TextView operatore_Cliente;
    private TextView risp_message_server;
    private TextView txtcontenitore;
    private TextView txtubicazione;
    private TextView codiceArticolo;
    private TextView quantita;
    private TextView descrizione;
    private TextView lotto;
    private TextView progressivo;
    private View cardview_container;
    private EditText contenitore;
    private EditText ubicazione;
    private TextView lblUbiCTN;
    /**
     * Operation code sent with a lookup, set to the container or location code just before each
     * request. The fallback request and doUbiCtnResponse read it again later, so it must still
     * describe the lookup that was sent.
     */
    private String sOperazione;
    private String sCommand;
    private String sCommand_2;
    private String sCommand_3;
    private String operatorCod;
    private String codiceCliente;
    private String codiceIntCliente;
    private String codiceOperazione;
    private String TITOLO_OPERAZIONE;
    /**
     * Fields of the record on display. updateUbiCtn fills them and the modify and move buttons
     * forward them as extras.
     */
    private String sQta = "";
    private String sLotto = "";
    private String sArticolo = "";
    private String sUbicazione = "";
    private String sContenitore = "";
    private String sIdArticolo = "";
    private Boolean isSposta = false;
    private boolean flag = false;

    /**
     * Zero-based position of the displayed record in ubiCtnList. updateUbiCtn recomputes it from
     * the record's progressivo.
     */
    private int mCurrentIndex = 0;
    /**
     * Counts non-null scans; onBarcodeScanned keeps it between 0 and 101.
     */
    private int dataLength = 0;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventario);
        res = getResources();
        lblUbiCTN = findViewById(R.id.lblUbiCTN);
        titoloperazione = findViewById(R.id.titoloperazione);
        operatore_Cliente = findViewById(R.id.operatoreCliente);
        risp_message_server = findViewById(R.id.messageQuery);
        txtcontenitore = findViewById(R.id.txtcontenitore);
        txtubicazione = findViewById(R.id.txtubicazione);
        codiceArticolo = findViewById(R.id.articolo);
        quantita = findViewById(R.id.quantita);
        descrizione = findViewById(R.id.descrizione);
        lotto = findViewById(R.id.lotto);
        progressivo = findViewById(R.id.contatore);
        cardview_container = findViewById(R.id.cardview_container);
        contenitore = findViewById(R.id.contenitore);
        ubicazione = findViewById(R.id.ubicazione);
        // The launching intent must carry both the L_2 and the client parcelables, because both
        // are dereferenced at once. codiceIntCliente is sent with every lookup, while
        // codiceCliente only appears in the header text.
        elencoMov = getIntent().getParcelableExtra(L_2);
        codiceOperazione = elencoMov.getE_205().toString();
        // sCommand is decoded once here. It is then sent with each lookup and shown inside every
        // server message.
        sCommand = EncodingUtils.safeDecode(elencoMov.getE_203().toString());
        sCommand_2 = EncodingUtils.safeDecode(elencoMov.getE_204().toString());
        sCommand_3 = EncodingUtils.safeDecode(elencoMov.getE_206().toString());
        operatorCod = getIntent().getStringExtra(CODICE_OPERATORE_EXTRA);
        elencoClienti = getIntent().getParcelableExtra(CLIENTE);
        codiceCliente = elencoClienti.getCliente();
        codiceIntCliente = elencoClienti.getCode_cli();

        titoloperazione.setText(elencoMov.getE_201().toString());
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        operatore_Cliente.setText(String.format(res.getString(R.string.operatoreCliente), operatorCod, codiceCliente));
        operatore_Cliente.setBackgroundColor(getResources().getColor(R.color.amber));

        modifica_inventario_button = (Button) findViewById(R.id.modifica_inventario_button);
        // Both edit buttons start disabled. doUbiCtnResponse enables them only after an accepted
        // record, so they cannot open the edit screen while the record fields are still empty.
        modifica_inventario_button.setEnabled(false);
        sposta_articolo_button = (Button) findViewById(R.id.sposta_articolo_button);
        sposta_articolo_button.setEnabled(false);

        modifica_inventario_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the edit screen for the displayed record with sposta set to false. Focus
                // is cleared from both inputs first, and the result comes back to onActivityResult
                // under INVENTORY_ACTIVITY_ID.
                final Intent intent = new Intent(InventarioActivity.this, ModificaUbicazioneActivity.class);
                intent.putExtra(L_2, elencoMov);
                intent.putExtra("qta", sQta);
                intent.putExtra("lotto", sLotto);
                intent.putExtra(CLIENTE, elencoClienti);
                intent.putExtra("sposta", false);
                intent.putExtra("articolo", sArticolo);
                intent.putExtra("ubicazione", sUbicazione);
                intent.putExtra("idarticolo", sIdArticolo);
                intent.putExtra("contenitore", sContenitore);
                intent.putExtra(CODICE_OPERATORE_EXTRA, operatorCod);
                if (ubicazione.hasFocus())
                    ubicazione.clearFocus();
                if (contenitore.hasFocus())
                    contenitore.clearFocus();
                startActivityForResult(intent, INVENTORY_ACTIVITY_ID);
            }
        });
        sposta_articolo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Sends the same extras as the modify button, except that sposta is true. That
                // flag is the only value that tells the edit screen to move the article rather
                // than modify it.
                final Intent intent = new Intent(InventarioActivity.this, ModificaUbicazioneActivity.class);
                intent.putExtra(L_2, elencoMov);
                intent.putExtra("qta", sQta);
                intent.putExtra("lotto", sLotto);
                intent.putExtra(CLIENTE, elencoClienti);
                intent.putExtra("sposta", true);
                intent.putExtra("articolo", sArticolo);
                intent.putExtra("ubicazione", sUbicazione);
                intent.putExtra("idarticolo", sIdArticolo);
                intent.putExtra("contenitore", sContenitore);
                intent.putExtra(CODICE_OPERATORE_EXTRA, operatorCod);
                if (ubicazione.hasFocus())
                    ubicazione.clearFocus();
                if (contenitore.hasFocus())
                    contenitore.clearFocus();
                startActivityForResult(intent, INVENTORY_ACTIVITY_ID);
            }
        });

        mPreviousButton = (Button) findViewById(R.id.previous_button);
        // Steps back with wraparound: with 3 records, (0 - 1 + 3) % 3 = 2, so going back from the
        // first record shows the last. Adding the size before the modulo keeps the index
        // non-negative, and updateUbiCtn then resets mCurrentIndex from the shown record's
        // progressivo.
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* scorro all'indietro l'indice */
                mCurrentIndex = (mCurrentIndex - 1 + ubiCtnList.size()) % ubiCtnList.size();
                try {
                    updateUbiCtn(ubiCtnList.get(mCurrentIndex));
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        mNextButton = (Button) findViewById(R.id.next_button);
        mPreviousButton.setBackgroundColor(getResources().getColor(R.color.shipments_bg));
        mNextButton.setBackgroundColor(getResources().getColor(R.color.shipments_bg));
        // Steps forward with wraparound: with 3 records, (2 + 1) % 3 = 0, so going forward from
        // the last record returns to the first.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                /* scorro in avanti l'indice */
                mCurrentIndex = (mCurrentIndex + 1) % ubiCtnList.size();
                try {
                    updateUbiCtn(ubiCtnList.get(mCurrentIndex));
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        // Returns to the empty form without sending any request.
        resetButton = (Button) findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                resetChamp();
            }
        });


        final TextWatcher mWatcher = new TextWatcher() {
            public void afterTextChanged(final Editable s) {
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        };

        ubicazione.addTextChangedListener(mWatcher);
        contenitore.addTextChangedListener(mWatcher);

        // Runs a container lookup when the keyboard's next, previous or done action fires on a
        // non-empty field. The code is trimmed, upper-cased and written back, and the location
        // field is emptied so only one key is active. Returning false lets the system still handle
        // the action, for example by moving focus.
        contenitore.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (contenitore.getText().length() > 0) {
                    if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_PREVIOUS) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        sContenitore = contenitore.getText().toString().trim().toUpperCase();
                        contenitore.setText(sContenitore);
                        ubicazione.setText("");
                        sOperazione = res.getString(R.string.codice_operazione_contenitore);
                        doCheckUbiCtnRequest(sContenitore);
                    }
                }
                return false;
            }
        });

        // Location counterpart of the container listener. It first clears any red error color,
        // then normalises the code the same way and empties the container field. It also shows the
        // edit buttons, which stay disabled until an accepted reply arrives.
        ubicazione.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                ubicazione.setTextColor(Color.BLACK);
                if (ubicazione.getText().length() > 0) {
                    if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_PREVIOUS) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        sUbicazione = ubicazione.getText().toString().trim().toUpperCase();
                        ubicazione.setText(sUbicazione);
                        sOperazione = res.getString(R.string.codice_operazione_ubicazione);
                        contenitore.setText("");
                        modifica_inventario_button.setVisibility(View.VISIBLE);
                        sposta_articolo_button.setVisibility(View.VISIBLE);
                        doCheckUbiCtnRequest(sUbicazione);
                    }
                }
                return false;
            }
        });


    }


    /**
     * Sends the transmission-init request to the getWs address. On any error, the error listener
     * sends the same request once to getWs2. A successful reply from either goes to
     * doTrasmissionInitResponse, while a failure of the second attempt is only logged as offline.
     */
    private void doTrasmissionInitRequest() {
        Utils.logError(getApplicationContext(), " - InventarioActivity: chiama doTrasmissionInitRequest");
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    doTrasmissionInitResponse(response);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);

                final Response.Listener<String> listener_2 = new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            doTrasmissionInitResponse(response);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                final Response.ErrorListener errorListener_2 = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                        Utils.logError(getApplicationContext(), " - InventarioActivity: doTrasmissionInitRequest Il palmare è OFFLINE: - " + error);
                    }
                };

                // Fallback request, built inside the error callback, with a timeout that falls
                // back to 30000 ms when the setting cannot be parsed.
                final TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(getApplicationContext(),
                        SettingsManager.getInstance(getApplicationContext()).getWs2(),
                        String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),
                        listener_2,
                        errorListener_2);
                request.setRetryPolicy(new DefaultRetryPolicy(
                        safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                );
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
            }
        };//fine errorListener

        final TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(this,
                SettingsManager.getInstance(this).getWs(),
                String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),
                listener,
                errorListener);
        // Volley treats this value as the per-attempt timeout in milliseconds and adds its default
        // retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Integer.parseInt(SettingsManager.getInstance(this).getTimeoutsock()),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        NetworkManager.getInstance(this).addToRequestQueue(request, TAG);
    }


    /**
     * When BaseResponse accepts the reply, the container lookup runs with the current
     * sContenitore. Otherwise the failure is logged and a warning popup with a single OK button is
     * shown.
     */
    private void doTrasmissionInitResponse(String response) throws InterruptedException {
        final BaseResponse resp = new BaseResponse(response);
        if (resp.isOk()) {
            doCheckUbiCtnRequest(sContenitore);
        } else {
            Utils.logError(getApplicationContext(), " - InventarioActivity: metodo doTrasmissionInitResponse - " + res.getString(R.string.message_error_connect));
            showMessagesDialogPopup(getString(R.string.loginko_trasmission), R.color.colorWarning, false,
                    null, res.getString(R.string.ok), null,
                    null);
        }
    }


    /**
     * Uses the same primary-then-secondary pattern for lookups. The first request goes to getWs,
     * any error sends an identical request to getWs2, and only an error on that second request
     * shows the settings error dialog. Both replies reach doUbiCtnResponse with the same code.
     */
    private void doCheckUbiCtnRequest(final String sUbicazione_contenitore) {


        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    doUbiCtnResponse(response, sUbicazione_contenitore);
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                final Response.Listener<String> listener_2 = new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            doUbiCtnResponse(response, sUbicazione_contenitore);
                        } catch (final UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                };

                final Response.ErrorListener errorListener_2 = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        DLog.e(TAG, "doCheckUbiCtnRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);

                    }
                };
                // Because this request is built at failure time, it reads sOperazione,
                // codiceIntCliente and sCommand as they are then, not as they were when the first
                // request was sent.
                final CheckUbiCtnRequest request = CheckUbiCtnRequest.buildRequest(getApplicationContext(),
                        SettingsManager.getInstance(getApplicationContext()).getWs2(),
                        sOperazione,
                        sUbicazione_contenitore,
                        codiceIntCliente,
                        sCommand,
                        listener_2,
                        errorListener_2);

                request.setRetryPolicy(new DefaultRetryPolicy(
                        safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                );
                DLog.e(TAG, "doCheckUbiCtnRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
            }//fine errorListener
        };

        final CheckUbiCtnRequest request = CheckUbiCtnRequest.buildRequest(this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                sOperazione,
                sUbicazione_contenitore,
                codiceIntCliente,
                sCommand,
                listener,
                errorListener);

        // Timeout comes from settings in milliseconds, or 30000 when the stored value cannot be
        // parsed.
        request.setRetryPolicy(new DefaultRetryPolicy(
                safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        // The progress dialog is shown only before the primary request. doUbiCtnResponse hides it,
        // so it stays on screen through the fallback attempt.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Hides the progress dialog, replaces ubiCtnList and then takes one of three paths: an
     * accepted first record fills the card, a refused first record shows the server's text, and no
     * records shows the request-container message.
     */
    private void doUbiCtnResponse(final String response, final String ubicazioneContenitore) throws UnsupportedEncodingException {
        hideProgressDialog();
        // A null list and an empty list get the same "richiesta contenitore" message and the reset
        // button, and hide the card and the action buttons as a refusal does.
        ubiCtnList = new UbiCtnResponse(response).getUbiCtnList();
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));

        if (ubiCtnList != null) {
            if (!ubiCtnList.isEmpty()) {
                // Only element 0 decides acceptance and which message is shown. The other elements
                // are reached only through paging.
                final UbiCtn ubiCtn = ubiCtnList.get(0);

                // Hides the input not used by this lookup.
                if (sOperazione.equalsIgnoreCase(res.getString(R.string.codice_operazione_ubicazione))) {
                    // For a location lookup the container input is hidden; for any other operation
                    // the location input is hidden.
                    contenitore.setVisibility(View.GONE);
                } else {
                    ubicazione.setVisibility(View.GONE);
                }


                // Accepted path: shows the card, hands the list to BordereauManager, dismisses any
                // open dialog and the keyboard, enables both edit buttons, labels the card with
                // the looked-up code and shows the first record.
                if (ubiCtn.isOk()) {
                    risp_message_server.setText("");
                    risp_message_server.setTextColor(Color.WHITE);
                    cardview_container.setVisibility(View.VISIBLE);
                    mCurrentIndex = Integer.parseInt(ubiCtnList.get(0).getProgressivo());
                    BordereauManager.getInstance().setUbiCtnList(ubiCtnList);

                    if ((dialog != null) && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    closeKeyboard();
                    modifica_inventario_button.setVisibility(View.VISIBLE);
                    sposta_articolo_button.setVisibility(View.VISIBLE);
                    modifica_inventario_button.setEnabled(true);
                    sposta_articolo_button.setEnabled(true);

                    contenitore.setTextColor(Color.BLACK);
                    ubicazione.setTextColor(Color.BLACK);


                    lblUbiCTN.setVisibility(View.VISIBLE);

                    if (sOperazione.equalsIgnoreCase(res.getString(R.string.codice_operazione_contenitore)))
                        lblUbiCTN.setText(ubicazioneContenitore);
                    else
                        lblUbiCTN.setText(ubicazioneContenitore);

                    lblUbiCTN.setBackgroundColor(getResources().getColor(R.color.colorChecking));


                    updateUbiCtn(ubiCtn);

                } else {
                    // Refused path: hides the card and the edit buttons and clears the label. The
                    // server's message, which arrives in the first record's getUbicazione, is
                    // shown with the timestamp, the command and the database name, and then the
                    // reset button appears and the alarm sounds.
                    modifica_inventario_button.setVisibility(View.GONE);
                    sposta_articolo_button.setVisibility(View.GONE);
                    cardview_container.setVisibility(View.GONE);
                    lblUbiCTN.setText("");
                    informazione(String.format(res.getString(R.string.message_server),
                            Utils.getCurrentTimestamp(),
                            sCommand,
                            SettingsManager.getInstance(getApplicationContext()).getDb(),
                            ubiCtn.getUbicazione()),
                            R.color.colorAccent,
                            risp_message_server);
                    reset_alarm();

                    // Highlights the input that the message refers to: a container message marks
                    // contenitore and empties ubicazione, and a location message does the reverse.
                    // Any other text leaves both fields as they are, and the container check runs
                    // first, so a message containing both strings marks the container.
                    if (ubiCtn.getUbicazione().contains(res.getString(R.string.msg_server_contenitore))) {
                        clearEdt(R.color.contents_text, ubicazione);
                        error_camp(R.color.colorAccent, contenitore);
                    } else if (ubiCtn.getUbicazione().contains(res.getString(R.string.msg_server_ubicazione))) {
                        clearEdt(R.color.contents_text, contenitore);
                        error_camp(R.color.colorAccent, ubicazione);
                    }

                }

            } else {
                informazione(String.format(res.getString(R.string.message_server),
                        Utils.getCurrentTimestamp(),
                        sCommand,
                        SettingsManager.getInstance(getApplicationContext()).getDb(),
                        res.getString(R.string.msg_server_richiesta_contenitore)),
                        R.color.colorAccent,
                        risp_message_server);
                modifica_inventario_button.setVisibility(View.GONE);
                sposta_articolo_button.setVisibility(View.GONE);
                cardview_container.setVisibility(View.GONE);
                reset_alarm();
            }
        } else {
            informazione(String.format(res.getString(R.string.message_server),
                    Utils.getCurrentTimestamp(),
                    sCommand,
                    SettingsManager.getInstance(getApplicationContext()).getDb(),
                    res.getString(R.string.msg_server_richiesta_contenitore)),
                    R.color.colorAccent,
                    risp_message_server);
            modifica_inventario_button.setVisibility(View.GONE);
            sposta_articolo_button.setVisibility(View.GONE);
            cardview_container.setVisibility(View.GONE);
            reset_alarm();
        }
    }

    /**
     * Applies the color resource and then empties the field. The refused path uses it on the input
     * that is not at fault.
     */
    private void clearEdt(final int colorId, final EditText editText) {
        editText.setTextColor(getResources().getColor(colorId));
        editText.setText("");
    }

    /**
     * Shows the reset button so the operator can return to the empty form, and calls alarmErr.
     */
    private void reset_alarm() {
        resetButton.setVisibility(View.VISIBLE);
        alarmErr("XX");
    }

    /**
     * Copies the record into the card and into the s-fields read by the edit buttons. The article
     * id and article code are trimmed and the description is decoded; then the index and the
     * paging buttons are derived from progressivo.
     */
    private void updateUbiCtn(UbiCtn ubiCtn) throws UnsupportedEncodingException {
        txtcontenitore.setText(ubiCtn.getContenitore());
        sContenitore = ubiCtn.getContenitore();
        sIdArticolo = ubiCtn.getIdArticolo().trim();
        txtubicazione.setText(ubiCtn.getUbicazione());
        sUbicazione = ubiCtn.getUbicazione();
        codiceArticolo.setText(ubiCtn.getCodeArticolo().trim());
        sArticolo = ubiCtn.getCodeArticolo().trim();
        quantita.setText(ubiCtn.getQta());
        sQta = ubiCtn.getQta();
        descrizione.setText(EncodingUtils.safeDecode(ubiCtn.getDescrizione()));
        lotto.setText(ubiCtn.getLotto());
        sLotto = ubiCtn.getLotto();

        // progressivo is one-based: "1" gives index 0. A non-numeric value throws
        // NumberFormatException out of this method, and the callers catch only
        // UnsupportedEncodingException.
        mCurrentIndex = Integer.parseInt(ubiCtn.getProgressivo()) - 1;

        // Sets the paging buttons: with a single record both are hidden. With 3 records, index 0
        // hides previous, index 2 hides next, and index 1 shows both. An index outside the list
        // falls through to the last branch and also shows both.
        if (mCurrentIndex == ubiCtnList.size() - 1 && ubiCtnList.size() == 1) {
            mNextButton.setVisibility(View.GONE);
            mPreviousButton.setVisibility(View.GONE);
        } else if (mCurrentIndex == 0 && ubiCtnList.size() > 1) {
            mPreviousButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.VISIBLE);
        } else if (mCurrentIndex == ubiCtnList.size() - 1 && ubiCtnList.size() > 1) {
            mNextButton.setVisibility(View.GONE);
            mPreviousButton.setVisibility(View.VISIBLE);
        } else {
            mNextButton.setVisibility(View.VISIBLE);
            mPreviousButton.setVisibility(View.VISIBLE);
        }


        // The counter is set only when progressivo is not empty, for example "2" of "3" through
        // the progressivo format string. Otherwise it keeps its previous text.
        if (!ubiCtn.getProgressivo().equals("")) {
            progressivo.setBackgroundColor(getResources().getColor(R.color.shipments_bg));
            progressivo.setText(String.format(res.getString(R.string.progressivo), ubiCtn.getProgressivo(), String.valueOf(ubiCtnList.size())));
        }

        // Empties both inputs after each display, so the next scan or typed code starts from blank
        // fields.
        clearEdt();
    }

    /**
     * Overload without a color: empties both inputs and leaves their text colors unchanged.
     */
    private void clearEdt() {
        ubicazione.setText("");
        contenitore.setText("");
    }


    /**
     * Search callbacks overridden from BaseActivity. Returning false leaves the query to default
     * handling.
     */
    @Override
    public boolean onQueryTextSubmit(final String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String s) {
        return false;
    }


    /**
     * Non-cancelable alert, so the operator must press OK. isNetworkProblem chooses between the
     * no-connection text on a positive button and the internal-error text on a neutral button.
     */
    @Override
    public void showErrorDialog(final VolleyError error, final String noInternet, final String internalError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InventarioActivity.this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        if (NetworkManager.isNetworkProblem(error)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            builder.setMessage(noInternet);
        } else {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            builder.setMessage(internalError);
        }
        builder.create();
        builder.show();
    }

    /**
     * The home (up) item closes this screen; every other item goes to BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Permission results need no action on this screen.
     */
    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }


    /**
     * Returns true when at least one input has text: location "A1" with an empty container gives
     * true, and both empty gives false. It also overwrites sContenitore and sUbicazione with the
     * trimmed text, without upper-casing it.
     */
    private boolean validate() {
        sContenitore = contenitore.getText().toString().trim();
        sUbicazione = ubicazione.getText().toString().trim();
        boolean emptyContenitore = true, emptyUbicazione = true;
        emptyContenitore = sContenitore.isEmpty();
        emptyUbicazione = sUbicazione.isEmpty();
        // Same as !emptyUbicazione || !emptyContenitore.
        return (emptyUbicazione == false) ? true : !emptyContenitore;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the edit screen clears the form. A cancelled edit keeps the
        // current record on display.
        if (requestCode == INVENTORY_ACTIVITY_ID && resultCode == Activity.RESULT_OK) {
            resetChamp();
        }
    }


    /**
     * Restores the initial form: both inputs are visible and empty, focus is on the location
     * field, and the list, label, server message, reset button, card and edit buttons are cleared
     * or hidden.
     */
    private void resetChamp() {
        ubicazione.setText("");
        contenitore.setText("");
        ubicazione.setVisibility(View.VISIBLE);
        contenitore.setVisibility(View.VISIBLE);
        ubicazione.requestFocus();
        // The list is null until the first reply arrives, so the guard is needed when reset is
        // pressed before any lookup.
        if (ubiCtnList != null)
            ubiCtnList.clear();
        lblUbiCTN.setText("");
        clear_risp_m_s(risp_message_server);
        lblUbiCTN.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        cardview_container.setVisibility(View.GONE);
        sposta_articolo_button.setVisibility(View.GONE);
        modifica_inventario_button.setVisibility(View.GONE);
    }

    /**
     * Clears the server message text and restores its neutral background.
     */
    private void clear_risp_m_s(final TextView risp_message_server) {
        risp_message_server.setText("");
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
    }

    /**
     * Puts focus back on the location field on every resume, so scanner input goes to the location
     * lookup by default.
     */
    @Override
    protected void onResume() {
        ubicazione.requestFocus();
        super.onResume();
    }

    /**
     * A scan triggers a lookup in the same way as the keyboard action, in the input that currently
     * has focus.
     */
    @Override
    protected void onBarcodeScanned(final String scannedData) {
        super.onBarcodeScanned(scannedData);
        // The work is posted to the UI thread because it changes views and sends requests from
        // there.
        runOnUiThread(() -> {
            if (scannedData != null) {
                dataLength++;
                // The counter wraps at 101: the scan that would make it 102 sets it back to 0.
                if (dataLength > 101)
                    dataLength = 0;
                DLog.d(TAG, " onBarcodeScanned " + contenitore.getText().length());
                // Focus decides the lookup type: container first, then location, and a scan is
                // ignored when neither input has focus. The field shows the raw scan, while the
                // code sent is trimmed and upper-cased.
                if (contenitore.hasFocus() && contenitore.getText().length() >= 0) {
                    contenitore.setTextColor(Color.BLACK);
                    ubicazione.setText("");
                    contenitore.setText(scannedData);
                    sContenitore = contenitore.getText().toString().trim().toUpperCase();
                    sOperazione = res.getString(R.string.codice_operazione_contenitore);
                    doCheckUbiCtnRequest(sContenitore);
                } else if (ubicazione.hasFocus() && ubicazione.getText().length() >= 0) {
                    ubicazione.setTextColor(Color.BLACK);
                    ubicazione.setText(scannedData);
                    contenitore.setText("");
                    sUbicazione = ubicazione.getText().toString().trim().toUpperCase();
                    sOperazione = res.getString(R.string.codice_operazione_ubicazione);
                    doCheckUbiCtnRequest(sUbicazione);
                }
            }
        });
    }
}
