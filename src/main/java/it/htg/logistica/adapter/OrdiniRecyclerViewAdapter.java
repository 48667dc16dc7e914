/*
 * Lists ElencoOrdini orders as cards showing number, client reference, date, lines to fill and
 * destination, plus requested packages and notes when present, and lets the list be filtered by
 * client order reference. getFilter() matches over the full list off the main thread, and
 * publishResults() stores the result and refreshes. From then on shownOrdini() feeds binding,
 * counting and tapping alike, so a position means the same order in all three. Tapping a card
 * opens BuonoPrelieviOrdineActivity for that order, but only when the movement's E_202 equals one
 * of two string resources.
 */
package it.htg.logistica.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.activity.BuonoPrelieviOrdineActivity;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.model.L_2;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;

import java.util.ArrayList;

public class OrdiniRecyclerViewAdapter extends RecyclerView.Adapter<OrdiniRecyclerViewAdapter.ViewHolder> implements Filterable {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * The full list as the caller gave it; filter runs read it and never change it.
     */
    private final ArrayList<ElencoOrdini> elencoOrdini;
    private final Resources res;
    /**
     * Scratch value for one bind: set from the decoded destination and reset to an empty string
     * before onBindViewHolder returns.
     */
    String dest = "";
    private String operatorCod = "";
    protected AlertDialog dialog = null;
    /**
     * The orders shown after a filter run; null until a filter result is published, and then the
     * cards show this list in place of elencoOrdini.
     */
    private ArrayList<ElencoOrdini> filteredElencoOrdiniList = null;
    ElencoClienti elencoClienti;
    /**
     * The movement whose getE_202() decides what a tap does; neither it nor its E_202 may be null
     * when a card is tapped.
     */
    private L_2 elencoMov;

    public OrdiniRecyclerViewAdapter(final Context appContext, ArrayList<ElencoOrdini> clienteOrdinis, ElencoClienti clienti, String operatorCodice, L_2 movimento) {
        context = appContext;
        mInflater = LayoutInflater.from(context);
        this.elencoOrdini = clienteOrdinis;
        elencoClienti = clienti;
        this.operatorCod = operatorCodice;
        elencoMov = movimento;

        res = appContext.getResources();
    }

    @Override
    public OrdiniRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_elenco_ordini, parent, false);
        return new OrdiniRecyclerViewAdapter.ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(OrdiniRecyclerViewAdapter.ViewHolder holder, int position) {

        ElencoOrdini ordini = shownOrdini().get(position);

        holder.numero_ordine.setText(ordini.getNumero_ordine());
        // Each label comes from a string resource used as a String.format pattern, with the order
        // value as its one argument.
        holder.riferimento_ordine_cliente.setText(String.format(res.getString(R.string.riferimento_ordine), ordini.getRiferimento_ordine_cliente()));
        holder.data_ordine.setText(String.format(res.getString(R.string.prefisso_data), ordini.getData_ordine()));
        holder.numero_righe_da_evadere.setText(String.format(res.getString(R.string.numero_di_righe_da_evadere), ordini.getNumero_righe_da_evadere()));
        dest = EncodingUtils.safeDecode(ordini.getDestinatario());
        holder.destinatario.setText(String.format(res.getString(R.string.destinazione), dest));
        holder.provincia_destinatario.setText(ordini.getProvincia_destinatario());
        holder.localita_destinatario.setText(ordini.getLocalita_destinatario());

        // getNumero_colli_richiesti() must not be null. An empty value hides the line, so a
        // recycled card drops the count it showed before.
        if(!ordini.getNumero_colli_richiesti().equals("")) {
            holder.numero_colli_richiesti.setVisibility(View.VISIBLE);
            holder.numero_colli_richiesti.setText(String.format(res.getString(R.string.numero_di_colli_richiesti), ordini.getNumero_colli_richiesti()));
        } else {
            holder.numero_colli_richiesti.setVisibility(View.GONE);
        }
        // Notes may be null or empty; either way the line is hidden, as a recycled card may still
        // show the previous order's notes.
        if(ordini.getNote_ordine() != null && !ordini.getNote_ordine().equals("")) {
            holder.note_ordine.setVisibility(View.VISIBLE);
            holder.note_ordine.setText(String.format(res.getString(R.string.note), ordini.getNote_ordine()));
        } else {
            holder.note_ordine.setVisibility(View.GONE);
        }
        dest = "";
    }

    /** The orders the cards show: the last filter result, or the whole list before any filter. */
    private ArrayList<ElencoOrdini> shownOrdini() {
        return filteredElencoOrdiniList != null ? filteredElencoOrdiniList : elencoOrdini;
    }

    @Override
    public int getItemCount() {
        return shownOrdini().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView numero_ordine;
        private final TextView riferimento_ordine_cliente;
        private final TextView data_ordine;
        private final TextView numero_righe_da_evadere;
        private final TextView destinatario;
        private final TextView provincia_destinatario;
        private final TextView localita_destinatario;
        private final TextView numero_colli_richiesti;
        private final TextView note_ordine;
        private final CardView card_ordiniContainer;

        public ViewHolder(View itemView, Context appContext) {
            super(itemView);
            context = appContext;
            numero_ordine = itemView.findViewById(R.id.item_numero_ordine);
            riferimento_ordine_cliente = itemView.findViewById(R.id.item_riferimento_ordine_cliente);
            data_ordine = itemView.findViewById(R.id.item_data_ordine);
            numero_righe_da_evadere = itemView.findViewById(R.id.item_numero_righe_da_evadere);
            destinatario = itemView.findViewById(R.id.item_destinatario);
            provincia_destinatario = itemView.findViewById(R.id.item_provincia_destinatario);
            localita_destinatario = itemView.findViewById(R.id.item_localita_destinatario);

            numero_colli_richiesti = itemView.findViewById(R.id.item_numero_colli_richiesti);
            note_ordine = itemView.findViewById(R.id.item_note_ordine);

            card_ordiniContainer = itemView.findViewById(R.id.ordini_card_container);
            card_ordiniContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            // Reads through shownOrdini(), so the tapped position points into the same list the
            // card was bound from.
            ElencoOrdini ordine = shownOrdini().get(position);

            // Both branches send the same extras and differ only in the order of putExtra calls,
            // which does not change the intent. The match ignores case, and any other E_202 value
            // leaves the tap with no effect.
            if (elencoMov.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_elenco_ordine))) {

                Intent intent = new Intent(context, BuonoPrelieviOrdineActivity.class);
                intent.putExtra("l2movimente", elencoMov);
                intent.putExtra("codiceoperatore", operatorCod);
                intent.putExtra("cliente", elencoClienti);
                intent.putExtra("ElencoOrdini", ordine);
                // The internal order code is also sent as an extra of its own, next to the full
                // order.
                intent.putExtra("codiceinternoOrdine", ordine.getCode_interno_ordine());
                // Needed to start an activity from a Context that may not be an Activity, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else if (elencoMov.getE_202().equalsIgnoreCase(res.getString(R.string.movimento_sostituzione_ordine_rig))) {

                Intent intent = new Intent(context, BuonoPrelieviOrdineActivity.class);
                intent.putExtra("l2movimente", elencoMov);
                intent.putExtra("cliente", elencoClienti);
                intent.putExtra("codiceoperatore", operatorCod);
                intent.putExtra("ElencoOrdini", ordine);
                intent.putExtra("codiceinternoOrdine", ordine.getCode_interno_ordine());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }


        }
    }

    /**
     * Empties the filtered list in place and does not notify the view. The list stays non-null, so
     * shownOrdini() then returns an empty list and getItemCount() returns 0 until the next filter
     * result is published. elencoOrdini is untouched, because each filter run builds a new list.
     */
    public void clearFilterList() {
        if (filteredElencoOrdiniList != null)
            filteredElencoOrdiniList.clear();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; it keeps no state of its own and hands its result to
        // filteredElencoOrdiniList.
        return new Filter() {
            // Automatic on background thread
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                DLog.d("ContentValues", "performFiltering constraint " + constraint);

                FilterResults filterResults = new FilterResults();
                // Create a new list that we will add filtered item's too
                ArrayList<ElencoOrdini> suggestions = new ArrayList<>();

                // The match is a case-sensitive substring test on the client order reference.
                // constraint must not be null, because length() is called on it. Null entries are
                // left out of the result; the shared list itself is not changed.
                for (ElencoOrdini ordiniObj : elencoOrdini) { // Loop over item's
                    if (ordiniObj != null) {

                        // an empty constraint keeps every order
                        if ((constraint.length() == 0)) {
                            suggestions.add(ordiniObj);
                        } else if ((ordiniObj.getRiferimento_ordine_cliente().contains(constraint))) {
                            suggestions.add(ordiniObj);
                        }
                    }
                }
                // count is set, but publishResults reads only values.
                filterResults.count = suggestions.size();
                filterResults.values = suggestions;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Now we have to inform the adapter about the new list filter
                filteredElencoOrdiniList = (ArrayList<ElencoOrdini>) filterResults.values;
                // Filter calls publishResults on the main thread. A full refresh is used because
                // any row may have been added or removed.
                notifyDataSetChanged();
            }
        };
    }
}
