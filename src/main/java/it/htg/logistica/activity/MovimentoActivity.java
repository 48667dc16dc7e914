/*
 * Shows the list of operations open to an operator for a client chosen earlier, and opens the
 * screen matching the tapped operation. The starting Intent must carry the client under CLIENTE
 * and the operator code under CODICE_UTENTE. On create it sends a device check carrying the app
 * name and version, first to the primary web service and then to the second URL on a network
 * error. On an OK answer it binds the L_2 list already held by BordereauManager to the recycler.
 * Taps come back through gotoMovimentiDetails, which maps the operation's E_202 code to an
 * activity and forwards the operation, client and operator.
 */
package it.htg.logistica.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.adapter.MovimentoRecyclerViewAdapter;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.CheckOpeLog;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_2;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.Utils;

import java.util.ArrayList;

public class MovimentoActivity extends BaseActivity implements MovimentoRecyclerViewAdapter.IMovimentoRecycler {

    /**
     * Extra keys for the Intent that opens this screen; CLIENTE is also the key used to pass the
     * client on to the next screen.
     */
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CODICE_UTENTE            = "codiceutente";
    public static final String CODICE_CLIENTE           = "codicecliente";
    public static final String CODICE_INT_CLIENTE       = "codiceIntcliente";
    public static final String CLIENTE                  = "cliente";

    private static final String TAG = MovimentoActivity.class.getSimpleName();
    private int index = 0;
    private TextView titolo;
    private TextView operatoreCliente;
    private RecyclerView clienteListRecycler;

    /**
     * Filled only from BordereauManager on an OK device check; this screen never downloads it.
     */
    private ArrayList<L_2>              opeL_2List       = null;
    private ArrayList<CheckOpeLog>      opeLogList       = null;
    private ArrayList<ElencoClienti>    elencoClientiList = null;
    private ArrayList<String>           opeLog_item      = new ArrayList<>();
    public MovimentoRecyclerViewAdapter movimentoRecyclerViewAdapter = null;
    private Resources res;
    private ElencoClienti elencoClienti;
    private String sUtente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movimenti);
        res = getResources();
        titolo = findViewById(R.id.item_movimenti);
        operatoreCliente = findViewById(R.id.operatoreCliente);
        titolo.setBackgroundColor( getResources().getColor(R.color.finestre_bg) );
        // The client extra is required: a missing one leaves this null and the header formatting
        // below throws.
        elencoClienti = getIntent().getParcelableExtra(CLIENTE);
        sUtente = getIntent().getStringExtra(CODICE_UTENTE);
        clienteListRecycler = findViewById(R.id.recyclerview);
        // The header shows the operator code followed by the client name.
        operatoreCliente.setText(String.format(getString(R.string.operatoreCliente), sUtente, elencoClienti.getCliente()));
        operatoreCliente.setBackgroundColor(getResources().getColor(R.color.amber));

        doTrasmissionInitRequest();

    }

    @Override
    protected void onResume() {
        // Gives the list focus on every resume, before the base class handling runs.
        clienteListRecycler.requestFocus();
        super.onResume();
        // Nothing to do...
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) { return false; }


    @Override
    public boolean onQueryTextSubmit(String s) { return false; }


    @Override
    public void onPause() {
        super.onPause();
        // Nothing to do...
    }

    /**
     * Same two-step pattern as the client list: primary web service first, and the second URL only
     * after a network error. The socket timeout comes from settings with 30000 as the fallback
     * value. The second parameter is the formatted app name and version. Both attempts are tagged
     * TAG.
     */
    private void doTrasmissionInitRequest(){
        TrasmissionInitRequest trasmissionRequest = TrasmissionInitRequest.buildRequest(
            this,
            SettingsManager.getInstance(getApplicationContext()).getWs(),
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
                public void onErrorResponse(VolleyError error) {
                    DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                    // Nuovo download su URL #2
                    TrasmissionInitRequest trasmissionRequest = TrasmissionInitRequest.buildRequest(
                        getApplicationContext(),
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
                        },
                            new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                                // Only a failure of the second URL is logged and shown in the
                                // settings error dialog.
                                Utils.logError(getApplicationContext()," - MovimentoActivity: metodo doTrasmissionInitRequest onErrorResponse - "+res.getString(R.string.message_error_connect));
                                showSettingsErrorDialog(error);
                            }
                        });

                    trasmissionRequest.setRetryPolicy(new DefaultRetryPolicy(
                            safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(trasmissionRequest, TAG);
                }
            }
        );

        trasmissionRequest.setRetryPolicy(new DefaultRetryPolicy(
                safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Closes any open dialog before showing the progress one, so they never stack.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(trasmissionRequest, TAG);

    }

    /**
     * Unlike LogisticaActivity, a KO here only shows a popup and never retries. A KO without the
     * connection-error marker shows the query name, timestamp, server text and device id formatted
     * into the parentesi_tonde resource; one with the marker shows the generic transmission
     * failure.
     */
    private void doTrasmissionInitResponse(String response) throws InterruptedException {
        hideProgressDialog();

        BaseResponse baseResponse = new BaseResponse(response);
        if (baseResponse.isOk()) {
            Utils.logError(getApplicationContext(), " - MovimentoActivity: metodo doTrasmissionInitResponse - " + response);
            opeL_2List = BordereauManager.getInstance().getL_2List();
            clienteListRecycler.setLayoutManager(new LinearLayoutManager(this));
            movimentoRecyclerViewAdapter = new MovimentoRecyclerViewAdapter(this, opeL_2List, sUtente, elencoClienti, this);
            clienteListRecycler.setHasFixedSize(true);
            clienteListRecycler.setAdapter(movimentoRecyclerViewAdapter);
            // RESULT_OK is set only after the list is bound, so a caller waiting for a result
            // learns the check succeeded.
            setResult(RESULT_OK);
        } else {

            // risposta KO non dovuta a errore di connessione
            if (!response.contains( res.getString(R.string.str_err_connect ))){
                showMessagesDialogPopup(
                    String.format(
                        res.getString(R.string.parentesi_tonde),
                        res.getString(R.string.str_query_controllo_matricola),
                        Utils.getCurrentTimestamp(),
                        baseResponse.getText(), Utils.getDeviceId(this)
                    ), R.color.colorWarning,false,null,res.getString(R.string.ok), null, null);
            } else {
                showMessagesDialogPopup(getString(R.string.loginko_trasmission),R.color.colorWarning,false,null,res.getString(R.string.ok), null, null);
                Utils.logError(getApplicationContext()," - MovimentoActivity: metodo doTrasmissionInitResponse  - "+res.getString(R.string.message_error_connect));
            }

        }
    }

    @Override
    protected void permissionsOK(int code) {
    }

    @Override
    protected void permissionsKO(int code) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing to do...
    }

    /**
     * Resources are compared case-insensitively in the order written, and the first match wins;
     * E_202 must not be null, because it is the receiver of every comparison. A code matching none
     * of them opens nothing.
     */
    @Override
    public void gotoMovimentiDetails(L_2 movimenti) {
        Intent menuIntent  = null;
        String movimento_type = movimenti.getE_202();

        if (isInArray(movimento_type, res.getString(R.string.movimento_gest_man), res.getString(R.string.movimento_gest_man_2), res.getString(R.string.movimento_gest_man_ubi))){
            menuIntent = new Intent(this, GestioneManActivity.class);
        }
        else if (isInArray(movimento_type, res.getString(R.string.movimento_gest_ord), res.getString(R.string.movimento_gest_ord_2), res.getString(R.string.movimento_gest_ord_ent), res.getString(R.string.movimento_gest_ord_art))){
            menuIntent = new Intent(this, UscitaDaOrdineActivity.class);
        }
        else if (movimento_type.equalsIgnoreCase(res.getString(R.string.movimento_inventario))){
            menuIntent = new Intent(this, InventarioActivity.class);
        }
        else if (movimento_type.equalsIgnoreCase(res.getString(R.string.movimento_ubicazione))){
            menuIntent = new Intent(this, AllocazioneActivity.class);
        }
        else if (movimento_type.equalsIgnoreCase(res.getString(R.string.movimento_elenco_ordine)) || movimento_type.equalsIgnoreCase(res.getString(R.string.movimento_sostituzione_ordine_rig))) {
            menuIntent = new Intent(this, ElencoOrdiniActivity.class);
        }
        else if (movimento_type.equalsIgnoreCase(res.getString(R.string.movimento_associa_itf))){
            menuIntent = new Intent(this, AssociaITFActivity.class);
        }

        if (menuIntent != null) {
            // Every target gets the same three extras: the operation under "l2movimente", the
            // client under CLIENTE and the operator under "codiceoperatore".
            menuIntent.putExtra("l2movimente", movimenti);
            menuIntent.putExtra(CLIENTE, elencoClienti);
            menuIntent.putExtra("codiceoperatore", sUtente);
            startActivity(menuIntent);
        }
    }

    /**
     * Case-insensitive membership test over the varargs: "abc" against ("x", "ABC") returns true,
     * and a call with no candidates returns false.
     */
    private boolean isInArray(String searchWord, String ... strings) {
        for (String str: strings){
            if (searchWord.equalsIgnoreCase(str)) return true;
        }
        return false;
    }
}
