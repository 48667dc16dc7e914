/*
 * Shows the client list as one button per client and opens the password login for the tapped
 * client. Rows are read straight from the list passed in. Each tap looks up its row again by the
 * current adapter position. It then starts LoginPwdActivity with that ElencoClienti as the
 * "elencocliente" extra.
 */
package it.htg.logistica.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.activity.LoginPwdActivity;
import it.htg.logistica.model.ElencoClienti;

import java.util.ArrayList;

public class RecyclerViewClienteAdapter extends RecyclerView.Adapter<RecyclerViewClienteAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private final Resources resources;
    private final ArrayList<ElencoClienti> elencoClienti;


    public RecyclerViewClienteAdapter(Context context, ArrayList<ElencoClienti> elencoClienti) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.elencoClienti = elencoClienti;
        this.resources = context.getResources();
    }

    @Override
    public RecyclerViewClienteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.recyclerview_clienti, parent, false);
        return new ViewHolder(itemView, this.context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ElencoClienti recyclerItem = elencoClienti.get(position);
        // The client code sits in a hidden view. The click handler reads the client from the list,
        // not from this text.
        holder.Code_cli.setVisibility(View.GONE);
        holder.Code_cli.setText(recyclerItem.getCode_cli());
        // The button's label is the client's name, and tapping the button is what selects the
        // client.
        holder.btnCliente.setText(recyclerItem.getCliente());
    }

    @Override
    public int getItemCount() {
        return elencoClienti.size();
    }





    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView Code_cli;
        private final Button btnCliente;


        public ViewHolder(View itemView, Context ctx) {
            super(itemView);

            // Replaces the adapter's context with the one passed in. onCreateViewHolder passes the
            // adapter's own context, so the value stays the same.
            RecyclerViewClienteAdapter.this.context = ctx;

            Code_cli = itemView.findViewById(R.id.listItemCodeCliente);
            btnCliente = itemView.findViewById(R.id.listItemCliente);
            // Only the button reacts to taps, not the rest of the row.
            btnCliente.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            ElencoClienti recyclerItem = elencoClienti.get(position);


            Intent intent = new Intent(context, LoginPwdActivity.class);

            // The whole ElencoClienti object is passed, so its class must be Serializable or
            // Parcelable for putExtra to accept it.
            intent.putExtra("elencocliente",recyclerItem);

            // Nothing here finishes the client list, so it stays beneath the login screen.
            context.startActivity(intent);

        }
    }


}
