/*
 * A screen where an operator pairs a pallet code with a storage location (ubicazione) and sends
 * the pair to the server, together with the client code and a command taken from the movement
 * record in the launching intent. Input can come from the keyboard's editor actions, the confirm
 * button or barcode scans, and scans are routed by which field has focus. Every path calls
 * validate(), which reloads the shared sPallet and sUbicazione from the two fields, and a request
 * is sent only when both are non-empty. doAllocazioneRequest tries the primary web service first
 * and, on a Volley error, tries WS2 once. A reply from either server goes to
 * doAllocazioneResponse, which clears the form on success, or shows the server code and highlights
 * the field it names on failure.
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
import it.htg.logistica.request.AllocazioneRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.utils.BeepUtil;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

/**
 * The activity depends on BaseActivity for the dialogs, toasts, keyboard handling, error styling,
 * safeParseInt and the scanner callback used below.
 */
public class AllocazioneActivity extends BaseActivity {
    private static final String TAG = AllocazioneActivity.class.getSimpleName();

    /**
     * Intent extra keys. Inside this class a bare L_2 used as a value means the key string below;
     * in the field declaration further down, L_2 names the imported model type.
     */
    public static final String SHW_CMD_UBI_EXTRA = "shwcmdubi";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String CODICE_OPERATORE_EXTRA = "codiceoperatore";
    public static final String CLIENTE = "cliente";
    public static final String L_2 = "l2movimente";
    /**
     * Request code checked in onActivityResult; a RESULT_OK from that request closes this screen
     * too.
     */
    private static final int OPERATOR_ACTIVITY_ID = 5;

    private EditText pallet;
    Button confermaButton, resetButton;
    private Resources res;
    private TextView risp_message_server, risp_message_server_riga;
    String Barcode;
    protected AlertDialog dialog = null;
    /**
     * The last normalised pallet and location codes. validate(), the editor listeners and the scan
     * handler all overwrite them, and the request builders read them.
     */
    private String sPallet = "", sUbicazione = "";
    private Boolean trovato = false;

    private final boolean flag = false;
    /**
     * Counts scans. Because of the post-increment, when the field holds 101 the test 101 > 100
     * passes, the field briefly becomes 102, and it is then reset to 0.
     */
    private int dataLength = 0;

    private EditText ubicazione;
    /**
     * The command decoded from the movement record. It is sent with every allocation request and
     * shown in the result message.
     */
    private String sCommand;
    ElencoClienti elencoClienti;
    L_2 elencoMov;

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allocazione);
        res = getResources();
        TextView titOp = (TextView) findViewById(R.id.titoloperazione);
        TextView opeCli = (TextView) findViewById(R.id.operatoreCliente);
        risp_message_server = (TextView) findViewById(R.id.messageQuery);
        pallet = (EditText) findViewById(R.id.pallet);
        ubicazione = (EditText) findViewById(R.id.ubicazione);
        // Both parcelable extras are dereferenced without null checks, so the launching intent
        // must carry L_2 and CLIENTE, with E_201, E_203 and the client code set.
        elencoMov = getIntent().getParcelableExtra(L_2);
        setTitle(elencoMov.getE_201().toString());
        sCommand = EncodingUtils.safeDecode(elencoMov.getE_203().toString());
        String codiceOperatore = getIntent().getStringExtra(
                CODICE_OPERATORE_EXTRA);
        elencoClienti = getIntent().getParcelableExtra(CLIENTE);
        // Fills the operatoreCliente format string in this order: operator code first, then client
        // code.
        Object[] subjectsToInsert = new Object[]{codiceOperatore,
                elencoClienti.getCliente()};
        titOp.setText(elencoMov.getE_201().toString());
        titOp.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        opeCli.setText(String.format(res.getString(R.string.operatoreCliente),
                subjectsToInsert));
        opeCli.setBackgroundColor(getResources().getColor(R.color.amber));
        confermaButton = (Button) this.findViewById(R.id.confermaButton);
        // Confirm starts disabled. The TextWatcher below enables it only once both fields hold
        // non-blank text.
        confermaButton.setEnabled(false);
        pallet.requestFocus();
        confermaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sPallet = pallet.getText().toString().trim()
                        .toUpperCase();

               // With a pallet code present, focus moves to the location field, and the pair is
               // sent only if validate() finds the location filled as well.
               if (pallet.getText().length() > 0) {

                    sPallet = pallet.getText().toString().trim().toUpperCase();
                    pallet.setTextColor(Color.BLACK);
                    ubicazione.requestFocus();
                 if (validate()) {
                     doAllocazioneRequest(sPallet, sUbicazione);}
                    closeKeyboard();
                } else if (ubicazione.getText().length() > 0 ) {
                    sUbicazione = ubicazione.getText().toString().trim().toUpperCase();
                    ubicazione.setText(sUbicazione);
                    ubicazione.setTextColor(Color.BLACK);
                    confermaButton.setVisibility(View.VISIBLE);
                    if (validate()){
                        doAllocazioneRequest(sPallet, sUbicazione);
                    }
                        closeKeyboard();
                    }
            }
        });
        // The reset button is hidden after a successful allocation and shown after a failed one.
        resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pulisciAllocazioneFinestra();
            }

        });
       // One watcher is shared by both fields. Every edit, including programmatic setText calls,
       // runs validate(), so sPallet and sUbicazione follow the field contents keystroke by
       // keystroke.
       TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                confermaButton
                        .setEnabled(validate());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ubicazione.addTextChangedListener(textWatcher);
        pallet.addTextChangedListener(textWatcher);
        // The location field stays disabled until a pallet is entered, either through the
        // keyboard's Next/Previous action or through a scan. Both of those paths enable it.
        ubicazione.setEnabled(false);
        // Acts only on Next or Previous with non-empty pallet text. It normalises the text in
        // place, for example " ab1 " becomes "AB1", and then hands focus to the location field.
        // Returning false leaves the key event to the default IME handling.
        pallet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (pallet.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS) {

                        sPallet = pallet.getText().toString().trim().toUpperCase();
                        pallet.setText(sPallet);
                        pallet.setTextColor(Color.BLACK);
                        ubicazione.setEnabled(true);
                        ubicazione.requestFocus();

                    }
                }
                return false;
            }
        });
        // Unlike the pallet listener, this one also accepts Done. The text colour is reset to
        // black on every editor action, even when the field is empty.
        ubicazione.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ubicazione.setTextColor(Color.BLACK);
               if (ubicazione.getText().length() > 0 ) {
                   if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS
                       || actionId == EditorInfo.IME_ACTION_DONE) {
                    sUbicazione = ubicazione.getText().toString().trim().toUpperCase();
                    ubicazione.setText(sUbicazione);
                    ubicazione.setTextColor(Color.BLACK);
                    confermaButton.setVisibility(View.VISIBLE);
                    // Sends only when validate() finds the pallet filled too.
                    if (validate()) {
                        doAllocazioneRequest(sPallet, sUbicazione);
                    }
                }
                }
                return false;
            }
        });
    }

    /**
     * Clears both fields. Through the TextWatcher this also empties sPallet and sUbicazione and
     * disables confirm. It then hides reset, shows confirm again and returns focus to the pallet
     * field.
     */
    private void pulisciAllocazioneFinestra() {

        resetEditText(pallet);
        resetEditText(ubicazione);
        clear_risp_m_s(risp_message_server);
        resetButton.setVisibility(View.GONE);
        confermaButton.setVisibility(View.VISIBLE);
        pallet.requestFocus();
    }
    /**
     * Empties the field, restores black text and drops focus. Callers that need focus request it
     * afterwards.
     */
    private void resetEditText(EditText mEditText) {
        mEditText.setText("");
        mEditText.setTextColor(Color.BLACK);
        mEditText.clearFocus();
    }

    /**
     * Blanks the server message view and restores its neutral card background.
     */
    private void clear_risp_m_s(TextView v) {
        v.setText("");
        v.setBackgroundColor(
                getResources().getColor(R.color.cardview_light_background)
        );
    }

    /** TRASMISSION INIT
     request
     **/
    private void doTrasmissionInitRequest() {
        // Checks the server by sending the app name and version string to WS. On a Volley error it
        // retries once on WS2. A reply from either server goes to doTrasmissionInitResponse. If
        // WS2 also fails, the error is only written to the log and no dialog appears.
        Utils.logError(getApplicationContext(), " - AllocazioneActivity: chiama doTrasmissionInitRequest - ");
        TrasmissionInitRequest r = TrasmissionInitRequest
                .buildRequest(this,
                        SettingsManager.getInstance(this).getWs(),
                        String.format(getString(R.string.app_name_version),
                                Utils.VersionName(getApplicationContext())),
                        new Response.Listener<String>() {
                            public void onResponse(String response) {
                                try {
                                    doTrasmissionInitResponse(response);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                                // in caso di errore riprova sul WS2
                                TrasmissionInitRequest rr = TrasmissionInitRequest
                                        .buildRequest(getApplicationContext(),
                                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                                String.format(getString(R.string.app_name_version),
                                                        Utils.VersionName(getApplicationContext())),
                                                new Response.Listener<String>() {
                                                    public void onResponse(String response) {
                                                        try {
                                                            doTrasmissionInitResponse(response);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    public void onErrorResponse(VolleyError error) {
                                                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                                                        Utils.logError(getApplicationContext(), " - AllocazioneActivity: doTrasmissionInitRequest: Il palmare è OFFLINE: - " + error);
                                                    }
                                                });
                                // The WS2 attempt gets the same timeout and retry settings as the
                                // first attempt.
                                rr.setRetryPolicy(new DefaultRetryPolicy(
                                        safeParseInt(
                                                SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                NetworkManager.getInstance(getApplicationContext()).
                                        addToRequestQueue(rr, TAG);
                            }
                        });
        // The initial timeout comes from the timeoutsock setting, with 30000 ms passed to
        // safeParseInt as the fallback, plus Volley's default retry count and backoff multiplier.
        r.setRetryPolicy(new DefaultRetryPolicy(safeParseInt(SettingsManager.getInstance(this).getTimeoutsock(), 30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance(this).addToRequestQueue(r, TAG);
    }

    /**
     * TRASMISSION INIT
     response
     **/
    private void doTrasmissionInitResponse(String response) throws InterruptedException {
        // An OK reply goes straight on to the allocation, using whatever sPallet and sUbicazione
        // hold at that moment. Any other reply logs the error and shows a warning popup with a
        // single OK button.
        BaseResponse r = new BaseResponse(response);

        if (r.isOk()) {
            doAllocazioneRequest(sPallet, sUbicazione);
        } else {
            Utils.logError(getApplicationContext(), " - AllocazioneActivity: metodo doTrasmissionInitResponse " + res.getString(R.string.message_error_connect));
            showMessagesDialogPopup(getString(R.string.loginko_trasmission),
                    R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
        }
    }

    /**
     * The first request reads the sPallet and sUbicazione fields when it is built. The WS2 retry
     * uses codPallet and codUbicazione, captured at call time. Callers pass those same fields, so both
     * requests carry the same pair unless validate() changes them in between.
     */
    private void doAllocazioneRequest(final String codPallet, final String codUbicazione) {
        // This first attempt goes to WS. Only its error listener builds the WS2 attempt, and only
        // a failure of that second attempt reaches showSettingsErrorDialog.
        final AllocazioneRequest mAllocazioneRequest = AllocazioneRequest.buildRequest(this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                sPallet, sUbicazione, elencoClienti.getCliente(), sCommand,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        doAllocazioneResponse(response);
                    }

                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // in caso di errore riprova sul WS2
                        final AllocazioneRequest vAllocazioneRequest = AllocazioneRequest.buildRequest(
                                AllocazioneActivity.this.getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                codPallet, codUbicazione, elencoClienti.getCliente(),
                                sCommand,
                                new Response.Listener<String>() {
                                    public void onResponse(String response) {
                                        doAllocazioneResponse(response);
                                    }

                                }, new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                DLog.e(TAG, "doAllocazioneRequest onErrorResponse error " + error);
                                showSettingsErrorDialog(error);
                            }
                        });
                        vAllocazioneRequest.setRetryPolicy(new DefaultRetryPolicy(
                                safeParseInt(
                                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(),
                                        30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        DLog.e(TAG, "doAllocazioneRequest onErrorResponse error " + error);
                        NetworkManager.getInstance(getApplicationContext()).
                                addToRequestQueue(vAllocazioneRequest, TAG);
                    }
                });
        // Same timeout rule as the WS2 attempt: timeoutsock, falling back to 30000 ms, with
        // Volley's default retries and backoff.
        mAllocazioneRequest.setRetryPolicy(new DefaultRetryPolicy(
                safeParseInt(
                        SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(),
                        30000),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // The progress dialog opens before the request is queued. In this code it is hidden in
        // doAllocazioneResponse, that is, when a reply arrives from either server.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).
                addToRequestQueue(mAllocazioneRequest, TAG);
    }


        /**
         * ALLOCAZIONE
         * response
         **/
    private void doAllocazioneResponse(String response) {
        // Closes the progress dialog before anything else, so it goes away whether the server
        // accepted or rejected the pair.
        hideProgressDialog();
        final BaseResponse allocazioneResponse = new BaseResponse(response);
        closeKeyboard();
        // Runs while the fields still hold the sent values, so confirm is re-enabled whenever both
        // were filled.
        if (validate())
            confermaButton.setEnabled(true);
        closeKeyboard();
        // On success, clearing the fields fires the TextWatcher, which empties sPallet and
        // sUbicazione and disables confirm. That is why the message below uses sCommand and the
        // server code rather than the pallet.
        if (allocazioneResponse.isOk()) {
            pallet.setTextColor(Color.BLACK);
            ubicazione.setTextColor(Color.BLACK);
            pallet.setText(""); // Pulisco il campo barcode
            ubicazione.setText("");
            pallet.requestFocus();
            confermaButton.setVisibility(View.GONE);
            clear_risp_m_s(risp_message_server);
            // The message_server format receives, in order: the current timestamp, the command,
            // the configured database name and the server's reply code.
            String messageOK = String.format(res.getString(R.string.message_server),
                    Utils.getCurrentTimestamp(), sCommand,
                    SettingsManager.getInstance(getApplicationContext()).getDb(),
                    allocazioneResponse.getCode().toString());
            showCustomToast(this, messageOK, res.getColor(R.color.finestre_bg));

        } else {
            // The same message format as on success, built from the same four values.
            String message = String.format(res.getString(R.string.message_server),
                    Utils.getCurrentTimestamp(), sCommand,
                    SettingsManager.getInstance(getApplicationContext()).getDb(),
                    allocazioneResponse.getCode().toString());
            // On failure the fields keep their values so the operator can correct them. An alarm
            // sounds, the message is shown in the accent colour, and both reset and confirm become
            // visible.
            alarmErr(message);
            informazione(message, R.color.colorAccent, risp_message_server);
            resetButton.setVisibility(View.VISIBLE);
            confermaButton.setVisibility(View.VISIBLE);
            // The server code is matched against two resource strings. The pallet match is tested
            // first, so a code containing both marks only the pallet field, and a code containing
            // neither marks no field.
            if (allocazioneResponse.getCode().contains(res.getString(R.string.msg_server_pallet))) {
                error_camp(R.color.colorAccent, pallet);
            } else if (allocazioneResponse.getCode().contains(res.getString(R.string.msg_server_ubicazione_))) {
                error_camp(R.color.colorAccent, ubicazione);
            }
        }
    }

    @Override
    public void showErrorDialog(final VolleyError error,
                                String networkMsg, String otherMsg) {
        // Replaces the inherited dialog with one that offers no retry. The chosen message depends
        // on NetworkManager.isNetworkProblem.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.attention);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setCancelable(false);
        // Network problems show networkMsg and other errors show otherMsg. Either way the only
        // button just dismisses, and Back cannot cancel the dialog.
        if (NetworkManager.isNetworkProblem(error)) {
            adb.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                        }
                    });
            adb.setMessage(networkMsg);
        } else {
            adb.setNeutralButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            adb.setMessage(otherMsg);
        }
        adb.create();
        adb.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up/Home button closes the screen without clearing anything.
            case android.R.id.home: // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Search callbacks required by BaseActivity. Returning false leaves query handling to the
     * default behaviour.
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
     * Permission callbacks required by BaseActivity. This screen does nothing in either case.
     */
    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    protected void permissionsOK(int requestCode) {

    }


    /**
     * Rewrites sPallet and sUbicazione from the two fields, trimmed and upper-cased, and returns
     * true only when both are non-empty. Every caller goes through here, and so does every
     * keystroke through the TextWatcher.
     */
    private boolean validate() {
        // For example, " p12 " and "a-01" become "P12" and "A-01", and the method returns true; a
        // blank location makes it return false.
        sPallet = pallet.getText().toString().trim().toUpperCase();
        sUbicazione = ubicazione.getText().toString().trim().toUpperCase();
        return !sPallet.isEmpty()  && !sUbicazione.isEmpty();
    }
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the operator request code, and only RESULT_OK, closes this activity; every other
        // result is ignored.
        if (requestCode == OPERATOR_ACTIVITY_ID && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onBarcodeScanned(final
                                    String data) {
        // The base class sees the scan first. The view updates are posted with runOnUiThread so
        // they run on the main thread whichever thread delivers the scan.
        super.onBarcodeScanned(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null scan is ignored. Because a text length is never negative, focus alone
                // decides which field receives the code, and a scan arriving while neither field
                // has focus changes nothing.
                if (data != null ) {
                    if (dataLength++ > 100) dataLength = 0;
                    DLog.d(TAG, " onBarcodeScanned " + pallet.getText().length());
                    if (pallet.hasFocus() && pallet.getText().length() >= 0) {
                        pallet.setTextColor(Color.BLACK);
                        // setText also fires the TextWatcher, so validate() and the confirm state
                        // are refreshed before the lines below run.
                        pallet.setText(data);
                        sPallet = pallet.getText().toString().trim().toUpperCase();
                        // Enables and focuses the location field and beeps. If the location was
                        // already filled, for example after a failed allocation, the pair is sent
                        // at once.
                        ubicazione.setEnabled(true);
                        ubicazione.requestFocus();
                        BeepUtil.getInstance(
                                getApplicationContext()).beep();
                        if (validate()) {
                            doAllocazioneRequest(sPallet, sUbicazione);
                        }
                        closeKeyboard();
                    } else if (ubicazione.hasFocus() && ubicazione.getText().length() >= 0)
                    {
                        // A location scan does not beep. It sends immediately when the pallet
                        // field is already filled, so scanning a pallet and then a location
                        // completes an allocation without touching the button.
                        ubicazione.setTextColor(Color.BLACK);
                        ubicazione.setText(data);
                        sUbicazione = ubicazione.getText().toString().trim().toUpperCase();
                        if (validate()) {
                            doAllocazioneRequest(sPallet, sUbicazione);
                        }
                        closeKeyboard();
                    }
                }
            }
        });
    }
}
