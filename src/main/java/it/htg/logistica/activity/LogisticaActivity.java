/*
 * Home screen that checks the device against the server and then lists the clients it may work
 * for. On create it reads the accepted flag kept by DisclaimerActivity: if it is set it sends the
 * device check at once, otherwise it opens the conditions screen and waits for its answer. A
 * positive check leads to the client-list request, which tries the primary web service and falls
 * back to the second URL on a network error. The received list is stored in BordereauManager and
 * shown in a RecyclerView whose taps open LoginPwdActivity. A negative check that is not a
 * connection error is retried on a main-thread Handler with a growing delay until onDestroy clears
 * it; onResume starts LogisticaService once per instance and back press stops it after
 * confirmation.
 */
package it.htg.logistica.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.adapter.ClienteRecyclerViewAdapter;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.request.ElencoClientiRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.response.ElencoClientiResponse;
import it.htg.logistica.service.LogisticaService;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.TrasmissionUtils;
import it.htg.logistica.utils.Utils;

import java.util.ArrayList;

/**
 * Implements ServiceConnection so the activity itself receives the binder of LogisticaService, and
 * IClienteRecycler so the adapter can report the tapped client through gotoClienteDetails.
 */
public class LogisticaActivity extends BaseActivity implements ServiceConnection, ClienteRecyclerViewAdapter.IClienteRecycler {

    private static final String TAG = LogisticaActivity.class.getSimpleName();
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    /**
     * Request code used to open DisclaimerActivity and matched again in onActivityResult.
     */
    private static final int DISCLAIMER_ACTIVITY_ID = 1;

    private TextView loginDate;
    private TextView risp_message_server;
    private Resources res;
    private LocalBroadcastManager localBroadcastManager;
    private RecyclerView clienteListRecycler;
    /**
     * First set from the parsed response, then replaced by the list read back from
     * BordereauManager, so the adapter shows whatever the manager holds.
     */
    private ArrayList<ElencoClienti> elencoClientiList = null;

    public ClienteRecyclerViewAdapter clienteRecyclerViewAdapter = null;

    /**
     * Stays null until the first onResume; that null check makes the service start only once per
     * activity instance, and stopLogisticaService only stops the service when it is set.
     */
    private Intent serviceIntent = null;
    /**
     * True only when bindService returned true in startRibaltaService; stopLogisticaService clears
     * it before unbinding so the same binding is never released twice.
     */
    private boolean serviceBound = false;
    private LogisticaService logisticaService = null;
    ProgressBar progressBar;
    private int index = 0;

    /**
     * Delay in ms for the next device-check retry; scheduleTask uses it and then raises it.
     */
    private long currentTimeout = 1000; // es. primo retry dopo 1 secondo
    /**
     * Bound to the main looper so retries run on the UI thread; onDestroy removes everything
     * posted to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts scheduled retries for the log message only; nothing resets it.
     */
    private int currentRetry = 0;


    public LogisticaActivity() {
        super();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: Service unbound");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistica);
        res = getResources();
        risp_message_server = findViewById(R.id.messageQuery);
        loginDate            = findViewById(R.id.loginDate);

        TextView operatoreCliente = findViewById(R.id.matricola_IMEI_DB);
        String formattedText      = String.format(
                getString(R.string.operatoreCliente),
                SettingsManager.getInstance(getApplicationContext()).getDb(),
                Utils.getDeviceId(this)
        );
        operatoreCliente.setText(formattedText);
        operatoreCliente.setBackgroundColor( getResources().getColor(R.color.finestre_bg) );
        setupClipboardListener(operatoreCliente);

        // The flag key comes from the str_accepted resource in DisclaimerActivity's preferences
        // and defaults to false, so the conditions screen appears until it has been accepted.
        if (getSharedPreferences(DisclaimerActivity.PREFS_NAME, 0).getBoolean(res.getString(R.string.str_accepted), false)) {
            doTrasmissionInitRequest();
        } else {
            startActivityForResult(new Intent(this, DisclaimerActivity.class), DISCLAIMER_ACTIVITY_ID);
        }
        // The recycler must be looked up here, because doElencoClientiResponse later uses it
        // without looking it up again.
        clienteListRecycler = findViewById(R.id.recyclerview);
    }

    /**
     * The conditions screen's answer: Accept goes on with the device check, Cancel closes the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DISCLAIMER_ACTIVITY_ID) {
            if (resultCode == RESULT_OK) {
                doTrasmissionInitRequest();
            } else {
                finish();
            }
        }
    }

    /**
     * Request building is delegated to TrasmissionUtils with this screen's TAG. Success goes to
     * doTrasmissionInitResponse, whose InterruptedException is only printed; a network error is
     * logged and shown in the settings error dialog, and no retry is scheduled on that path.
     */
    private void doTrasmissionInitRequest(){
        TrasmissionUtils.doTrasmissionInitRequest(
            this,
            TAG,
            response -> {
                try {
                    doTrasmissionInitResponse(response);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            },
            error -> {
                DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                showSettingsErrorDialog(error);
            }
        );

    }


    /**
     * Three outcomes. OK: log, show the authorized status and ask for the client list. KO whose
     * text lacks the connection-error marker: warning status with spinner, log, and a retry
     * scheduled. KO carrying the marker: warning status without spinner and a log line, with no
     * retry.
     */
    private void doTrasmissionInitResponse(String response) throws InterruptedException {
        hideProgressDialog();
        BaseResponse baseResponse = new BaseResponse(response);
        if (baseResponse.isOk()) {
            Utils.logError(getApplicationContext(), " - LogisticaActivity: metodo doTrasmissionInitResponse: - " + getLocalClassName() + " - " + response);
            // This message carries str_matricola_autorizzata, which updateServerStatus treats as
            // the signal to hide the whole status panel.
            updateServerStatus(res.getString(R.string.str_matricola_autorizzata), false, R.color.colorChecking);
            doElencoClientiRequest();
        } else {
            // The connection-error marker is searched for in the raw response text, not in the
            // parsed BaseResponse.
            if (!response.contains(res.getString(R.string.str_err_connect))){
                safeDismissDialog();
                updateServerStatus(
                    String.format(
                            res.getString(R.string.str_autenticazione_db),
                            res.getString(R.string.str_query_controllo_matricola),
                            Utils.getCurrentTimestamp(),
                            String.format(res.getString(R.string.str_msg_registrazione_matricola), Utils.getDeviceId(this)
                            )
                    ),
                    true,R.color.colorWarning
                );

            // The logged text also includes the server's own reply text, which the on-screen
            // message leaves out.
            Utils.logError(getApplicationContext()," - LogisticaActivity: metodo doTrasmissionInitResponse - Risposta KO - "+

                                String.format(
                                        res.getString(R.string.str_autenticazione_db),
                                        res.getString(R.string.str_query_controllo_matricola),
                                        Utils.getCurrentTimestamp(),
                                        baseResponse.getText() + " - " + String.format(res.getString(R.string.str_msg_registrazione_matricola), Utils.getDeviceId(this))
                                ));
                // Schedula riprovo con crescita progressiva
                scheduleTask();
            } else {
                hideProgressDialog();
                updateServerStatus(
                        getString(R.string.loginko_trasmission),
                        true, R.color.colorWarning
                        );

                Utils.logError(getApplicationContext()," - LogisticaActivity: metodo doTrasmissionInitResponse - Risposta KO - "+res.getString(R.string.message_error_connect));
            }
        }
    }

    /**
     * Each call posts one retry and then raises the delay by 5 s while it is below 60 s. Delays
     * used: 1000, 6000, 11000, … 56000 ms for the first twelve retries, then 61000 ms from the
     * thirteenth on, since 61000 no longer passes the check.
     */
    private void scheduleTask() {
        currentRetry++;

        Utils.logError(getApplicationContext(), "Retry n°[" + currentRetry +"] in [" + currentTimeout + "] ms");

        // The posted call may land here again on another KO, so the loop ends only on an OK
        // answer, a KO with the connection-error marker, a network error or onDestroy.
        handler.postDelayed(this::doTrasmissionInitRequest, currentTimeout);


        // Backoff: +5 secondi finché l'attesa è sotto i 60 secondi
        if (currentTimeout < 60_000) {
            currentTimeout += 5_000;
        }
    }

    /**
     * The views are looked up on every call and the progressBar field is overwritten each time.
     * All view changes run inside runOnUiThread.
     */
    private void updateServerStatus(String msg, boolean showProgress, int color) {
        LinearLayout container = findViewById(R.id.serverStatusContainer);
        TextView statusText = findViewById(R.id.serverStatusText);
        progressBar  = container.findViewById(R.id.progress_bar);


        runOnUiThread(() -> {
            // The message is lowercased before the search, while the resource string is used as it
            // stands.
            boolean contieneConnessa = msg.toLowerCase().contains(getString(R.string.str_matricola_autorizzata));

            if (contieneConnessa) {
                container.setVisibility(View.GONE); // Nasconde tutto il layout
            } else {
                container.setVisibility(View.VISIBLE);
                statusText.setText(msg);
                progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

                // Animazione colore sfondo
                int newColor = ContextCompat.getColor(this, color);
                // Reads the current colour from the container background, which must be a
                // ColorDrawable or this cast throws ClassCastException; the animation then blends
                // old to new over 600 ms.
                int oldColor = ((ColorDrawable)container.getBackground()).getColor();

                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), oldColor, newColor);
                colorAnimation.setDuration(600);
                colorAnimation.addUpdateListener(animator ->
                        container.setBackgroundColor((int)animator.getAnimatedValue()));
                colorAnimation.start();
            }
        });
    }


    /**
     * Queues the client-list request to the primary web service with an empty parameter. On a
     * network error the same request is rebuilt for the second URL; only a failure there reaches
     * the settings error dialog. Both requests take their socket timeout from settings, with 30000
     * passed as the fallback value, and both are tagged TAG so onDestroy cancels them.
     */
    private void doElencoClientiRequest() {
        ElencoClientiRequest elencoClientiRequest = ElencoClientiRequest.buildRequest(
            this,
            SettingsManager.getInstance(getApplicationContext()).getWs(),
            "",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    doElencoClientiResponse(response);
                }

            },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doElencoClientiRequest onErrorResponse error " + error);
                        // Nuovo download su URL #2
                        ElencoClientiRequest elencoClientiRequest = ElencoClientiRequest.buildRequest(
                                getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                "",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doElencoClientiResponse(response);
                                    }

                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doElencoClientiRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });

                        elencoClientiRequest.setRetryPolicy(new DefaultRetryPolicy(
                                safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(elencoClientiRequest, TAG);
                    }
                }
        );

        elencoClientiRequest.setRetryPolicy(new DefaultRetryPolicy(
                safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Any open dialog is closed first so only one progress dialog is shown.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(elencoClientiRequest, TAG);

    }


    /**
     * The first entry's status stands for the whole list. An empty or null list, or a first entry
     * that is not OK, only writes a message in the server box, with the generic text or that
     * entry's code, and leaves the recycler as it was.
     */
    private void doElencoClientiResponse(String response) {
        hideProgressDialog();
        risp_message_server.setBackgroundColor( getResources().getColor(R.color.cardview_light_background));
        ElencoClientiResponse elencoClientiResponse = new ElencoClientiResponse(response);
        elencoClientiList = elencoClientiResponse.getElencoClientiList();
        if (elencoClientiList == null || elencoClientiList.isEmpty()) {
            informazione(
                    String.format(
                            res.getString(R.string.message_server),
                            Utils.getCurrentTimestamp(),
                            SettingsManager.getInstance(getApplicationContext()).getCmdcdfana(),
                            SettingsManager.getInstance(getApplicationContext()).getDb(),
                            res.getString(R.string.msg_server_richiesta_contenitore)
                    ), R.color.colorAccent, risp_message_server
            );
            return;
        }
        // Elaborazione distribuzioni risposta clienti
        ElencoClienti elencoClienti = elencoClientiList.get(0);
        if (!elencoClienti.isOk()) {
            informazione(
                    String.format(
                            res.getString(R.string.message_server),
                            Utils.getCurrentTimestamp(),
                            SettingsManager.getInstance(getApplicationContext()).getCmdcdfana(),
                            SettingsManager.getInstance(getApplicationContext()).getDb(),
                            elencoClienti.getCode()
                    ), R.color.colorAccent, risp_message_server
            );
            return;
        }

        Utils.logError(getApplicationContext(), " - LogisticaActivity: metodo doElencoClientiResponse - " + response);

        // Stored in the shared manager so other screens can reach the same list.
        BordereauManager.getInstance().setElencoClientiList(elencoClientiList);

        clienteListRecycler.setVisibility(View.VISIBLE);
        elencoClientiList = BordereauManager.getInstance().getElencoClientiList();

        // The layout manager and adapter are replaced on every successful response.
        this.clienteListRecycler.setLayoutManager(new LinearLayoutManager(this));
        clienteRecyclerViewAdapter = new ClienteRecyclerViewAdapter(this, elencoClientiList, this);
        this.clienteListRecycler.setHasFixedSize(true);
        this.clienteListRecycler.setAdapter(clienteRecyclerViewAdapter);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Date and title are refreshed on every resume, so they stay current after the screen has
        // been in the background.
        loginDate.setText( String.format( res.getString(R.string.oggi_data), Utils.getTodayDate() ) );
        setTitle( String.format( getString( R.string.app_name_version ), Utils.VersionName(this) ) );
        if (serviceIntent == null){
            serviceIntent   = new Intent(this, LogisticaService.class);
            // Avvio Foreground Service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            Log.i(TAG, "LogisticaService started");
        }

        updateImageCheckMenuVisibility();

    }

    /**
     * Starts and binds the service only when not bound yet. It needs serviceIntent, which is only
     * set once onResume has run.
     */
    private void startRibaltaService() {
        if (!serviceBound){
            // Avvio Foreground Service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            // Bindarmi al servizio in primo piano
            serviceBound = bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DLog.v(TAG, "onServiceConnected");
        // The binder is cast to LogisticaBinder only when its text contains the
        // str_service_logistica resource string; otherwise logisticaService stays null.
        if (service.toString().contains(res.getString(R.string.str_service_logistica))){
            logisticaService = ((LogisticaService.LogisticaBinder)service).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (logisticaService != null) {
            logisticaService = null;
        }
        DLog.v(TAG, "onServiceDisconnected");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu items are fields of BaseActivity. The log entry becomes visible when either of
        // the two settings flags is set.
        settingsApp.setVisible(true);
        if (SettingsManager.getInstance(getApplicationContext()).getChkftp())
            settingsLog.setVisible(true);
        if (SettingsManager.getInstance(getApplicationContext()).getChklog())
            settingsLog.setVisible(true);
        settingsLogout.setVisible(true);
        settingsChangeCfg.setVisible(true);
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


    @Override
    public void onBackPressed() {
        hideProgressDialog();
        // The confirm action logs, stops the service, destroys the network manager and only then
        // runs the default back handling; cancelling does nothing.
        showMessagesDialogPopup(getString(R.string.login_exit),R.color.colorWarning,true,getString(R.string.cancel),getString(R.string.ok), () -> {
            Utils.logError(getApplicationContext(), " - LoginActivity: uscita dall'app Ribalta");
            stopLogisticaService();
            NetworkManager.getInstance(getApplicationContext()).destroy();
            super.onBackPressed();
        },null);
    }

    public void stopLogisticaService() {
        // Unbind only what was bound; stopService still runs whenever the intent exists, even
        // without a binding.
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
        }
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending device-check retry, or the answer to one on its way, must not fire for a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        // Cancels every request tagged TAG, including the second-URL fallbacks.
        NetworkManager.getInstance(getApplicationContext()).cancelAllRequests(TAG);
        stopLogisticaService();
        hideProgressDialog();
        Utils.logError(getApplicationContext(), " - LogisticaActivity: esegue metodo onDestroy - ");
    }

    @Override
    protected void permissionsOK(int code) {
    }

    @Override
    protected void permissionsKO(int code) {
    }

    @Override
    public void gotoClienteDetails(ElencoClienti cliente) {
        // The tapped client travels as a Parcelable under the key "elencocliente".
        Intent logisticaIntent = new Intent(this, LoginPwdActivity.class);
        logisticaIntent.putExtra("elencocliente", cliente);
        startActivity(logisticaIntent);
    }

    @Override
    protected void onBarcodeScanned(String code) {
        // Scans are passed to BaseActivity; this screen does nothing further with them.
        super.onBarcodeScanned(code);
        runOnUiThread(() -> {
        });
    }

}
