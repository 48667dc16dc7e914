/*
 * Lists ElencoOrdini entries as cards with number, customer reference, date, lines to fulfil,
 * recipient, place, and an optional parcel count and note. A Filter keeps the orders whose
 * customer reference contains the typed text. The filtered result replaces the full list in
 * binding, counting and tap handling through shownOrdini. Tapping a card opens
 * BuonoPrelieviOrdineActivity, but only when sCommand_3 is one of two command strings; the order,
 * operator, client list and commands are passed as extras.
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
import it.htg.logistica.utils.DLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class RecyclerViewOrdiniAdapter extends RecyclerView.Adapter<RecyclerViewOrdiniAdapter.ViewHolder> implements Filterable {

    private final ArrayList<ElencoOrdini> elencoOrdini;
    /**
     * sCommand_3 decides what a tap does; sCommand_2 and sCommand_4 are only forwarded as extras.
     */
    private String operatorCod, sCommand_2, sCommand_3, sCommand_4;
    /**
     * Scratch value shared across binds; it holds the decoded recipient only while a single row is
     * being bound.
     */
    String dest = "";
    ElencoClienti elencoClienti;
    private Context context;
    private LayoutInflater mInflater;

    protected AlertDialog dialog = null;

    private final Resources res;
    /**
     * The orders shown after a filter run; null until a filter result is published, and then the
     * cards show this list in place of elencoOrdini.
     */
    private ArrayList<ElencoOrdini> filteredElencoOrdiniList = null;

    /**
     * TITOLO_OPERAZIONE holds the titoloOperazione constructor argument and is sent as the
     * "titoloperazione" extra.
     */
    private String TITOLO_OPERAZIONE, codiceCliente;

    public RecyclerViewOrdiniAdapter(Context context, ArrayList<ElencoOrdini> elencoOrdini, ElencoClienti elencoClienti, String userCod, String command_2, String command_3, String command_4, String titoloOperazione) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.elencoOrdini = elencoOrdini;
        this.elencoClienti = elencoClienti;
        this.operatorCod = userCod;
        this.sCommand_2 = command_2;
        this.sCommand_3 = command_3;
        this.sCommand_4 = command_4;
        this.TITOLO_OPERAZIONE = titoloOperazione;
        this.res = context.getResources();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_elenco_ordini, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reads from shownOrdini, so positions refer to the filtered list once a filter result has
        // been published.
        ElencoOrdini ordini = shownOrdini().get(position);

        holder.numero_ordine.setText(ordini.getNumero_ordine());
        // Each template from the string resources is filled with one value by String.format, using
        // the default locale.
        holder.riferimento_ordine_cliente.setText(String.format(res.getString(R.string.riferimento_ordine), ordini.getRiferimento_ordine_cliente()));
        holder.data_ordine.setText(String.format(res.getString(R.string.prefisso_data), ordini.getData_ordine()));
        holder.numero_righe_da_evadere.setText(String.format(res.getString(R.string.numero_di_righe_da_evadere), ordini.getNumero_righe_da_evadere()));
        try {
            // If decoding is rejected, dest keeps its previous value. That value is "" because of
            // the reset at the end of each bind, so the label shows an empty recipient and not
            // another row's.
            dest = URLDecoder.decode(ordini.getDestinatario(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.destinatario.setText(String.format(res.getString(R.string.destinazione), dest));
        holder.provincia_destinatario.setText(ordini.getProvincia_destinatario());
        holder.localita_destinatario.setText(ordini.getLocalita_destinatario());

        // equals is called on the parcel count, so it must not be null. Both the show and the hide
        // path set visibility, so a recycled card never keeps a state left over from another
        // order.
        if (!ordini.getNumero_colli_richiesti().equals("")) {
            holder.numero_colli_richiesti.setVisibility(View.VISIBLE);
            holder.numero_colli_richiesti.setText(String.format(res.getString(R.string.numero_di_colli_richiesti), ordini.getNumero_colli_richiesti()));
        } else {
            holder.numero_colli_richiesti.setVisibility(View.GONE);
        }

        // The note is shown only when it is neither null nor empty, and hidden otherwise.
        if (ordini.getNote_ordine() != null && !ordini.getNote_ordine().equals("")) {
            holder.note_ordine.setVisibility(View.VISIBLE);
            holder.note_ordine.setText(String.format(res.getString(R.string.note), ordini.getNote_ordine()));
        } else {
            holder.note_ordine.setVisibility(View.GONE);
        }

        // Clears the shared scratch value so the next bind starts from "".
        dest = "";
    }

    /** The orders the cards show: the last filter result, or the whole list before any filter. */
    private ArrayList<ElencoOrdini> shownOrdini() {
        // After clearFilterList, this returns an empty, non-null list, so no rows are shown until
        // the next filter result is published.
        return filteredElencoOrdiniList != null ? filteredElencoOrdiniList : elencoOrdini;
    }

    @Override
    public int getItemCount() {
        // The row count follows the shown list; after filtering it equals the number of orders
        // that matched.
        return shownOrdini().size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread, so elencoOrdini is read off the UI thread.
        return new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                DLog.d("ContentValues", "performFiltering constraint " + constraint);

                FilterResults results = new Filter.FilterResults();
                ArrayList<ElencoOrdini> listFilter = new ArrayList<>();

                // elencoOrdini itself is not changed.
                for (ElencoOrdini ordine : elencoOrdini) {
                    if (ordine != null) {
                        // An empty constraint keeps every non-null order, while null entries are
                        // always dropped. contains is case-sensitive, so "AB" keeps "XAB12" but
                        // not "xab12". getRiferimento_ordine_cliente must not return null.
                        if (constraint.length() == 0 || ordine.getRiferimento_ordine_cliente().contains(constraint)) {
                            listFilter.add(ordine);
                        }
                    }
                }

                results.count = listFilter.size();
                results.values = listFilter;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result is stored in filteredElencoOrdiniList, which the cards then show, and
                // notifyDataSetChanged rebinds every visible row.
                filteredElencoOrdiniList = (ArrayList<ElencoOrdini>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /*
     * Metodo per liberare la lista utilizzata per il filtering.
     */
    public void clearFilterList() {
        // Empties the filtered list in place without calling notifyDataSetChanged. elencoOrdini is
        // untouched, because the filter always builds a new list.
        if (filteredElencoOrdiniList != null) {
            filteredElencoOrdiniList.clear();
        }
    }

    /*
     * Metodo sempre richiesto da implementare: costruisce il ViewHolder visto che è stata estesa
     * la classe del RecyclerView.
     */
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

        public ViewHolder(View convertView, Context ctx) {
            super(convertView);
            context = ctx;

            numero_ordine = (TextView) convertView.findViewById(R.id.item_numero_ordine);
            riferimento_ordine_cliente = (TextView) convertView.findViewById(R.id.item_riferimento_ordine_cliente);
            data_ordine = (TextView) convertView.findViewById(R.id.item_data_ordine);
            numero_righe_da_evadere = (TextView) convertView.findViewById(R.id.item_numero_righe_da_evadere);
            destinatario = (TextView) convertView.findViewById(R.id.item_destinatario);
            provincia_destinatario = (TextView) convertView.findViewById(R.id.item_provincia_destinatario);
            localita_destinatario = (TextView) convertView.findViewById(R.id.item_localita_destinatario);
            numero_colli_richiesti = (TextView) convertView.findViewById(R.id.item_numero_colli_richiesti);
            note_ordine = (TextView) convertView.findViewById(R.id.item_note_ordine);

            card_ordiniContainer = (CardView) convertView.findViewById(R.id.ordini_card_container);

            card_ordiniContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;

            // Reads from shownOrdini, so a tap on a filtered list opens the order that is actually
            // displayed at that position.
            ElencoOrdini ordini = shownOrdini().get(position);

            // sCommand_3 must be non-null, and it is compared ignoring case. Any value other than
            // the two checked here makes the tap do nothing.
            if (sCommand_3.equalsIgnoreCase("@ORD.RIG.J02")) {

                Intent intent = new Intent(context, BuonoPrelieviOrdineActivity.class);
                // ordini and elencoClienti go through putExtra, so their types must be
                // Serializable or Parcelable.
                intent.putExtra("codiceinternoOrdine", ordini.getCode_interno_ordine());
                intent.putExtra("codiceoperatore", operatorCod);
                intent.putExtra("cliente", elencoClienti);
                intent.putExtra("command_2", sCommand_2);
                intent.putExtra("command_3", sCommand_3);
                intent.putExtra("titoloperazione", TITOLO_OPERAZIONE);
                intent.putExtra("ElencoOrdini", ordini);

                context.startActivity(intent);

            } else if (sCommand_3.equalsIgnoreCase("@ORD.RIG.MOD.J01")) {
                // Same extras as the branch above, with command_4 added.
                Intent intent = new Intent(context, BuonoPrelieviOrdineActivity.class);
                intent.putExtra("codiceinternoOrdine", ordini.getCode_interno_ordine());
                intent.putExtra("codiceoperatore", operatorCod);
                intent.putExtra("cliente", elencoClienti);
                intent.putExtra("command_2", sCommand_2);
                intent.putExtra("command_3", sCommand_3);
                intent.putExtra("command_4", sCommand_4);
                intent.putExtra("titoloperazione", TITOLO_OPERAZIONE);
                intent.putExtra("ElencoOrdini", ordini);

                context.startActivity(intent);
            }
        }
    }
}
