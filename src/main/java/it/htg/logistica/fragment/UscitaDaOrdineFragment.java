/*
 * Runs a screen where an operator enters an order number, receives its rows from a web service,
 * and then confirms rows in one of two ways: by scanning a barcode and a quantity, or, in three
 * other modes chosen by elenco_mv.getE_202(), by stepping through a card of entry fields whose
 * next field the server names. Every exchange is a Volley request sent first to
 * SettingsManager.getWs() and, if that fails, repeated once against getWs2(). Each reply is parsed
 * and then decides which views are visible, enabled and focused. Typed values are kept both in
 * this fragment's string fields and in the hosting UscitaDaOrdineActivity, and the row requests
 * read them back from the activity. onAttach must run before onCreate, because onCreate reads the
 * layout hints through the listener that onAttach sets.
 */
package it.htg.logistica.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.Config;
import it.htg.logistica.R;
import it.htg.logistica.activity.BaseActivity;
import it.htg.logistica.activity.UscitaDaOrdineActivity;
import it.htg.logistica.adapter.OrdineRecyclerViewAdapter;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.CFOrdRig;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.OrdRig;
import it.htg.logistica.model.RigaOrdine;
import it.htg.logistica.model.RigaOrdineArt;
import it.htg.logistica.model.RigaOrdineEntrata;
import it.htg.logistica.request.CheckOrdRigRequest;
import it.htg.logistica.request.ConfirmOrdRigRequest;
import it.htg.logistica.request.RigaOrdineArtRequest;
import it.htg.logistica.request.RigaOrdineEntRequest;
import it.htg.logistica.request.RigaOrdineRequest;
import it.htg.logistica.response.CFOrdRigResponse;
import it.htg.logistica.response.OrdRigResponse;
import it.htg.logistica.response.RigaOrdineArtResponse;
import it.htg.logistica.response.RigaOrdineEntrataResponse;
import it.htg.logistica.response.RigaOrdineResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.DecimalDigitsInputFilter;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Most handlers call uscitaDaOrdineActivity and mListenerUscitaOrdine directly. The fragment
 * therefore expects a host that is a UscitaDaOrdineActivity and also implements IUscitaOrdine;
 * onAttach sets both references from that one host.
 */
public class UscitaDaOrdineFragment extends Fragment{

    /**
     * Used as the log tag and also as the Volley queue tag, so every request this fragment adds
     * shares one tag.
     */
    private static final String TAG = "UscitaDaOrdineFragment";
    /**
     * Lifetime of the splash dialog. showSplashScreen multiplies it by 1000L, so 10 gives a 10000
     * ms delay before removeSplashScreen runs.
     */
    private static final int MAX_SPLASH_SECONDS = 10;
    /**
     * Strings set once in onCreate. sCommand and sCommand_2 are decoded from elenco_mv's E_203 and
     * E_204: the first is sent with the order check, the second with the row and confirmation
     * requests, and both appear in status messages. layout_order holds the "|"-separated hint text
     * for the card fields.
     */
    private String OrdineS, sCommand, sCommand_2, layout_order, operationCode, operatorCod, codiceCliente, codiceIntCliente;

    /**
     * Argument keys. onCreate reads L_2, CODICE_OPERATORE_EXTRA, CODICE_CLIENTE_EXTRA_ORD and
     * CODICE_OPERAZIONE_EXTRA from them; the internal client code is read under the literal key
     * codiceintcliente instead.
     */
    public final static String TITOLO_OPERAZIONE_EXTRA   = "titoloperazione";
    public final static String CODICE_CLIENTE_EXTRA_ORD  = "codicecliente";
    public final static String CODICE_OPERATORE_EXTRA    = "codiceoperatore";
    public final static String L_2  = "l2movimente";
    public final static String CODICE_OPERAZIONE_EXTRA ="codiceoperazione";
    public final static String ORDINE ="ordine";

    /**
     * Movement descriptor taken from the arguments. getE_202() is compared with the
     * movimento_gest_ord* strings throughout to choose the mode (riga, ent or art card, or barcode
     * confirmation). getE_207() supplies the field hints, and getE_203() and getE_204() supply the
     * two commands.
     */
    private L_2 elenco_mv;
    private Resources res;
    private TextView operatore_Cliente;
    private View containerNumRigOrdine;
    private View cardview_container, buttonContainer;
    private View btnContainer;

    //PARTE  GESTIONE RIGA_ORD ENT_ORD E ART_ORD
    private View cardview_container_riga, cardview_container_ent, cardview_container_art ;
    private Boolean skipLoadedMessage = false;

    //EDIT TEXT RIGA_ORD
    private EditText udc_riga, articolo_riga, quantita_riga, lotto_riga;

    //EDIT TEXT ENTITA' IN
    private EditText udc_ent, articolo_ent, quantita_ent, lotto_ent;

    //EDIT TEXT ARTICOLO IN
    private EditText udc_art, articolo_art, quantita_art;

    /**
     * One message view per card. Each mode's row responses write only to their own view, while
     * risp_message_server is shared by the order and barcode messages.
     */
    private TextView risp_message_server_riga, risp_message_server_ent, risp_message_server_art;

    private Button inviaButton, resetButton, reset_btn;
    /**
     * The last dialog built by showMessagesDialogPopup or showDialogMessage. It is kept so that a
     * new popup, and doRigaOrdineResponse, can dismiss a previous one that is still showing.
     */
    protected AlertDialog dialog = null;

    /**
     * Confirmation flag sent with every row request. It is empty by default. The ctrlAnswerFocus*
     * methods set it to str_si when the server context asks for confirmation, and resetEditTextV
     * clears it, so only requests made between those two points carry it.
     */
    private String sConferma = "";
    /**
     * Local copies of the card values: the riga set here, then the ent and art sets. Editor
     * handlers uppercase and store them here and in the activity, response handlers overwrite them
     * from the server reply, and resetFields empties the set for the current mode. The requests
     * themselves read the activity's copies.
     */
    private String sUdc_riga1 = "";
    private String sLotto_riga1 = "";
    private String sArticolo_riga1 = "";
    private String sQuantita_riga1 = "";
    private String sUdc_ent1 = "";
    private String sLotto_ent1 = "";
    private String sArticolo_ent1 = "";
    private String sQuantita_ent1 = "";
    private String sUdc_art1 = "";
    private String sArticolo_art1 = "";
    private String sQuantita_art1 = "";



    //PARTE RELATIVA AL ° ORD
    //EDIT TEXT
    private EditText ordine, barcode, quantita;
    //TEXT
    private TextView lblbarcode;
    private TextView lotto;
    private TextView scadenza;
    private TextView codiceArticolo;
    private TextView risp_message_server;
    private TextView lblscadenza;
    private TextView progressivo;
    //BUTTON
    private Button btnNRigheOrdine, conferma_button;

    /**
     * Rows of the currently loaded order, replaced on every order-check reply. The first element's
     * isOk() decides success, and handleOrderComplete removes element 0 when the server reports
     * the order complete.
     */
    private ArrayList<OrdRig> ordRigList;
    /**
     * Rows from the latest barcode or quantity confirmation reply. Only element 0 is inspected,
     * and the whole list goes to BordereauManager on success.
     */
    private ArrayList<CFOrdRig> cFOrdRigList;
    private OrdineRecyclerViewAdapter ordineRecyclerViewAdapter;
    private int dataLength;
    private int mCurrentIndex;

    /**
     * Values of the row shown in the barcode flow. sQta is also sent with every confirmation
     * request, so it must hold the quantity to confirm before doConfirmOrdRigRequest is called.
     * pulisciVar empties all five after an order loads.
     */
    private String sQta = "";
    private String sLotto = "";
    private String sOrdine = "";
    private String sBarcode = "";
    private String sArticolo = "";
    private String sScadenza = "";
    /**
     * Barcode that a quantity confirmation refers to. It is set when a barcode is entered, from a
     * successful reply, or from a row's container in updateViewUscitaDaOrdine, and is emptied
     * after an item evasion confirmation. The quantity editor and the confirm button send this
     * value rather than the barcode field, which is cleared after each reply.
     */
    private String barcodeconf;






    /**
     * Host activity, cast in onAttach. It shows the progress dialog, messages and alarms, stores
     * the card values between requests, and is finished by the close paths.
     */
    private UscitaDaOrdineActivity uscitaDaOrdineActivity;
    /**
     * The same host seen through IUscitaOrdine; set in onAttach and nulled in onDetach. onCreate
     * and several senders use its getValueOrDefault to turn null activity values into "".
     */
    private IUscitaOrdine mListenerUscitaOrdine;
    /**
     * Copied from the activity in onViewCreated. doOrdRigResponse asks the activity directly
     * through isOnBackhit(), so the value read at reply time is the activity's.
     */
    boolean onBackhit;

    public UscitaDaOrdineFragment() {
    }


    public EditText getOrdine() {
        return ordine;
    }

    public EditText getBarcode() {
        return barcode;
    }

    //RIGA_ORD
    public EditText getUdc_riga() {
        return udc_riga;
    }

    public EditText getArticolo_riga() {
        return articolo_riga;
    }

    public EditText getQuantita_riga() {
        return quantita_riga;
    }

    public EditText getLotto_riga() {
        return lotto_riga;
    }

    //ENTITA' IN
    public EditText getUdc_ent() {
        return udc_ent;
    }

    public EditText getArticolo_ent() {
        return articolo_ent;
    }

    public EditText getQuantita_ent() {
        return quantita_ent;
    }

    public EditText getLotto_ent() {
        return lotto_ent;
    }

    //ARTICOLO IN
    public EditText getUdc_art() {
        return udc_art;
    }

    public EditText getArticolo_art() {
        return articolo_art;
    }

    public EditText getQuantita_art() {
        return quantita_art;
    }
    /**
     * sBarcode is rewritten by validate() on each text change in any watched field, and emptied by
     * pulisciVar. This therefore returns the trimmed barcode text as of the latest edit, not only
     * scanned values.
     */
    public String getsBarcode() {
        return sBarcode;
    }

    public void setsBarcode(String sBarcode) {
        this.sBarcode = sBarcode;
    }

    public interface OnFragmentInteractionListener {
        void myActivityMethod();
    }

    /**
     * Loads the arguments once. onAttach runs before onCreate, so mListenerUscitaOrdine is already
     * set when the hint string is read. Both command strings are decoded with
     * EncodingUtils.safeDecode before any request uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        Bundle bundle = getArguments();
        if(bundle != null) {
            elenco_mv = bundle.getParcelable(L_2);
            operatorCod = bundle.getString(CODICE_OPERATORE_EXTRA);
            codiceCliente = bundle.getString(CODICE_CLIENTE_EXTRA_ORD);
            codiceIntCliente = bundle.getString("codiceintcliente");
            operationCode = bundle.getString(CODICE_OPERAZIONE_EXTRA);

            // Utilizza getValueOrDefault() avec une valeur par défaut
            if(mListenerUscitaOrdine != null) {
                // layout_order is assigned only when the listener exists. getValueOrDefault turns
                // a null E_207 into "", which the split in onViewCreated turns into a single empty
                // entry, so the hint branches log instead of setting hints.
                layout_order = mListenerUscitaOrdine.getValueOrDefault(elenco_mv.getE_207(), "");
            }
            sCommand = EncodingUtils.safeDecode(elenco_mv.getE_203());
            sCommand_2 = EncodingUtils.safeDecode(elenco_mv.getE_204());
        }

    }

    /**
     * Only inflates the layout. All view lookups and listeners are set up in onViewCreated, so the
     * EditText getters return null until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.uscita_ordine_fragment, container, false);
    }

    /**
     * Binds every view, sets the card hints for the current mode, and installs the click, text and
     * editor listeners. Listeners read the fields at event time, so views assigned further down
     * (risp_message_server and the order widgets) are in place before any listener can fire.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String fragmentTag = getTag();

        // Registers this fragment's tag with the activity and copies its back-hit flag. Skipped
        // when onAttach could not cast the host.
        if(uscitaDaOrdineActivity != null){
            ((UscitaDaOrdineActivity) getActivity()).setTabUscitaOrdineFragment(fragmentTag);
            onBackhit = uscitaDaOrdineActivity.isOnBackhit();
        }

        // GESTION RIGA_ORD
        //TEXT
        operatore_Cliente   = (TextView) view.findViewById(R.id.operatoreCliente);

        cardview_container_riga = (CardView) view.findViewById(R.id.cardview_container_riga);
        risp_message_server_riga    = (TextView) view.findViewById(R.id.messageQuery_riga);

        //EDIT TEXT
        udc_riga    = (EditText) view.findViewById(R.id.udc_riga);
        articolo_riga    = (EditText) view.findViewById(R.id.articolo_riga);
        quantita_riga    = (EditText) view.findViewById(R.id.quantita_riga);
        lotto_riga    = (EditText) view.findViewById(R.id.lotto_riga);

        buttonContainer = view.findViewById(R.id.buttonContainer);

        btnContainer = view.findViewById(R.id.btnContainer);

        risp_message_server_ent = (TextView) view.findViewById(R.id.messageQuery_ent);

        cardview_container_ent = (CardView) view.findViewById(R.id.cardview_container_ent);

        udc_ent    = (EditText) view.findViewById(R.id.udc_ent);
        articolo_ent    = (EditText) view.findViewById(R.id.articolo_ent);
        lotto_ent    = (EditText) view.findViewById(R.id.lotto_ent);
        quantita_ent    = (EditText) view.findViewById(R.id.quantita_ent);


        risp_message_server_art = (TextView) view.findViewById(R.id.messageQuery_art);
        cardview_container_art = (CardView) view.findViewById(R.id.cardview_container_art);
        udc_art    = (EditText) view.findViewById(R.id.udc_art);
        articolo_art    = (EditText) view.findViewById(R.id.articolo_art);
        quantita_art    = (EditText) view.findViewById(R.id.quantita_art);

        // Ent mode expects four "|"-separated hints in the order udc, article, lot, quantity. For
        // example, "A|B|C|D" puts A on udc_ent and D on quantita_ent. Extra parts are ignored, and
        // fewer than four only logs.
        if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
            // Diviser la chaîne layout_order par "|"
            String[] entriesentit = layout_order.split("\\|");

            // Vérifier qu'il y a au moins 4 éléments
            if (entriesentit.length >= 4) {
                udc_ent.setHint(entriesentit[0]);
                articolo_ent.setHint(entriesentit[1]);
                lotto_ent.setHint(entriesentit[2]);
                quantita_ent.setHint(entriesentit[3]);
            } else {
                DLog.e("Optimisation", "Le layout_order ne contient pas assez de parties : " + layout_order);
            }
        }

            /* GESTION D'ARTICOLO IN */
        else if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))){
            // Art mode hides the riga card and expects three hints: udc, article and quantity. The
            // art card has no lot field.
            cardview_container_riga.setVisibility(View.GONE);

            String[] entriesarticol = layout_order.split("\\|");

           if(entriesarticol.length>=3){
               udc_art.setHint(entriesarticol[0]);
               articolo_art.setHint(entriesarticol[1]);
               quantita_art.setHint(entriesarticol[2]);
           }
           else{
               DLog.e("Optimisation", "Le layout_order ne contient pas assez de parties : " + layout_order);
           }
        }


        //SENDBUTTON
        inviaButton   = (Button) view.findViewById(R.id.sendButton);
        resetButton   = (Button) view.findViewById(R.id.resetButton);
        reset_btn     = (Button) view.findViewById(R.id.reset_btn);

        // Sends the card's values for the active mode, but only while NetworkManager reports the
        // device online; offline taps do nothing. The values come from the activity rather than
        // the EditTexts, so they are whatever the editor handlers last stored, with null turned
        // into "".
        inviaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkManager.getInstance(getContext()).isOnline()) {
                    setTextViewColor();
                    // Riga covers gest_ord and gest_ord_2 through isRiga. Quantity is passed
                    // before lot, which is the order doRigaOrdineRequest expects.
                    if (isRiga(elenco_mv.getE_202())) {
                        doRigaOrdineRequest(
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsUdc_riga1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsArticolo_riga1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsQuantita_riga1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsLotto_riga1(), ""),
                                sOrdine);

                    }
                    /*GESTION D'ENTITA' IN*/
                    else if (elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
                        // doRigaOrdineEntRequest takes lot before quantity, so the getters are
                        // passed in that order here.
                        doRigaOrdineEntRequest(
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsUdc_ent1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsArticolo_ent1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsLotto_ent1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsQuantita_ent1(), ""),
                                sOrdine);

                    } else if (elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
                        // The art card has no lot, so only udc, article and quantity are sent with
                        // the order.
                        doRigaOrdineArtRequest(
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsUdc_art1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsArticolo_art1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsQuantita_art1(), ""),
                                sOrdine);
                    }

                }//ENDIF ONLINE
            }
        });

        // Returns the current mode's card to its first step through resetEditTextV. That clears
        // the local and activity copies and the confirmation flag.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEditTextV();
            }
        });


        // Hides the shared order message and the reset button. It then empties whichever of the
        // order or barcode field has focus, so only that value needs retyping.
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRispMs(risp_message_server);
            }
        });

        //GESTION ORDINE

        //EDIT TEXT
        ordine = (EditText) view.findViewById(R.id.ordine);
        lblbarcode = (TextView) view.findViewById(R.id.lblbarcode);
        barcode = (EditText) view.findViewById(R.id.barcode);
        quantita = (EditText) view.findViewById(R.id.quantita);
        //TEXTVIEW
        codiceArticolo = (TextView) view.findViewById(R.id.articolo);
        lotto = (TextView) view.findViewById(R.id.lotto);
        scadenza = (TextView) view.findViewById(R.id.scadenza);
        lblscadenza = (TextView) view.findViewById(R.id.lblscadenza);
        risp_message_server        = (TextView) view.findViewById(R.id.messageQuery);

        progressivo = (TextView) view.findViewById(R.id.contatore);
        containerNumRigOrdine = view.findViewById(R.id.containerNumRigOrdine);
        cardview_container = (CardView) view.findViewById(R.id.cardview_container);

        //text view
        operatore_Cliente.setText(String.format(res.getString(R.string.operatoreCliente), operatorCod, codiceCliente));
        operatore_Cliente.setBackgroundColor(getResources().getColor(R.color.amber));

        //DecimalDigitsInputFilter valide pour quantita, quantitaRiga, quantitaEnt, quantitaArt
        applyDecimalFilter(7, 2, quantita, quantita_riga, quantita_ent, quantita_art);


        btnNRigheOrdine = (Button) view.findViewById(R.id.btnNRigheOrdine);
        // Reloads the order so the row list and count refresh. The button starts disabled and is
        // enabled only in doOrdRigResponse after ordRigList is assigned, so the list exists by the
        // time a tap reaches this check.
        btnNRigheOrdine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list makes the tap do nothing. The list can be empty after an empty
                // reply or after handleOrderComplete removes its last row.
                if(!ordRigList.isEmpty()) {
                    // Mettre à jour l'état de l'objet dans BordereauManager
                    BordereauManager.getInstance().setIsbtnKicked(true);
                    // Mettre à jour l'état du bouton (si nécessaire)
                    btnNRigheOrdine.setEnabled(true);
                    doCheckOrdRigRequest(sOrdine);
                }

            }
        });




        conferma_button = (Button) view.findViewById(R.id.conferma_button);
        // Starts disabled. The shared text watcher enables it once the order or barcode field
        // holds text.
        conferma_button.setEnabled(false);


        // The order number is the first input. Barcode entry and the row-count button stay
        // disabled until an order loads successfully.
        ordine.requestFocus();
        barcode.setEnabled(false);
        btnNRigheOrdine.setEnabled(false);

        // The button has two roles, chosen by its label. While it reads conferma_button it
        // confirms the quantity for barcodeconf. After handleOrderComplete relabels it btn_close,
        // any tap finishes the activity.
        conferma_button.setOnClickListener( v -> {
            if(conferma_button.getText().toString().equalsIgnoreCase(res.getString(R.string.conferma_button))){
                    String sQuantita = quantita.getText().toString().trim();
                    // With an empty quantity nothing is sent; messaggio_inserimento_qta is shown
                    // in the shared message view instead.
                    if(!sQuantita.isEmpty()) {
                        sQta = sQuantita;
                        doConfirmOrdRigRequest(barcodeconf);
                    }else{
                        String s = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), res.getString(R.string.messaggio_inserimento_qta), SettingsManager.getInstance(this.getContext()).getDb(), "");
                        risp_message_server.setText(s);
                    }
                } else {
                    uscitaDaOrdineActivity.finish();
            }
        });



        //Text Watchers for ordine and barcode
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Runs on every change in every field this watcher is attached to, including all card
            // fields. Because validate() rewrites sOrdine and sBarcode from the order and barcode
            // fields, those two values follow the trimmed text after each change.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                conferma_button.setEnabled(validate());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        // Adding the TextWatcher to the EditText fields
        barcode.addTextChangedListener(textWatcher);
        // One watcher instance serves all these fields. Attaching it to quantita means editing the
        // quantity also re-checks the confirm button.
        ordine.addTextChangedListener(textWatcher);
        quantita.addTextChangedListener(textWatcher);

        //EditorActionListeners for ordine
        ordine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text, or any action other than NEXT, PREVIOUS or DONE, is ignored, so an
                // order is only requested once something has been typed and submitted.
                if (ordine.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS || actionId == EditorInfo.IME_ACTION_DONE) {
                        // The order is uppercased and written back before the request. setText
                        // fires the watcher, whose validate() then stores the same uppercase text
                        // in sOrdine.
                        sOrdine = ordine.getText().toString().trim().toUpperCase();
                        ordine.setText(sOrdine);
                        doCheckOrdRigRequest(sOrdine);
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // still runs after this handler.
                return false;
            }
        });

        barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clears any red text from a previous error before the new value is handled.
                barcode.setTextColor(Color.BLACK);
                if (barcode.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS || actionId == EditorInfo.IME_ACTION_DONE) {
                        sBarcode = barcode.getText().toString().trim().toUpperCase();
                        barcode.setText(sBarcode);
                        // The barcode is remembered in barcodeconf because the barcode field is
                        // cleared when the reply arrives, and later quantity confirmations must
                        // still name it.
                        barcodeconf = sBarcode;
                        conferma_button.setVisibility(View.VISIBLE);
                        // Sent with whatever sQta currently holds. A successful reply then fills
                        // in the server's quantity for the row.
                        doConfirmOrdRigRequest(sBarcode);
                    }
                }
                return false;
            }
        });

        quantita.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                quantita.setTextColor(Color.BLACK);
                if (quantita.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS || actionId == EditorInfo.IME_ACTION_DONE) {
                        // The quantity is stored in sQta, which doConfirmOrdRigRequest reads. The
                        // barcode sent is the remembered barcodeconf, not the barcode field, which
                        // is empty by then.
                        sQta = quantita.getText().toString().trim().toUpperCase();
                        quantita.setText(sQta);
                        doConfirmOrdRigRequest(barcodeconf);
                    }
                }
                return false;
            }
        });

        //partie gestion RIGA_ORD
        // Gérer les actions clavier pour udc_riga
        udc_riga.addTextChangedListener(textWatcher);
        // Udc is the first riga field. On NEXT its value is stored locally and in the activity,
        // and then a riga request is sent with all four values as the activity holds them, with
        // nulls sent as "".
        udc_riga.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (udc_riga.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        sUdc_riga1 = udc_riga.getText().toString().trim().toUpperCase();
                        udc_riga.setText(sUdc_riga1);
                        if(uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsUdc_riga1(sUdc_riga1);
                        }
                        setTextViewColor();
                        controlla();
                        doRigaOrdineRequest(uscitaDaOrdineActivity.getsUdc_riga1() == null? "" : uscitaDaOrdineActivity.getsUdc_riga1(),
                                uscitaDaOrdineActivity.getsArticolo_riga1() == null? "" : uscitaDaOrdineActivity.getsArticolo_riga1(),
                                uscitaDaOrdineActivity.getsQuantita_riga1() == null? "" : uscitaDaOrdineActivity.getsQuantita_riga1(),
                                uscitaDaOrdineActivity.getsLotto_riga1() == null ? "" : uscitaDaOrdineActivity.getsLotto_riga1() ,
                                sOrdine);
                    }
                }
                return false;
            }
        });

        // Gérer les actions clavier pour articolo_riga
        articolo_riga.addTextChangedListener(textWatcher);
        quantita_riga.addTextChangedListener(textWatcher);
        lotto_riga.addTextChangedListener(textWatcher);

        // Stores the article the same way and resends all four riga values, so each step resubmits
        // everything entered so far.
        articolo_riga.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (articolo_riga.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        sArticolo_riga1 = articolo_riga.getText().toString().trim().toUpperCase();
                        articolo_riga.setText(sArticolo_riga1);
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsArticolo_riga1(sArticolo_riga1);
                        }
                        controlla();
                        setTextViewColor();
                        doRigaOrdineRequest(uscitaDaOrdineActivity.getsUdc_riga1() == null ? "" : uscitaDaOrdineActivity.getsUdc_riga1(),
                                uscitaDaOrdineActivity.getsArticolo_riga1() == null ? "" : uscitaDaOrdineActivity.getsArticolo_riga1(),
                                uscitaDaOrdineActivity.getsQuantita_riga1() == null ? "" : uscitaDaOrdineActivity.getsQuantita_riga1(),
                                uscitaDaOrdineActivity.getsLotto_riga1() == null ? "" : uscitaDaOrdineActivity.getsLotto_riga1(),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        // Gestion de quantita_riga
        quantita_riga.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (quantita_riga.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // Unlike the other riga fields, the uppercased quantity is not written
                        // back into the field.
                        sQuantita_riga1 = quantita_riga.getText().toString().trim().toUpperCase();
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsQuantita_riga1(sQuantita_riga1);
                        }

                        controlla();
                        setTextViewColor();
                        doRigaOrdineRequest(uscitaDaOrdineActivity.getsUdc_riga1() == null ? "" : uscitaDaOrdineActivity.getsUdc_riga1(),
                                uscitaDaOrdineActivity.getsArticolo_riga1() == null ? "" : uscitaDaOrdineActivity.getsArticolo_riga1(),
                                uscitaDaOrdineActivity.getsQuantita_riga1() == null ? "" : uscitaDaOrdineActivity.getsQuantita_riga1(),
                                uscitaDaOrdineActivity.getsLotto_riga1() == null ? "" : uscitaDaOrdineActivity.getsLotto_riga1(),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        // Gestion de lotto_riga
        lotto_riga.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (lotto_riga.getText().length() >= 0) {
                    // Lot is the last riga field, so it reacts to DONE rather than NEXT; a NEXT on
                    // this field is ignored.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sLotto_riga1 = lotto_riga.getText().toString().trim().toUpperCase();
                        lotto_riga.setText(sLotto_riga1);
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsLotto_riga1(sLotto_riga1);
                        }
                        controlla();
                        setTextViewColor();
                        doRigaOrdineRequest(uscitaDaOrdineActivity.getsUdc_riga1() == null ? "" : uscitaDaOrdineActivity.getsUdc_riga1(),
                                uscitaDaOrdineActivity.getsArticolo_riga1() == null ? "" : uscitaDaOrdineActivity.getsArticolo_riga1(),
                                uscitaDaOrdineActivity.getsQuantita_riga1() == null ? "" : uscitaDaOrdineActivity.getsQuantita_riga1(),
                                uscitaDaOrdineActivity.getsLotto_riga1() == null ? "" : uscitaDaOrdineActivity.getsLotto_riga1(),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        // partie gestion ENTITA' IN
        // Gérer les actions clavier pour udc_ent
        udc_ent.addTextChangedListener(textWatcher);
        // Ent card fields are submitted in the order udc, article, lot, quantity. Each step stores
        // its value in the activity and resends all four.
        udc_ent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (udc_ent.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        sUdc_ent1 = udc_ent.getText().toString().trim().toUpperCase();
                        udc_ent.setText(sUdc_ent1);
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsUdc_ent1(sUdc_ent1);
                        }
                        setTextViewColor();
                        controlla();
                        doRigaOrdineEntRequest(uscitaDaOrdineActivity.getsUdc_ent1() == null ? "" : uscitaDaOrdineActivity.getsUdc_ent1(),
                                uscitaDaOrdineActivity.getsArticolo_ent1() == null ? "" : uscitaDaOrdineActivity.getsArticolo_ent1(),
                                uscitaDaOrdineActivity.getsLotto_ent1() == null ? "" : uscitaDaOrdineActivity.getsLotto_ent1(),
                                uscitaDaOrdineActivity.getsQuantita_ent1() == null ? "" : uscitaDaOrdineActivity.getsQuantita_ent1(),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        // Gérer les actions clavier pour articolo_ent
        articolo_ent.addTextChangedListener(textWatcher);
        lotto_ent.addTextChangedListener(textWatcher);
        quantita_ent.addTextChangedListener(textWatcher);

        articolo_ent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (articolo_ent.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        sArticolo_ent1 = articolo_ent.getText().toString().trim().toUpperCase();
                        articolo_ent.setText(sArticolo_ent1);
                        // Reads udc_ent again as well, so a udc typed without pressing NEXT is
                        // still captured before the request.
                        sUdc_ent1 = udc_ent.getText().toString().trim().toUpperCase();
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsUdc_ent1(sUdc_ent1);
                        }
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsArticolo_ent1(sArticolo_ent1);
                        }
                        controlla();
                        setTextViewColor();
                        doRigaOrdineEntRequest(uscitaDaOrdineActivity.getsUdc_ent1() == null ? "" : uscitaDaOrdineActivity.getsUdc_ent1(),
                                uscitaDaOrdineActivity.getsArticolo_ent1() == null ? "" : uscitaDaOrdineActivity.getsArticolo_ent1(),
                                uscitaDaOrdineActivity.getsLotto_ent1() == null ? "" : uscitaDaOrdineActivity.getsLotto_ent1(),
                                uscitaDaOrdineActivity.getsQuantita_ent1() == null ? "" : uscitaDaOrdineActivity.getsQuantita_ent1(),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        // Gestion de lotto_ent
        lotto_ent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (lotto_ent.getText().length() >= 0) {
                    // Lot is not the last ent field, so it advances on NEXT. The quantity is last
                    // and uses DONE.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        sLotto_ent1 = lotto_ent.getText().toString().trim().toUpperCase();
                        lotto_ent.setText(sLotto_ent1);
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsLotto_ent1(sLotto_ent1);
                        }
                        controlla();
                        setTextViewColor();
                        doRigaOrdineEntRequest(uscitaDaOrdineActivity.getsUdc_ent1() == null ? "" : uscitaDaOrdineActivity.getsUdc_ent1(),
                                uscitaDaOrdineActivity.getsArticolo_ent1() == null ? "" : uscitaDaOrdineActivity.getsArticolo_ent1(),
                                uscitaDaOrdineActivity.getsLotto_ent1() == null ? "" : uscitaDaOrdineActivity.getsLotto_ent1(),
                                uscitaDaOrdineActivity.getsQuantita_ent1() == null ? "" : uscitaDaOrdineActivity.getsQuantita_ent1(),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        quantita_ent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (quantita_ent.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sQuantita_ent1 = quantita_ent.getText().toString().trim().toUpperCase();
                        quantita_ent.setText(sQuantita_ent1);
                        // Also reads the lot again, capturing it even if its NEXT was skipped.
                        sLotto_ent1 = lotto_ent.getText().toString().trim().toUpperCase();
                        lotto_ent.setText(sLotto_ent1);
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsLotto_ent1(sLotto_ent1);
                        }
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsQuantita_ent1(sQuantita_ent1);
                        }
                        controlla();
                        setTextViewColor();
                        doRigaOrdineEntRequest(uscitaDaOrdineActivity.getsUdc_ent1() == null ? "" : uscitaDaOrdineActivity.getsUdc_ent1(),
                                uscitaDaOrdineActivity.getsArticolo_ent1() == null ? "" : uscitaDaOrdineActivity.getsArticolo_ent1(),
                                uscitaDaOrdineActivity.getsLotto_ent1() == null ? "" : uscitaDaOrdineActivity.getsLotto_ent1(),
                                uscitaDaOrdineActivity.getsQuantita_ent1() == null ? "" : uscitaDaOrdineActivity.getsQuantita_ent1(),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        //GESTION ARTICOLO IN
        udc_art.addTextChangedListener(textWatcher);
        articolo_art.addTextChangedListener(textWatcher);
        quantita_art.addTextChangedListener(textWatcher);

        // Art card: udc and article advance on NEXT, quantity on DONE. These requests turn null
        // activity values into "" through the listener's getValueOrDefault instead of inline
        // checks.
        udc_art.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (udc_art.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        sUdc_art1 = udc_art.getText().toString().trim().toUpperCase();
                        udc_art.setText(sUdc_art1);
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsUdc_art1(sUdc_art1);
                        }
                        controlla();
                        setTextViewColor();
                        doRigaOrdineArtRequest(mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsUdc_art1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsArticolo_art1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsQuantita_art1(), ""),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        articolo_art.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (articolo_art.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // Captures the udc again along with the article, so both are current when
                        // sent.
                        sUdc_art1 = udc_art.getText().toString().trim().toUpperCase();
                        udc_art.setText(sUdc_art1);
                        sArticolo_art1 = articolo_art.getText().toString().trim().toUpperCase();
                        articolo_art.setText(sArticolo_art1);
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsUdc_art1(sUdc_art1);
                        }
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsArticolo_art1(sArticolo_art1);
                        }
                        controlla();
                        setTextViewColor();
                        doRigaOrdineArtRequest(mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsUdc_art1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsArticolo_art1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsQuantita_art1(), ""),
                                sOrdine);
                    }
                }
                return false;
            }
        });

        quantita_art.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (quantita_art.getText().length() >= 0) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        sQuantita_art1 = quantita_art.getText().toString().trim().toUpperCase();
                        quantita_art.setText(sQuantita_art1);
                        // On DONE all three art fields are read again and stored, so the final
                        // request uses what is on screen even if earlier NEXT presses were
                        // skipped.
                        sUdc_art1 = udc_art.getText().toString().trim().toUpperCase();
                        udc_art.setText(sUdc_art1);
                        sArticolo_art1 = articolo_art.getText().toString().trim().toUpperCase();
                        articolo_art.setText(sArticolo_art1);
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsUdc_art1(sUdc_art1);
                        }
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsArticolo_art1(sArticolo_art1);
                        }
                        if (uscitaDaOrdineActivity != null) {
                            uscitaDaOrdineActivity.setsQuantita_art1(sQuantita_art1);
                        }
                        controlla();
                        setTextViewColor();
                        doRigaOrdineArtRequest(mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsUdc_art1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsArticolo_art1(), ""),
                                mListenerUscitaOrdine.getValueOrDefault(uscitaDaOrdineActivity.getsQuantita_art1(), ""),
                                sOrdine);
                    }
                }
                return false;
            }
        });

    }
    // Méthode pour appliquer le filtre à chaque champ
    private void applyDecimalFilter(int maxDigits, int decimalPlaces, EditText... textFields) {
        // Créer une unique instance de DecimalDigitsInputFilter
        InputFilter[] filters = { new DecimalDigitsInputFilter(maxDigits, decimalPlaces) };

        // Appliquer le filtre à chaque champ de texte passé en paramètre
        for (EditText field : textFields) {
            // One InputFilter array is built and set on every non-null field, so all quantity
            // fields share the same DecimalDigitsInputFilter instance. onViewCreated passes 7 as
            // maxDigits and 2 as decimalPlaces. setFilters replaces any filters the layout
            // declared for these fields.
            if (field != null) { // Vérifiez si le champ n'est pas nul
                field.setFilters(filters);
            }
        }
    }

    /**
     * The riga card's modes: gest_ord, and gest_ord_2, whose orders load into that card.
     */
    private boolean isRiga(String element) {
        // Case-insensitive, like the other mode checks except those in disableView.
        return element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord))
                || element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_2));
    }

    /**
     * Picks the current mode's value set and passes it to initialiserValoriSeNull: four values for
     * riga and ent, three for art.
     */
    private void controlla() {
        String element = elenco_mv.getE_202();
        if (isRiga(element)) {
            initialiserValoriSeNull(sUdc_riga1, sArticolo_riga1, sQuantita_riga1, sLotto_riga1);
        }else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
            initialiserValoriSeNull(sUdc_ent1, sArticolo_ent1, sQuantita_ent1, sLotto_ent1);
        }
        else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
            initialiserValoriSeNull(sUdc_art1, sArticolo_art1, sQuantita_art1);
        }
    }

    // Méthode utilitaire pour vérifier et initialiser les variables si elles sont null
        private void initialiserValoriSeNull(String... valori) {
            // Walks the array it receives and replaces each null element with "".
            for (int i = 0; i < valori.length; i++) {
                if (valori[i] == null) {
                    valori[i] = "";
                }
            }
        }

    /**
     * Returns true when either the order or the barcode field has text. For example, order "A1"
     * with an empty barcode gives true, and both blank gives false. As a side effect, sOrdine and
     * sBarcode are overwritten with the trimmed field text, which is not uppercased.
     */
    private boolean validate() {
        sOrdine = ordine.getText().toString().trim();
        sBarcode = barcode.getText().toString().trim();

        boolean isOrdineEmpty = sOrdine.isEmpty();
        boolean isBarcodeEmpty = sBarcode.isEmpty();

        if (!isOrdineEmpty || !isBarcodeEmpty) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the current mode's card and returns false for an unrecognised mode. When the check
     * passes, the fields' trimmed text is copied into the local value set.
     */
    private boolean validateRiga() {
        String element = elenco_mv.getE_202();
        if (isRiga(element)) {
            // Contrôle pour les éléments "riga1"
            return validateFields(udc_riga, articolo_riga, quantita_riga, lotto_riga, this::setValuesRiga);
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
            // Contrôle pour les éléments "ent1"
            return validateFields(udc_ent, articolo_ent, quantita_ent, lotto_ent, this::setValuesEnt);
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
            // Contrôle pour les éléments "art1"
            return validateFields(udc_art, articolo_art, quantita_art, null, this::setValuesArt);
        }
        return false;
    }

    /**
     * The fourth field is optional: art passes null and only three values are checked. For
     * example, udc "U1", article "A2" and quantity "" fails, so setValues does not run and the
     * locals keep their previous values.
     */
    private boolean validateFields(EditText field1, EditText field2, EditText field3, EditText field4, Runnable setValues) {
        String value1 = field1.getText().toString().trim();
        String value2 = field2.getText().toString().trim();
        String value3 = field3.getText().toString().trim();
        String value4 = (field4 != null) ? field4.getText().toString().trim() : null;

        // value4 is read only when field4 is non-null, because the condition short-circuits on
        // field4 == null.
        if (!value1.isEmpty() && !value2.isEmpty() && !value3.isEmpty() && (field4 == null || !value4.isEmpty())) {
            setValues.run();
            return true;
        } else {
            return false;
        }
    }

    // Méthodes pour définir les valeurs
    private void setValuesRiga() {
        // Copies the trimmed text without uppercasing it. The activity's copies are not touched
        // here.
        sUdc_riga1 = udc_riga.getText().toString().trim();
        sArticolo_riga1 = articolo_riga.getText().toString().trim();
        sQuantita_riga1 = quantita_riga.getText().toString().trim();
        sLotto_riga1 = lotto_riga.getText().toString().trim();
    }

    private void setValuesEnt() {
        sUdc_ent1 = udc_ent.getText().toString().trim();
        sArticolo_ent1 = articolo_ent.getText().toString().trim();
        sQuantita_ent1 = quantita_ent.getText().toString().trim();
        sLotto_ent1 = lotto_ent.getText().toString().trim();
    }

    private void setValuesArt() {
        sUdc_art1 = udc_art.getText().toString().trim();
        sArticolo_art1 = articolo_art.getText().toString().trim();
        sQuantita_art1 = quantita_art.getText().toString().trim();
    }

    /**
     * Loads the rows of an order from the primary web service using sCommand. Nothing happens
     * while the fragment is detached or its activity is finishing. The spinner shown here is
     * hidden by doOrdRigResponse or by handleError.
     */
    public void doCheckOrdRigRequest(final String sOrdine) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            uscitaDaOrdineActivity.showStandardProgressDialog(getString(R.string.login_loading));
            CheckOrdRigRequest request = CheckOrdRigRequest.buildRequest(getContext(), SettingsManager.getInstance(getContext()).getWs(), sOrdine, sCommand, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // doOrdRigResponse can throw UnsupportedEncodingException through selection.
                    // It is caught here and only its stack trace is printed.
                    try {
                        doOrdRigResponse(response);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley's own retries, configured by the policy below, are used up before
                    // this listener runs. Only then does the fallback go to the second service.
                    handleError(error, sOrdine);
                }
            });

            // Config.MY_SOCKET_TIMEOUT_MS is the initial timeout in milliseconds for the order
            // check. The row requests read their timeout from settings instead.
            request.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NetworkManager.getInstance(getContext()).addToRequestQueue(request, TAG);
        }
    }

    /**
     * Fallback for the order check. It hides the spinner and sends the same order and command to
     * getWs2(), without a spinner of its own. A reply takes the normal doOrdRigResponse path; a
     * second failure is logged and, when the host is a BaseActivity, reported through its settings
     * error dialog.
     */
    private void handleError(VolleyError error, String sOrdine) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            uscitaDaOrdineActivity.hideProgressDialog();

            CheckOrdRigRequest request2 = CheckOrdRigRequest.buildRequest(getContext(), SettingsManager.getInstance(getContext()).getWs2(), sOrdine, sCommand, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        doOrdRigResponse(response);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DLog.e(TAG, "Second request failed: " + error.getMessage());

                    // Check if the activity is a BaseActivity
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).showSettingsErrorDialog(error);
                    }
                }
            });

            request2.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NetworkManager.getInstance(getContext()).addToRequestQueue(request2, TAG);
        }
    }

    // response for order
    private void doOrdRigResponse(String response) throws UnsupportedEncodingException {

        // The spinner is hidden before the attached check, so it does not stay up when the reply
        // arrives after the fragment was removed.
        uscitaDaOrdineActivity.hideProgressDialog();
        // Vérifiez si le Fragment est toujours attaché à une Activity
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            // ordRigList is replaced by the parsed rows whatever they contain; only the first
            // row's isOk() decides whether the order counts as loaded.
            OrdRigResponse rispostaServer = new OrdRigResponse(response);

            ordRigList = rispostaServer.getOrdRigList();

            if (!ordRigList.isEmpty()) {

                OrdRig ordRig = ordRigList.get(0);

                if (ordRig.isOk()) {
                    reset_btn.setVisibility(View.GONE);
                    // Passes the row list to BordereauManager before the tabs are refreshed.
                    BordereauManager.getInstance().setOrdRigList(ordRigList);

                    // Sums every row's quantity as an int, counting any value that is not a whole
                    // number as 0. For rows "5", "x" and "3" the total is 8, and "2.5" contributes
                    // 0.
                    int totalQta = ordRigList.stream()
                            .mapToInt(rig -> {
                                try {
                                    return Integer.parseInt(rig.getQta());
                                } catch (NumberFormatException e) {
                                    return 0;
                                }
                            })
                            .sum();

                        // The total goes to the activity's refreshTabs, and selection then hands
                        // the rows and sOrdine to the listener.
                        uscitaDaOrdineActivity.refreshTabs(totalQta);
                    selection(ordRigList);
                    // Locks the order field and unlocks barcode entry, so one order stays loaded
                    // until a close or error path re-enables the order field.
                    barcode.setEnabled(true);
                    ordine.setEnabled(false);
                    btnNRigheOrdine.setVisibility(View.VISIBLE);
                    btnNRigheOrdine.setEnabled(true);

                    /*Gestion_ord*/
                    if (elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord))) {
                        // In gest_ord mode, if the activity reports a back press, a yellow popup
                        // with a continue button appears, and continue finishes the activity.
                        // Otherwise the order is passed to the activity and the barcode row is
                        // shown and focused.
                        if (uscitaDaOrdineActivity.isOnBackhit()) {
                            showCustomPopupDialog(res.getString(R.string.ordine_parziale_message), Color.YELLOW, true, () -> continueEvasion());
                        } else {
                            sendDataToActivity(sOrdine);
                            containerNumRigOrdine.setVisibility(View.VISIBLE);
                            lblbarcode.setVisibility(View.VISIBLE);
                            barcode.setVisibility(View.VISIBLE);
                            barcode.requestFocus();
                        }
                    } else if (elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
                        // Ent mode opens the ent card, focuses its udc field and hides the barcode
                        // row.
                        containerNumRigOrdine.setVisibility(View.VISIBLE);
                        barcode.setVisibility(View.GONE);
                        lblbarcode.setVisibility(View.GONE);
                        cardview_container_ent.setVisibility(View.VISIBLE);
                        udc_ent.requestFocus();
                    } else if (elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
                        // Art mode handles the back-press popup like gest_ord, but opens the art
                        // card instead of the barcode row.
                        if (uscitaDaOrdineActivity.isOnBackhit()) {
                            showCustomPopupDialog(res.getString(R.string.ordine_parziale_message), Color.YELLOW, true, () -> continueEvasion());
                        } else {
                            sendDataToActivity(sOrdine);
                            containerNumRigOrdine.setVisibility(View.VISIBLE);
                            barcode.setVisibility(View.GONE);
                            lblbarcode.setVisibility(View.GONE);
                            cardview_container_art.setVisibility(View.VISIBLE);
                            udc_art.requestFocus();
                        }
                    } else {
                        // Any other mode, gest_ord_2 included, opens the riga card.
                        cardview_container_riga.setVisibility(View.VISIBLE);
                        udc_riga.requestFocus();
                    }
                    // The temporary row values are emptied, but sOrdine is kept because later
                    // requests need it.
                    pulisciVar();
                    // The row-count button shows the number of rows returned, for example "3" for
                    // three rows.
                    btnNRigheOrdine.setText(String.valueOf(ordRigList.size()));

                    // skipLoadedMessage starts false and is only ever set to true, after an item evasion
                    // confirmation. From then on every reload of any order skips this message.
                    if (!skipLoadedMessage) {
                        String sMess = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(this.getContext()).getDb(), String.format(res.getString(R.string.str_ordine_caricato), sOrdine));
                        uscitaDaOrdineActivity.informazione(sMess,R.color.finestre_bg, risp_message_server);
                    }
                    closeKeyboard();
                    ordine.setTextColor(Color.BLACK);
                    barcode.setTextColor(Color.BLACK);

                } else if ((elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))
                        || elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord)))
                        && uscitaDaOrdineActivity.isOnBackhit()) {
                    // A failed first row in art or gest_ord mode with the back-press flag set is
                    // treated as a fully evaded order. It shows a green single-button popup with
                    // no error styling.
                    showCustomPopupDialog(res.getString(R.string.ordine_totale_evaso), Color.GREEN, false, null);
                }
                else {
                    // Other failures use the row's barcode article field as the error text. That
                    // text is shown, logged through Utils.logError, and the order text is selected
                    // for retyping.
                    visibleViewResetOtherGone();
                    String sMess = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(this.getContext()).getDb(), ordRig.getBarcodeArt());
                    uscitaDaOrdineActivity.informazione(sMess, R.color.colorAccent, risp_message_server);
                    Utils.logError(getContext()," - UscitaDaOrdineFragment: metodo doOrdRigResponse: - " + String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(this.getContext()).getDb(), ordRig.getBarcodeArt()));
                    selectedFocus(ordine);
                }
            } else {
                // An empty reply shows str_show_vuota for sCommand, logs it, and selects the order
                // field.
                visibleViewResetOtherGone();
                String sMess = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(this.getContext()).getDb(), String.format(res.getString(R.string.str_show_vuota), sCommand));
                uscitaDaOrdineActivity.informazione(sMess, R.color.colorAccent, risp_message_server);
                Utils.logError(getContext()," - UscitaDaOrdineFragment: metodo doOrdRigResponse: - " + String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, SettingsManager.getInstance(this.getContext()).getDb(), String.format(res.getString(R.string.str_show_vuota), sCommand)));
                selectedFocus(ordine);
            }
        }
    }

    /**
     * The popup's continue action closes the activity.
     */
    private void continueEvasion() {
        uscitaDaOrdineActivity.finish();
    }

    /**
     * Error layout for the order flow. It shows the reset button, hides the confirm button, the
     * row card and the row-count container, raises the activity alarm and closes the keyboard.
     */
    private void visibleViewResetOtherGone() {

        reset_btn.setVisibility(View.VISIBLE);
        conferma_button.setVisibility(View.GONE);
        cardview_container.setVisibility(View.GONE);
        containerNumRigOrdine.setVisibility(View.GONE);
        uscitaDaOrdineActivity.alarmErr("XX");
        closeKeyboard();
    }

    /**
     * Clears and hides the given message view and hides the reset button. It empties only
     * whichever of order or barcode has focus and keeps the other value.
     */
    private void clear_risp_m_s(TextView messageView) {
        messageView.setText("");
        messageView.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        messageView.setVisibility(View.GONE);
        reset_btn.setVisibility(View.GONE);

        // Vérifiez quel champ est en focus et effacez seulement ce champ
        if (ordine.hasFocus()) {
            ordine.setText("");
            ordine.requestFocus();
        } else if (barcode.hasFocus()) {
            barcode.setText("");
            barcode.requestFocus();
        }
    }

    /**
     * Same effect as clear_risp_m_s, built from the helpers below; this is the one the reset_btn
     * listener calls.
     */
    private void clearRispMs(TextView messageView) {
        resetTextView(messageView, R.color.cardview_light_background);
        reset_btn.setVisibility(View.GONE);

        // If neither field has focus, no field is cleared.
        EditText focusedEditText = getFocusedEditText(ordine, barcode);
        if (focusedEditText != null) {
            resetEditText(focusedEditText);
        }
    }

    private void resetTextView(TextView messageView, int colorResId) {
        messageView.setText("");
        messageView.setBackgroundColor(getResources().getColor(colorResId));
        messageView.setVisibility(View.GONE);
    }

    /**
     * Returns the first field, in argument order, that has focus, or null when none does.
     */
    private EditText getFocusedEditText(EditText... fields) {
        for (EditText field : fields) {
            if (field.hasFocus()) {
                return field;
            }
        }
        return null;
    }

    private void resetEditText(EditText field) {
        field.setText("");
        field.requestFocus();
    }

    /**
     * Empties the barcode-flow row values; sOrdine and barcodeconf are left as they are.
     */
    void pulisciVar() {
        sQta = "";
        sLotto = "";
        sBarcode = "";
        sArticolo = "";
        sScadenza = "";
    }

    /**
     * Only one such popup is kept: a previous dialog still showing is dismissed before the new one
     * is created and stored in dialog.
     */
    protected void showMessagesDialogPopup(String message) {
        if(dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so only the OK button closes it.
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage( message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes/No dialog that raises the activity alarm as soon as it is built. Yes finishes the
     * activity for any message, and No only closes the dialog.
     */
    public void showDialogMessage(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getContext(), R.style.CustomDialogTheme );
        builder.setTitle( R.string.attention );
        builder.setIcon( android.R.drawable.ic_dialog_alert );
        builder.setCancelable( false );
        uscitaDaOrdineActivity.alarmErr("XX");
        builder.setPositiveButton( R.string.btnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(message.equals(res.getString(R.string.ordine_totale_evaso))){
                    uscitaDaOrdineActivity.finish();
                }else {
                    uscitaDaOrdineActivity.finish();
                }
            }
        } );

        builder.setNegativeButton( R.string.btnNo, null );

        builder.setMessage( message );
        dialog = builder.create();
        dialog.show();
    }

    // Popup avec couleur de fond et un ou deux boutons
    private void showCustomPopupDialog(String message, int backgroundColor, boolean twoChoices, Runnable onContinueAction) {
        // Builds a popup from popup_chiusura with the message on a coloured band. requireContext()
        // throws if the fragment is no longer attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_chiusura, null);
        TextView info = dialogView.findViewById(R.id.info);
        Button btnContinue = dialogView.findViewById(R.id.btn_continue);
        Button btnExit = dialogView.findViewById(R.id.btn_exit);

        // Configurer le texte et la couleur de fond
        info.setText(message);
        info.setBackgroundColor(backgroundColor);
        info.setTextColor(Color.BLACK);
        info.setTextSize(16);
        int paddingDp = 24; // Valeur commune pour padding et margin
        // 24 dp is converted to pixels for the current screen density; at density 2.0 that is 48
        // px of padding on each side.
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
        info.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);


        final AlertDialog alertDialog = builder.setView(dialogView).create();

        // Continue is visible only in two-choice mode; aggiornaBottoni then sizes the buttons.
        btnContinue.setVisibility(twoChoices ? View.VISIBLE : View.GONE);

        // Gestion des deux boutons
        aggiornaBottoni(btnExit, btnContinue, twoChoices);
        // Continue needs both twoChoices and a non-null action; with a null action it is hidden
        // even in two-choice mode. A tap dismisses the popup first and then runs the action.
        if (twoChoices && onContinueAction != null) {
            btnContinue.setOnClickListener(v -> {
                alertDialog.dismiss();
                onContinueAction.run();
            });
        } else {
            btnContinue.setVisibility(View.GONE);
        }

        btnExit.setOnClickListener(v -> alertDialog.dismiss());

        if (alertDialog.getWindow() != null) {
            // A transparent window background means only the inflated layout is drawn, without the
            // default dialog background.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Neither an outside touch nor the back key closes it; only its buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * With two buttons, each gets width 0 and weight 1 so they split the row equally, and exit
     * gets a 24 dp end margin as the gap. With one button, exit spans the full width. These are
     * LinearLayout parameters, so the buttons' parent in the popup layout must be a LinearLayout.
     */
    private void aggiornaBottoni(Button btnExit, Button btnContinue, boolean twoButtons) {
        if (twoButtons) {
            btnContinue.setVisibility(View.VISIBLE);
            // Utiliser DP au lieu de Pixels pour le margin
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, btnExit.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams paramsExit = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            paramsExit.setMarginEnd(margin);
            btnExit.setLayoutParams(paramsExit);
            LinearLayout.LayoutParams paramsContinue = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            btnContinue.setLayoutParams(paramsContinue);
        } else {
            btnContinue.setVisibility(View.GONE);
            LinearLayout.LayoutParams paramsExit = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            btnExit.setLayoutParams(paramsExit);
        }
    }




    /**
     * Hides the soft keyboard for whichever view has focus, and does nothing when no view has
     * focus. It calls getActivity() directly, so the fragment must be attached.
     */
    private void closeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Confirms a row by sending the order, the given barcode, sQta, the operation code and
     * sCommand_2 to the primary service, with the operator code filling two parameters. On failure
     * the same request is built against getWs2(), reading sOrdine and sQta again at that moment.
     */
    public void doConfirmOrdRigRequest(String barcode) {
        ConfirmOrdRigRequest req = ConfirmOrdRigRequest.buildRequest(getContext(),SettingsManager.getInstance(this.getContext()).getWs(), operatorCod, operatorCod, Utils.getCurrentTimestamp(), sOrdine, barcode, sQta, operationCode, sCommand_2, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                uscitaDaOrdineActivity.hideProgressDialog();
                try {
                    doCFOrdRigResponse(response);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Built inside the error listener, so it uses the field values and a fresh
                // timestamp as of the failure.
                ConfirmOrdRigRequest req2 = ConfirmOrdRigRequest.buildRequest(getContext(),SettingsManager.getInstance(getContext()).getWs2(), operatorCod, operatorCod, Utils.getCurrentTimestamp(), sOrdine, barcode, sQta, operationCode, sCommand_2, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            doCFOrdRigResponse(response);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doConfirmOrdRigRequest onErrorResponse error " + error);
                        // Both services failed, so the activity shows its settings error dialog.
                        uscitaDaOrdineActivity.showSettingsErrorDialog(error);
                    }
                });

                req2.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doConfirmOrdRigRequest onErrorResponse error " + error);
                NetworkManager.getInstance(getContext()).addToRequestQueue(req2, TAG);
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The spinner is shown just before queueing. doCFOrdRigResponse hides it on either reply
        // path.
        uscitaDaOrdineActivity.showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getContext()).addToRequestQueue(req, TAG);

    }

    // response handler for ConfirmOrdRig
    private void doCFOrdRigResponse(final String response) throws UnsupportedEncodingException {

        // Hidden first because this handler serves both the primary and the fallback reply.
        uscitaDaOrdineActivity.hideProgressDialog();
        if (!isAdded()) return;
        // A blank reply is handled before parsing is attempted.
        if (TextUtils.isEmpty(response)) {
            handleEmptyResponse();
            return;
        }

        CFOrdRigResponse rispostaServer = new CFOrdRigResponse(response);
        cFOrdRigList = rispostaServer.getCFOrdRigList();
        // Clears the previous message text before the new outcome is shown.
        risp_message_server.setText("");

        if (cFOrdRigList.isEmpty()) {
            showInfo(String.format(res.getString(R.string.str_empty_show), sCommand_2), R.color.colorAccent);
            return;
        }

        // Only the first row counts; a failed row shows its server text as an error.
        CFOrdRig cFOrdRig = cFOrdRigList.get(0);
        if (!cFOrdRig.isOk()) {
            showError(cFOrdRig.getRispostaServer());
            return;
        }

        closeKeyboard();
        ordine.setTextColor(Color.BLACK);
        barcode.setTextColor(Color.BLACK);
        String messaggio = cFOrdRig.getRispostaServer();

        // The order of checks matters. isServerError runs first and includes a substring match, so
        // a message containing that text never reaches the exact-match branches below. A message
        // matching none of them is treated as success.
        if (isServerError(messaggio)) {
            handleServerError(messaggio);
        } else if (messaggio.equalsIgnoreCase(res.getString(R.string.messaggio_server_riga_ordine_non_disponibile))) {
            handleRowUnavailable(messaggio);
        } else if (messaggio.equalsIgnoreCase(res.getString(R.string.messaggio_server_ordine_non_trovato))) {
            handleOrderNotFound(messaggio);
        } else if (messaggio.equalsIgnoreCase(res.getString(R.string.messaggio_server_ordine_non_trovato_o_evaso_totalmente))) {
            handleOrderNotFoundOrClosed(messaggio);
        } else if (messaggio.equalsIgnoreCase(res.getString(R.string.messaggio_server_ordine_completo))) {
            handleOrderComplete(messaggio);
        } else {
            handleSuccessResponse(cFOrdRig);
        }
    }

    /**
     * True for six known messages matched exactly ignoring case, or for any message containing
     * messaggio_server_impossibile_accedere_alla_data.
     */
    private boolean isServerError(String message) {
        return message.equalsIgnoreCase(res.getString(R.string.messaggio_server_codice_articolo_contenitore)) ||
                message.equalsIgnoreCase(res.getString(R.string.messaggio_server_impossibile_identificare_articolo)) ||
                message.equalsIgnoreCase(res.getString(R.string.messaggio_server_impossibile_identificare_articolo_da_fare_entrare)) ||
                message.equalsIgnoreCase(res.getString(R.string.messaggio_server_contenitore_ordine)) ||
                message.equalsIgnoreCase(res.getString(R.string.messaggio_server_codice_contenitore)) ||
                message.equalsIgnoreCase(res.getString(R.string.messaggio_server_codice_articolo)) ||
                message.contains(res.getString(R.string.messaggio_server_impossibile_accedere_alla_data));
    }

    /**
     * Empty reply: hides the row card and confirm button, shows the reset button, raises the alarm
     * with str_show_vuota and selects the barcode text for a new scan.
     */
    private void handleEmptyResponse() {
        selectedFocus(barcode);
        visibilityViewGone();
        reset_btn.setVisibility(View.VISIBLE);
        uscitaDaOrdineActivity.alarmErr(String.format(res.getString(R.string.str_show_vuota), sCommand_2));
        showInfo(String.format(res.getString(R.string.str_show_vuota), sCommand_2), R.color.colorAccent);
    }

    /**
     * Hides the card and shows the message in the accent colour without moving focus.
     */
    private void showError(String message) {
        visibilityViewGone();
        uscitaDaOrdineActivity.alarmErr(message);
        showInfo(message, R.color.colorAccent);
    }

    /**
     * These server errors keep the order loaded and select the barcode text for a new scan.
     */
    private void handleServerError(String message) {
        selectedFocus(barcode);
        visibilityViewGone();
        reset_btn.setVisibility(View.VISIBLE);
        uscitaDaOrdineActivity.alarmErr(message);
        showInfo(message, R.color.colorAccent);
    }

    /**
     * Handled exactly like a server error, in its own method.
     */
    private void handleRowUnavailable(String message) {
        selectedFocus(barcode);
        visibilityViewGone();
        reset_btn.setVisibility(View.VISIBLE);
        uscitaDaOrdineActivity.alarmErr(message);
        showInfo(message, R.color.colorAccent);
    }

    /**
     * Order not found: the order field is re-enabled in red and selected, and the barcode is
     * cleared and disabled, so the next input is a new order number.
     */
    private void handleOrderNotFound(String message) {
        ordine.setEnabled(true);
        ordine.setTextColor(Color.RED);
        selectedFocus(ordine);
        barcode.setText("");
        barcode.setEnabled(false);
        visibilityViewGone();
        uscitaDaOrdineActivity.alarmErr(message);
        showInfo(message, R.color.colorAccent);
    }

    /**
     * Keeps the order loaded and selects the barcode text. Unlike handleOrderNotFound, the order
     * field stays disabled.
     */
    private void handleOrderNotFoundOrClosed(String message) {
        selectedFocus(barcode);
        visibilityViewGone();
        uscitaDaOrdineActivity.alarmErr(message);
        showInfo(message, R.color.colorAccent);
    }

    /**
     * Order complete. The first row is dropped from the local list and from BordereauManager, the
     * listener receives the shorter list, the order field reopens in red, and the confirm button
     * becomes a close button. A splash dialog is shown for ten seconds while the success alarm and
     * message are raised.
     */
    private void handleOrderComplete(String message) throws UnsupportedEncodingException {
        ordRigList.remove(0);
        BordereauManager.getInstance().setOrdRigList(ordRigList);
        containerNumRigOrdine.setVisibility(View.GONE);
        selection(ordRigList);
        ordine.setEnabled(true);
        ordine.setTextColor(Color.RED);
        selectedFocus(ordine);
        barcode.setText("");
        barcode.setEnabled(false);
        // From now on the confirm button's listener takes its else branch and finishes the
        // activity.
        conferma_button.setText(R.string.btn_close);
        cardview_container.setVisibility(View.GONE);
        showSplashScreen();
        uscitaDaOrdineActivity.alarmOk(message);
        showInfo(message, R.color.OrangeRed);
    }

    /**
     * Every confirmation message goes through the message_server template with a timestamp,
     * sCommand_2 and the database name from settings, and is shown in the shared message view.
     */
    private void showInfo(String message, int colorResId) {
        String formattedMessage = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand_2, SettingsManager.getInstance(this.getContext()).getDb(), message);
        uscitaDaOrdineActivity.informazione(formattedMessage, colorResId, risp_message_server);
    }

    /**
     * Fills the row card from the reply and prepares the quantity for confirmation.
     */
    private void handleSuccessResponse(CFOrdRig cFOrdRig) {
        BordereauManager.getInstance().setcFOrdRigList(cFOrdRigList);
        cardview_container.setVisibility(View.VISIBLE);
        codiceArticolo.setText(cFOrdRig.getCodiceArt());
        sArticolo = cFOrdRig.getCodiceArt();
        lotto.setText(cFOrdRig.getLotto());

        // The expiry views are shown only for a non-empty expiry; a blank one leaves them as they
        // were.
        if (!TextUtils.isEmpty(cFOrdRig.getScadenza())) {
            scadenza.setVisibility(View.VISIBLE);
            lblscadenza.setVisibility(View.VISIBLE);
            scadenza.setText(cFOrdRig.getScadenza());
            sScadenza = cFOrdRig.getScadenza();
        }

        quantita.setText(cFOrdRig.getQuantita());
        sQta = cFOrdRig.getQuantita();

        // The confirm button appears only when the server sent a quantity.
        if (!TextUtils.isEmpty(sQta)) {
            conferma_button.setVisibility(View.VISIBLE);
        }

        // sBarcode is read before the barcode field is cleared below. Clearing fires the watcher,
        // whose validate() then sets sBarcode to "".
        if (!sBarcode.isEmpty()) {
            barcodeconf = sBarcode;
        }
        // The barcode field is emptied for the next scan, and the quantity gets focus with its
        // text selected, so typing replaces it.
        barcode.setText("");
        quantita.selectAll();
        quantita.requestFocus();
        showInfo(cFOrdRig.getRispostaServer(), R.color.DarkOrchid);

        if (cFOrdRig.getRispostaServer().equalsIgnoreCase(res.getString(R.string.messaggio_server_conferma_evasione_articolo))) {
            // This only queues the reload. Its reply is delivered on a later main-thread pass, so
            // skipLoadedMessage is already true when doOrdRigResponse runs. The order-loaded message
            // therefore does not overwrite this confirmation.
            doCheckOrdRigRequest(sOrdine);
            // Later reloads of any order keep this confirmation on screen. barcodeconf is emptied,
            // so the next quantity confirmation refers to no barcode until a new one is scanned.
            skipLoadedMessage = true;
            barcodeconf = "";
            uscitaDaOrdineActivity.alarmOk(cFOrdRig.getRispostaServer());
            visibilityViewGone();
            showInfo(cFOrdRig.getRispostaServer(), R.color.finestre_bg);
        }
    }

    /**
     * Selecting the whole text means the next scan or keystroke replaces it.
     */
    private void selectedFocus(EditText field) {
        field.selectAll();
        field.requestFocus();
    }

    /**
     * Hides the confirm button and the row card; the order and barcode fields are left as they
     * are.
     */
    private void visibilityViewGone() {
        conferma_button.setVisibility(View.GONE);
        cardview_container.setVisibility(View.GONE);
    }

    /**
     * Shows the given OrdRig in the row card for quantity editing; a null row does nothing.
     */
    public void updateViewUscitaDaOrdine(OrdRig ordRig, final int indice) throws UnsupportedEncodingException {

        if (ordRig != null) {
            cardview_container.setVisibility(View.VISIBLE);

            codiceArticolo.setText(ordRig.getCodiceArt());
            sArticolo = ordRig.getCodiceArt();
            // The row's container code becomes both the remembered barcode for confirmation and
            // the barcode field text.
            barcodeconf = ordRig.getContenitore();

            lotto.setText(ordRig.getLotto());
            sLotto = ordRig.getLotto();

            scadenza.setText(ordRig.getScadenza());
            sScadenza = ordRig.getScadenza();

            quantita.setText(ordRig.getQta());
            sQta = ordRig.getQta();

            // Setting the barcode fires the watcher, so sBarcode and the confirm button's enabled
            // state follow this value.
            barcode.setText(barcodeconf);
            quantita.requestFocus();

            // Confirm is shown for a non-empty quantity, but it is hidden again at the end when
            // the container code is empty, since there is then no barcode to confirm.
            if (!sQta.isEmpty()) {
                conferma_button.setVisibility(View.VISIBLE);
            }

            // Passes "" in the command slot of the message template.
            String s = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), "", SettingsManager.getInstance(this.getContext()).getDb(), res.getString(R.string.messaggio_server_conferma_modifica_qta));

            uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server);
            if("".equals(barcodeconf))
                conferma_button.setVisibility(View.GONE);
        }
    }

    /*GESTION RIGA_ORD*/
    public void doRigaOrdineRequest(String sUdc_riga, String sArticolo_riga, final String sQuantita_riga, final String sLotto_riga, final String sOrdine) {

        // Sends one riga step: the udc, article, quantity and lot entered so far, the sConferma
        // flag, the order and sCommand_2, together with the operation, internal client and
        // operator codes. A failure repeats the request against getWs2(), and both paths end in
        // doRigaOrdineResponse.
        RigaOrdineRequest request_riga = RigaOrdineRequest.buildRequest(getContext(), SettingsManager.getInstance(this.getContext()).getWs(), operationCode, codiceIntCliente, operatorCod, Utils.getCurrentTimestamp(),
                sUdc_riga, sArticolo_riga,
                sQuantita_riga, sLotto_riga,
                sConferma, sOrdine,
                sCommand_2, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doRigaOrdineResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RigaOrdineRequest request2 = RigaOrdineRequest.buildRequest(getContext(),SettingsManager.getInstance(getContext()).getWs2(), operationCode, codiceIntCliente, operatorCod, Utils.getCurrentTimestamp(),
                        sUdc_riga, sArticolo_riga,
                        sQuantita_riga, sLotto_riga,
                        sConferma, sOrdine,
                        sCommand_2, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doRigaOrdineResponse(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doRigaOrdineRequest onErrorResponse error " + error);
                        uscitaDaOrdineActivity.showSettingsErrorDialog(error);
                    }

                });

                // The timeout setting is parsed as an int of milliseconds; a non-numeric value
                // throws NumberFormatException at this point.
                request2.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doRigaOrdineRequest onErrorResponse error " + error);

                NetworkManager.getInstance(getContext()).addToRequestQueue(request2, TAG);
            }

        });

        request_riga.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The spinner is shown only after the request is built, so a parse failure above leaves no
        // spinner. doRigaOrdineResponse hides it.
        uscitaDaOrdineActivity.showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getContext()).addToRequestQueue(request_riga, TAG);

    }

    // response handler for doRigaOrdine
    private void doRigaOrdineResponse(final String response) {

       // Hidden before the attached check, so it clears even when the reply arrives late.
       uscitaDaOrdineActivity.hideProgressDialog();
       if (!isAdded()) return;

        RigaOrdineResponse rispostaServer = new RigaOrdineResponse(response);
        ArrayList<RigaOrdine> righe = rispostaServer.getRigaOrdineList();

        closeKeyboard();
        // Resets the mode's message background before the new text is set.
        if(isRiga(elenco_mv.getE_202())) {
            risp_message_server_riga.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        }else if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
            risp_message_server_ent.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        }

        // Dismisses a popup left open by showMessagesDialogPopup or showDialogMessage.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

       // When all card fields hold text, invia is enabled, and as a side effect the field text is
       // copied into the locals.
       if(validateRiga()) {
            inviaButton.setEnabled(true);
        }

        closeKeyboard();

        // An empty reply leaves the card untouched.
        if (!righe.isEmpty()) {

            risp_message_server.setVisibility(View.GONE);
            RigaOrdine rigap = righe.get(0);
        // On success the server's description is shown, and its udc, article, quantity and lot
        // replace the card fields and locals. Ent mode fills the ent card; any other mode fills
        // the riga card.
        if (rigap.isOk()) {

            if(isRiga(elenco_mv.getE_202())) {
                String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_riga);
            }else if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
                String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_ent);
            }

            if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
                udc_ent.setText(rigap.getCodeUdc());
                sUdc_ent1 = rigap.getCodeUdc();
                setTextViewColor();
                articolo_ent.setText(rigap.getCodeArt());
                sArticolo_ent1 = rigap.getCodeArt();
                quantita_ent.setText(rigap.getCodeQta());
                sQuantita_ent1 = rigap.getCodeQta();
                lotto_ent.setText(rigap.getCodeLotto());
                sLotto_ent1 = rigap.getCodeLotto();
            }else {
                udc_riga.setText(rigap.getCodeUdc());
                sUdc_riga1 = rigap.getCodeUdc();
                setTextViewColor();
                articolo_riga.setText(rigap.getCodeArt());
                sArticolo_riga1 = rigap.getCodeArt();
                quantita_riga.setText(rigap.getCodeQta());
                sQuantita_riga1 = rigap.getCodeQta();
                lotto_riga.setText(rigap.getCodeLotto());
                sLotto_riga1 = rigap.getCodeLotto();
            }

            buttonContainer.setVisibility(View.VISIBLE);

            // If conferma contains the NO string, focus moves to the field the server names. If it
            // contains the SI string, focus moves the same way, then button_no_visible hides both
            // buttons and invia is shown again as the focused button.
            if (rigap.getConferma().contains(res.getString(R.string.messaggio_server_conferma_NO))) {
                ctrlAnswerFocus(rigap.getContesto());
            } else if (rigap.getConferma().contains(res.getString(R.string.messaggio_server_conferma_SI))) {
                ctrlAnswerFocus(rigap.getContesto());
                button_no_visible();
                inviaButton.setVisibility(View.VISIBLE);
                inviaButton.setEnabled(true);
                inviaButton.requestFocus();
                // A description equal to the OK string means the row was accepted, so the card is
                // cleared for the next row and the description is shown.
                if (rigap.getDescrizione().equalsIgnoreCase(res.getString(R.string.messaggio_server_descrizione_OK))) {
                    resetEditTextV();
                    if(isRiga(elenco_mv.getE_202())) {
                        String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                        uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_riga);
                    }else if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
                        String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                        uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_ent);
                    }
                } else {

                    // A description of the form OK-string|detail is also accepted: the card is
                    // cleared and only the part after the first "|" is shown. Any other
                    // description leaves the card as it is.
                    String[] partiDescrizione = rigap.getDescrizione().split("\\|");
                    if(partiDescrizione[0].equalsIgnoreCase(res.getString(R.string.messaggio_server_descrizione_OK))){
                        resetEditTextV();
                        if(isRiga(elenco_mv.getE_202())) {
                            String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione().split("\\|")[1]);
                            uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_riga);
                        }else if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
                            String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione().split("\\|")[1]);
                            uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_ent);
                        }
                    }


                }
            }

        } else {
            // On failure the description is shown on shipments_bg and the server's values are put
            // back in the card, but only the udc local is updated.
            setTextViewColor();
            String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
            if(isRiga(elenco_mv.getE_202())) {
                uscitaDaOrdineActivity.informazione(s, R.color.shipments_bg, risp_message_server_riga);
            }else if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
                uscitaDaOrdineActivity.informazione(s, R.color.shipments_bg, risp_message_server_ent);
            }

            if (elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
                // Si c'est le cas, affecter les valeurs aux variables correspondantes
                udc_ent.setText(rigap.getCodeUdc());
                sUdc_ent1 = rigap.getCodeUdc();
                articolo_ent.setText(rigap.getCodeArt());
                quantita_ent.setText(rigap.getCodeQta());
                lotto_ent.setText(rigap.getCodeLotto());
            } else {
                // Sinon, affecter les valeurs aux variables correspondantes
                udc_riga.setText(rigap.getCodeUdc());
                sUdc_riga1 = rigap.getCodeUdc();
                articolo_riga.setText(rigap.getCodeArt());
                quantita_riga.setText(rigap.getCodeQta());
                lotto_riga.setText(rigap.getCodeLotto());
            }


            buttonContainer.setVisibility(View.VISIBLE);

            // In this branch NO is matched as a substring but SI by whole-value equality ignoring
            // case; the success branch uses substring matching for both.
            if (rigap.getConferma().contains(res.getString(R.string.messaggio_server_conferma_NO))) {

                ctrlAnswerFocus(rigap.getContesto());

                // Descriptions containing the inesistente or non_disponibile text turn the message
                // accent-coloured with white text. In every NO case invia is hidden.
                if (rigap.getDescrizione().contains(res.getString(R.string.messaggio_server_inesistente))||
                rigap.getDescrizione().contains(res.getString(R.string.messaggio_server_non_disponibile))) {
                    if(isRiga(elenco_mv.getE_202())) {
                        risp_message_server_riga.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        risp_message_server_riga.setTextColor(Color.WHITE);
                    }else if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
                        risp_message_server_ent.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        risp_message_server_ent.setTextColor(Color.WHITE);
                    }
                }
                inviaButton.setVisibility(View.GONE);

            } else if (rigap.getConferma().equalsIgnoreCase(res.getString(R.string.messaggio_server_conferma_SI))) {
                ctrlAnswerFocus(rigap.getContesto());
                inviaButton.setVisibility(View.VISIBLE);
                inviaButton.setEnabled(true);
                inviaButton.requestFocus();
            }
            uscitaDaOrdineActivity.alarmErr("XX");
        }
    }
}

    // GESTION ctrlAnswerFocus
    public void ctrlAnswerFocus(String answer) {

        // Applies the server's context to the riga card. Each case disables the fields before the
        // named one and makes the named one editable, red, selected and focused; an unknown
        // context changes nothing.
        switch (answer) {
            case "UDC":
                edt_ctrl(udc_riga);
                buttonContainer.setVisibility(View.VISIBLE);
                break;

            case "ART":
                udc_riga.setEnabled(false);
                edt_ctrl(articolo_riga);
                break;

            // QTA enables and focuses the quantity without edt_ctrl, so its text does not turn
            // red, and it also makes the field visible.
            case "QTA":
                udc_riga.setEnabled(false);
                articolo_riga.setEnabled(false);
                quantita_riga.setVisibility(View.VISIBLE);
                quantita_riga.setEnabled(true);
                quantita_riga.requestFocus();
                quantita_riga.selectAll();
                break;

            case "LOT":
                udc_riga.setEnabled(false);
                articolo_riga.setEnabled(false);
                quantita_riga.setEnabled(false);
                edt_ctrl(lotto_riga);
                break;

            // EXE locks all four fields and sets sConferma, so the next invia request carries the
            // confirmation.
            case "EXE":
                udc_riga.setEnabled(false);
                articolo_riga.setEnabled(false);
                quantita_riga.setEnabled(false);
                lotto_riga.setEnabled(false);
                sConferma = res.getString(R.string.str_si);
                inviaButton.requestFocus();
                break;

            // INVIA sets sConferma but then calls resetEditTextV, which clears the card and sets
            // sConferma back to "". The end state is an empty card with udc enabled and no
            // confirmation flag.
            case "INVIA":
                udc_riga.setEnabled(false);
                articolo_riga.setEnabled(false);
                quantita_riga.setEnabled(false);
                lotto_riga.setEnabled(false);
                sConferma = res.getString(R.string.str_si);
                resetEditTextV();
                break;
        }
    }

    /**
     * Ent counterpart of doRigaOrdineRequest. Here the order comes before the card values and the
     * lot before the quantity; the getWs2() fallback and the settings timeout are the same.
     */
    public void doRigaOrdineEntRequest(String sUdc_ent, String sArticolo_ent, String sLotto_ent, String sQuantita_ent, final String sOrdine) {

        RigaOrdineEntRequest requestent = RigaOrdineEntRequest.buildRequest(getContext(), SettingsManager.getInstance(this.getContext()).getWs(), operationCode, codiceIntCliente, operatorCod, Utils.getCurrentTimestamp(),
                sOrdine,
                sUdc_ent, sArticolo_ent,
                sLotto_ent, sQuantita_ent,
                sConferma,
                sCommand_2,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doRigaOrdineEntResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RigaOrdineEntRequest request2 = RigaOrdineEntRequest.buildRequest(getContext(),SettingsManager.getInstance(getContext()).getWs2(), operationCode, codiceIntCliente, operatorCod, Utils.getCurrentTimestamp(),
                        sOrdine,
                        sUdc_ent, sArticolo_ent,
                        sLotto_ent, sQuantita_ent,
                        sConferma,
                        sCommand_2,
                        new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doRigaOrdineEntResponse(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doRigaOrdineRequest onErrorResponse error " + error);
                        uscitaDaOrdineActivity.showSettingsErrorDialog(error);
                    }

                });
                request2.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                DLog.e(TAG, "doRigaOrdineRequest onErrorResponse error " + error);

                NetworkManager.getInstance(getContext()).addToRequestQueue(request2, TAG);
            }

        });


        requestent.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        uscitaDaOrdineActivity.showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getContext()).addToRequestQueue(requestent, TAG);

    }


    // response handler for doRigaOrdineEnt
    private void doRigaOrdineEntResponse(final String response) {

        // Same spinner and attached handling as doRigaOrdineResponse.
        uscitaDaOrdineActivity.hideProgressDialog();
        if (!isAdded()) return;


        RigaOrdineEntrataResponse rispostaServer = new RigaOrdineEntrataResponse(response);
        ArrayList<RigaOrdineEntrata> righe = rispostaServer.getRigaOrdineEntrataList();

        closeKeyboard();
        if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
            risp_message_server_ent.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        }

       // Same side effect as in doRigaOrdineResponse: a complete card copies its text into the
       // locals.
       if(validateRiga()) {
            inviaButton.setEnabled(true);
       }


        closeKeyboard();

        if (!righe.isEmpty()) {

            risp_message_server.setVisibility(View.GONE);
            RigaOrdineEntrata rigap = righe.get(0);
            // On success, and only in ent mode, the description is shown in the ent message view
            // and all four ent fields and locals are filled.
            if (rigap.isOk()) {

                    if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
                    String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                    uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_ent);
                }
                if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))){
                    udc_ent.setText(rigap.getCodeUdc());
                    sUdc_ent1 = rigap.getCodeUdc();
                    setTextViewColor();
                    articolo_ent.setText(rigap.getCodeArt());
                    sArticolo_ent1 = rigap.getCodeArt();
                    lotto_ent.setText(rigap.getCodeLotto());
                    sLotto_ent1 = rigap.getCodeLotto();
                    quantita_ent.setText(rigap.getCodeQta());
                    sQuantita_ent1 = rigap.getCodeQta();
                }
                buttonContainer.setVisibility(View.VISIBLE);

                // NO moves focus to the named ent field. SI also makes invia the focused button,
                // and the description then decides what else happens.
                if(rigap.getConferma().contains(res.getString(R.string.messaggio_server_conferma_NO))){
                    ctrlAnswerFocusEnt(rigap.getContesto());
                }else if(rigap.getConferma().contains(res.getString(R.string.messaggio_server_conferma_SI))){
                    ctrlAnswerFocusEnt(rigap.getContesto());
                    button_no_visible();
                    inviaButton.setVisibility(View.VISIBLE);
                    inviaButton.setEnabled(true);
                    inviaButton.requestFocus();

                    // An OK description clears the card. conferma_reg_mov only shows the message
                    // and keeps the card. OK-string|detail clears the card and shows the detail.
                    if (rigap.getDescrizione().equalsIgnoreCase(res.getString(R.string.messaggio_server_descrizione_OK))) {
                        resetEditTextV();
                        String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                        uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_ent);

                    }else if(rigap.getDescrizione().equalsIgnoreCase(res.getString(R.string.messaggio_server_conferma_reg_mov))){
                        String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                            uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_ent);
                    }
                    else {

                        String[] partiDescrizione = rigap.getDescrizione().split("\\|");
                        if(partiDescrizione[0].equalsIgnoreCase(res.getString(R.string.messaggio_server_descrizione_OK))){
                            resetEditTextV();
                            String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione().split("\\|")[1]);
                            uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_ent);
                        }
                    }
                    }


            } else {
                // On failure the ent fields and all four locals are filled regardless of mode. NO
                // hides invia and shows reset, while an exact SI shows invia and hides reset.
                setTextViewColor();
                String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
                    uscitaDaOrdineActivity.informazione(s, R.color.shipments_bg, risp_message_server_ent);
                }

                udc_ent.setText(rigap.getCodeUdc());
                sUdc_ent1 = rigap.getCodeUdc();
                articolo_ent.setText(rigap.getCodeArt());
                sArticolo_ent1 = rigap.getCodeArt();
                lotto_ent.setText(rigap.getCodeLotto());
                sLotto_ent1 = rigap.getCodeLotto();
                quantita_ent.setText(rigap.getCodeQta());
                sQuantita_ent1 = rigap.getCodeQta();

                    buttonContainer.setVisibility(View.VISIBLE);
                if(rigap.getConferma().contains(res.getString(R.string.messaggio_server_conferma_NO))){
                    ctrlAnswerFocusEnt(rigap.getContesto());

                    if (rigap.getDescrizione().contains(res.getString(R.string.messaggio_server_inesistente))||
                            rigap.getDescrizione().contains(res.getString(R.string.messaggio_server_non_disponibile))) {
                        if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
                            risp_message_server_ent.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            risp_message_server_ent.setTextColor(Color.WHITE);
                        }
                    }
                    inviaButton.setVisibility(View.GONE);
                    resetButton.setVisibility(View.VISIBLE);

                }else if(rigap.getConferma().equalsIgnoreCase(res.getString(R.string.messaggio_server_conferma_SI))) {
                    ctrlAnswerFocusEnt(rigap.getContesto());
                    inviaButton.setVisibility(View.VISIBLE);
                    resetButton.setVisibility(View.GONE);
                    inviaButton.setEnabled(true);
                    inviaButton.requestFocus();
                    }
                uscitaDaOrdineActivity.alarmErr("XX");
            }
        }
    }

        /**
         * Ent contexts: RIGA1 to RIGA4 open udc, article, lot and quantity in that order,
         * disabling earlier fields. CONFERMA locks the card and sets sConferma. INVIA does the
         * same and then resets the card, which clears sConferma again. Unknown contexts change
         * nothing.
         */
        public void ctrlAnswerFocusEnt(String answer) {

            switch (answer) {
                case "RIGA1":
                    edt_ctrl(udc_ent);
                    buttonContainer.setVisibility(View.VISIBLE);
                    break;

                case "RIGA2":
                    udc_ent.setEnabled(false);
                    edt_ctrl(articolo_ent);
                    break;

                case "RIGA3":
                    udc_ent.setEnabled(false);
                    articolo_ent.setEnabled(false);
                    edt_ctrl(lotto_ent);
                    break;

                // RIGA4 disables udc and article but leaves the lot's enabled state unchanged.
                case "RIGA4":
                    udc_ent.setEnabled(false);
                    articolo_ent.setEnabled(false);
                    quantita_ent.setVisibility(View.VISIBLE);
                    edt_ctrl(quantita_ent);
                    break;

                case "CONFERMA":
                    disableView();
                    sConferma = res.getString(R.string.str_si);
                    inviaButton.requestFocus();
                    break;

                case "INVIA":
                    disableView();
                    sConferma = res.getString(R.string.str_si);
                    resetEditTextV();
                    break;
            }

        }

/**
 * Art counterpart of the other row requests. It sends the order, udc, article, quantity, sConferma
 * and sCommand_2 with the operation and operator codes, but no internal client code; the fallback
 * and timeout handling are the same.
 */
public void doRigaOrdineArtRequest(String sUdc_art, String sArticolo_art, String sQuantita_art, final String sOrdine) {

    RigaOrdineArtRequest requestart = RigaOrdineArtRequest.buildRequest(getContext(), SettingsManager.getInstance(this.getContext()).getWs(), operationCode, operatorCod, Utils.getCurrentTimestamp(), sOrdine, sUdc_art, sArticolo_art, sQuantita_art,
            sConferma, sCommand_2, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    doRigaOrdineArtResponse(response);
                }

            }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            RigaOrdineArtRequest request2 = RigaOrdineArtRequest.buildRequest(getContext(),SettingsManager.getInstance(getContext()).getWs2(), operationCode,operatorCod, Utils.getCurrentTimestamp(), sOrdine,
                    sUdc_art, sArticolo_art,
                    sQuantita_art,
                    sConferma, sCommand_2, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    doRigaOrdineArtResponse(response);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DLog.e(TAG, "doRigaOrdineRequest onErrorResponse error " + error);
                    uscitaDaOrdineActivity.showSettingsErrorDialog(error);
                }

            });

            request2.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            DLog.e(TAG, "doRigaOrdineRequest onErrorResponse error " + error);

            NetworkManager.getInstance(getContext()).addToRequestQueue(request2, TAG);
        }

    });


    requestart.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    uscitaDaOrdineActivity.showStandardProgressDialog(getString(R.string.login_loading));
    NetworkManager.getInstance(getContext()).addToRequestQueue(requestart, TAG);

}


    // response handler for doRigaOrdineArt
    private void doRigaOrdineArtResponse(final String response) {

        uscitaDaOrdineActivity.hideProgressDialog();
        if (!isAdded()) return;


        RigaOrdineArtResponse rispostaServer = new RigaOrdineArtResponse(response);
        ArrayList<RigaOrdineArt> righe = rispostaServer.getRigaOrdineArtList();

        closeKeyboard();
        if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))){
            risp_message_server_art.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        }

        if(validateRiga()) {
            inviaButton.setEnabled(true);
        }

        closeKeyboard();

        if (!righe.isEmpty()) {

            // Hides the art message view before the new text is handed to informazione for it.
            risp_message_server_art.setVisibility(View.GONE);
            RigaOrdineArt rigap = righe.get(0);
            // On success the description is shown, the three art fields and locals are filled, the
            // server context is applied, and the shared reset button is shown.
            if (rigap.isOk()) {

                String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                uscitaDaOrdineActivity.informazione(s, R.color.finestre_bg, risp_message_server_art);

                udc_art.setText(rigap.getCodeUdc());
                sUdc_art1 = rigap.getCodeUdc();
                setTextViewColor();
                articolo_art.setText(rigap.getCodeArt());
                sArticolo_art1 = rigap.getCodeArt();
                quantita_art.setText(rigap.getCodeQta());
                sQuantita_art1 = rigap.getCodeQta();
                buttonContainer.setVisibility(View.VISIBLE);

                // Through ctrlAnswerFocusArt, context "1" also reloads the whole order.
                ctrlAnswerFocusArt(rigap.getContesto());

                reset_btn.setVisibility(View.VISIBLE);

            } else {
                // On failure the description is shown on shipments_bg and the server's values
                // refill the art card.
                setTextViewColor();
                buttonContainer.setVisibility(View.VISIBLE);
                String s = String.format(res.getString(R.string.message_query_e201), sCommand_2, Utils.getCurrentTimestamp(), rigap.getDescrizione());
                if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
                    uscitaDaOrdineActivity.informazione(s, R.color.shipments_bg, risp_message_server_art);
                }

                udc_art.setText(rigap.getCodeUdc());
                sUdc_art1 = rigap.getCodeUdc();
                articolo_art.setText(rigap.getCodeArt());
                sArticolo_art1 = rigap.getCodeArt();
                quantita_art.setText(rigap.getCodeQta());
                sQuantita_art1 = rigap.getCodeQta();

                // Applies the server context. Then, for descriptions containing inesistente,
                // non_disponibile, articolo_non_trovato or articolo_non_ordinato, it colours the
                // message and swaps invia for reset.
                if(!rigap.isOk()){
                    ctrlAnswerFocusArt(rigap.getContesto());

                    if (rigap.getDescrizione().contains(res.getString(R.string.messaggio_server_inesistente)) || rigap.getDescrizione().contains(res.getString(R.string.messaggio_server_non_disponibile))
                        || rigap.getDescrizione().contains(res.getString(R.string.messaggio_server_articolo_non_trovato))||rigap.getDescrizione().contains(res.getString(R.string.messaggio_server_articolo_non_ordinato))) {
                        if(elenco_mv.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
                            risp_message_server_art.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            risp_message_server_art.setTextColor(Color.WHITE);
                        }
                    inviaButton.setVisibility(View.GONE);
                    resetButton.setVisibility(View.VISIBLE);
                    }


            }else {
                        ctrlAnswerFocusArt(rigap.getContesto());
                        resetButton.setVisibility(View.GONE);
                        inviaButton.setEnabled(true);
                        inviaButton.requestFocus();

            }
                uscitaDaOrdineActivity.alarmErr("XX");
        }
    }
    }

    /**
     * Hides both card buttons; callers that need invia show it again afterwards.
     */
    private void button_no_visible() {
        resetButton.setVisibility(View.GONE);
        inviaButton.setVisibility(View.GONE);
    }

    /**
     * Art contexts: "1" reopens udc and reloads the order, "2" opens the article and "3" the
     * quantity. CONFERMA locks the fields, sets sConferma and shows invia. INVIA locks the fields,
     * sets sConferma and resets the card, which clears sConferma again.
     */
    public void ctrlAnswerFocusArt(String answer) {

        switch (answer) {

            case "1":
                edt_ctrl(udc_art);
                doCheckOrdRigRequest(sOrdine);
                buttonContainer.setVisibility(View.VISIBLE);
                break;

            case "2":
                udc_art.setEnabled(false);
                edt_ctrl(articolo_art);
                break;

            case "3":
                udc_art.setEnabled(false);
                articolo_art.setEnabled(false);
                quantita_art.setVisibility(View.VISIBLE);
                edt_ctrl(quantita_art);
                break;

            case "CONFERMA":
                disableView();
                sConferma = res.getString(R.string.str_si);
                inviaButton.setVisibility(View.VISIBLE);
                inviaButton.requestFocus();
                break;

            case "INVIA":
                disableView();
                sConferma = res.getString(R.string.str_si);
                resetEditTextV();
                break;
                }
    }

    //fonction edit et controle
    private void edt_ctrl(EditText editText) {
        // Marks the field the server wants next: enabled, red text, fully selected and focused.
        // setTextViewColor turns the text back to black.
        editText.setEnabled(true);
        editText.setTextColor(Color.RED);
        editText.selectAll();
        editText.requestFocus();
    }

    /**
     * Locks the current card. The mode is compared with case-sensitive equals, unlike elsewhere,
     * and riga mode or a missing descriptor locks nothing.
     */
    private void disableView() {
        final String ELEMENT_ENT = res.getString(R.string.movimento_gest_ord_ent);
        final String ELEMENT_ART = res.getString(R.string.movimento_gest_ord_art);

        // Vérification et récupération de la valeur de l'élément
        String element = (elenco_mv != null && elenco_mv.getE_202() != null)
                ? elenco_mv.getE_202()
                : "";

        // Traitement basé sur la valeur de l'élément
        if (element.equals(ELEMENT_ENT)) {
            setEnabled(false, udc_ent, articolo_ent, lotto_ent, quantita_ent);
        } else if (element.equals(ELEMENT_ART)) {
            setEnabled(false, udc_art, articolo_art, quantita_art);
        }
    }

    /**
     * Null entries are skipped.
     */
    private void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Returns the current card to its first step: all fields empty with only the first enabled,
     * both buttons hidden, the mode's message cleared, local and activity values emptied, and
     * sConferma reset.
     */
    private void resetEditTextV() {
        String element = elenco_mv.getE_202();

        if (isRiga(element)) {
            // Traitement pour les EditTexts de riga1
            resetEditText(udc_riga, true,true);
            resetEditText(articolo_riga, false,true);
            resetEditText(quantita_riga, false,true);
            resetEditText(lotto_riga, false,true);
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
            // Traitement pour les EditTexts de ent1
            resetEditText(udc_ent, true,true);
            resetEditText(articolo_ent, false,true);
            resetEditText(quantita_ent, false,true);
            resetEditText(lotto_ent, false,true);
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
            // Traitement pour les EditTexts de art1
            resetEditText(udc_art, true,true);
            resetEditText(articolo_art, false,true);
            resetEditText(quantita_art, false,true);
        }
        // Traitement supplémentaire commun à tous les types d'EditTexts
        resetFields();
        // Also empties the activity's copies, which the editor handlers and invia read back.
        resetUscitaDaOrdineActivity();
        button_no_visible();
        // Traitement des champs de message de réponse commun à tous les types
        if (isRiga(element)) {
            clearMessage(risp_message_server_riga);
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
            clearMessage(risp_message_server_ent);
        }else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
            clearMessage(risp_message_server_art);
            button_no_visible();
        }
        // Cleared last, so it overrides the value the INVIA contexts set just before calling this
        // method.
        sConferma = "";
    }

    private void resetEditText(EditText editText, boolean enabled, boolean setFocus) {
        editText.setText("");
        editText.setEnabled(enabled);
        if (setFocus) {
            editText.requestFocus();
        }
    }

    /**
     * Empties the local values for the current mode only.
     */
    private void resetFields() {
        String element = elenco_mv.getE_202();
        if (isRiga(element)) {
            // Traitement pour les variables riga1
            sUdc_riga1 = "";
            sArticolo_riga1 = "";
            sQuantita_riga1 = "";
            sLotto_riga1 = "";
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
            // Traitement pour les variables ent1
            sUdc_ent1 = "";
            sArticolo_ent1 = "";
            sQuantita_ent1 = "";
            sLotto_ent1 = "";
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
            // Traitement pour les variables art1
            sUdc_art1 = "";
            sArticolo_art1 = "";
            sQuantita_art1 = "";
        }
    }

    /**
     * Clears both the activity's public fields and the values behind its setters, for the current
     * mode only.
     */
    private void resetUscitaDaOrdineActivity() {
        String element = elenco_mv.getE_202();
        if (isRiga(element)) {
            // Traitement pour uscitaDaOrdineActivity riga
            uscitaDaOrdineActivity.sArticolo_riga = "";
            uscitaDaOrdineActivity.sLotto_riga = "";
            uscitaDaOrdineActivity.sUdc_riga = "";
            uscitaDaOrdineActivity.sQuantita_riga = "";
            uscitaDaOrdineActivity.setsUdc_riga1("");
            uscitaDaOrdineActivity.setsArticolo_riga1("");
            uscitaDaOrdineActivity.setsLotto_riga1("");
            uscitaDaOrdineActivity.setsQuantita_riga1("");
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_ent))) {
            // Traitement pour uscitaDaOrdineActivity ent
            uscitaDaOrdineActivity.sArticolo_ent = "";
            uscitaDaOrdineActivity.sLotto_ent = "";
            uscitaDaOrdineActivity.sUdc_ent = "";
            uscitaDaOrdineActivity.sQuantita_ent = "";
            uscitaDaOrdineActivity.setsUdc_ent1("");
            uscitaDaOrdineActivity.setsArticolo_ent1("");
            uscitaDaOrdineActivity.setsLotto_ent1("");
            uscitaDaOrdineActivity.setsQuantita_ent1("");
        } else if (element.equalsIgnoreCase(res.getString(R.string.movimento_gest_ord_art))) {
            // Traitement pour uscitaDaOrdineActivity art
            uscitaDaOrdineActivity.sUdc_art = "";
            uscitaDaOrdineActivity.sArticolo_art = "";
            uscitaDaOrdineActivity.sQuantita_art = "";
            uscitaDaOrdineActivity.setsUdc_art1("");
            uscitaDaOrdineActivity.setsArticolo_art1("");
            uscitaDaOrdineActivity.setsQuantita_art1("");

        }
    }

    /*Common for all textview*/
    private void clearMessage(TextView textView) {
        // Shows an empty message on the light card background.
        uscitaDaOrdineActivity.informazione("", R.color.cardview_light_background, textView);
    }

    private void setTextViewColor() {
        // Matched by value: the riga modes colour the riga fields, movimento_gest_ord_ent the ent
        // fields, and movimento_gest_ord_art the art fields.
        final String ELEMENT_ENT = res.getString(R.string.movimento_gest_ord_ent);
        final String ELEMENT_ART = res.getString(R.string.movimento_gest_ord_art);

        String element = (elenco_mv != null && elenco_mv. getE_202() != null)
                ? elenco_mv.getE_202()
                : "";

        if (isRiga(element)) {
            setTextColor(Color.BLACK, udc_riga, articolo_riga, quantita_riga, lotto_riga);
        } else if (element.equalsIgnoreCase(ELEMENT_ENT)) {
            setTextColor(Color.BLACK, udc_ent, articolo_ent, lotto_ent, quantita_ent);
        } else if (element.equalsIgnoreCase(ELEMENT_ART)) {
            setTextColor(Color.BLACK, udc_art, articolo_art, quantita_art);
        }
    }

    private void setTextColor(int color, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTextColor(color);
            }
        }
    }
    /*END*/

    public interface IUscitaOrdine{
        /**
         * Receives the loaded order number when gest_ord or art mode loads an order without a back
         * press.
         */
        void onDataSent(String sOrdine);
        /**
         * Receives the full row list and order number after each successful load and after a
         * completed row is removed.
         */
        void onSelectedUscitaFragment(ArrayList<OrdRig> ordRiglist, String ordine) throws UnsupportedEncodingException;
        /**
         * Returns defaultValue for null, otherwise obj.toString(). For example, (null, "") gives
         * "" and an Integer 12 gives "12". Implementers inherit it without overriding.
         */
        default String getValueOrDefault(Object obj, String defaultValue) {
            return Optional.ofNullable(obj)
                    .map(Object::toString)
                    .orElse(defaultValue);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the order field each time the fragment resumes.
        ordine.requestFocus();
    }

    /**
     * Forwards only while a listener is attached; after onDetach it does nothing.
     */
    private void selection(ArrayList<OrdRig> ordRig) throws UnsupportedEncodingException {
        if(mListenerUscitaOrdine!=null) {
            mListenerUscitaOrdine.onSelectedUscitaFragment(ordRig, sOrdine);
        }

    }

    /**
     * Logs getValueOrDefault's result for a null input, which is "Default Value".
     */
    public void getdef(){
//Utilisation de la méthode avec une valeur par défaut
        if(mListenerUscitaOrdine != null) {
            String result = mListenerUscitaOrdine.getValueOrDefault(null, "Default Value");
            DLog.d("Fragment", "La valeur obtenue : " + result);
        }
    }

    /**
     * Uses the Activity overload of onAttach. If a cast fails, the exception is caught and logged,
     * and the block stops at that point, so any reference after it stays unset and the fragment is
     * not registered with the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            uscitaDaOrdineActivity = (UscitaDaOrdineActivity) activity;
            mListenerUscitaOrdine = (IUscitaOrdine) getActivity();
            if(uscitaDaOrdineActivity != null ) {
                // Hands this fragment to the activity.
                uscitaDaOrdineActivity.setUscitaDaOrdineFragment(this);
            }

        } catch (ClassCastException e) {
            DLog.e(TAG, "onAttach ClassCastException " + e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; after this, selection and sendDataToActivity do nothing.
        mListenerUscitaOrdine = null;
    }

    /**
     * Forwards the order number to the listener, if one is attached.
     */
    public void sendDataToActivity(String data) {
        if (mListenerUscitaOrdine != null) {
            mListenerUscitaOrdine.onDataSent(data);
        }
    }

    private class StateSaver {
        private boolean showSplashScreen = true;
    }

    /**
     * The splash currently shown, or null. removeSplashScreen dismisses it and nulls the field, so
     * a second call does nothing.
     */
    private Dialog splashDialog;
    /**
     * Shows a non-cancelable splash and schedules its removal after MAX_SPLASH_SECONDS * 1000L,
     * which is 10000 ms.
     */
    private void showSplashScreen() {
        splashDialog = new Dialog(getContext());
        splashDialog.setContentView(R.layout.splashscreen);
        splashDialog.setCancelable(false);
        splashDialog.show();
        // A Handler built without arguments uses the calling thread's looper, so the removal runs
        // on the same thread that showed the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSplashScreen();
            }
        }, MAX_SPLASH_SECONDS * 1000L);
    }

    private void removeSplashScreen() {
        if (splashDialog != null) {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }

}
