/*
 * Lists clients as buttons showing each client's name and, when one is tapped, passes that
 * client's ElencoClienti to the IClienteRecycler given to the constructor. onCreateViewHolder
 * inflates a row and hands the listener to the new ViewHolder, which registers itself on the
 * button. onBindViewHolder fills the row from the list entry at its position.
 */
package it.htg.logistica.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.model.ElencoClienti;

import java.util.ArrayList;

public class ClienteRecyclerViewAdapter extends RecyclerView.Adapter<ClienteRecyclerViewAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The caller's list, read by position; after changing it the caller must notify the adapter
     * for taps to match the rows shown.
     */
    private final ArrayList<ElencoClienti> elencoClienti;

    // data is passed into the constructor
    public ClienteRecyclerViewAdapter(Context context,ArrayList<ElencoClienti> elencoClienti, IClienteRecycler iClienteRecycler) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.elencoClienti = elencoClienti;
        this.resources = context.getResources();
        this.mListener = iClienteRecycler;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ClienteRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_clienti, parent, false);
        // The listener is copied into each holder here, so a later change to mListener reaches
        // only holders created after it.
        return new ViewHolder(view,this.context,mListener);
    }

    // binds the data to the to textview in each row
    @Override
    public void onBindViewHolder(ClienteRecyclerViewAdapter.ViewHolder holder, int position) {
        final ElencoClienti cliente = elencoClienti.get(position);
        // The client code is written into the row but kept hidden; a tap reads the client from the
        // list, not from this view.
        holder.Code_cli.setVisibility(View.GONE);
        holder.Code_cli.setText(cliente.getCode_cli());
        holder.btnCliente.setText(cliente.getCliente());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return elencoClienti.size();
    }

    private final Resources resources;
    IClienteRecycler mListener;

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView Code_cli;
        private final Button btnCliente;
        IClienteRecycler mListener;

        public ViewHolder(View itemView,Context context,IClienteRecycler iClienteRecycler) {
            super(itemView);

            // Writes back the context that onCreateViewHolder passed from this same field, so the
            // stored value stays the same.
            ClienteRecyclerViewAdapter.this.context = context;
            this.mListener = iClienteRecycler;

            Code_cli = itemView.findViewById(R.id.listItemCodeCliente);
            btnCliente = itemView.findViewById(R.id.listItemCliente);

            btnCliente.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int pos = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            ElencoClienti clientiObj = elencoClienti.get(pos);
            // The whole ElencoClienti object is passed, so the implementer gets both the code and
            // the name of the tapped client.
            mListener.gotoClienteDetails(clientiObj);
        }
    }

    /**
     * Required by the constructor; gotoClienteDetails is called from the button's click, on the
     * main thread.
     */
    public interface IClienteRecycler{
        void gotoClienteDetails(ElencoClienti clientiObj);
    }
}
