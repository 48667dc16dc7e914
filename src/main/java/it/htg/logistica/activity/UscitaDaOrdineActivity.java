package it.htg.logistica.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import it.htg.logistica.R;
import it.htg.logistica.fragment.OrdineListFragment;
import it.htg.logistica.fragment.UscitaDaOrdineFragment;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.OrdRig;
import it.htg.logistica.utils.DLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Order picking / goods in: two tabs over one container, the order form (UscitaDaOrdineFragment)
 * and the list of the order's rows (OrdineListFragment). Started by MovimentoActivity with
 * "l2movimente", "cliente" and "codiceoperatore".
 */
public class UscitaDaOrdineActivity extends BaseActivity implements UscitaDaOrdineFragment.IUscitaOrdine, OrdineListFragment.IOrdineList {

    private static final String TAG = UscitaDaOrdineActivity.class.getSimpleName();
    public static final String L_2 = "l2movimente";
    public static final String CLIENTE = "cliente";
    public static final String CODICE_OPERATORE_EXTRA = "codiceoperatore";
    private static final String TAG_USCITA = "uscitaOrdine";
    private static final String TAG_STATO = "statoOrdine";

    private Button tabUscitaOrdine, tabStatoOrdine;
    private String labelUscitaOrdine = "", labelStatoOrdine = "";
    private UscitaDaOrdineFragment uscitaDaOrdineFragment;
    private OrdineListFragment ordineListFragment;
    /**
     * The form's field that had the focus when the list tab was opened.
     */
    private View formFocus;

    /**
     * The order handed over by the form on a fresh load (ord and art modes).
     */
    private String sOrdine = "";
    /**
     * Set by Back while an order is loaded; the form then re-loads the order and offers to leave.
     */
    private boolean onBackhit = false;

    public String sUdc_riga = "", sArticolo_riga = "", sQuantita_riga = "", sLotto_riga = "";
    public String sUdc_ent = "", sArticolo_ent = "", sQuantita_ent = "", sLotto_ent = "";
    public String sUdc_art = "", sArticolo_art = "", sQuantita_art = "";

    private String sUdc_riga1 = "", sArticolo_riga1 = "", sQuantita_riga1 = "", sLotto_riga1 = "";
    private String sUdc_ent1 = "", sArticolo_ent1 = "", sQuantita_ent1 = "", sLotto_ent1 = "";
    private String sUdc_art1 = "", sArticolo_art1 = "", sQuantita_art1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uscita_da_ordine);
        tabUscitaOrdine = findViewById(R.id.tabUscitaOrdine);
        tabStatoOrdine = findViewById(R.id.tabStatoOrdine);
        labelUscitaOrdine = tabUscitaOrdine.getText().toString();
        labelStatoOrdine = tabStatoOrdine.getText().toString();

        L_2 elencoMov = getIntent().getParcelableExtra(L_2);
        ElencoClienti elencoClienti = getIntent().getParcelableExtra(CLIENTE);
        String operatorCod = getIntent().getStringExtra(CODICE_OPERATORE_EXTRA);
        if (elencoMov != null && elencoMov.getE_201() != null) {
            setTitle(elencoMov.getE_201());
        }

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putParcelable(L_2, elencoMov);
            args.putString(CODICE_OPERATORE_EXTRA, operatorCod);
            // As LoginPwdActivity and GestioneManActivity do: the name is shown, code_cli is sent.
            args.putString(UscitaDaOrdineFragment.CODICE_CLIENTE_EXTRA_ORD, elencoClienti != null ? elencoClienti.getCliente() : "");
            args.putString("codiceintcliente", elencoClienti != null ? elencoClienti.getCode_cli() : "");
            args.putString(UscitaDaOrdineFragment.CODICE_OPERAZIONE_EXTRA, codiceOperazione(elencoMov));
            args.putString(UscitaDaOrdineFragment.TITOLO_OPERAZIONE_EXTRA, elencoMov != null ? elencoMov.getE_201() : "");

            uscitaDaOrdineFragment = new UscitaDaOrdineFragment();
            uscitaDaOrdineFragment.setArguments(new Bundle(args));
            ordineListFragment = new OrdineListFragment();
            ordineListFragment.setArguments(new Bundle(args));
            fm.beginTransaction()
                    .add(R.id.fragmentContainer, uscitaDaOrdineFragment, TAG_USCITA)
                    .add(R.id.fragmentContainer, ordineListFragment, TAG_STATO)
                    .hide(ordineListFragment)
                    .commit();
        } else {
            uscitaDaOrdineFragment = (UscitaDaOrdineFragment) fm.findFragmentByTag(TAG_USCITA);
            ordineListFragment = (OrdineListFragment) fm.findFragmentByTag(TAG_STATO);
        }

        tabUscitaOrdine.setOnClickListener(v -> showTab(uscitaDaOrdineFragment, ordineListFragment));
        tabStatoOrdine.setOnClickListener(v -> showTab(ordineListFragment, uscitaDaOrdineFragment));
        tabUscitaOrdine.setSelected(true);
    }

    /**
     * E_205 is "prefix'OPCODE"; the operation code is the part after the apostrophe, or the whole
     * value when there is none.
     */
    private static String codiceOperazione(L_2 elencoMov) {
        if (elencoMov == null || elencoMov.getE_205() == null) return "";
        String e205 = elencoMov.getE_205();
        int i = e205.indexOf('\'');
        return i >= 0 ? e205.substring(i + 1) : e205;
    }

    /**
     * Leaving the form keeps its focused field; coming back gives it the focus again, so that the
     * next scan lands there.
     */
    private void showTab(Fragment show, Fragment hide) {
        if (show == null || hide == null) return;
        if (hide == uscitaDaOrdineFragment && hide.getView() != null) formFocus = hide.getView().findFocus();
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commitNow();
        tabUscitaOrdine.setSelected(show == uscitaDaOrdineFragment);
        tabStatoOrdine.setSelected(show == ordineListFragment);
        if (show == uscitaDaOrdineFragment && formFocus != null) formFocus.requestFocus();
    }

    public void setUscitaDaOrdineFragment(UscitaDaOrdineFragment fragment) {
        uscitaDaOrdineFragment = fragment;
    }

    public void setTabUscitaOrdineFragment(String tag) {
        DLog.d(TAG, "setTabUscitaOrdineFragment " + tag);
        tabUscitaOrdine.setText(labelUscitaOrdine);
    }

    public void setTabStatoOrdineFragment(String tag) {
        DLog.d(TAG, "setTabStatoOrdineFragment " + tag);
        tabStatoOrdine.setText(labelStatoOrdine);
    }

    /**
     * Shows the order's total quantity on the list tab.
     */
    public void refreshTabs(int totale) {
        tabStatoOrdine.setText(labelStatoOrdine + " (" + totale + ")");
    }

    public boolean isOnBackhit() {
        return onBackhit;
    }

    @Override
    public void onDataSent(String ordine) {
        sOrdine = ordine == null ? "" : ordine;
    }

    @Override
    public void onSelectedUscitaFragment(ArrayList<OrdRig> ordRiglist, String ordine) throws UnsupportedEncodingException {
        if (ordineListFragment != null && ordineListFragment.getView() != null) {
            ordineListFragment.updateViewOrdineList(ordRiglist, ordine);
        }
    }

    @Override
    public void onSelectedOrdineFragment(OrdRig ordRig, int position) throws UnsupportedEncodingException {
        if (uscitaDaOrdineFragment == null) return;
        showTab(uscitaDaOrdineFragment, ordineListFragment);
        uscitaDaOrdineFragment.updateViewUscitaDaOrdine(ordRig, position);
    }

    /**
     * Back with an order loaded (the order field locked) re-loads it once with the flag set, and
     * the form then shows the partial/total popup. Otherwise, or on a second Back, the screen
     * closes.
     */
    @Override
    public void onBackPressed() {
        EditText ordine = uscitaDaOrdineFragment != null ? uscitaDaOrdineFragment.getOrdine() : null;
        if (!onBackhit && !sOrdine.isEmpty() && ordine != null && !ordine.isEnabled()) {
            onBackhit = true;
            uscitaDaOrdineFragment.doCheckOrdRigRequest(sOrdine);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A scan goes into the form's focused field, whose editor action then runs as if the operator
     * had pressed the key that field reacts to.
     */
    @Override
    protected void onBarcodeScanned(final String code) {
        super.onBarcodeScanned(code);
        runOnUiThread(() -> {
            UscitaDaOrdineFragment f = uscitaDaOrdineFragment;
            if (f == null || f.getView() == null) return;
            EditText[] next = {f.getUdc_riga(), f.getArticolo_riga(), f.getQuantita_riga(),
                    f.getUdc_ent(), f.getArticolo_ent(), f.getLotto_ent(),
                    f.getUdc_art(), f.getArticolo_art()};
            EditText[] done = {f.getOrdine(), f.getBarcode(), f.getLotto_riga(),
                    f.getQuantita_ent(), f.getQuantita_art()};
            if (scanInto(next, code, EditorInfo.IME_ACTION_NEXT)) return;
            scanInto(done, code, EditorInfo.IME_ACTION_DONE);
        });
    }

    private boolean scanInto(EditText[] fields, String code, int action) {
        for (EditText field : fields) {
            if (field != null && field.hasFocus() && field.isEnabled()) {
                field.setText(code);
                field.onEditorAction(action);
                return true;
            }
        }
        return false;
    }

    public String getsUdc_riga1() { return sUdc_riga1; }
    public void setsUdc_riga1(String s) { sUdc_riga1 = s; }
    public String getsArticolo_riga1() { return sArticolo_riga1; }
    public void setsArticolo_riga1(String s) { sArticolo_riga1 = s; }
    public String getsQuantita_riga1() { return sQuantita_riga1; }
    public void setsQuantita_riga1(String s) { sQuantita_riga1 = s; }
    public String getsLotto_riga1() { return sLotto_riga1; }
    public void setsLotto_riga1(String s) { sLotto_riga1 = s; }
    public String getsUdc_ent1() { return sUdc_ent1; }
    public void setsUdc_ent1(String s) { sUdc_ent1 = s; }
    public String getsArticolo_ent1() { return sArticolo_ent1; }
    public void setsArticolo_ent1(String s) { sArticolo_ent1 = s; }
    public String getsQuantita_ent1() { return sQuantita_ent1; }
    public void setsQuantita_ent1(String s) { sQuantita_ent1 = s; }
    public String getsLotto_ent1() { return sLotto_ent1; }
    public void setsLotto_ent1(String s) { sLotto_ent1 = s; }
    public String getsUdc_art1() { return sUdc_art1; }
    public void setsUdc_art1(String s) { sUdc_art1 = s; }
    public String getsArticolo_art1() { return sArticolo_art1; }
    public void setsArticolo_art1(String s) { sArticolo_art1 = s; }
    public String getsQuantita_art1() { return sQuantita_art1; }
    public void setsQuantita_art1(String s) { sQuantita_art1 = s; }

    @Override
    protected void permissionsOK(int requestCode) {
    }

    @Override
    protected void permissionsKO(int requestCode) {
    }
}
