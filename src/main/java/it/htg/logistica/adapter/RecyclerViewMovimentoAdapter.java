/*
 * Shows each L_2 in movimenti as a button labelled with its getE_201 value. Tapping a button reads
 * the row's getE_202 code and opens the activity tied to that code. The row's getE_20x values, the
 * operator code and the client list are passed to that activity as intent extras. The adapter's
 * context is used both to inflate rows and to start those activities.
 */
package it.htg.logistica.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import it.htg.logistica.R;
import it.htg.logistica.activity.AllocazioneActivity;
import it.htg.logistica.activity.ElencoOrdiniActivity;
import it.htg.logistica.activity.GestioneManActivity;
import it.htg.logistica.activity.InventarioActivity;
import it.htg.logistica.activity.UscitaDaOrdineActivity;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.L_2;

import java.util.ArrayList;

/*
 * Questa classe è una estensione di un RecyclerView che definisce l'adapter abbinato alla lista di movimenti di magazzino
 * riportati sull'applicazione.
 */
public class RecyclerViewMovimentoAdapter extends RecyclerView.Adapter<RecyclerViewMovimentoAdapter.ViewHolder>{

    /**
     * Holds the popup that showMessagesDialogPopup created most recently, so that the popup's OK
     * listener can dismiss it. Each call replaces it.
     */
    private AlertDialog dialog;
    /**
     * Stored as passed, without a copy; both binding and tap handling index into this same list.
     */
    private ArrayList<L_2> movimenti;
    private Context context;
    private LayoutInflater mInflater;
    private final Resources resources;

    /**
     * These two values are never read for display; they are only forwarded unchanged as the
     * "codiceoperatore" and "cliente" extras of every activity opened on tap.
     */
    String operatorCod = "";
    ElencoClienti clienti;

    /*
     * Costruttore
     */
    public RecyclerViewMovimentoAdapter(Context context, ArrayList<L_2> movimenti, String operatorCod, ElencoClienti clienti) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.movimenti = movimenti;
        this.operatorCod = operatorCod;
        this.clienti = clienti;
        this.resources = context.getResources();
    }

    /*
     * Metodo sempre richiesto da implementare
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        View view = mInflater.inflate(R.layout.recyclerview_movimento, parent, false);
        return new ViewHolder(view, context);
    }

    /*
     * Metodo sempre richiesto da implementare.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        L_2 movimento = movimenti.get(position);

        // Set on every bind, so a row's button is visible whatever state its layout starts in.
        holder.btnMovimento.setVisibility(View.VISIBLE);

        // toString is called on the getter's result, so getE_201 must not return null. The same
        // text is sent as the title extra when the row is tapped.
        holder.btnMovimento.setText(movimento.getE_201().toString());

    }

    /*
     * Metodo che conta il numero di item in totale dell'elenco
     */
    @Override
    public int getItemCount() { return movimenti.size(); }

    /*
     * Metodo sempre richiesto da implementare: costruisce il ViewHolder visto che è stata estesa
     * la classe del RecyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Button btnMovimento;

        public ViewHolder(View convertView, Context ctx) {
            super(convertView);
            // This assigns the adapter's own context field. onCreateViewHolder passes that same
            // field in, so its value does not change.
            context = ctx;

            btnMovimento = (Button) convertView.findViewById(R.id.listItemMovimento);

            btnMovimento.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;

            L_2 l2 = movimenti.get(position);

            // Codes are compared ignoring case, and only the first branch that matches runs; for
            // example "gest-man2" opens GestioneManActivity. A code that matches no branch makes
            // the tap do nothing. Each getter used in a branch must be non-null because toString
            // is called on it.
            if(l2.getE_202().toString().equalsIgnoreCase("GEST-MAN") || l2.getE_202().toString().equalsIgnoreCase("GEST-MAN2")){
                Intent intent = new Intent(context, GestioneManActivity.class);

                // The receiving activity reads these exact key strings. In this branch the title
                // key is spelled "titolooperazione".
                intent.putExtra("shwcmd1", l2.getE_203().toString());
                intent.putExtra("codiceoperazione", l2.getE_205().toString());
                intent.putExtra("titolooperazione", l2.getE_201().toString());
                // The matched code is passed on as layoutchoice so the activity can tell which of
                // its accepted codes opened it.
                intent.putExtra("layoutchoice", l2.getE_202().toString());
                intent.putExtra("cliente", clienti);
                intent.putExtra("codiceoperatore", operatorCod);

                context.startActivity(intent);

            } else if(l2.getE_202().toString().equalsIgnoreCase("GEST-ORD") || l2.getE_202().toString().equalsIgnoreCase("GEST-ORDENT") || l2.getE_202().toString().equalsIgnoreCase("GEST-ORD2")){

                // GEST-ORD, GEST-ORDENT and GEST-ORD2 share this activity, and layoutchoice
                // carries which of them matched.
                Intent intent = new Intent(context, UscitaDaOrdineActivity.class);

                intent.putExtra("shwcmdubictn", l2.getE_203().toString());
                intent.putExtra("shwcmdconfubictn", l2.getE_204().toString());
                intent.putExtra("codiceoperazione", l2.getE_205().toString());
                intent.putExtra("titoloperazione", l2.getE_201().toString());
                intent.putExtra("titolohint", l2.getE_207().toString());
                intent.putExtra("layoutchoice", l2.getE_202().toString());
                intent.putExtra("cliente", clienti);
                intent.putExtra("codiceoperatore", operatorCod);

                context.startActivity(intent);
            }else if(l2.getE_202().toString().equalsIgnoreCase("INV")){
                Intent intent = new Intent(context, InventarioActivity.class);

                intent.putExtra("shwcmdubictn", l2.getE_203().toString());
                intent.putExtra("shwcmdctnubi", l2.getE_204().toString());
                intent.putExtra("shwcmdctnspo", l2.getE_206().toString());
                // In this branch codiceoperazione carries the matched getE_202 value itself, that
                // is "INV" in whatever letter case the row holds.
                intent.putExtra("codiceoperazione", l2.getE_202().toString());
                intent.putExtra("titoloperazione", l2.getE_201().toString());
                intent.putExtra("cliente", clienti);
                intent.putExtra("codiceoperatore", operatorCod);

                context.startActivity(intent);
            }else if(l2.getE_202().toString().equalsIgnoreCase("UBICAZIONE")){
                Intent intent = new Intent(context, AllocazioneActivity.class);

                intent.putExtra("shwcmdubi", l2.getE_203().toString());
                intent.putExtra("codiceoperazione", l2.getE_205().toString());
                intent.putExtra("titoloperazione", l2.getE_201().toString());
                intent.putExtra("cliente", clienti);
                intent.putExtra("codiceoperatore", operatorCod);

                context.startActivity(intent);
            }else if(l2.getE_202().toString().equalsIgnoreCase("ELENCO-ORD")){

                // ELENCO-ORD and SOST-ORDRIG open the same activity with the same extras;
                // SOST-ORDRIG adds shwcmdmagrcr, taken from getE_207.
                Intent intent = new Intent(context, ElencoOrdiniActivity.class);

                intent.putExtra("shwcmdelencoord", l2.getE_203().toString());
                intent.putExtra("codiceoperazione", l2.getE_205().toString());
                intent.putExtra("titoloperazione", l2.getE_201().toString());
                intent.putExtra("shwcmdordrig2", l2.getE_204().toString());
                intent.putExtra("shwcmdconfordrig2", l2.getE_206().toString());
                intent.putExtra("cliente", clienti);
                intent.putExtra("codiceoperatore", operatorCod);

                context.startActivity(intent);

            }else if(l2.getE_202().toString().equalsIgnoreCase("SOST-ORDRIG")){

                Intent intent = new Intent(context, ElencoOrdiniActivity.class);

                intent.putExtra("shwcmdelencoord", l2.getE_203().toString());
                intent.putExtra("codiceoperazione", l2.getE_205().toString());
                intent.putExtra("titoloperazione", l2.getE_201().toString());
                intent.putExtra("shwcmdordrig2", l2.getE_204().toString());
                intent.putExtra("shwcmdconfordrig2", l2.getE_206().toString());
                intent.putExtra("shwcmdmagrcr", l2.getE_207().toString());
                intent.putExtra("cliente", clienti);
                intent.putExtra("codiceoperatore", operatorCod);

                context.startActivity(intent);
            }
        }

        /*
         * Questo metodo crea e mostra una popup di messaggio con un pulsante OK, che possiamo
         * utilizzare in diverse situazioni.
         */
        private void showMessagesDialogPopup(String msg)
        {
            AlertDialog.Builder summaryBuilder = new AlertDialog.Builder(context);
            summaryBuilder.setTitle(R.string.attention);
            // Because the popup is not cancelable, back or an outside tap does not close it; only
            // the OK button does.
            summaryBuilder.setCancelable(false);
            summaryBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogOk, int id)
                {
                    // Dismisses through the adapter field, which refers to the popup built by the
                    // latest call.
                    dialog.dismiss();
                }
            });
            summaryBuilder.setMessage(msg);
            // The field is assigned before show, so it is already set when the OK listener reads
            // it.
            dialog = summaryBuilder.create();
            dialog.show();
        }
    }
}
