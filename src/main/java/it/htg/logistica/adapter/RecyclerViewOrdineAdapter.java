/*
 * Lists OrdRig rows as cards that show quantity, code, description, container, location, barcode,
 * lot and an optional expiry. The description is URL-decoded before it is shown. A tap on a card
 * passes that row and its position to the IOrdineList listener. This only happens while
 * SettingsManager's getChkforceexit setting is true; otherwise taps are ignored.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;

public class RecyclerViewOrdineAdapter extends RecyclerView.Adapter<RecyclerViewOrdineAdapter.ViewHolder>{

    private final ArrayList<OrdRig> elencoOrdRig;
    private Context context;
    /**
     * This field is shared by the adapter, and each ViewHolder constructor overwrites it, so it
     * points to the card of the most recently created holder. Each holder's click listener is
     * registered on its own card as that card is found.
     */
    private CardView ordineCardContainer;
    private LayoutInflater mInflater;
    private final Resources resources;
    public RecyclerView _ordiniRecyclerView;
    /**
     * Receives card taps; it must not be null whenever the getChkforceexit setting is true.
     */
    private OrdineListFragment.IOrdineList mListener;

    public RecyclerViewOrdineAdapter(Context context, ArrayList<OrdRig> elencoOrdRig, RecyclerView _ordiniRecyclerView, OrdineListFragment.IOrdineList listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.elencoOrdRig = elencoOrdRig;
        this.resources = context.getResources();
        this._ordiniRecyclerView = _ordiniRecyclerView;
        this.mListener = listener;
    }

    @Override
    public RecyclerViewOrdineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_ordini, parent, false);
        return new RecyclerViewOrdineAdapter.ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerViewOrdineAdapter.ViewHolder holder, int position) {
        OrdRig ordRig = elencoOrdRig.get(position);
        String descArticolo = "";
        // The labels are fixed Italian text built with MessageFormat, not string resources, so
        // they do not change with the device language.
        holder.item_ordine_qta.setText(MessageFormat.format("Qta: {0}", ordRig.getQta()));
        holder.item_ordine_codice.setText(MessageFormat.format("Codice: {0}", ordRig.getCodiceArt()));
        // URLDecoder turns "+" into a space and %XX sequences into UTF-8 characters, so
        // "VITE%20M6+INOX" becomes "VITE M6 INOX". If the encoding is rejected, descArticolo stays
        // "" and the card shows just "Descrizione: ".
        try {
            descArticolo = URLDecoder.decode(ordRig.getDescrizione(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.item_ordine_descrizione.setText(MessageFormat.format("Descrizione: {0}", descArticolo));
        holder.item_ordine_ctn.setText(MessageFormat.format("Ctn: {0}", ordRig.getContenitore()));
        holder.item_ordine_ubi.setText(MessageFormat.format("Ubi: {0}", ordRig.getUbicazione()));
        holder.item_ordine_barcode_articolo.setText(MessageFormat.format("Barcode art: {0}", ordRig.getBarcodeArt()));
        holder.item_ordine_lotto.setText(MessageFormat.format("Lotto: {0}", ordRig.getLotto()));
        // The expiry line appears only when getScadenza is non-empty and is hidden otherwise, as
        // a recycled card may still show it. equals is called on it, so it must not be null.
        if(!ordRig.getScadenza().equals("")){
            holder.item_ordine_scadenza.setVisibility(View.VISIBLE);
            holder.item_ordine_scadenza.setText(MessageFormat.format("Scadenza: {0}", ordRig.getScadenza()));
        } else {
            holder.item_ordine_scadenza.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return elencoOrdRig.size();
    }

    /*
     * Metodo sempre richiesto da implementare: costruisce il ViewHolder visto che è stata estesa
     * la classe del RecyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView item_ordine_codice;
        private final TextView item_ordine_qta;
        private final TextView item_ordine_descrizione;
        private final TextView item_ordine_ctn;
        private final TextView item_ordine_ubi;
        private final TextView item_ordine_barcode_articolo;
        private final TextView item_ordine_lotto;
        private final TextView item_ordine_scadenza;

        public ViewHolder(View convertView, Context ctx) {
            super(convertView);
            // Assigns the adapter's context field with the value that onCreateViewHolder passed,
            // which is that same field.
            context = ctx;

            item_ordine_codice = (TextView) convertView.findViewById(R.id.item_ordine_codice);
            item_ordine_qta = (TextView) convertView.findViewById(R.id.item_ordine_qta);
            item_ordine_descrizione = (TextView) convertView.findViewById(R.id.item_ordine_descrizione);
            item_ordine_ctn = (TextView) convertView.findViewById(R.id.item_ordine_ctn);
            item_ordine_ubi = (TextView) convertView.findViewById(R.id.item_ordine_ubi);
            item_ordine_barcode_articolo = (TextView) convertView.findViewById(R.id.item_barcode_articolo);
            item_ordine_lotto = (TextView) convertView.findViewById(R.id.item_ordine_lotto);
            item_ordine_scadenza = (TextView) convertView.findViewById(R.id.item_ordine_scadenza);

            ordineCardContainer = (CardView) convertView.findViewById(R.id.ordine_card_container);
            ordineCardContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;

            OrdRig ordRig = elencoOrdRig.get(position);

            // The setting is read again on every tap, so changing it takes effect without
            // rebuilding the list.
            if (SettingsManager.getInstance(context).getChkforceexit()) {
                try {
                    // Both the row object and its adapter position are passed. A failure the
                    // listener declares for encoding is only printed, and the tap then has no
                    // further effect.
                    mListener.onSelectedOrdineFragment(ordRig, position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
