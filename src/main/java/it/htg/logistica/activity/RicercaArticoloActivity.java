/*
 * Searches articles for one client by code and/or description and lists the matches. The movement
 * (an L_2 parcelable), the operator code and the client arrive as intent extras; the movement's
 * type sets sCommand_4, which every search sends. The search terms live in the sCodice_articolo
 * and sDescrizione_articolo fields. The search button, the keyboard Done action and the barcode
 * scanner all write those fields and then call doFindArticleRequest. That method queries the
 * primary web service and, on failure, the secondary one. doFindArticleResponse then fills the
 * RecyclerView or shows the server's message and hides the search button.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.adapter.ArticoloRecyclerViewAdapter;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.FindArticle;
import it.htg.logistica.model.L_2;
import it.htg.logistica.request.FindArticleRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.response.FindArticleResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.util.ArrayList;

/**
 * Screen with a code field, a description field, a search button, a reset button, a result list
 * and a server-message label. It relies on BaseActivity for keyboard handling, progress dialogs,
 * message popups and barcode delivery.
 */
public class RicercaArticoloActivity extends BaseActivity {

    private static final String TAG = RicercaArticoloActivity.class.getSimpleName();

    /**
     * CODICE_OPERATORE_EXTRA and CODICE_OPERATORE hold the same key string, so either one reads
     * the same extra.
     */
    public static final String CODICE_OPERATORE_EXTRA = "codiceoperatore";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CODICE_INTERNO_ORDINE = "codiceinternoOrdine";
    public static final String ARTICOLO = "articolo";
    public static final String DESC_ARTICOLO = "descarticolo";
    public static final String CLIENTE = "cliente";

    /**
     * Request code checked in onActivityResult: a RESULT_OK coming back with this code also closes
     * this screen.
     */
    private static final int ESTRAGO_ACTIVITY_ID = 5;

    /**
     * Dismissed by both success listeners in doFindArticleRequest if it is still showing.
     */
    protected AlertDialog dialog = null;
    private ArrayList<FindArticle> findArticleList;
    private String codiceIntCliente;
    private Resources res;
    Button cerca_button;
    Button reset_button;
    private RecyclerView ricercaArticoloListRecycler;
    private TextView titoloperazione;
    private EditText edtcodice_articolo;
    private EditText edtdescrizione_articolo;
    private TextView risp_message_server;
    private RicercaArticoloActivity ricArtactivity;
    /**
     * Intent key for the L_2 movement parcelable; onCreate reads it right away and needs it to be
     * present.
     */
    public static final String L_2 = "l2movimente";
    private L_2 elencoMov;
    /**
     * Set in onCreate from the movement type and passed to both the primary and the fallback find
     * request; it also appears in the server error message.
     */
    private String sCommand_4;
    private String sCommand_3;
    /**
     * Current search terms. They start empty and are overwritten by validate, by the editor
     * listeners and by the barcode handler. A search always sends both fields, so a value left
     * from an earlier entry is sent along with the new one.
     */
    private String sCodice_articolo = "";
    private String sDescrizione_articolo = "";
    public static final String CODICE_OPERATORE = "codiceoperatore";
    ElencoClienti elencoClienti;
    public ArticoloRecyclerViewAdapter articoloRecyclerViewAdapter = null;
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricerca_articolo);

        res = getResources();


        edtcodice_articolo = findViewById( R.id.edtcodice);
        titoloperazione = findViewById(R.id.titoloperazione);
        risp_message_server = findViewById(R.id.messageQuery);
        edtdescrizione_articolo = findViewById( R.id.edtdescrizione);
        TextView operatoreCliente = findViewById(R.id.operatoreCliente);
        ricercaArticoloListRecycler = findViewById(R.id.recyclerview_ricerca_articolo);
        ricArtactivity = this;

        // getE_202 is called on this object a few lines below, so a missing extra throws a
        // NullPointerException at that point.
        elencoMov = getIntent().getParcelableExtra(L_2);

        edtcodice_articolo.requestFocus();
        edtcodice_articolo.selectAll();
        showKeyboard();

       // The movement type is compared case-insensitively against two string resources. For a
       // substitution movement sCommand_4 comes from E_207, with null mapped to an empty string;
       // for an ITF association it comes from E_204. Any other type leaves sCommand_4 null.
       if ( elencoMov.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_sostituzione_ordine_rig))){

           sCommand_4 = EncodingUtils.safeDecode(elencoMov.getE_207() != null ? elencoMov.getE_207() : "" );

       }else if(elencoMov.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_associa_itf))){

           sCommand_4 = EncodingUtils.safeDecode(elencoMov.getE_204().toString() != null ? elencoMov.getE_204().toString() : "");

       }

        final Object[] args = {
                getIntent().getStringExtra(CODICE_OPERATORE),
                ( elencoClienti = getIntent().getParcelableExtra(CLIENTE)).getCliente()};

        codiceIntCliente = elencoClienti.getCode_cli();

        // The E_201 text becomes both the window title and the title label; onResume later
        // replaces the label text.
        this.setTitle(elencoMov.getE_201().toString());
        titoloperazione.setText( elencoMov.getE_201().toString());
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg)); // titolo operazione..
        operatoreCliente.setText(String.format(res.getString(R.string.operatoreCliente),args));
        operatoreCliente.setBackgroundColor(getResources().getColor(R.color.amber));

        cerca_button = findViewById( R.id.cerca_button);
        reset_button = findViewById( R.id.resetButton);
        cerca_button.setVisibility(View.VISIBLE);

        // validate copies both inputs into the search fields, trimmed but not uppercased, and
        // passes when at least one of them is non-empty. Only then are the keyboard closed and the
        // search sent.
        cerca_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate())
                {
                    closeKeyboard();
                    // ricerca articoli..
                    doFindArticleRequest(sCodice_articolo,sDescrizione_articolo);
                }
            }
        });

        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEdt();
            }
        });



        final TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void afterTextChanged(Editable s) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cerca_button.setEnabled(validate());
            }
        };


        edtcodice_articolo.addTextChangedListener(textWatcher);

        // On Done with a non-empty code, the code is trimmed, uppercased and written back into the
        // field, then searched together with the stored description. Returning false leaves the
        // event unconsumed, so the default IME handling still runs.
        edtcodice_articolo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (edtcodice_articolo.getText().length() > 0  )
                {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        sCodice_articolo = edtcodice_articolo.getText().toString().trim().toUpperCase();
                        edtcodice_articolo.setText(sCodice_articolo);
                        // ricerca articoli..
                        doFindArticleRequest( sCodice_articolo, sDescrizione_articolo);
                    }
                }
                return false;
            }
        });

       // This mirrors the code-field listener: the text colour is reset to black, and on Done the
       // uppercased description is searched together with the stored code.
       edtdescrizione_articolo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                edtdescrizione_articolo.setTextColor(Color.BLACK);
                if (edtdescrizione_articolo.getText().length() > 0  )
                {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        sDescrizione_articolo = edtdescrizione_articolo.getText().toString().trim().toUpperCase();
                        edtdescrizione_articolo.setText(sDescrizione_articolo);
                        doFindArticleRequest(sCodice_articolo,sDescrizione_articolo);
                    }
                }
                return false;
            }
        });

    }

    /**
     * The button is made visible again because doFindArticleResponse hides it after a server-side
     * error. Focus returns to the code field so the next scan or typing goes there.
     */
    private void clearEdt(){

        edtcodice_articolo.setText("");
        edtdescrizione_articolo.setText("");
        clear_risp_m_s(risp_message_server);
        cerca_button.setVisibility(View.VISIBLE);
        edtcodice_articolo.requestFocus();

    }

    /**
     * Empties the label and restores the neutral card background that informazione may have
     * recoloured.
     */
    private void clear_risp_m_s(TextView text_risp) {
        //pulisco label di risposta dal server
        text_risp.setText("");
        text_risp.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));


    }

    /**
     * Sends a transmission-init request carrying the formatted app version, first to getWs and
     * then, on any Volley error, to getWs2. Either success path goes through
     * doTrasmissionInitResponse. If both fail, the device is only logged as offline, with no
     * dialog.
     */
    private void doTrasmissionInitRequest() {

        Utils.logError(getApplicationContext()," - RicercaArticoloActivity: metodo doTrasmissionInitRequest - ");

        TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(this,
                SettingsManager.getInstance(this).getWs(),String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),new Response.Listener<String>()
                {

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
                    public void onErrorResponse(VolleyError error) {

                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);

                        // nuovo tentativo sul server secondario
                        TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),new Response.Listener<String>()
                                {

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
                                    public void onErrorResponse(VolleyError error) {

                                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);

                                        Utils.logError(getApplicationContext()," - RicercaArticoloActivity: metodo doTrasmissionInitRequest: Il palmare è OFFLINE: - " + error);
                                    }
                                });
                        // DefaultRetryPolicy takes the initial timeout in milliseconds from the
                        // settings, with 30000 passed as the fallback, plus Volley's default retry
                        // count and backoff multiplier.
                        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });

        // The primary request's timeout comes from the same timeout setting in milliseconds.
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(this).getTimeoutsock()),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance(this).addToRequestQueue(request, TAG);
    }

    /**
     * A response that is not OK logs the error and shows a warning popup. An OK response repeats
     * the search with the currently stored terms.
     */
    private void doTrasmissionInitResponse(String response) throws InterruptedException {


        BaseResponse baseResponse = new BaseResponse(response);

        if (!baseResponse.isOk()) {
            Utils.logError(getApplicationContext()," - RicercaArticoloActivity: metodo doTrasmissionInitResponse - " + res.getString(R.string.message_error_connect));
            showMessagesDialogPopup(getString(R.string.loginko_trasmission), R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
        } else {
            doFindArticleRequest(sCodice_articolo, sDescrizione_articolo);
        }
    }

    /**
     * Ricerca articoli per codice e/o descrizione; in caso di errore riprova sul server secondario.
     *
     * @param s_codice_articolo
     * @param s_descrizione_articolo
     */
    private void doFindArticleRequest(final String s_codice_articolo, final String s_descrizione_articolo) {
        // The primary search sends the client's internal code, both terms and sCommand_4 to getWs.
        // The parameters are final so that the fallback request built in the error listener can
        // reuse them.
        FindArticleRequest request = FindArticleRequest.buildRequest(this,
                SettingsManager.getInstance(getApplicationContext()).getWs(), codiceIntCliente,s_codice_articolo,s_descrizione_articolo,sCommand_4,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Any dialog left open is dismissed before the result is handled; the
                        // progress dialog is hidden separately in doFindArticleResponse.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        doFindArticleResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The same search goes to the secondary service getWs2. Only a failure
                        // here reaches the user, through showSettingsErrorDialog.
                        FindArticleRequest request = FindArticleRequest.buildRequest(getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(), codiceIntCliente,s_codice_articolo,s_descrizione_articolo,sCommand_4,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        doFindArticleResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        DLog.e(TAG, "doFindArticleRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        DLog.e(TAG, "doFindArticleRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                });
        // timeout / retry when error
        request.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The progress dialog is shown before the request is queued; doFindArticleResponse hides
        // it when a response arrives.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * FindArticleResponse parses the raw string into the list, which is kept in findArticleList
     * and handed to the adapter.
     */
    private void doFindArticleResponse(String response) {
        hideProgressDialog();

        closeKeyboard();

        findArticleList = new FindArticleResponse(response).getFindArticleList();

        // An empty list changes nothing, so earlier results and messages stay on screen.
        if (!findArticleList.isEmpty()) {

            FindArticle findArticle = findArticleList.get(0);
            // When the first element's code equals the str_string_0 resource, the response is
            // treated as a server message rather than as results. Otherwise every element is
            // listed.
            if (!findArticleList.get(0).getCode().equals(res.getString(R.string.str_string_0))) {

                ricercaArticoloListRecycler.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are created on each successful search,
                // replacing the previous result list entirely. The adapter also receives this
                // activity.
                ricercaArticoloListRecycler.setLayoutManager(new LinearLayoutManager(this));
                articoloRecyclerViewAdapter = new ArticoloRecyclerViewAdapter(
                        this, findArticleList, ricArtactivity);
                ricercaArticoloListRecycler.setHasFixedSize(true);
                ricercaArticoloListRecycler.setAdapter(articoloRecyclerViewAdapter);

                cerca_button.setVisibility(View.VISIBLE);
            } else {

                // The message is built from the current timestamp, sCommand_4, the configured
                // database and the first element's description. It is raised with alarmErr, shown
                // in the label and reflected by colouring the code field. The search button stays
                // hidden until reset.
                alarmErr(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_4, SettingsManager.getInstance(getApplicationContext()).getDb(), findArticle.getDescrizione_articolo()));

                informazione(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_4, SettingsManager.getInstance(getApplicationContext()).getDb(), findArticle.getDescrizione_articolo()),R.color.colorAccent,risp_message_server );
                error_camp(R.color.colorAccent,edtcodice_articolo);
                cerca_button.setVisibility(View.GONE);
                closeKeyboard();

            }

        }

    }

    /**
     * A network problem gets a positive OK button and the connection message; any other error gets
     * a neutral OK and the generic message. The empty listeners are enough because AlertDialog
     * dismisses itself when one of its buttons is clicked.
     */
    @Override
    public void showErrorDialog(VolleyError error, String errDaConnessione, String errGenerico) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        if (NetworkManager.isNetworkProblem(error)) {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(errDaConnessione);
        } else {
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(errGenerico);
        }
        builder.create();
        builder.show();
    }

    /**
     * The action-bar home button closes the screen; other items go to BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both search-query callbacks return false, so they do nothing here.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * This method has side effects: it overwrites both search fields. For example, code "  ab "
     * with an empty description stores "ab" and returns true. Both fields empty, or only spaces,
     * store empty strings and return false.
     */
    private boolean validate() {

        sCodice_articolo = edtcodice_articolo.getText().toString().trim();
        sDescrizione_articolo = edtdescrizione_articolo.getText().toString().trim();

        if (sCodice_articolo.isEmpty()){
            if(!sDescrizione_articolo.isEmpty()){
                return true;
            }
            return false;
        }else{
            return true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this combination finishes the screen; any other result leaves it open.
        if (requestCode == ESTRAGO_ACTIVITY_ID && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate, so the title label ends up showing the
        // str_ricreca_articoli text instead of the movement's E_201 title.
        titoloperazione.setText(res.getString(R.string.str_ricreca_articoli));
        closeKeyboard();
        super.onResume();
    }

    /**
     * The work is posted to the UI thread because it touches views. Only the field that has focus
     * receives the barcode, and if neither has focus the scan is ignored. The stored term is
     * uppercased, while the field keeps the raw barcode text.
     */
    @Override
    protected void onBarcodeScanned(final String barcode) {
        super.onBarcodeScanned(barcode);

        runOnUiThread(()->{

            if(edtcodice_articolo.hasFocus() && edtcodice_articolo.getText().length() >= 0 )
            {
                edtcodice_articolo.setTextColor(Color.BLACK);

                edtcodice_articolo.setText(barcode);
                sCodice_articolo = edtcodice_articolo.getText().toString().trim().toUpperCase();
                doFindArticleRequest( sCodice_articolo, sDescrizione_articolo);

            }else if (edtdescrizione_articolo.hasFocus() && edtdescrizione_articolo.getText().length() >= 0 )
            {
                edtdescrizione_articolo.setTextColor(Color.BLACK);

                edtdescrizione_articolo.setText(barcode);
                sDescrizione_articolo = edtdescrizione_articolo.getText().toString().trim().toUpperCase();
                // Focus is requested again on the description field so that the next scan also
                // lands in it.
                edtdescrizione_articolo.requestFocus();
                doFindArticleRequest( sCodice_articolo, sDescrizione_articolo);

            } });
    }

    /**
     * Both permission callbacks are empty, so permission results do not change this screen.
     */
    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

}
