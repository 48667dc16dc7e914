/*
 * Shows article search results as cards and, when one is tapped, hands that article's descriptive
 * code and description back to the RicercaArticoloActivity as an OK result and closes it. The
 * constructor keeps the caller's list and activity. onCreateViewHolder inflates a row, and each
 * ViewHolder registers itself as its card's click listener. onBindViewHolder fills the row's text
 * from the list entry at its position.
 */
package it.htg.logistica.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.activity.RicercaArticoloActivity;
import it.htg.logistica.model.FindArticle;

import java.util.ArrayList;

public class ArticoloRecyclerViewAdapter extends RecyclerView.Adapter<ArticoloRecyclerViewAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The caller's list object, read by position in bind, count and click, so the caller must
     * notify the adapter after changing it for taps to match the rows shown.
     */
    private final ArrayList<FindArticle> findArticle;

    /**
     * One field shared by all holders: each holder's constructor stores its own card here and sets
     * the listener at once, so afterwards it holds the card of the last holder created.
     */
    private CardView articoloCardContainer;
    /**
     * Activity that receives the result: onClick calls setResult and finish on it, so the values
     * reach a caller only if this screen was started for a result.
     */
    private RicercaArticoloActivity mActivity;

    // data is passed into the constructor
    public ArticoloRecyclerViewAdapter(Context context,ArrayList<FindArticle> findArticle,RicercaArticoloActivity activity) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.findArticle = findArticle;
        this.res = context.getResources();
        this.mActivity = activity;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ArticoloRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_ricerca_articolo, parent, false);
        return new ArticoloRecyclerViewAdapter.ViewHolder(view,context);
    }

    // binds the data to the to textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FindArticle findArticleObj = findArticle.get(position);
        // The internal code is written into the row but kept hidden; onClick reads the article
        // from the list, not from this view.
        holder.code_int.setVisibility(View.GONE);
        holder.code_int.setText(findArticleObj.getCode());
        holder.codice_descrittivo_articolo.setText(findArticleObj.getCodice_articolo_descrittivo());
        holder.descrizione_articolo.setText(findArticleObj.getDescrizione_articolo());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return findArticle.size();
    }

    private final Resources res;

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView code_int;
        private final TextView descrizione_articolo;
        private final TextView codice_descrittivo_articolo;

        public ViewHolder(View itemView,Context context) {
            super(itemView);
            ArticoloRecyclerViewAdapter.this.context = context;
            code_int = itemView.findViewById(R.id.item_id_articolo);

            descrizione_articolo = itemView.findViewById(R.id.descrizione_articolo);
            codice_descrittivo_articolo = itemView.findViewById(R.id.codice_descrittivo_articolo);
            articoloCardContainer = itemView.findViewById(R.id.ricerca_articolo_card_container);
            articoloCardContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            final int pos = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            FindArticle articolo = findArticle.get(pos);
            String codiceArticolo = articolo.getCodice_articolo_descrittivo();
            String descrizioneArticolo = articolo.getDescrizione_articolo();
            final Intent intent = new Intent();
            // Only the descriptive code and the description are returned, under the keys
            // "articolo" and "descarticolo", which the caller must read by the same names; getCode
            // is not sent.
            intent.putExtra("articolo",codiceArticolo);
            intent.putExtra("descarticolo",descrizioneArticolo);
            // The result is set before finish so that it is in place when the activity closes.
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }
}
