/*
 * Lets the operator change the stock of one article in a container: either it corrects the
 * inventoried quantity at the current location, or it moves a quantity to a new location, chosen
 * by the boolean sposta extra. onCreate reads the article, container, lot, location and quantity
 * from intent extras and the command strings from the parcelable L_2 movement, then wires the two
 * input fields. The quantity field, the location field, the confirm button and barcode scans all
 * lead to doModifyInventoryRequest or doSpostaArticoloRequest. Each request goes to the primary
 * web service and is rebuilt once against the second one after an error. The matching response
 * method then shows the server text and either sets RESULT_OK or marks a field. The fields
 * sNuova_qta and sNuova_ubicazione carry the typed values between these paths, and validate
 * rewrites them on every edit.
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.UbiCtn;
import it.htg.logistica.request.ModifyInventoryRequest;
import it.htg.logistica.request.SpostaArticoloRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.util.ArrayList;

public class ModificaUbicazioneActivity extends BaseActivity{


    /**
     * Intent keys the caller must fill; onCreate trims the lot, article, article id and container
     * extras, so those four must be present or trim throws NullPointerException on the null that
     * getStringExtra returns.
     */
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CONTENITORE_EXTRA = "contenitore";
    public static final String QTA_EXTRA = "qta";
    public static final String LOTTO_EXTRA = "lotto";
    public static final String ARTICOLO_EXTRA = "articolo";
    public static final String ID_ARTICOLO_EXTRA = "idarticolo";
    public static final String UBICAZIONE_EXTRA = "ubicazione";
    public static final String SHW_CMD_UBI_CTN_EXTRA = "shwcmdubictn";
    public static final String DATA_ODIERNA_EXTRA = "dataodierna";
    public static final String CODICE_OPERAZIONE_EXTRA="codiceoperazione";
    public static final String SHW_CMD_CTN_UBI_EXTRA = "shwcmdctnubi";
    public static final String SHW_CMD_CTN_SPO_EXTRA = "shwcmdctnspo";
    public static final String L_2 = "l2movimente";
    public static final String CLIENTE = "cliente";
    public static final String CODICE_OPERATORE_EXTRA = "codiceoperatore";
    public static final String SPOSTA_EXTRA ="sposta";
    private TextView titoloperazione;

    /**
     * Quantity received from the caller, kept untrimmed; controlloQuantita uses it as the upper
     * bound, and the over-limit branch writes it back into the field.
     */
    private String sQuantita;
    private String sCommand;
    private String sCommand_2;
    private String sCommand_3;
    private String operatorCod;

    protected AlertDialog dialog =null;

    private String sQta ="";
    private String sLotto ="";
    private String sArticolo ="";
    /**
     * Shared by validate, the editor actions, the scan handler and the two response messages;
     * whichever of them ran last decides what the next request sends.
     */
    private String sNuova_qta ="";
    private String sUbicazione ="";
    private String sContenitore ="";
    private String sIntArticolo ="";
    private String sNuova_ubicazione ="";

    private Resources res;
    Button conferma_button;
    private TextView risp_message_server;
    private boolean flag =false;
    /**
     * False selects the inventory-correction mode and true the move mode; onCreate, onResume, the
     * editor actions, the confirm button and the scan handler all branch on it.
     */
    private Boolean isSposta=false;
    private final int mCurrentIndex = 0;
    private final int dataLength = 0;
    private EditText nuova_quantita;
    private EditText nuova_ubicazione;
    private String codiceCliente;

    ElencoClienti elencoClienti;
    ArrayList<UbiCtn> ubiCtnList;
    /**
     * Request code that onActivityResult compares against; a RESULT_OK from that child activity
     * closes this one.
     */
    private static final int OPERATOR_ACTIVITY_ID = 5;
    private L_2 elencoMov;

    Button resetButton;

    private static final String TAG = ModificaUbicazioneActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifica_ubicazione);

        res = getResources();

        titoloperazione = (TextView)findViewById(R.id.titoloperazione);
        TextView operatoreCliente =(TextView)findViewById(R.id.operatoreCliente);
        risp_message_server = (TextView)findViewById(R.id.messageQuery);

        TextView contenitore = (TextView)findViewById(R.id.contenitore);
        TextView articolo = (TextView)findViewById(R.id.articolo);
        TextView lblNuovaQta = (TextView)findViewById(R.id.lblNuovaQta);
        TextView quantita = (TextView)findViewById(R.id.quantita);
        TextView lotto = (TextView)findViewById(R.id.lotto);
        TextView ubicazione = (TextView)findViewById(R.id.ubicazione);
        nuova_quantita = (EditText)findViewById(R.id.nuova_qta);
        nuova_ubicazione = (EditText)findViewById(R.id.nuova_ubicazione);

        elencoMov = getIntent().getParcelableExtra(L_2);
        // The window title comes from the movement's E_201 value; onResume later replaces the
        // header text with a mode-specific one, but not this title.
        setTitle(elencoMov.getE_201().toString());

        elencoClienti =getIntent().getParcelableExtra(CLIENTE);

        sQuantita = getIntent().getStringExtra(QTA_EXTRA);
        // Lot, article and id are trimmed before they go into requests, while sUbicazione and
        // sQuantita keep the raw extra text.
        sLotto = getIntent().getStringExtra(LOTTO_EXTRA).trim();
        sArticolo = getIntent().getStringExtra(ARTICOLO_EXTRA).trim();
        sIntArticolo = getIntent().getStringExtra(ID_ARTICOLO_EXTRA).trim();
        articolo.setText(getIntent().getStringExtra(ARTICOLO_EXTRA).trim());
        contenitore.setText(getIntent().getStringExtra(CONTENITORE_EXTRA));
        sContenitore = getIntent().getStringExtra(CONTENITORE_EXTRA).trim();
        ubicazione.setText(getIntent().getStringExtra(UBICAZIONE_EXTRA));
        sUbicazione = getIntent().getStringExtra(UBICAZIONE_EXTRA);
        lotto.setText(getIntent().getStringExtra(LOTTO_EXTRA));
        quantita.setText(getIntent().getStringExtra(QTA_EXTRA));
        isSposta = getIntent().getBooleanExtra(SPOSTA_EXTRA,false);
        resetButton = (Button)findViewById(R.id.resetButton);
        lblNuovaQta.setText(R.string.nuova_quantita_spostata);
        conferma_button = (Button) findViewById((R.id.conferma_button));
        // In inventory mode the new-location input is hidden and the label switches to the
        // inventoried-quantity text; in move mode the moved-quantity label set just above stays.
        if(!isSposta){
            conferma_button.setVisibility(View.VISIBLE);
            nuova_ubicazione.setVisibility(View.GONE);
            lblNuovaQta.setText(R.string.nuova_quantita_inventoriata);
        }

        nuova_quantita.requestFocus();
        // Pre-fills the current quantity and selects it, so the first typed digit replaces it. The
        // text watcher is attached further down, so this prefill does not run validate, and
        // sNuova_qta stays empty until the first edit, editor action, scan or click.
        nuova_quantita.setText(getIntent().getStringExtra(QTA_EXTRA));
        nuova_quantita.selectAll();
        // sCommand_2 is sent with the inventory request and used in its messages. sCommand_3 goes
        // with the move request and its messages.
        sCommand = EncodingUtils.safeDecode(elencoMov.getE_203().toString());
        sCommand_2 = EncodingUtils.safeDecode(elencoMov.getE_204().toString());
        sCommand_3 = EncodingUtils.safeDecode(elencoMov.getE_206().toString());
        operatorCod = getIntent().getStringExtra(CODICE_OPERATORE_EXTRA);
        codiceCliente = elencoClienti.getCliente();
        elencoClienti.getCode_cli();
        // onResume runs after onCreate and overwrites this header text with the mode title, so
        // E_201 stays visible only as the window title.
        titoloperazione.setText(elencoMov.getE_201().toString());
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        operatoreCliente.setText(String.format(res.getString(R.string.operatoreCliente), operatorCod, codiceCliente));
        operatoreCliente.setBackgroundColor(getResources().getColor(R.color.amber));

        conferma_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate refreshes sNuova_qta and sNuova_ubicazione from the fields before they
                // are used. Only inventory mode compares the quantity against stock; move mode
                // sends the quantity, lot and new location as they are.
                if(validate()) {
                    if (!isSposta) {
                        if (controlloQuantita(sNuova_qta)) {
                            doModifyInventoryRequest(sContenitore,sIntArticolo,sUbicazione, sNuova_qta);
                        }
                    } else {
                        doSpostaArticoloRequest(sContenitore, sIntArticolo, sLotto, sNuova_qta, sNuova_ubicazione);
                    }
                }
                // Runs whether or not a request was sent, including when validate returned false.
                closeKeyboard();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cleanedt clears only the location field and the server message; the quantity
                // keeps its value.
                cleanedt();
                closeKeyboard();
            }
        });

        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs validate on every edit of either field, including the setText calls the
                // code itself makes, so each such call refreshes the two shared strings and may
                // make the confirm button visible again.
                conferma_button.setEnabled(validate());
            }

            @Override public void afterTextChanged(Editable editable) { }
        };
        nuova_ubicazione.addTextChangedListener(watcher);
        nuova_quantita.addTextChangedListener(watcher);

        nuova_quantita.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // An empty field ignores the key; only Next, Previous and Done act, other editor
                // actions fall through.
                if(nuova_quantita.getText().length()>0) {
                    if (  actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_PREVIOUS
                            || actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        // The cleaned value is written back to the field, which fires the watcher;
                        // validate then stores the same trimmed text again.
                        sNuova_qta = nuova_quantita.getText().toString().trim().toUpperCase();
                        nuova_quantita.setText(sNuova_qta);
                        // Example with sQuantita "10": typing "7" passes, and inventory mode sends
                        // at once while move mode moves focus to the new location; typing "12"
                        // fails and takes the branch below.
                        if (controlloQuantita(sNuova_qta)) {
                            if(!isSposta) {
                                doModifyInventoryRequest(sContenitore, sIntArticolo, sUbicazione, sNuova_qta);
                            }
                            else
                            {
                                nuova_ubicazione.requestFocus();
                            }
                        }else {
                            // quantity above the available one: restore it and show the warning
                            conferma_button.setVisibility(View.GONE);
                            closeKeyboard();
                            nuova_quantita.setText(sQuantita);
                            nuova_quantita.selectAll();
                            informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),String.format(res.getString(R.string.str_controllo_quantita),sNuova_qta),SettingsManager.getInstance(getApplicationContext()).getDb(),res.getString(R.string.message_info_qta)),R.color.colorAccent, risp_message_server);
                            }
                        }
                    }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for Next or Done still runs after this code.
                return false;
            }
        });

        nuova_ubicazione.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The text turns black on every editor action, even when the field is empty and
                // nothing is sent.
                nuova_ubicazione.setTextColor(Color.BLACK);
                if(nuova_ubicazione.getText().length()>0) {
                    if (  actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_PREVIOUS
                            || actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        sNuova_ubicazione = nuova_ubicazione.getText().toString().trim().toUpperCase();
                        nuova_ubicazione.setText(sNuova_ubicazione);
                        // The move uses the quantity currently held in sNuova_qta, which the
                        // watcher keeps equal to the trimmed quantity text.
                        doSpostaArticoloRequest(sContenitore, sIntArticolo, sLotto, sNuova_qta, sNuova_ubicazione);
                    }
                }
                return false;
            }
        });
    }//fine ONCREATE



    public boolean controlloQuantita(String qta){
        // Both values are parsed as int, so each must be a plain integer or Integer.parseInt
        // throws NumberFormatException; equal quantities pass, for example "10" against "10".
        return Integer.parseInt(qta.toString())<=Integer.parseInt(sQuantita);
    }


    /*============================== INIZIO MODIFICA UBICAZIONE ================================ */

    private void doTrasmissionInitRequest() {
        Utils.logError(this.getApplicationContext(), " - ModificaUbicazioneActivity: metodo doTrasmissionInitRequest");
        // Sends the transmission-init request to the primary web service with the app name and
        // version; a successful reply leads to doTrasmissionInitResponse.
        final TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(this, SettingsManager.getInstance(this).getWs(),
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                        // After any error on the primary service, the same init request is built
                        // against getWs2 and queued once; a second failure is only logged.
                        final TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(),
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
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                                        Utils.logError(getApplicationContext(), " - ModificaUbicazioneActivity: metodo doTrasmissionInitRequest: Il palmare è OFFLINE: - "+error);
                                    }
                                });
                        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });
        // The timeout comes from the settings string through Integer.parseInt, so a non-numeric
        // value throws here before anything is queued.
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(this)
                .getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance(this).addToRequestQueue(request, TAG);
    }

    private void doTrasmissionInitResponse(String response) throws InterruptedException
    {
        final BaseResponse init = new BaseResponse(response);
        if (init.isOk())
        {
            // An accepted init goes straight on to the inventory update, using the current
            // container, article, location and sNuova_qta.
            doModifyInventoryRequest(sContenitore,sIntArticolo,sUbicazione, sNuova_qta);

        } else
        {
            Utils.logError(this.getApplicationContext(), " - ModificaUbicazioneActivity: metodo doTrasmissionInitResponse" + " - " +
                    res.getString(R.string.message_error_connect));
            // A refused init leaves the data unchanged and shows a single-button popup with the
            // transmission-failure text.
            showMessagesDialogPopup(getString(R.string.loginko_trasmission), R.color.colorWarning, false, null,res.getString(R.string.ok), null,null);

        }

    }

    private void doModifyInventoryRequest(String codCont, String codArt, String codUbica, String sNuova_qta)
    {
        // Sends container, article id, current location, new quantity and the E_204 command; the
        // lot is not part of this request.
        final ModifyInventoryRequest request = ModifyInventoryRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(),
                codCont, codArt, codUbica, sNuova_qta, sCommand_2, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog field of this class is never set; doModifyInventoryResponse
                        // hides the progress dialog.
                        if(dialog!=null && dialog.isShowing())
                            dialog.dismiss();
                        doModifyInventoryResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // On any error, an identical request is rebuilt against getWs2 with the
                        // same arguments and retry policy and queued once; there is no third
                        // attempt.
                        final ModifyInventoryRequest request = ModifyInventoryRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                codCont, codArt, codUbica, sNuova_qta, sCommand_2, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if(dialog!=null && dialog.isShowing())
                                            dialog.dismiss();
                                        doModifyInventoryResponse(response);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        DLog.e(TAG, "doModifyInventoryRequest onErrorResponse error " + error);
                                        // Only when the second service also fails does the
                                        // operator see an error, through showSettingsErrorDialog.
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        DLog.e(TAG, "doModifyInventoryRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The progress dialog is shown before queueing. The response handlers hide it first, on
        // success and refusal alike.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }


    private void doModifyInventoryResponse(String response)
    {
        // Hidden first, so the progress dialog shown before queueing disappears for both accepted
        // and refused replies.
        hideProgressDialog();
        final BaseResponse miResponse = new BaseResponse(response);

        if(miResponse.isOk())
        {
            closeKeyboard();
            showMessagesDialogPopupClose(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_2,SettingsManager.getInstance(getApplicationContext()).getDb(),String.format(res.getString(R.string.message_info_qta_mod),sNuova_qta)));
            // RESULT_OK tells the calling activity the quantity changed; on a refusal no result is
            // set here.
            setResult(RESULT_OK,new Intent());

        }
        else
        {
            alarmErr(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),sCommand_2,SettingsManager.getInstance(getApplicationContext()).getDb(),miResponse.getText().toString()));
            informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),sCommand_2,SettingsManager.getInstance(getApplicationContext()).getDb(),miResponse.getText().toString()),R.color.colorAccent, risp_message_server);

            // The server text is searched in order: quantity, location, container. Only the first
            // match marks a field, and the location and container messages both mark the location
            // input.
            if(miResponse.getText().contains(res.getString(R.string.msg_server_quantita))){
                error_camp(R.color.colorAccent,nuova_quantita);
            } else if(miResponse.getText().contains(res.getString(R.string.msg_server_ubicazione_))){
                error_camp(R.color.colorAccent,nuova_ubicazione);
            } else if(miResponse.getText().contains(res.getString(R.string.msg_server_contenitore_))){
                error_camp(R.color.colorAccent,nuova_ubicazione);
            }
            closeKeyboard();
        }
    }


    /*============================== FINE MODIFICA UBICAZIONE ================================ */


    /*============================== INIZIO SPOSTA ARTICOLO ================================ */
    private void doSpostaArticoloRequest(final String codiceContenitore,final String idArticolo,final String lotto,final String quantita, final String ubicazione)
    {
        // Sends container, article id, lot, quantity, new location and the E_206 command; failure
        // handling mirrors the inventory request, with one retry against getWs2.
        final SpostaArticoloRequest request = SpostaArticoloRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(),
                codiceContenitore, idArticolo,lotto,quantita,ubicazione, sCommand_3, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(dialog!=null && dialog.isShowing())
                            dialog.dismiss();
                        doSpostaArticoloResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // Rebuilt with the same final arguments captured at the first call, so a
                        // retry sends exactly what the first attempt sent, even if the fields
                        // changed meanwhile.
                        final SpostaArticoloRequest request = SpostaArticoloRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                codiceContenitore, idArticolo,lotto,quantita,ubicazione, sCommand_3, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if(dialog!=null && dialog.isShowing())
                                            dialog.dismiss();
                                        doSpostaArticoloResponse(response);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(final VolleyError error) {
                                        DLog.e(TAG, "doSpostaArticoloRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        DLog.e(TAG, "doSpostaArticoloRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }


    private void doSpostaArticoloResponse(String response)
    {
        hideProgressDialog();
        final BaseResponse spostaArtResponse = new BaseResponse(response);


        if(spostaArtResponse.isOk())
        {
            closeKeyboard();
            // After a successful move the reset button is hidden, since there is nothing left to
            // clear.
            resetButton.setVisibility(View.GONE);
            showMessagesDialogPopupClose(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_3,SettingsManager.getInstance(getApplicationContext()).getDb(),String.format(res.getString(R.string.message_spostamento_contenitore),sNuova_ubicazione)));
            setResult(RESULT_OK,new Intent());
        }
        else
        {
            alarmErr(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),sCommand_3,SettingsManager.getInstance(getApplicationContext()).getDb(),spostaArtResponse.getText().toString()));
            informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),sCommand_3,SettingsManager.getInstance(getApplicationContext()).getDb(),spostaArtResponse.getText().toString()),R.color.colorAccent, risp_message_server);
            if(spostaArtResponse.getText().contains(res.getString(R.string.msg_server_quantita))){
                error_camp(R.color.colorAccent,nuova_quantita);
            } else if(spostaArtResponse.getText().contains(res.getString(R.string.msg_server_ubicazione_))){
                error_camp(R.color.colorAccent,nuova_ubicazione);
            }else if(spostaArtResponse.getText().contains(res.getString(R.string.msg_server_contenitore_))){
                error_camp(R.color.colorAccent,nuova_ubicazione);
            }
            // After a refused move, confirm is hidden and reset shown, so the operator clears the
            // location before sending again; the next edit brings confirm back through validate.
            resetButton.setVisibility(View.VISIBLE);
            conferma_button.setVisibility(View.GONE);
            closeKeyboard();

        }
    }

    /*============================== FINE SPOSTA ARTICOLO ================================ */



    public void cleanedt(){
        // Clearing the text fires the watcher, which may show the confirm button. The hide at the
        // end runs after it, so the button stays hidden until the next edit.
        nuova_ubicazione.setText("");
        nuova_ubicazione.requestFocus();
        clear_risp_m_s(risp_message_server);
        conferma_button.setVisibility(View.GONE);
    }

    private void clear_risp_m_s(TextView tv) {
        tv.setText("");
        // Restores the neutral background as well as the empty text, since informazione paints the
        // message view with a color.
        tv.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
    }


    /**
     * The dialog cannot be cancelled, and both buttons only dismiss it. It shows networkMsg for network
     * problems and otherMsg otherwise.
     */
    @Override
    public void showErrorDialog(VolleyError error, String networkMsg, String otherMsg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        if(NetworkManager.isNetworkProblem(error))
        {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(networkMsg);
        }
        else{
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            });
            builder.setMessage(otherMsg);
        }

        builder.create();
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Closes without calling setResult, so the caller gets RESULT_OK only if a request
            // already succeeded, otherwise the default RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String data) {
        // No search handling on this screen; both query callbacks return false.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    protected void permissionsOK(int requestCode) { }

    @Override
    protected void permissionsKO(int requestCode) { }


    private boolean validate() {

        // Side effect: every call stores the trimmed field texts in the shared strings, without
        // upper-casing, overwriting values set by the editor actions or scans.
        sNuova_qta = nuova_quantita.getText().toString().trim();
        sNuova_ubicazione = nuova_ubicazione.getText().toString().trim();

        // One non-empty field is enough. Example: quantity "5" with an empty location returns true
        // and shows confirm; both empty returns false, and the button is disabled but not hidden.
        if(sNuova_qta.isEmpty()==false || sNuova_ubicazione.isEmpty()==false) {
            conferma_button.setVisibility(View.VISIBLE);
            return true ;
        } else {
            return false ;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves this screen open.
        if (requestCode == OPERATOR_ACTIVITY_ID && resultCode == RESULT_OK){
            finish();
        }
    }


    @Override
    protected void onResume() {
        // Runs on every resume, so the header and button label always reflect the mode, even after
        // onCreate set the header to E_201.
        if(isSposta){
            titoloperazione.setText(getString(R.string.message_sposta_giacenza));
            conferma_button.setText(getString(R.string.message_conferma_spostamento));
        }else{
            titoloperazione.setText(getString(R.string.titolo_mod_inventario));
            conferma_button.setText(getString(R.string.message_conferma_inventario));
        }
        super.onResume();
    }


    @Override
    protected void onBarcodeScanned(String barcode)
    {
        super.onBarcodeScanned(barcode);
       // The scan result is applied on the UI thread because it changes views and can start
       // requests.
       runOnUiThread(() -> {

           // The focused field decides where the scan goes; the length test holds for any text, so
           // focus alone chooses the branch.
           if(nuova_quantita.hasFocus() && nuova_quantita.getText().length()>=0) {
               nuova_quantita.setTextColor(Color.BLACK);
               nuova_quantita.setText(barcode);
               // setText has already fired validate, and this line stores the upper-cased form for
               // the request.
               sNuova_qta = nuova_quantita.getText().toString().trim().toUpperCase();
               if(!isSposta) {
                   // In inventory mode a scanned quantity is sent at once, with no comparison
                   // against sQuantita; in move mode focus moves on to the new location.
                   doModifyInventoryRequest(sContenitore, sIntArticolo, sUbicazione, sNuova_qta);
               }else{
                   nuova_ubicazione.requestFocus();
               }

           }else if(nuova_ubicazione.hasFocus() && nuova_ubicazione.getText().length()>=0){
               nuova_ubicazione.setTextColor(Color.BLACK);
               nuova_ubicazione.setText(barcode);
               sNuova_ubicazione = nuova_ubicazione.getText().toString().trim().toUpperCase();
               // Focus goes back to the quantity field before the move is sent, ready for the next
               // scan.
               nuova_quantita.requestFocus();
               if(isSposta) {
                   // Only move mode sends here, using the stored sNuova_qta; in inventory mode the
                   // location field is hidden.
                   doSpostaArticoloRequest(sContenitore, sIntArticolo, sLotto, sNuova_qta, sNuova_ubicazione);
               }
           }
        });
    }
}//FINE ACTIVITY
