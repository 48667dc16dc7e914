/*
 * Android screen that loads and lists the orders of one customer for one movement type, and lets
 * the operator narrow the list. onCreate reads the movement (L_2), the customer and the operator
 * code from the intent. Each onResume sends an init request; when that succeeds, an order-list
 * request follows. Both requests retry once on the secondary web service if the primary fails. The
 * server result goes through BordereauManager into elencoOrdiniList and a RecyclerView. Typing
 * plus Done, the find button, a barcode scan or the search view all filter that full list into
 * elencoOrdiniListFilter, and the reload button restores the full list.
 */
package it.htg.logistica.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.adapter.OrdiniRecyclerViewAdapter;
import it.htg.logistica.interfaces.QueryTextObserver;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.model.L_2;
import it.htg.logistica.request.ElencoOrdiniRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.response.ElencoOrdiniResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.util.ArrayList;

/**
 * Helpers used here but not declared here, such as searchItem, informazione, alarmErr,
 * safeParseInt, closeKeyboard and the progress and message dialogs, are inherited from
 * BaseActivity.
 */
public class ElencoOrdiniActivity extends BaseActivity {

    /**
     * Intent extra keys. onCreate calls methods on the CLIENTE and L_2 parcelables directly, so
     * the caller must supply both.
     */
    public static final String CODICE_OPERATORE_EXTRA = "codiceoperatore";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CLIENTE = "cliente";
    public static final String ORDINE = "ordine";
    public static final String L_2 = "l2movimente";
    /**
     * Fixed position 0: doElencoOrdiniResponse checks only the first order for the server's error
     * code and reads its internal code.
     */
    private final int index = 0;
    private static final String TAG = ElencoOrdiniActivity.class.getSimpleName();
    ElencoClienti elencoClienti;
    /**
     * Customer code from the CLIENTE extra, sent with every order-list request.
     */
    private String codiceIntCliente;
    /**
     * Decoded from E_203 and sent as the command of the order-list request, on both the primary
     * and the secondary service.
     */
    private String sCommand = "";
    /**
     * Decoded from E_204 and shown inside the server messages when the order list is empty or
     * reports an error.
     */
    private String sCommand_2 = "";
    private TextView risp_message_server;
    private String sCommand_3 = "";
    private String sCommand_4 = "";
    private L_2 elencoMov;
    private SearchView searchView;
    private String operatorCod = "";
    private View cardview_container;
    private Resources res;
    private EditText ricerca_ordine;
    private String sRicerca_ordine;
    private RecyclerView ordiniListRecycler;
    /**
     * Full result of the last order-list response. doElencoOrdiniResponse replaces it with the
     * list held by BordereauManager, and every search and the reload button start from it.
     */
    private ArrayList<ElencoOrdini> elencoOrdiniList = new ArrayList<>();
    private QueryTextObserver observer;
    public OrdiniRecyclerViewAdapter ordiniRecyclerViewAdapter = null;
    private ImageButton find_ordine;
    private ImageButton reload_button;
    /**
     * Reused for each search: doElencoOrdiniResponseFilter clears it and refills it before handing
     * it to a new adapter.
     */
    private final ArrayList<ElencoOrdini> elencoOrdiniListFilter = new ArrayList<ElencoOrdini>();
    /**
     * Counts scans and wraps back to 0 after passing 100.
     */
    private int dataLength = 0;
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elenco_ordini);
        res = getResources();
        observer = new QueryTextObserver();
        ricerca_ordine = (EditText) findViewById(R.id.ricerca_ordine);
        risp_message_server = (TextView) findViewById(R.id.messageQuery);
        cardview_container = (CardView) findViewById(R.id.cardview_container);
        TextView titoloperazione = (TextView) findViewById(R.id.titoloperazione);
        TextView operatoreCliente = (TextView) findViewById(R.id.operatoreCliente);
        ordiniListRecycler = (RecyclerView) findViewById(R.id.recyclerview_elenco_ordini);
        Intent intent = getIntent();
        elencoMov = intent.getParcelableExtra(L_2);
        sCommand = EncodingUtils.safeDecode(elencoMov.getE_203().toString());
        sCommand_2 = EncodingUtils.safeDecode(elencoMov.getE_204().toString());
        sCommand_3 = EncodingUtils.safeDecode(elencoMov.getE_206().toString());
        // E_207 may be absent, so null is replaced by an empty string before decoding; the other
        // three fields are dereferenced directly.
        sCommand_4 = EncodingUtils.safeDecode((elencoMov.getE_207() == null ? "" : elencoMov.getE_207()).toString());
        operatorCod = getIntent().getStringExtra(CODICE_OPERATORE_EXTRA);
        elencoClienti = intent.getParcelableExtra(CLIENTE);
        String cliente = elencoClienti.getCliente();
        codiceIntCliente = elencoClienti.getCode_cli();
        titoloperazione.setText(elencoMov.getE_201().toString());
        titoloperazione.setBackgroundColor (getResources().getColor(R.color.finestre_bg));
        // The operatoreCliente string resource receives the operator code first and the customer
        // name second.
        operatoreCliente.setText(String.format(res.getString(R.string.operatoreCliente), operatorCod, cliente));
        operatoreCliente.setBackgroundColor (getResources().getColor(R.color.amber));
        TextWatcher filterQueryTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // The button is enabled only while the trimmed text is non-empty. validate() also
                // refreshes sRicerca_ordine on every keystroke.
                find_ordine.setEnabled (validate());
            }
        };
        ricerca_ordine.addTextChangedListener(filterQueryTextWatcher);
        ricerca_ordine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action searches only when the field has text, so pressing Done on an
                // empty field leaves the list unchanged.
                if (ricerca_ordine.getText().length() > 0) {
                    if ((actionId == EditorInfo.IME_ACTION_DONE) ){
                        // The query is uppercased and written back so the field shows exactly what
                        // was searched. setText also fires the watcher, which stores the same
                        // value again.
                        sRicerca_ordine = ricerca_ordine.getText().toString().trim().toUpperCase();
                        ricerca_ordine.setText(sRicerca_ordine);
                        doElencoOrdiniResponseFilter(sRicerca_ordine);  
                        Utils.logError(getApplicationContext(), " - "+TAG+": ricerca_ordine metodo onEditorAction: Premuto il pulsante CERCA ORDINE: ordine = - "+sRicerca_ordine);
                    }
                }
                // Returning false leaves the event to the default editor handling after the search
                // has run.
                return false;
            }
        });
        find_ordine     = (ImageButton) findViewById(R.id.find_ordine);
        reload_button   = (ImageButton) findViewById(R.id.restore_ordini);
        // Starts disabled; the text watcher enables it once the field holds non-blank text.
        find_ordine.setEnabled(false);
        find_ordine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    closeKeyboard();
                    // sRicerca_ordine here is the value validate() just stored: trimmed and
                    // uppercased, like the keyboard, scan and search view paths.
                    doElencoOrdiniResponseFilter(sRicerca_ordine);
                }
            }
        });
        reload_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the text watcher, which runs validate() and disables
                // the find button again.
                ricerca_ordine.setText("");
                clear_risp_m_s(risp_message_server);
                ordiniListRecycler.setVisibility(View.VISIBLE);
                ordiniListRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                // A new adapter over the full elencoOrdiniList replaces the filtered one, which
                // undoes any search.
                ordiniRecyclerViewAdapter = new OrdiniRecyclerViewAdapter(getApplicationContext(), elencoOrdiniList, elencoClienti, operatorCod, elencoMov);
                ordiniListRecycler.setHasFixedSize(true);
                ordiniListRecycler.setAdapter(ordiniRecyclerViewAdapter);
                // The reload button is needed only while a filtered or "not found" view is shown,
                // so it hides itself.
                reload_button.setVisibility(View.GONE);
                closeKeyboard();
                ricerca_ordine.requestFocus();
            }
        });
    }

    /**
     * Empties the message view and resets its background to the light card colour used when no
     * message is shown.
     */
    private void clear_risp_m_s(TextView risp_m_s) {
        risp_m_s.setText("");
        risp_m_s.setBackgroundColor (getResources().getColor(R.color.cardview_light_background));
    }

    @Override
    protected void onBarcodeScanned(String data) {
        super.onBarcodeScanned(data);
        // The scan result drives view changes, so the work is posted to the UI thread.
        runOnUiThread(()->{
            if(data != null){
                // Post-increment compares the old value: from 0 it counts up, and when the old
                // value is 101 it becomes 102 and is then reset to 0.
                if(dataLength++ > 100){
                    dataLength = 0;
                }
                DLog.d(TAG," onBarcodeScanned "+ricerca_ordine.getText().length());
                // A scan is handled here only while the search field has focus. The field receives
                // focus in onResume and after each list load or reload.
                if (ricerca_ordine.hasFocus()) {
                    if (ricerca_ordine.getText().length() >= 0) {
                        ricerca_ordine.setTextColor(Color.BLACK);
                        // The scanned text replaces the field content. That fires the watcher, so
                        // the find button state follows the new text.
                        ricerca_ordine.setText(data);
                        // The query is read back from the field, trimmed and uppercased, so it
                        // matches how typed searches are normalised.
                        sRicerca_ordine = ricerca_ordine.getText().toString().trim().toUpperCase();
                        doElencoOrdiniResponseFilter(sRicerca_ordine); 
                        Utils.logError(getApplicationContext(), " - "+TAG+": metodo  onBarcodeScanned Scannerizzato CERCA ORDINE: ordine = - "+sRicerca_ordine);
                    }
                }
            }
        });
    }

    /**
     * Besides returning the result, this stores the trimmed, uppercased text in sRicerca_ordine and
     * makes the find button visible. It never hides the button.
     */
    private boolean validate() {
        boolean result = false;
        sRicerca_ordine = ricerca_ordine.getText().toString().trim().toUpperCase();
        if (!sRicerca_ordine.isEmpty()) {
            find_ordine.setVisibility(View.VISIBLE);
            result = true;
        }
        return result;
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the foreground, the init-then-orders chain runs again,
        // so the list is reloaded from the server.
        doTrasmissionInitRequest();
        ricerca_ordine.requestFocus();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // searchItem is expected to be set by the superclass menu setup, since only visibility and
        // its action view are handled here.
        searchItem.setVisible(true);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // SearchView keeps a single query listener, so the observer is replaced by
        // queryTextListener further down. The observer is still notified on collapse.
        searchView.setOnQueryTextListener(observer);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search action tells the observer to close its search state.
                observer.onClose();
                return true;
            }
        });
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes in the search view do nothing; only a submit filters the list.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted query is uppercased but not trimmed, so surrounding spaces stay
                // part of the substring match.
                doElencoOrdiniResponseFilter(query.toUpperCase());  
                Utils.logError(getApplicationContext(), " - "+TAG+": metodo onQueryTextSubmit Premuto il pulsante CERCA ORDINE: ordine = - "+query.toUpperCase()); 
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }  

    /**
     * Rebuilds elencoOrdiniListFilter from the full list and shows the result. It shows either a
     * new adapter over the matches or a "not found" message, and in both cases the reload button.
     */
    private void doElencoOrdiniResponseFilter(String filter) {
        elencoOrdiniListFilter.clear();
        if (filter.length() == 0) {
            // An empty filter copies every order, so the "filtered" view then equals the full
            // list.
            elencoOrdiniListFilter.addAll(elencoOrdiniList);
        } else {
            for (int i = 0; i < elencoOrdiniList.size(); i++) {
                // Case-sensitive substring match on the customer order reference. For example,
                // filter "12" keeps "A123" and "12" but not "A1B2". Callers uppercase the filter,
                // so references with lowercase letters may not match.
                if (elencoOrdiniList.get(i).getRiferimento_ordine_cliente().contains(filter)) {
                    elencoOrdiniListFilter.add(elencoOrdiniList.get(i));
                }
            }
        }
        if(elencoOrdiniListFilter.size() > 0){
            risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
            cardview_container.setVisibility(View.VISIBLE);
            ordiniListRecycler.setVisibility(View.VISIBLE);
            ordiniListRecycler.setLayoutManager(new LinearLayoutManager(this));
            ordiniRecyclerViewAdapter = new OrdiniRecyclerViewAdapter(getApplicationContext(), elencoOrdiniListFilter, elencoClienti, operatorCod, elencoMov);        
            ordiniListRecycler.setHasFixedSize(true);
            ordiniListRecycler.setAdapter(ordiniRecyclerViewAdapter);
            // Any filtered view offers reload, even when every order matched.
            reload_button.setVisibility(View.VISIBLE);
            risp_message_server.setText("");
            risp_message_server.setVisibility(View.GONE); 
        } else {
            // On no match the list is hidden and the server message view shows the "order not
            // found" text in the accent colour.
            ordiniListRecycler.setVisibility(View.GONE);
            informazione(res.getString(R.string.messaggio_server_ordine_non_trovato), R.color.colorAccent, risp_message_server);
            // Selecting all the text lets the next keystroke or scan replace the failed query
            // instead of appending to it.
            ricerca_ordine.selectAll();
            reload_button.setVisibility(View.VISIBLE);
        }  
        closeKeyboard();
    }

    /**
     * Sends the init request to the primary web service. Its error listener builds the same
     * request for the secondary service (getWs2). Only a failure there logs the network error and
     * opens the settings error dialog.
     */
    private void doTrasmissionInitRequest() {
        TrasmissionInitRequest trasmissionInitRequest = TrasmissionInitRequest.buildRequest(this, 
                SettingsManager.getInstance(getApplicationContext()).getWs(), 
                String.format(getString(R.string.app_name_version), Utils.VersionName(this)), 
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
                        // retry on the secondary web service
                        TrasmissionInitRequest trasmissionInitRequest = TrasmissionInitRequest.buildRequest(getApplicationContext(), 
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
                                        Utils.logError(getApplicationContext(), " - "+TAG+": metodo doTrasmissionInitRequest Il palmare non è in rete, messaggio errore di rete");
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        // The retry uses the same Volley policy: initial timeout from the socket
                        // timeout setting, 30000 passed as the fallback, and Volley's default
                        // retry count and backoff.
                        trasmissionInitRequest.setRetryPolicy(new DefaultRetryPolicy( safeParseInt( SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(trasmissionInitRequest, TAG);  
                    }
                });
        trasmissionInitRequest.setRetryPolicy(new DefaultRetryPolicy( safeParseInt( SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Any open progress dialog is closed first, so only the loading dialog for this request
        // stays on screen.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(trasmissionInitRequest, TAG);
    }

    /**
     * On a successful init it closes the progress dialog and starts the order-list request, which
     * chains the two calls.
     */
    private void doTrasmissionInitResponse(String response) throws InterruptedException {
        BaseResponse baseResponse = new BaseResponse(response);
        if (baseResponse.isOk()) {
            hideProgressDialog();
            Utils.logError(getApplicationContext(), " - "+TAG+": metodo doTrasmissionInitResponse - "+response);
            doElencoOrdiniRequest();
        } else {
            // A response that does not contain the connection-error text gets a detailed popup
            // with timestamp, query label, database, server text and device id. A connection error
            // gets the shorter transmission message.
            if (!response.contains(res.getString(R.string.str_err_connect))) {
                showMessagesDialogPopup(String.format(res.getString(R.string.parentesi_tonde_), Utils.getCurrentTimestamp(), res.getString(R.string.str_query_controllo_matricola), SettingsManager.getInstance(getApplicationContext()).getDb(), baseResponse.getText(), Utils.getDeviceId(this)), R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
            } else {
                showMessagesDialogPopup(getString(R.string.loginko_trasmission), R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
            }
            Utils.logError(getApplicationContext(), " - "+TAG+": metodo doTrasmissionInitResponse Il palmare non è in rete, messaggio errore di rete o sistema");
        }
    }

    /**
     * Requests the orders for codiceIntCliente with sCommand, using the same
     * primary-then-secondary fallback and retry policy as the init request.
     */
    private void doElencoOrdiniRequest() {
        ElencoOrdiniRequest elencoOrdiniRequest = ElencoOrdiniRequest.buildRequest(
                this, 
                SettingsManager.getInstance(getApplicationContext()).getWs(), 
                codiceIntCliente, 
                sCommand, 
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doElencoOrdiniResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doElencoOrdiniRequest onErrorResponse error " + error);
                        // retry on the secondary web service
                        ElencoOrdiniRequest elencoOrdiniRequest = ElencoOrdiniRequest.buildRequest(
                                getApplicationContext(), 
                                SettingsManager.getInstance(getApplicationContext()).getWs2(), 
                                codiceIntCliente, 
                                sCommand, 
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doElencoOrdiniResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doElencoOrdiniRequest onErrorResponse error " + error);
                                        // After both services fail, only the settings error dialog
                                        // is shown; the current list and messages stay as they
                                        // were.
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        elencoOrdiniRequest.setRetryPolicy(new DefaultRetryPolicy( safeParseInt( SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(elencoOrdiniRequest, TAG); 
                    }
                });
        elencoOrdiniRequest.setRetryPolicy(new DefaultRetryPolicy( safeParseInt( SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(elencoOrdiniRequest, TAG);
    }

    /**
     * Parses the order list, shares it through BordereauManager, and then chooses among three
     * outcomes: server error, orders shown, or empty result.
     */
    private void doElencoOrdiniResponse(String response) {
        hideProgressDialog();
        final ElencoOrdiniResponse elencoOrdiniResponse = new ElencoOrdiniResponse(response);
        Utils.logError(getApplicationContext(), " -  "+TAG+": metodo doElencoOrdiniResponse: - " + response);
        BordereauManager.getInstance().setElencoOrdiniList(elencoOrdiniResponse.getElencoOrdiniList());
        // The list is read back from the manager, so this screen and other code using
        // BordereauManager work on the same list.
        elencoOrdiniList = BordereauManager.getInstance().getElencoOrdiniList();
        if (!elencoOrdiniList.isEmpty()) {
            // A first order whose code equals the str_no resource is treated as a server error.
            // Its internal order code is then raised through alarmErr and written in the message
            // view instead of showing a list.
            if (elencoOrdiniList.get(index).getCode().equals(res.getString(R.string.str_no))) {
                alarmErr(
                        String.format(res.getString(R.string.message_server), 
                                Utils.getCurrentTimestamp(), 
                                sCommand_2, 
                                SettingsManager.getInstance(getApplicationContext()).getDb(), 
                                elencoOrdiniList.get(index).getCode_interno_ordine().toString() 
                                )
                        );
                informazione(
                        String.format(res.getString(R.string.message_server), 
                                Utils.getCurrentTimestamp(), 
                                sCommand_2, 
                                SettingsManager.getInstance(getApplicationContext()).getDb(), 
                                elencoOrdiniList.get(index).getCode_interno_ordine().toString() 
                                ), 
                        R.color.colorAccent, 
                        risp_message_server
                        );
            } else {
                ordiniListRecycler.setVisibility(View.VISIBLE);
                ordiniListRecycler.setLayoutManager(new LinearLayoutManager(this));
                ordiniRecyclerViewAdapter = new OrdiniRecyclerViewAdapter(getApplicationContext(), elencoOrdiniList, elencoClienti, operatorCod, elencoMov);
                ordiniListRecycler.setHasFixedSize(true);
                ordiniListRecycler.setAdapter(ordiniRecyclerViewAdapter);
                // The search card is shown only when there is more than one order to search among;
                // with one order it keeps its current visibility.
                if(elencoOrdiniList.size() > 1){
                    cardview_container.setVisibility(View.VISIBLE);
                }
                // Clearing the search field fires the watcher, which disables the find button for
                // the fresh list.
                ricerca_ordine.setText(""); 
                risp_message_server.setVisibility(View.GONE);  
                reload_button.setVisibility(View.GONE);
                ricerca_ordine.requestFocus();
            } 
        } else {
            // An empty response raises an alarm and shows a message built from the str_empty_show
            // text around sCommand_2.
            alarmErr(
                    String.format(res.getString(R.string.message_server), 
                            Utils.getCurrentTimestamp(), 
                            sCommand_2, 
                            SettingsManager.getInstance(getApplicationContext()).getDb(), 
                            String.format(res.getString(R.string.str_empty_show), sCommand_2) 
                            )
                    );
            informazione(
                    String.format(res.getString(R.string.message_server), 
                            Utils.getCurrentTimestamp(), 
                            sCommand_2, 
                            SettingsManager.getInstance(getApplicationContext()).getDb(), 
                            String.format(res.getString(R.string.str_empty_show), sCommand_2) 
                            ), 
                    R.color.colorAccent, 
                    risp_message_server
                    );
        }  
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has no cases, so every menu item goes to the superclass handling.
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void permissionsOK(int requestCode) {
    }  

    @Override
    protected void permissionsKO(int requestCode) {
    }  

    @Override
    protected void onDestroy() {
        super.onDestroy();
    } 

    /**
     * Forwards search text to the current adapter's own filter. An empty or null text is passed as
     * "", which the adapter's filter receives as a cleared query.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            ordiniRecyclerViewAdapter.getFilter().filter("");
        } else {
            ordiniRecyclerViewAdapter.getFilter().filter(newText);
        }
        return true;
    }  

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Returning false marks submits as not handled here.
        return false;
    }  

}
