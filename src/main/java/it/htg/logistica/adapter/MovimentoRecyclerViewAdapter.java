/*
 * Shows each L_2 movement as one button labelled with getE_201() as text, and reports a tap on a
 * button to the IMovimentoRecycler listener with the movement at that row. The adapter keeps the
 * caller's list itself, and each holder reads it again at tap time, so that list must match what
 * is on screen.
 */
package it.htg.logistica.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_2;

import java.util.ArrayList;

public class MovimentoRecyclerViewAdapter extends RecyclerView.Adapter<MovimentoRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<L_2> movimenti;
    private final Resources resources;
    String operatorCod;
    ElencoClienti clienti;
    IMovimentoRecycler mListener;

    /**
     * Callback the host gives the adapter; every holder calls it with the tapped row's movement.
     */
    public interface IMovimentoRecycler {
        void gotoMovimentiDetails(L_2 movimento);
    }


    /**
     * items is stored as given, not copied, so later changes to that list change what binds and
     * taps read.
     */
    public MovimentoRecyclerViewAdapter(Context appContext, ArrayList<L_2> items, String operatorCod, ElencoClienti elencoClienti, IMovimentoRecycler listener) {
        context = appContext;
        mInflater = LayoutInflater.from(context);
        movimenti = items;
        this.operatorCod = operatorCod;
        this.clienti = elencoClienti;
        resources = appContext.getResources();
        mListener = listener;
    }

    @Override
    public MovimentoRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_movimento, parent, false);
        return new MovimentoRecyclerViewAdapter.ViewHolder(view, context,mListener);
    }

    @Override
    public void onBindViewHolder(MovimentoRecyclerViewAdapter.ViewHolder holder, int position) {
        L_2 movimento = movimenti.get(position);

        holder.btnMovimento.setVisibility(View.VISIBLE);
        // getE_201() must not be null, because toString() is called on it.
        holder.btnMovimento.setText(movimento.getE_201().toString());
    }

    @Override
    public int getItemCount() {
        return movimenti.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Button btnMovimento;
        IMovimentoRecycler mListener;

        public ViewHolder(View itemView, Context appContext, MovimentoRecyclerViewAdapter.IMovimentoRecycler listener) {
            super(itemView);
            // Writes the adapter's context field, since ViewHolder is an inner class; the value is
            // the adapter's own context, passed in from onCreateViewHolder.
            context = appContext;
            mListener = listener;
            btnMovimento = (Button) itemView.findViewById(R.id.listItemMovimento);
            btnMovimento.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            // The adapter position indexes movimenti directly, the same list the row was bound
            // from.
            L_2 movimento = movimenti.get(position);
            mListener.gotoMovimentiDetails(movimento);
        }
    }
}
