/*
 * Login screen where an operator enters a code and password for a client passed in by the previous
 * screen. Input arrives from the keyboard, the IME actions, the login button or the barcode
 * scanner, and the fields utente and chiave always hold the trimmed, upper-cased values.
 * doCheckOpeLogRequest sends them with the client code to the main web service and, if that fails,
 * once to the second one. doCheckOpeLogResponse either stores the returned L_2 list in
 * BordereauManager and opens MovimentoActivity, or shows the server's refusal inline. When
 * MovimentoActivity returns RESULT_OK, this screen clears itself and finishes.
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.htg.logistica.R;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_1;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.OpeLog;
import it.htg.logistica.request.CheckOpeLogRequest;
import it.htg.logistica.request.TrasmissionInitRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.utils.BeepUtil;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoginPwdActivity extends BaseActivity {


    private static final String TAG = LoginPwdActivity.class.getSimpleName();

    /**
     * Request code for MovimentoActivity; onActivityResult reacts only to results tagged with it.
     */
    private static final int LOGIN_PWD_ACTIVITY_ID = 5;

    public static final String ELENCO_CLIENTE = "elencocliente";
    public static final String CLIENTE = "cliente";
    public static final String CODICE_INT_CLI = "codiceintcli";

    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";


    ElencoClienti clienti;

    private EditText user;

    private EditText password;
    private TextView risp_message_server;
    private TextView titoloperazione;
    private TextView titoloperazione_nome;

    private Resources res;

    Button loginButton;

    protected AlertDialog dialog = null;

    /**
     * Credentials sent by doCheckOpeLogRequest, rewritten by validate() and by the listeners so
     * that they track the two fields.
     */
    private String utente = "";
    private String chiave = "";
    /**
     * Client name and client code, copied once in onCreate from the ElencoClienti extra and passed
     * on to the request and to MovimentoActivity.
     */
    private String sCLIENTE = "";
    private String sCODE_CLI = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginpwd);

        res = getResources();

        Intent intent = getIntent();
        // The launching Intent must carry an ElencoClienti under ELENCO_CLIENTE, because its
        // getters are called on the next lines without a check.
        clienti = intent.getParcelableExtra(ELENCO_CLIENTE);
        sCLIENTE = clienti.getCliente();
        sCODE_CLI = clienti.getCode_cli();

        Utils.logError(getApplicationContext(), " - LoginPwdActivity: metodo onCreate Cliente: " + sCLIENTE + " - codiceClinte: " + sCODE_CLI);

        user = findViewById(R.id.user);
        password = findViewById(R.id.password);
        risp_message_server = findViewById(R.id.messageQuery);


        titoloperazione = findViewById(R.id.titoloperazione);
        titoloperazione_nome = findViewById(R.id.titoloperazione_nome);

        // The title template gets an empty argument; the client name goes in the separate amber
        // label below it.
        titoloperazione.setText(String.format(res.getString(R.string.label_title_logon), ""));
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        titoloperazione_nome.setText(sCLIENTE);
        titoloperazione_nome.setBackgroundColor(getResources().getColor(R.color.amber));


        loginButton = (Button) findViewById(R.id.loginButton);

        // Starts disabled; the TextWatcher enables it only while validate() passes.
        loginButton.setEnabled(false);

        // caso TEST DEMO
        if (SettingsManager.getInstance(getApplicationContext()).getDb().equalsIgnoreCase("DEMO")) {
            user.setText("ABC");
            password.setText("123");
            loginButton.setEnabled(true);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                utente = user.getText().toString().trim().toUpperCase();

                // With a user code present, validate() also refreshes chiave from the password
                // field, so the request sends the current contents of both fields.
                if (user.getText().length() > 0) {


                    utente = user.getText().toString().trim().toUpperCase();

                    password.requestFocus();


                    if (validate())
                        doCheckOpeLogRequest();

                    closeKeyboard();

                } else if (password.getText().length() > 0) {

                    chiave = password.getText().toString().trim().toUpperCase();
                    password.setText(chiave);

                    if (validate())
                        doCheckOpeLogRequest();

                    closeKeyboard();
                }

            }
        });

        // One watcher serves both fields, so typing in either one re-runs validate() and updates
        // utente and chiave on every keystroke.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                loginButton.setEnabled(validate());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        password.addTextChangedListener(watcher);

        user.addTextChangedListener(watcher);

        user.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // Only NEXT, PREVIOUS and DONE with a non-empty code count; the code is
                // upper-cased back into the field and focus moves on to the password.
                if (user.getText().length() > 0 &&
                        (actionId == EditorInfo.IME_ACTION_NEXT ||
                                actionId == EditorInfo.IME_ACTION_PREVIOUS ||
                                actionId == EditorInfo.IME_ACTION_DONE)) {


                    utente = user.getText().toString().trim().toUpperCase();
                    // setText fires the TextWatcher, which re-runs validate() and updates the
                    // button state.
                    user.setText(utente);

                    password.requestFocus();

                }

                // Returning false lets the IME carry on with its default handling of the action.
                return false;
            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Restores black text on any editor action, whether or not a request follows.
                password.setTextColor(Color.BLACK);

                if (password.getText().length() > 0 &&
                        (actionId == EditorInfo.IME_ACTION_NEXT ||
                                actionId == EditorInfo.IME_ACTION_PREVIOUS ||
                                actionId == EditorInfo.IME_ACTION_DONE)) {

                    utente = user.getText().toString().trim().toUpperCase();
                    // Both values are refreshed here from the fields, and the upper-cased password
                    // is written back into its field before sending.
                    chiave = password.getText().toString().trim().toUpperCase();
                    password.setText(chiave);


                    closeKeyboard();

                    doCheckOpeLogRequest();

                }

                return false;
            }
        });


    }



    /**
     * Sends an init request carrying the app name and version to getWs(). On a Volley error it
     * builds the same request for getWs2() and sends it once, and an answer from either endpoint
     * goes to doTrasmissionInitResponse.
     */
    private void doTrasmissionInitRequest() {

        Utils.logError(getApplicationContext(), " - LoginPwdActivity: metodo doTrasmissionInitRequest - ");

        TrasmissionInitRequest request = TrasmissionInitRequest.buildRequest(
                LoginPwdActivity.this,
                SettingsManager.getInstance(LoginPwdActivity.this).getWs(),
                String.format(getString(R.string.app_name_version), Utils.VersionName(LoginPwdActivity.this)),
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


                        //Connessione KO
                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);


                        TrasmissionInitRequest request2 = TrasmissionInitRequest.buildRequest(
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


                                        //Connessione KO
                                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);

                                        Utils.logError(getApplicationContext(), " - LoginPwdActivity: metodo doTrasmissionInitRequest Il palmare è OFFLINE - " + error);

                                    }
                                }
                        );

                        request2.setRetryPolicy(new DefaultRetryPolicy(
                                safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request2, TAG);

                    }
                }
        );

        request.setRetryPolicy(
                new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(LoginPwdActivity.this).getTimeoutsock()),
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The progress dialog is shown before queuing; doTrasmissionInitResponse hides it when an
        // answer arrives.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(LoginPwdActivity.this).addToRequestQueue(request, TAG);
    }


    /**
     * Runs the credential check only after an isOk init answer; any other answer ends in a warning
     * popup and no login attempt.
     */
    private void doTrasmissionInitResponse(String response) throws InterruptedException {

        //Connessione OK
        hideProgressDialog();

        BaseResponse initResponse = new BaseResponse(response);

        if (initResponse.isOk()) {

            Utils.logError(getApplicationContext(), " - LoginPwdActivity: metodo doTrasmissionInitResponse - " + response);

            doCheckOpeLogRequest();

        } else {

            Utils.logError(getApplicationContext(), " - LoginPwdActivity: metodo doTrasmissionInitResponse - " + res.getString(R.string.message_error_connect));
            showMessagesDialogPopup(getString(R.string.loginko_trasmission), R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);

        }
    }

    private void doCheckOpeLogRequest() {


        // One timeout, in milliseconds, serves both the main and the fallback request. With
        // Volley's default policy (one retry, backoff multiplier 1) and a value of 30000, an
        // endpoint gets 30 s, then 60 s on its retry, so up to about 90 s can pass before the
        // fallback starts.
        int timeoutsock = Utils.safeParseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock(), 30000);

        // utente, chiave and sCODE_CLI are read when the builder runs. The fallback below reads
        // them again when the first server fails, so edits made in between go to the second
        // server.
        CheckOpeLogRequest request = CheckOpeLogRequest.buildRequest(
                LoginPwdActivity.this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                utente,
                chiave,
                sCODE_CLI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //Connessione OK
                        doCheckOpeLogResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    // Volley calls this only after the retry policy is used up, and the fallback
                    // to getWs2() is tried once with the same credentials and timeout.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // primo server KO: riprovo sul secondo
                        CheckOpeLogRequest request2 = CheckOpeLogRequest.buildRequest(
                                getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                utente,
                                chiave,
                                sCODE_CLI,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        //Connessione OK
                                        doCheckOpeLogResponse(response);

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {


                                        //Connessione KO
                                        DLog.e(TAG, "CheckOpeLogRequest onErrorResponse error " + error);
                                        // Reached only when both endpoints have failed.
                                        showSettingsErrorDialog(error);

                                    }
                                }
                        );

                        request2.setRetryPolicy(new DefaultRetryPolicy(
                                timeoutsock,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        DLog.e(TAG, "CheckOpeLogRequest onErrorResponse error " + error);

                        NetworkManager.getInstance(LoginPwdActivity.this.getApplicationContext()).addToRequestQueue(request2, TAG);

                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeoutsock,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Shown once for both attempts; doCheckOpeLogResponse hides it when either server answers.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);


    }


    private void doCheckOpeLogResponse(String response) {

        hideProgressDialog();

        // Gson returns null for an empty body, and the null check below covers that. A malformed
        // body, such as an error page, counts as no answer too.
        OpeLog opeLog;
        try {
            opeLog = new Gson().fromJson(response, OpeLog.class);
        } catch (JsonSyntaxException e) {
            opeLog = null;
        }

        // PULISCO IL TEXT MESSAGE
        clear_risp_m_s(risp_message_server);

        // A usable answer needs a non-empty L_1 list; only its first entry is read.
        if (opeLog != null && opeLog.getL_1() != null && !opeLog.getL_1().isEmpty()) {

            L_1 l1 = opeLog.getL_1().get(0);

            // equalsIgnoreCase returns false for a null E_101, so a missing flag is treated as a
            // refusal.
            if (res.getString(R.string.str_si).equalsIgnoreCase(l1.getE_101())) {

                List<L_2> opeL_2List = l1.getL_2();

                if (opeL_2List != null && !opeL_2List.isEmpty()) {

                    // The ArrayList constructor gives BordereauManager its own list object,
                    // separate from the parsed OpeLog, before MovimentoActivity starts.
                    BordereauManager.getInstance().setL_2List(new ArrayList<>(opeL_2List));

                    startMovimentoActivity();

                } else {

                    // The detail shows the show_errata_old text when L_2 is missing and the list's
                    // toString when it is empty, for example "[]".
                    showErrorAndDismissDialog(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdopelog(), SettingsManager.getInstance(getApplicationContext()).getDb(), opeL_2List == null ? res.getString(R.string.show_errata_old) : opeL_2List.toString()));
                }

            } else {

                // The message comes from E_102; E_103 only decides which field gets highlighted.
                showErrorAndDismissDialog(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdopelog(), SettingsManager.getInstance(getApplicationContext()).getDb(), l1.getE_102()));

                String sMsg = l1.getE_103();

                if (sMsg != null) {

                    // Operator is checked first, so if E_103 holds both substrings only the user
                    // field is marked.
                    if (sMsg.contains(res.getString(R.string.msg_errore_operatore))) {

                        error_camp(R.color.colorAccent, user);

                    } else if (sMsg.contains(res.getString(R.string.msg_errore_password))) {

                        error_camp(R.color.colorAccent, password);
                    }

                }
            }

        } else {

            // Covers a null answer, an unparsable body, a null L_1 list or an empty one, and names
            // the command from settings in the detail.
            showErrorAndDismissDialog(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdopelog(), SettingsManager.getInstance(getApplicationContext()).getDb(), String.format(res.getString(R.string.str_empty_show), SettingsManager.getInstance(getApplicationContext()).getCmdopelog())));
        }


    }

    /**
     * Every refusal or unusable answer in doCheckOpeLogResponse ends here: the progress dialog is
     * dropped, alarmErr is called and the message is written into risp_message_server.
     */
    private void showErrorAndDismissDialog(String message) {

        hideProgressDialog();

        alarmErr("XX");

        informazione(message, R.color.colorAccent, risp_message_server); // no show window insted text message
    }


    private void startMovimentoActivity() {

        // Keys are literals; "cliente" carries the whole ElencoClienti parcelable, while the name
        // goes under "codicecliente".
        Intent intent = new Intent(this, MovimentoActivity.class);
        intent.putExtra("codiceutente", utente);
        intent.putExtra("codicecliente", sCLIENTE);
        intent.putExtra("codiceIntcliente", sCODE_CLI);
        intent.putExtra("cliente", clienti);

        // Both fields are cleared before leaving, so a return without RESULT_OK comes back to an
        // emptied form.
        clearEdtRmFocus(user);
        clearEdtRmFocus(password);

        // The result arrives in onActivityResult with request code LOGIN_PWD_ACTIVITY_ID.
        startActivityForResult(intent, LOGIN_PWD_ACTIVITY_ID);
    }


    /**
     * Wipes the text and background left by an earlier message, so each answer starts from a blank
     * message area.
     */
    private void clear_risp_m_s(TextView r) {

        r.setText("");
        r.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
    }


    @Override
    public void showErrorDialog(VolleyError error, String messageNetwork, String messageGeneric) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancellable, so the OK button is the only way to close the dialog; the empty
        // listeners do nothing, and the AlertDialog closes itself on the click.
        builder.setCancelable(false);
        // A network problem, as judged by NetworkManager, gets messageNetwork on a positive
        // button; any other error gets messageGeneric on a neutral one.
        if (NetworkManager.isNetworkProblem(error)) {

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setMessage(messageNetwork);

        } else {

            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setMessage(messageGeneric);
        }
        builder.create();
        builder.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up navigation closes this screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * This has side effects. Every call, including each keystroke through the watcher, rewrites
     * utente and chiave (both trimmed, upper case) from the fields, so every path sends the same
     * upper-cased password.
     */
    private boolean validate() {
        utente = user.getText().toString().trim().toUpperCase();
        chiave = password.getText().toString().trim().toUpperCase();
        // Because of trim(), whitespace-only input counts as empty: a user code of "  " becomes ""
        // and validation fails.
        return !utente.isEmpty() && !chiave.isEmpty();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from MovimentoActivity resets the state and closes this screen; any other
        // result leaves the login form open.
        if (requestCode == LOGIN_PWD_ACTIVITY_ID && resultCode == RESULT_OK) {

            user.setText("");
            utente = "";
            chiave = "";
            password.setText("");

            // The password field stays disabled until a scan into the user field enables it again,
            // although finish() follows right after.
            password.setEnabled(false);

            user.requestFocus();

            finish();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onBarcodeScanned(String pscannedCode) {

        super.onBarcodeScanned(pscannedCode);

        // The scanned code is applied on the UI thread, because the views below are changed here.
        runOnUiThread(() -> {

            DLog.d(TAG, " onBarcodeScanned");

            // The focused field decides where the scan goes: a scan into the user field fills it
            // and moves on to the password.
            if (user.hasFocus() && user.getText().length() >= 0) {

                user.setTextColor(Color.BLACK);
                user.setText(pscannedCode);

                utente = user.getText().toString().trim().toUpperCase();

                // Re-enables the password field, which onActivityResult may have disabled, before
                // focus moves to it.
                password.setEnabled(true);

                password.requestFocus();

                BeepUtil.getInstance(getApplicationContext()).beep();

                // The login is sent straight away only if the password is already filled in;
                // otherwise the scan only fills the code and moves focus.
                if (validate()) {
                    doCheckOpeLogRequest();
                }

                closeKeyboard();


            } else if (password.hasFocus() && password.getText().length() >= 0) {

                password.setTextColor(Color.BLACK);
                // setText fires the TextWatcher, and validate() below rewrites chiave in the same
                // way, so both paths agree on the upper-cased value.
                password.setText(pscannedCode);
                chiave = password.getText().toString().trim().toUpperCase();

                if (validate()) {
                    doCheckOpeLogRequest();
                }

                closeKeyboard();

            }

        });
    }

    /**
     * Both permission callbacks are left empty, so permission results change nothing on this
     * screen.
     */
    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    protected void permissionsOK(int requestCode) {

    }

    /**
     * Returning false from both query callbacks leaves the search view to its default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
