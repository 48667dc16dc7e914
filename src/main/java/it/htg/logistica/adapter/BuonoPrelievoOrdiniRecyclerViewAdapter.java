/*
 * Lists the pick lines of one order and, on a tap, either confirms the line's exit to a web
 * service or opens EstragoRigheOrdineActivity to replace it, depending on the movement held in
 * elencoMov. The constructor takes the caller's list together with the order, client, operator and
 * movement. onBindViewHolder writes each line's labelled fields, and each ViewHolder handles its
 * card's click. A confirmation goes through doConfermaUscitaOrdineRequest, which tries the primary
 * endpoint and then a secondary one. doConfermaUscitaOrdineResponse then removes the confirmed
 * line from the shared list and redraws it on success. A tap stores the line's values in adapter
 * fields first, and the request depends on them.
 */
package it.htg.logistica.adapter;

import android.app.AlertDialog;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

import it.htg.logistica.Config;
import it.htg.logistica.R;
import it.htg.logistica.activity.EstragoRigheOrdineActivity;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.BuonoPrelievoOrdine;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.model.L_2;
import it.htg.logistica.request.ConfermaUscitaOrdineRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;

public class BuonoPrelievoOrdiniRecyclerViewAdapter extends RecyclerView.Adapter<BuonoPrelievoOrdiniRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private final Resources res;
    /**
     * These fields hold the values of the row clicked last and are shared by every holder. Each
     * request keeps its own row, so a reply removes the row it confirms even if another row was
     * clicked meanwhile.
     */
    private String sQta = "";
    private String sLotto = "";
    private String sArticolo = "";
    private String sContenitore = "";
    /**
     * Unlike the other values, this comes from the constructor and a tap does not change it, so
     * every confirmation from this adapter carries the same internal order number.
     */
    private String sNumIntOrdine = "";
    /**
     * Set from elencoMov on each tap before either branch runs; it is passed into both requests
     * and read again when a reply or the final error builds its toast.
     */
    private String sMovimento;
    /**
     * The replies dismiss it only when it is set and showing; the null check lets them run when no
     * dialog has been assigned.
     */
    protected AlertDialog dialog = null;
    /**
     * The caller's list object itself: a confirmed line is removed from it, so the caller sees the
     * removal as well.
     */
    private final ArrayList<BuonoPrelievoOrdine> buonoPrelievoOrdine;
    ElencoClienti elencoClienti;
    private String operatorCod;
    /**
     * Its E_202 value picks the branch a tap takes, its E_206 value supplies sMovimento, and it is
     * passed whole to the replacement screen.
     */
    L_2 elencoMov;
    /**
     * Row tapped last; doConfermaUscitaOrdineRequest copies it when called, so a tap must set it
     * first for the reply to remove the right row.
     */
    BuonoPrelievoOrdine buonoPrelievo;
    ElencoOrdini ordine;

    private String codiceCliente;

    RecyclerView buonoPrelievoOrdiniListRecycler;

    // data is passed into the constructor
    public BuonoPrelievoOrdiniRecyclerViewAdapter(Context context, ArrayList<BuonoPrelievoOrdine> buonoPrelievoOrdine,String operatorCod, ElencoClienti elencoClienti, L_2 elencoMov, String sNumIntOrdine,RecyclerView buonoPrelievoOrdiniListRecycler, ElencoOrdini ordine) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.buonoPrelievoOrdine = buonoPrelievoOrdine;
        this.elencoClienti = elencoClienti;
        this.operatorCod = operatorCod;
        this.elencoMov = elencoMov;
        this.sNumIntOrdine = sNumIntOrdine;
        this.buonoPrelievoOrdiniListRecycler=buonoPrelievoOrdiniListRecycler;
        this.ordine = ordine;
        this.res = context.getResources();
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public BuonoPrelievoOrdiniRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_buono_prelievo_ordini, parent, false);
        return new BuonoPrelievoOrdiniRecyclerViewAdapter.ViewHolder(view,context);
    }

    // binds the data to the to textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BuonoPrelievoOrdine buonoPrelievoOrdineObj = buonoPrelievoOrdine.get(position);
        // MessageFormat puts each value in place of {0}; a null value shows as the word null.
        holder.item_buono_prelievo_ordine_qta_totale_dell_articolo.setText(MessageFormat.format("Qta totale: {0}", buonoPrelievoOrdineObj.getQta_totale_dell_articolo()));
        holder.item_buono_prelievo_ordine_codice_articolo.setText(MessageFormat.format("Codice: {0}", buonoPrelievoOrdineObj.getCodiceArticolo_msgErrore()));
        holder.item_buono_prelievo_ordine_descrizione_articolo.setText(MessageFormat.format("Descrizione: {0}", buonoPrelievoOrdineObj.getDescrizioneArticolo()));
        holder.item_buono_prelievo_ordine_ctn.setText(MessageFormat.format("Ctn: {0}", buonoPrelievoOrdineObj.getContenitore()));
        holder.item_buono_prelievo_ordine_ubi.setText(MessageFormat.format("Ubi: {0}", buonoPrelievoOrdineObj.getUbicazione()));
        holder.item_buono_prelievo_ordine_qta_da_prelevare.setText(MessageFormat.format("Qta da prelevare: {0}", buonoPrelievoOrdineObj.getQta_da_prelevare()));
        holder.item_buono_prelievo_ordine_lotto.setText(MessageFormat.format("Lotto: {0}", buonoPrelievoOrdineObj.getLotto()));
        // getScadenza() must not be null because equals is called on it. The expiry line is shown
        // only for non-empty dates and hidden otherwise, since a recycled holder keeps its state.
        if(!buonoPrelievoOrdineObj.getScadenza().equals("")){
            holder.item_buono_prelievo_ordine_scadenza.setVisibility(View.VISIBLE);
            holder.item_buono_prelievo_ordine_scadenza.setText(MessageFormat.format("Scadenza: {0}", buonoPrelievoOrdineObj.getScadenza()));
        } else {
            holder.item_buono_prelievo_ordine_scadenza.setVisibility(View.GONE);
        }
        holder.item_buono_prelievo_ordine_qta_imballi.setText(MessageFormat.format("Qta imballi: {0}", buonoPrelievoOrdineObj.getQta_imballi()));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return buonoPrelievoOrdine.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final TextView item_buono_prelievo_ordine_codice_articolo;
        private final TextView item_buono_prelievo_ordine_qta_totale_dell_articolo;
        private final TextView item_buono_prelievo_ordine_descrizione_articolo;
        private final TextView item_buono_prelievo_ordine_ctn;
        private final TextView item_buono_prelievo_ordine_ubi;
        private final TextView item_buono_prelievo_ordine_qta_da_prelevare;
        private final TextView item_buono_prelievo_ordine_lotto;
        private final TextView item_buono_prelievo_ordine_scadenza;
        private final TextView item_buono_prelievo_ordine_qta_imballi;
        private final CardView buono_prelievo_ordine_card_container;

        public ViewHolder(View itemView,Context context) {
            super(itemView);
            // Writes back the context that onCreateViewHolder read from this same field, so the
            // stored value stays the same.
            BuonoPrelievoOrdiniRecyclerViewAdapter.this.context = context;
            item_buono_prelievo_ordine_codice_articolo = itemView.findViewById(R.id.item_buono_prelievo_ordine_codice);
            item_buono_prelievo_ordine_qta_totale_dell_articolo = itemView.findViewById(R.id.item_buono_prelievo_ordine_qta_totale_dell_articolo);
            item_buono_prelievo_ordine_descrizione_articolo = itemView.findViewById(R.id.item_buono_prelievo_ordine_descrizione);
            item_buono_prelievo_ordine_ctn = itemView.findViewById(R.id.item_buono_prelievo_ordine_ctn);
            item_buono_prelievo_ordine_ubi = itemView.findViewById(R.id.item_buono_prelievo_ordine_ubi);
            item_buono_prelievo_ordine_qta_da_prelevare = itemView.findViewById(R.id.item_buono_prelievo_ordine_qta_da_prelevare);
            item_buono_prelievo_ordine_lotto = itemView.findViewById(R.id.item_buono_prelievo_ordine_lotto);
            item_buono_prelievo_ordine_scadenza = itemView.findViewById(R.id.item_buono_prelievo_ordine_scadenza);
            item_buono_prelievo_ordine_qta_imballi = itemView.findViewById(R.id.item_buono_prelievo_ordine_qta_imballi);
            buono_prelievo_ordine_card_container = itemView.findViewById(R.id.buono_prelievo_ordine_card_container);
            // The whole card is the click target, and the holder itself handles the tap.
            buono_prelievo_ordine_card_container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int pos = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            // Kept in a field for the replacement screen; doConfermaUscitaOrdineRequest takes it
            // for its reply, so the reply removes this exact object from the list.
            buonoPrelievo = buonoPrelievoOrdine.get(pos);
            // These four row values go into the request; sQta comes from
            // getQta_totale_dell_articolo, the value shown after "Qta totale:", not from
            // getQta_da_prelevare.
            sArticolo = buonoPrelievo.getCodiceArticolo_msgErrore();
            sLotto = buonoPrelievo.getLotto();
            sContenitore = buonoPrelievo.getContenitore();
            sQta = buonoPrelievo.getQta_totale_dell_articolo();
            sMovimento = EncodingUtils.safeDecode(elencoMov.getE_206().toString());
            // Example: if E_202 equals movimento_elenco_ordine but getChkforceexit() is false,
            // this test fails and the else-if checks the replacement code instead; a movement
            // matching neither leaves the tap without effect.
            if(elencoMov.getE_202().toString().equals(res.getString(R.string.movimento_elenco_ordine)) && SettingsManager.getInstance(context).getChkforceexit()) {
                doConfermaUscitaOrdineRequest(sNumIntOrdine, sArticolo,sLotto,sContenitore,sQta);
            }else if(elencoMov.getE_202().toString().equals(res.getString(R.string.movimento_sostituzione_ordine_rig))){
                Intent mIntent = new Intent(context, EstragoRigheOrdineActivity.class);
                mIntent.putExtra("l2movimente", elencoMov);
                mIntent.putExtra("ElencoOrdini", ordine);
                mIntent.putExtra("cliente", elencoClienti);
                mIntent.putExtra("BuonoPrelievo", buonoPrelievo);
                mIntent.putExtra("codiceoperatore", operatorCod);
                mIntent.putExtra("codiceinternoOrdine", ordine.getCode_interno_ordine());
                // Needed when context is not an Activity, since starting an activity from another
                // kind of context requires a new task.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }
        }

        /**
         * Sends the exit confirmation to getWs(). On any Volley error the same request is sent
         * once to getWs2(), and a second failure is logged and shown as a not-processed toast. With MY_SOCKET_TIMEOUT_MS (5000),
         * one retry and a backoff of 1, the retry timeout grows by 5000 × 1, so each endpoint gets attempts of 5 s and 10 s.
         * That is about 15 s per endpoint and 30 s at worst before the final log and toast.
         */
        public void doConfermaUscitaOrdineRequest(String numeroInternoDocumento, String sArticolo, String sLotto, String sContenitore, String qta) {
            // The row tapped for this request, which its reply removes.
            final BuonoPrelievoOrdine riga = buonoPrelievo;
            // The primary endpoint is read from the settings when the request is built; sMovimento
            // is passed as it stands at this moment.
            ConfermaUscitaOrdineRequest request = ConfermaUscitaOrdineRequest.buildRequest(
                    context.getApplicationContext(),
                    SettingsManager.getInstance(context).getWs(),
                    numeroInternoDocumento,
                    sArticolo,
                    sLotto,
                    sContenitore,
                    qta,
                    sMovimento,
                    response -> {
                        // Both success paths hand the reply, together with the row kept in riga,
                        // to doConfermaUscitaOrdineResponse.
                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            doConfermaUscitaOrdineResponse(response, riga);
                        } catch (UnsupportedEncodingException e) {
                            // An UnsupportedEncodingException from handling the reply is only
                            // printed, and the user gets no toast for it.
                            e.printStackTrace();
                        }
                    },
                    (VolleyError errorResponse) -> {
                        // riprovo ad eseguire la chiamata sul 2 flusso
                        ConfermaUscitaOrdineRequest retryRequest = ConfermaUscitaOrdineRequest.buildRequest(
                                context.getApplicationContext(),
                                SettingsManager.getInstance(context).getWs2(),
                                numeroInternoDocumento,
                                sArticolo,
                                sLotto,
                                sContenitore,
                                qta,
                                sMovimento,
                                response -> {
                                    if(dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    try {
                                        doConfermaUscitaOrdineResponse(response, riga);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                },
                                (VolleyError retryError) -> {
                                    // messaggio di errore
                                    DLog.e("ContentValues", "doConfermaUscitaOrdineRequest onErrorResponse error " + retryError);
                                    // Reached only when the secondary endpoint fails too; the row
                                    // stays in the list, and the toast shows the movement and the
                                    // current time.
                                    Utils.showCustomToast(context.getApplicationContext(), String.format(res.getString(R.string.riga_ordine_non_evasa), sMovimento, Utils.getCurrentTimestamp()), res.getColor(R.color.finestre_bg));
                                }
                        );
                        // The retry needs its own policy, as a newly built Volley request starts
                        // with the library's default one; it gets the same settings as the first
                        // request.
                        retryRequest.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // The first failure is logged, then the same values are queued to the
                        // secondary endpoint, whose address was read from the settings only when
                        // this error arrived.
                        DLog.e("ContentValues", "doConfermaUscitaOrdineRequest onErrorResponse error " + errorResponse);
                        // faccio partire la chiamata
                        NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(retryRequest, "ContentValues");
                    }
            );
            // Under this policy Volley resends on timeout before calling the error listener above,
            // so the switch to getWs2 happens only after those attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // faccio partire la chiamata
            NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(request, "ContentValues");
        }
        private void doConfermaUscitaOrdineResponse(String sResponseXml, BuonoPrelievoOrdine riga) throws UnsupportedEncodingException {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The reply text is parsed into a BaseResponse, and isOk decides between removing the
            // row and showing the server's message.
            BaseResponse response = new BaseResponse(sResponseXml);
            if (response.isOk()) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // remove(Object) drops the first element equal to riga. If it is no longer in the
                // list, nothing changes. notifyDataSetChanged then rebinds every row, since no
                // position is known here.
                buonoPrelievoOrdine.remove(riga);
                // Example: for the list [A, B, C] with B confirmed, B is removed to give [A, C],
                // this toast names the movement and time, and the list is redrawn; a second OK
                // reply for B finds nothing to remove but still shows this toast.
                Utils.showCustomToast(context.getApplicationContext(), String.format(res.getString(R.string.riga_ordine_evasa), sMovimento, Utils.getCurrentTimestamp()), res.getColor(R.color.finestre_bg));
                notifyDataSetChanged();
            } else {
                // On a rejected reply the row stays; the toast puts the server text from getText
                // on the first line and the not-processed message below it.
                Utils.showCustomToast(context.getApplicationContext(), response.getText() + "\n" + String.format(res.getString(R.string.riga_ordine_non_evasa), sMovimento, Utils.getCurrentTimestamp()), res.getColor(R.color.finestre_bg));
            }
        }
    }
}
