/*
 * Shows article search results as cards and hands the tapped article back to the search screen.
 * The adapter reads rows straight from the list it was given and keeps no copy, so changes to that
 * list appear only after the owner notifies the adapter. Each card's click handler looks its row
 * up again by the current adapter position. It then returns that row's descriptive code and
 * description as the result of RicercaArticoloActivity and closes that activity.
 */
package it.htg.logistica.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.activity.RicercaArticoloActivity;
import it.htg.logistica.model.FindArticle;

import java.util.ArrayList;

public class RecyclerViewArticoloAdapter extends RecyclerView.Adapter<RecyclerViewArticoloAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Every holder's constructor writes this field, so it ends up holding the last card built.
     * Each card still gets its own listener, because the listener is set right after the lookup.
     */
    private CardView articoloCardContainer;
    private Context context;
    private final Resources resources;
    private final ArrayList<FindArticle> findArticle;
    /**
     * The activity whose result is set and which is finished when a card is tapped.
     */
    private RicercaArticoloActivity mActivity;
    public RecyclerViewArticoloAdapter(Context context, ArrayList<FindArticle> findArticle, RicercaArticoloActivity activity) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.findArticle = findArticle;
        this.resources = context.getResources();
        this.mActivity = activity;
    }

    @Override
    public RecyclerViewArticoloAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.recyclerview_ricerca_articolo, parent, false);
        return new ViewHolder(itemView, this.context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FindArticle recyclerItem_ricercaArticolo = findArticle.get(position);
        // The internal code sits in a hidden view. The tap handler reads the row from the list
        // instead, so this text is never what gets returned.
        holder.code_int.setVisibility(View.GONE);
        holder.code_int.setText(recyclerItem_ricercaArticolo.getCode());
        holder.codice_descrittivo_articolo.setText(recyclerItem_ricercaArticolo.getCodice_articolo_descrittivo());
        holder.descrizione_articolo.setText(recyclerItem_ricercaArticolo.getDescrizione_articolo());
    }

    @Override
    public int getItemCount() {
        return findArticle.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView code_int;
        private final TextView codice_descrittivo_articolo;
        private final TextView descrizione_articolo;


        public ViewHolder(View itemView, Context ctx) {
            super(itemView);

            // Replaces the adapter's context with the one passed in. onCreateViewHolder passes the
            // adapter's own context, so the value stays the same.
            RecyclerViewArticoloAdapter.this.context = ctx;

            code_int = itemView.findViewById(R.id.item_id_articolo);
            codice_descrittivo_articolo = itemView.findViewById(R.id.codice_descrittivo_articolo);
            descrizione_articolo = itemView.findViewById(R.id.descrizione_articolo);
            articoloCardContainer = (CardView)itemView.findViewById(R.id.ricerca_articolo_card_container);
            articoloCardContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;

            FindArticle ricercaArticolo = findArticle.get(position);

            // An Intent with no target only carries the result: "articolo" holds the descriptive
            // code and "descarticolo" the description.
            Intent intent = new Intent();
            intent.putExtra("articolo",ricercaArticolo.getCodice_articolo_descrittivo());
            intent.putExtra("descarticolo",ricercaArticolo.getDescrizione_articolo());

            // The result is set before finish() so that it goes back to the caller when this
            // activity closes.
            mActivity.setResult(RicercaArticoloActivity.RESULT_OK,intent);
            mActivity.finish();
        }

    }
}
