/*
 * Renders each OrdRig order line as a card of labelled fields: quantity, article code, decoded
 * description, container, location, article barcode, lot and, when present, expiry. A tapped
 * card's row and position go to the OrdineListFragment.IOrdineList listener, but only while
 * SettingsManager's getChkforceexit() is true; otherwise the cards are shown and taps do nothing.
 * Binding and tapping both read the caller's list by adapter position.
 */
package it.htg.logistica.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.fragment.OrdineListFragment;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.OrdRig;
import it.htg.logistica.utils.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;

public class OrdineRecyclerViewAdapter extends RecyclerView.Adapter<OrdineRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private final ArrayList<OrdRig> elencoOrdRig;
    private final Resources resources;
    /**
     * Shared by all holders: each holder constructor overwrites it with its own card, so it ends
     * up holding the last card created. Each card's click listener is set before the next
     * overwrite, so every card keeps its own.
     */
    private CardView ordineCardContainer;
    public RecyclerView _ordiniRecyclerView = null;
    private OrdineListFragment.IOrdineList  mListenerOrdinelist;
    private Resources res;

    public OrdineRecyclerViewAdapter(Context appContext, ArrayList<OrdRig> ordRigs, RecyclerView ordiniRecyclerView, OrdineListFragment.IOrdineList mListener) {
        context = appContext;
        mInflater = LayoutInflater.from(context);
        this.elencoOrdRig = ordRigs;
        resources = appContext.getResources();
        _ordiniRecyclerView = ordiniRecyclerView;
        this.mListenerOrdinelist = mListener;
        res = appContext.getResources();
    }

    @Override
    public OrdineRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_ordini, parent, false);
        return new OrdineRecyclerViewAdapter.ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(OrdineRecyclerViewAdapter.ViewHolder holder, int position) {

        OrdRig row = elencoOrdRig.get(position);

        // MessageFormat inserts a null argument as the word null and formats a Number by the
        // default locale, so a numeric 1234 may show as 1.234. These patterns hold no quotes,
        // which MessageFormat would treat specially.
        holder.item_ordine_qta.setText(MessageFormat.format("Qta: {0}", row.getQta()));
        holder.item_ordine_codice.setText(MessageFormat.format("Codice: {0}", row.getCodiceArt()));
        // Only the description passes through EncodingUtils.safeDecode; every other field is shown
        // as the row holds it.
        holder.item_ordine_descrizione.setText(MessageFormat.format("Descrizione: {0}", EncodingUtils.safeDecode(row.getDescrizione())));
        holder.item_ordine_ctn.setText(MessageFormat.format("Ctn: {0}", row.getContenitore()));
        holder.item_ordine_ubi.setText(MessageFormat.format("Ubi: {0}", row.getUbicazione()));
        holder.item_ordine_barcode_articolo.setText(MessageFormat.format("Barcode art: {0}", row.getBarcodeArt()));
        holder.item_ordine_lotto.setText(MessageFormat.format("Lotto: {0}", row.getLotto()));
        // getScadenza() must not be null, or equals throws. An empty expiry hides the line, which a
        // recycled card may still show.
        if(!row.getScadenza().equals("")) {
            holder.item_ordine_scadenza.setVisibility(View.VISIBLE);
            holder.item_ordine_scadenza.setText(MessageFormat.format("Scadenza: {0}", row.getScadenza()));
        } else {
            holder.item_ordine_scadenza.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return elencoOrdRig.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView item_ordine_codice;
        private final TextView item_ordine_qta;
        private final TextView item_ordine_descrizione;
        private final TextView item_ordine_ctn;
        private final TextView item_ordine_ubi;
        private final TextView item_ordine_barcode_articolo;
        private final TextView item_ordine_lotto;
        private final TextView item_ordine_scadenza;

        public ViewHolder(View itemView, Context appContext) {
            super(itemView);
            // Writes the adapter's context field, since this is an inner class; the value is the
            // adapter's own context.
            context = appContext;

            item_ordine_codice = itemView.findViewById(R.id.item_ordine_codice);
            item_ordine_qta = itemView.findViewById(R.id.item_ordine_qta);
            item_ordine_descrizione = itemView.findViewById(R.id.item_ordine_descrizione);
            item_ordine_ctn = itemView.findViewById(R.id.item_ordine_ctn);
            item_ordine_ubi = itemView.findViewById(R.id.item_ordine_ubi);
            item_ordine_barcode_articolo = itemView.findViewById(R.id.item_barcode_articolo);
            item_ordine_lotto = itemView.findViewById(R.id.item_ordine_lotto);

            item_ordine_scadenza = itemView.findViewById(R.id.item_ordine_scadenza);

            // The click target is the whole card, not a single text field.
            ordineCardContainer = itemView.findViewById(R.id.ordine_card_container);
            ordineCardContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            OrdRig row = elencoOrdRig.get(position);
            // The setting is read on each tap, so a change takes effect without rebuilding the
            // list.
            if (SettingsManager.getInstance(context).getChkforceexit()) {
                try {
                    // The listener may throw UnsupportedEncodingException; it is caught and
                    // printed, and the tap then has no other effect.
                    mListenerOrdinelist.onSelectedOrdineFragment(row, position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
