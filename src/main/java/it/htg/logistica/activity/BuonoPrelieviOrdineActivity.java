/*
 * Loads and shows the picking-slip lines of one order. onCreate reads the client, movement and
 * order objects from the intent extras, decodes the command strings and fills the header labels.
 * Each onResume starts a chain of two requests. The init request goes to the primary web service
 * first, and its success triggers the order request. Both requests fall back to the secondary
 * service on a Volley error. The order response is stored in BordereauManager, read back and shown
 * either in the RecyclerView or as a message. sCodIntOrd and sCommand_2, set in onCreate, are the
 * inputs that the later requests share.
 */
package it.htg.logistica.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.adapter.BuonoPrelievoOrdiniRecyclerViewAdapter;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.BuonoPrelievoOrdine;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.model.L_2;
import it.htg.logistica.request.BuonoPerlievoOrdineRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.response.BuonoPrelievoOrdineResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class BuonoPrelieviOrdineActivity extends BaseActivity {

    /**
     * Keys for the intent extras read in onCreate. In expression position the names ElencoOrdini
     * and L_2 resolve to these String constants, because a variable obscures a type of the same
     * name. In declarations such as the fields below, they still denote the imported model
     * classes.
     */
    public static final String ElencoOrdini = "ElencoOrdini";
    public static final String CLIENTE = "cliente";
    public static final String L_2 = "l2movimente";
    public static final String COMMAND_2 = "command_2";
    public static final String COMMAND_3 = "command_3";
    public static final String COMMAND_4 = "command_4";
    public static final String CODICE_INTERNO_ORDINE = "codiceinternoOrdine";
    public static final String CODICE_OPERATORE = "codiceoperatore";

    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    private static final String TAG = BuonoPrelieviOrdineActivity.class.getSimpleName();
    private Resources res;

    /**
     * sCodIntOrd starts as an empty string, but onCreate overwrites it twice, and the value taken
     * from the order object is the one that lasts.
     */
    private String sCLIENTE, sCodIntOrd = "";
    private String sCodiceIntCliente;

    private TextView operatore_Cliente;
    private TextView dati_ordine;
    private TextView titoloperazione;
    private TextView rif_articolo_ordinato;
    private TextView num_righe_ordine;
    private TextView risp_message_server;

    private EditText ricerca_ordine;

    /**
     * Only sCommand_4 and operatorCode get an initial empty string; sCommand_2 and sCommand_3 stay
     * null until onCreate decodes them.
     */
    private String sCommand_2, sCommand_3, sCommand_4 = "", operatorCode = "";

    ElencoClienti elencoClienti;
    private L_2 elencoMov;
    private ElencoOrdini ordine;

    /**
     * Filled from BordereauManager in doBuonoPrelievoOrdineResponse; it stays null until the first
     * order response arrives.
     */
    private ArrayList<BuonoPrelievoOrdine> buonoPrelievoOrdineList = null;

    //Buono Prelievo Righe Ordine Adapter
    public BuonoPrelievoOrdiniRecyclerViewAdapter buonoPrelievoOrdiniRecyclerViewAdapter = null;
    /**
     * Looked up in onResume rather than onCreate; doBuonoPrelievoOrdineResponse dereferences it,
     * so the lookup must happen before any response is delivered.
     */
    private RecyclerView buonoPrelievoOrdiniListRecycler;
    private int index = 0;

    private String TITOLO_OPERAZIONE;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buono_prelievo_ordine);

        res = getResources();

        titoloperazione = (TextView) findViewById(R.id.titoloperazione);
        operatore_Cliente = (TextView) findViewById(R.id.operatoreCliente);
        dati_ordine = (TextView) findViewById(R.id.txtdatiordine);
        rif_articolo_ordinato = (TextView) findViewById(R.id.txtrifartOrdine);
        num_righe_ordine = (TextView) findViewById(R.id.txtnumrigheOrdine);
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        risp_message_server = (TextView) findViewById(R.id.messageQuery);

        ricerca_ordine = (EditText) findViewById(R.id.ricerca_ordine);


        //-- ricevo oggetto elencoClienti
        elencoClienti = getIntent().getParcelableExtra(CLIENTE);
        // The caller must supply the CLIENTE, L_2 and ElencoOrdini extras. getParcelableExtra
        // returns null for a missing key, and the dereferences here would then throw.
        sCLIENTE = elencoClienti.getCliente();
        sCodiceIntCliente = elencoClienti.getCode_cli();

        elencoMov = getIntent().getParcelableExtra(L_2);
        operatorCode = getIntent().getStringExtra(CODICE_OPERATORE);

        sCodIntOrd = getIntent().getStringExtra(CODICE_INTERNO_ORDINE);
        // The E_204 and E_206 values are dereferenced with toString, so they must be non-null. The
        // E_207 value is guarded on the next lines instead.
        sCommand_2 = EncodingUtils.safeDecode(elencoMov.getE_204().toString());
        sCommand_3 = EncodingUtils.safeDecode(elencoMov.getE_206().toString());

        String encodedCommand4 = elencoMov.getE_207();
        // A null E_207 becomes an empty string before decoding, so safeDecode always receives a
        // non-null argument.
        encodedCommand4 = encodedCommand4 == null ? "" : encodedCommand4;
        sCommand_4 = EncodingUtils.safeDecode(encodedCommand4);


        ordine = getIntent().getParcelableExtra(ElencoOrdini);
        // This replaces the value read from CODICE_INTERNO_ORDINE two steps earlier. The order
        // object's internal code is the one sent with the order request.
        sCodIntOrd = ordine.getCode_interno_ordine();
        // The order and reference labels are switched to visible only for a non-empty order
        // number; otherwise they keep the visibility set by the layout. The number must be
        // non-null for equals to be called.
        if (!ordine.getNumero_ordine().equals("")) {
            dati_ordine.setVisibility(View.VISIBLE);
            rif_articolo_ordinato.setVisibility(View.VISIBLE);
        }

        // MessageFormat fills {0} with the order number and {1} with the order date. For example,
        // order number 57 gives "Ordine numero: 57 del: " followed by the date value.
        dati_ordine.setText(MessageFormat.format("Ordine numero: {0} del: {1}", ordine.getNumero_ordine()
                , ordine.getData_ordine()));

        titoloperazione.setText(elencoMov.getE_201().toString());
        rif_articolo_ordinato.setText(MessageFormat.format("Rif ordine : {0}", ordine.getRiferimento_ordine_cliente()));
        // The operatoreCliente resource pattern receives the operator code first and the client
        // name second, in that order.
        operatore_Cliente.setText(String.format(res.getString(R.string.operatoreCliente), operatorCode, sCLIENTE));

        operatore_Cliente.setBackgroundColor(getResources().getColor(R.color.amber));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The init request runs on every resume, so returning to this screen reloads the list from
        // the server.
        doTrasmissionInitRequest();
        // This lookup comes after the request is queued, but it still runs before any callback.
        // Volley delivers responses on the main thread, which stays busy until onResume returns.
        buonoPrelievoOrdiniListRecycler =
                (RecyclerView) findViewById(R.id.recyclerview_buono_prelievo_ordini);

    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returning true keeps the menu displayed with whatever the superclass added to it.
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void permissionsOK(final int requestCode) {
    }

    @Override
    protected void permissionsKO(final int requestCode) {
    }

    @Override
    public boolean onQueryTextChange(final String s) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        return false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Invia la richiesta di inizializzazione al servizio principale; in caso di errore riprova sul secondo.
     *
     * @see #doTrasmissionInitResponse(String)
     */
    private void doTrasmissionInitRequest() {
        // The first attempt targets getWs and sends the app name and version string built from the
        // app_name_version resource.
        final TrasmissionInitRequest request =
                TrasmissionInitRequest.buildRequest(
                        this,
                        SettingsManager.getInstance(getApplicationContext()).getWs(),
                        String.format(getString(R.string.app_name_version), Utils.VersionName(this)),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String responseBody) {
                                try {

                                    doTrasmissionInitResponse(responseBody);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // Any Volley error from the primary service, after Volley's own
                                // retry, leads to one identical request against getWs2 built with
                                // the application context. If that also fails, the error is logged
                                // and the settings error dialog is shown, with no further attempt.
                                DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);

                                final TrasmissionInitRequest request =
                                        TrasmissionInitRequest.buildRequest(
                                                getApplicationContext(),
                                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                                String.format(getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())),
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(final String responseBody) {
                                                        try {
                                                            doTrasmissionInitResponse(responseBody);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(final VolleyError error) {
                                                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);

                                                        Utils.logError(getApplicationContext(), " - " + TAG + ": doTrasmissionInitRequest metodo: onErrorResponse: Il palmare non è in rete, messaggio errore di rete - " + error);

                                                        showSettingsErrorDialog(error);

                                                    }
                                                });

                                // The timeout comes from settings, with 30000 ms as the fallback
                                // passed to safeParseInt. With Volley's default of one retry and
                                // backoff multiplier 1, the retry waits twice as long: 30000 ms
                                // first, then 30000 + 30000 × 1 = 60000 ms.
                                request.setRetryPolicy(new DefaultRetryPolicy(
                                        safeParseInt(
                                                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(),
                                                30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                                ));

                                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                            }
                        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(),
                        30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Any progress dialog still open is hidden before the loading dialog for this request is
        // shown.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        // The request is tagged with TAG when queued, like every other request in this activity.
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);

    }


    private void doTrasmissionInitResponse(final String responseString) throws InterruptedException {

        // BaseResponse parses the raw body, and isOk decides whether the chain continues to the
        // order request.
        final BaseResponse response = new BaseResponse(responseString);
        if (response.isOk()) {
            hideProgressDialog();

            //-- log errori
            Utils.logError(getApplicationContext(), " - " + TAG + ": doTrasmissionInitResponse - " + responseString);

            // Only a successful init reaches the order request, so the list is never fetched
            // without a passing init.
            doBuonoPrelievoOrdineRequest();

        } else {

            // A connection failure reported inside the body is recognized by the str_err_connect
            // substring. It gets a fixed message; any other failure gets a detailed one.
            if (responseString.contains(res.getString(R.string.str_err_connect))) {
                showMessagesDialogPopup(
                        getString(R.string.loginko_trasmission), R.color.colorWarning
                        , false
                        , null, res.getString(R.string.ok), null, null);

            } else {
                // The parentesi_tonde pattern receives four values in order: the query label, the
                // current timestamp, the server's text and the device id.
                showMessagesDialogPopup(
                        String.format(res.getString(R.string.parentesi_tonde)
                                , res.getString(R.string.str_query_controllo_matricola)
                                , Utils.getCurrentTimestamp()
                                , response.getText()
                                , Utils.getDeviceId(this)
                        ), R.color.colorWarning
                        , false
                        , null
                        , res.getString(R.string.ok)
                        , null, null);
            }
            // This log line is written for both kinds of failure.
            Utils.logError(getApplicationContext(), " - " + TAG + ": metodo doTrasmissionInitResponse Il palmare non è in rete, messaggio errore di rete o sistema");
        }
    }


    private void doBuonoPrelievoOrdineRequest() {

        // Sends the internal order code and the decoded sCommand_2 to the primary service; it is
        // built and retried the same way as the init request.
        final BuonoPerlievoOrdineRequest request =
                BuonoPerlievoOrdineRequest.buildRequest(
                        this,
                        SettingsManager.getInstance(getApplicationContext()).getWs(),
                        sCodIntOrd,
                        sCommand_2,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String responseString) {
                                doBuonoPrelievoOrdineResponse(responseString);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                DLog.e(TAG, "doTabRequest onErrorResponse error " + error);

                                // The fallback targets getWs2 with the same order code and
                                // command. A second failure shows the settings error dialog
                                // directly, without the Utils.logError call that the init chain
                                // makes.
                                final BuonoPerlievoOrdineRequest request =
                                        BuonoPerlievoOrdineRequest.buildRequest(
                                                getApplicationContext(),
                                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                                sCodIntOrd,
                                                sCommand_2,
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(final String responseString) {
                                                        doBuonoPrelievoOrdineResponse(responseString);
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {

                                                        DLog.e(TAG, "doTabRequest onErrorResponse error " + error);
                                                        showSettingsErrorDialog(error);
                                                    }
                                                });

                                request.setRetryPolicy(new DefaultRetryPolicy(
                                        safeParseInt(
                                                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(),
                                                30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                                ));

                                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);

                            }
                        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(),
                        30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The loading dialog from the init step was hidden on success; a fresh one covers this
        // request until doBuonoPrelievoOrdineResponse hides it.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    private void doBuonoPrelievoOrdineResponse(final String responseString) {

        hideProgressDialog();

        // The raw response is logged whatever its content, before any check on the parsed list.
        final BuonoPrelievoOrdineResponse response = new BuonoPrelievoOrdineResponse(responseString);
        //-- log errori

        Utils.logError(getApplicationContext(), " - BuonoPrelievoOrdineActivity: metodo doBuonoPrelievoOrdineResponse: - " + responseString);
        //-- salvo la lista nel BordereauManager
        BordereauManager.getInstance().setBuonoPrelievoOrdiniList(response.getBuonoPrelievoOrdineList());
        //-- leggo la buonoPrelievoOrdineList
        buonoPrelievoOrdineList = BordereauManager.getInstance().getBuonoPrelievoOrdiniList();
        // A null or empty list takes the else branch below and shows the str_no_data text in the
        // message label.
        if (buonoPrelievoOrdineList != null && !buonoPrelievoOrdineList.isEmpty()) {

            // The first element acts as a status flag. If its id differs from the str_si resource,
            // that element carries the server's error text in getCodiceArticolo_msgErrore, and
            // nothing is shown in the list.
            if (!buonoPrelievoOrdineList.get(0).getId().equals(res.getString(R.string.str_si))) {

                // The message_server pattern receives the timestamp, the command sent, the
                // configured database and the error text, in that order.
                informazione(String.format(res.getString(R.string.message_server)
                                , Utils.getCurrentTimestamp()
                                , sCommand_2
                                , SettingsManager.getInstance(getApplicationContext()).getDb()
                                , buonoPrelievoOrdineList.get(0).getCodiceArticolo_msgErrore()
                        )
                        , R.color.colorAccent
                        , risp_message_server);

            } else {

                //-- gestione adapter
                buonoPrelievoOrdiniListRecycler.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are created on every successful response, so
                // each resume rebuilds the list from scratch.
                buonoPrelievoOrdiniListRecycler.setLayoutManager(new LinearLayoutManager(this));
                // The adapter receives the RecyclerView and the client, movement and order objects
                // along with the rows, presumably for actions started from a row.
                buonoPrelievoOrdiniRecyclerViewAdapter =
                        new BuonoPrelievoOrdiniRecyclerViewAdapter(this,
                                buonoPrelievoOrdineList, operatorCode, elencoClienti,
                                elencoMov, sCodIntOrd, buonoPrelievoOrdiniListRecycler, ordine);
                // This tells RecyclerView that changes in the adapter's contents do not change the
                // view's own size, so it can skip a relayout on such changes.
                buonoPrelievoOrdiniListRecycler.setHasFixedSize(true);
                buonoPrelievoOrdiniListRecycler.setAdapter(buonoPrelievoOrdiniRecyclerViewAdapter);

            }
        } else {
            informazione(String.format(res.getString(R.string.message_server)
                            , Utils.getCurrentTimestamp()
                            , sCommand_2
                            , SettingsManager.getInstance(getApplicationContext()).getDb()
                            , res.getString(R.string.str_no_data)
                    )
                    , R.color.colorAccent
                    , risp_message_server);
        }
    }

}
