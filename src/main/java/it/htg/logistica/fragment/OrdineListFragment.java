/*
 * Shows the rows of an order in a RecyclerView, with a reference label and a remaining-quantity
 * total, inside UscitaDaOrdineActivity. onAttach captures the host activity and its IOrdineList
 * callback. onCreate reads the arguments and URL-decodes two command strings from the parcelled
 * L_2, and onViewCreated binds the views and hands the fragment's tag to the host. The host then
 * pushes data through updateViewOrdineList, which builds a fresh adapter wired to the same
 * callback, so row selection reaches the activity.
 */
package it.htg.logistica.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.activity.UscitaDaOrdineActivity;
import it.htg.logistica.adapter.OrdineRecyclerViewAdapter;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.OrdRig;
import it.htg.logistica.utils.DLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;

public class OrdineListFragment extends Fragment {
    public static final String CLIENTE = "cliente";
    public static final String CODICE_CLIENTE_EXTRA_ORD = "codicecliente";
    public static final String CODICE_OPERATORE_EXTRA = "codiceoperatore";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    /**
     * These are argument keys read in onCreate; the host must put the L_2 parcelable under this
     * key, since onCreate reads its E_203 and E_204 whenever any arguments exist.
     */
    public static final String L_2 = "l2movimente";
    private static final String TAG = OrdineListFragment.class.getSimpleName();
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    private String TITOLO_OPERAZIONE;
    private String codiceCliente;
    private L_2 elenco_mv;
    private IOrdineList mListenerOrdinelist;
    private String operationCode;
    private String operatorCod;
    private OrdRig ordRig;
    private ArrayList<OrdRig> ordRigList;
    private TextView ordinerif;
    private TextView ordinetot;
    private RecyclerView ordiniListRecycler;
    private Resources res;
    private String sCommand;
    private String sCommand_2;
    private UscitaDaOrdineActivity uscitaDaOrdineActivity;
    protected AlertDialog dialog = null;
    private String sQta = "";
    private String sLotto = "";
    private String sOrdine = "";
    private String sBarcode = "";
    private String sArticolo = "";
    private String sScadenza = "";
    private OrdineRecyclerViewAdapter ordineRecyclerViewAdapter = null;

    public interface IOrdineList {
        void onSelectedOrdineFragment(OrdRig ordRig, int position) throws UnsupportedEncodingException;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.res = getResources();
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.elenco_mv = arguments.getParcelable(L_2);
            this.TITOLO_OPERAZIONE = arguments.getString(TITOLO_OPERAZIONE_EXTRA);
            this.operatorCod = arguments.getString(CODICE_OPERATORE_EXTRA);
            this.codiceCliente = arguments.getString(CODICE_CLIENTE_EXTRA_ORD);
            this.operationCode = arguments.getString(CODICE_OPERAZIONE_EXTRA);
            try {
                // Both values are URL-decoded with the charset name from
                // R.string.stringa_encode_utf8, so for instance %20 or + becomes a space; an
                // unsupported charset name surfaces as an unchecked RuntimeException.
                this.sCommand = URLDecoder.decode(this.elenco_mv.getE_203(), this.res.getString(R.string.stringa_encode_utf8));
                this.sCommand_2 = URLDecoder.decode(this.elenco_mv.getE_204(), this.res.getString(R.string.stringa_encode_utf8));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.ordine_list_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        String tag = getTag();
        // uscitaDaOrdineActivity is non-null only if the cast in onAttach succeeded; in that case
        // the host receives this fragment's tag through setTabStatoOrdineFragment.
        if (this.uscitaDaOrdineActivity != null) {
            ((UscitaDaOrdineActivity) getActivity()).setTabStatoOrdineFragment(tag);
        }
        this.ordinerif = (TextView) view.findViewById(R.id.ordinerif);
        this.ordinetot = (TextView) view.findViewById(R.id.ordinetot);
        this.ordiniListRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_ordini);
        this.ordiniListRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.ordineRecyclerViewAdapter = new OrdineRecyclerViewAdapter(getActivity(), this.ordRigList, this.ordiniListRecycler, this.mListenerOrdinelist);
        this.ordiniListRecycler.setHasFixedSize(true);
        // The adapter is attached only when ordRigList is non-null; otherwise the list stays empty
        // until updateViewOrdineList supplies data.
        if (this.ordRigList != null) {
            this.ordiniListRecycler.setAdapter(this.ordineRecyclerViewAdapter);
        }
    }

    /**
     * Requires onViewCreated to have run, since it uses ordiniListRecycler and the text views.
     * Each call replaces the layout manager and adapter instead of updating the old adapter, and
     * passes the current listener, which is null after onDetach.
     */
    public void updateViewOrdineList(ArrayList<OrdRig> list, String rif) throws UnsupportedEncodingException {
        this.ordiniListRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.ordineRecyclerViewAdapter = new OrdineRecyclerViewAdapter(getActivity(), list, this.ordiniListRecycler, this.mListenerOrdinelist);
        this.ordiniListRecycler.setHasFixedSize(true);
        if (list != null) {
            this.ordiniListRecycler.setAdapter(this.ordineRecyclerViewAdapter);
        }
        // Example: quantities "3", "abc" and "5" give a remaining total of 8, shown below the
        // label that carries rif.
        if (list != null && list.size() > 0) {
            this.ordinerif.setVisibility(View.VISIBLE);
            this.ordinetot.setVisibility(View.VISIBLE);
            this.ordinerif.setText(MessageFormat.format("Ordine rif: {0}", rif));
            // Rows whose quantity is not numeric count as zero
            int sum = list.stream().mapToInt(rig -> {
                try {
                    return Integer.parseInt(rig.getQta());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }).sum();
            this.ordinetot.setText(MessageFormat.format("QUANTITA RIMANENTE: {0}", String.valueOf(sum)));
            return;
        }
        // With a null or empty list only the total is hidden; ordinerif keeps its previous
        // visibility and text.
        this.ordinetot.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not an UscitaDaOrdineActivity or does not implement IOrdineList, the
        // exception is only logged; a field assigned before the failing cast keeps its value, and
        // rows get no selection callback.
        try {
            this.uscitaDaOrdineActivity = (UscitaDaOrdineActivity) activity;
            this.mListenerOrdinelist = (IOrdineList) getActivity();
        } catch (ClassCastException e) {
            DLog.e(TAG, "onAttach ClassCastException " + e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters created after this point receive a null listener; uscitaDaOrdineActivity is not
        // cleared here.
        this.mListenerOrdinelist = null;
    }
}
