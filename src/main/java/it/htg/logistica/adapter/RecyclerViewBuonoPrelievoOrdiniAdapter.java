/*
 * Lists the items of a picking slip for one order and acts on a tapped item in one of two ways,
 * chosen by the operation title. With the title "Sostituzione articolo ordine" a tap opens
 * EstragoRigheOrdineActivity, passing the order, client, operator, commands and tapped item. With
 * any other title, and only when the force-exit setting is on, a tap sends an exit confirmation
 * for the item through Volley. A confirmed item is removed from the shared list and the whole list
 * is redrawn; a refusal or a double network failure leaves it in place and shows a toast. The
 * tapped item's values go into adapter fields shared by all holders, so they always describe the
 * latest tap.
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
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.Config;
import it.htg.logistica.R;
import it.htg.logistica.activity.EstragoRigheOrdineActivity;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.BuonoPrelievoOrdine;
import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.request.ConfermaUscitaOrdineRequest;
import it.htg.logistica.response.BaseResponse;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;

public class RecyclerViewBuonoPrelievoOrdiniAdapter extends RecyclerView.Adapter<RecyclerViewBuonoPrelievoOrdiniAdapter.ViewHolder> {
    private static final String TAG = "ContentValues";
    protected AlertDialog dialog = null;
    private LayoutInflater mInflater;
    private  String codiceCliente;
    /**
     * This is the caller's own list, not a copy. Successful confirmations remove entries from it,
     * so the caller sees the list shrink too.
     */
    private final ArrayList<BuonoPrelievoOrdine> buonoPrelievoOrdine;
    /**
     * Last tapped row, shared by every holder. It is also sent as the "BuonoPrelievo" extra to the
     * substitution screen.
     */
    BuonoPrelievoOrdine buonoPrelievo;
    ElencoClienti elencoClienti;
    ElencoOrdini ordine;
    RecyclerView buonoPrelievoOrdiniListRecycler;
    private Context context;
    private final Resources res;
    private String operatorCod;
    /**
     * sCommand_3 goes into every confirmation request and into its toasts. All three commands are
     * forwarded to the substitution screen.
     */
    private String sCommand_2, sCommand_3, sCommand_4;
    /**
     * Internal order number sent with each confirmation. It comes from the constructor's
     * sCodIntOrd, not from ordine.
     */
    private String sNumIntOrdine = "";
    /**
     * These four fields hold the tapped row's code, lot, container and total quantity. The primary
     * confirmation request reads them when it is built.
     */
    private String sArticolo = "";
    private String sLotto = "";
    private String sContenitore = "";
    private String sQta = "";
    /**
     * Compared with the literal "Sostituzione articolo ordine" on every tap, so it must not be
     * null.
     */
    private String TITOLO_OPERAZIONE;


    public RecyclerViewBuonoPrelievoOrdiniAdapter(Context context, ArrayList<BuonoPrelievoOrdine> buonoPrelievoOrdine, String operatorCod,
                                                  ElencoClienti elencoClienti, String sCommand_2, String sCommand_3, String sCommand_4, String sCodIntOrd, RecyclerView buonoPrelievoOrdiniListRecycler,
                                                  String titoloOperazione, ElencoOrdini ordine) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.buonoPrelievoOrdine = buonoPrelievoOrdine;
        this.elencoClienti = elencoClienti;
        this.operatorCod = operatorCod;
        this.sCommand_2 = sCommand_2;
        this.sCommand_3 = sCommand_3;
        this.sCommand_4 = sCommand_4;
        this.sNumIntOrdine = sCodIntOrd;
        this.buonoPrelievoOrdiniListRecycler = buonoPrelievoOrdiniListRecycler;
        this.TITOLO_OPERAZIONE = titoloOperazione;
        this.ordine = ordine;
        this.res = context.getResources();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.recyclerview_buono_prelievo_ordini, parent, false);
        return new ViewHolder(itemView, this.context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        BuonoPrelievoOrdine articolo = buonoPrelievoOrdine.get(position);

        // The code shown comes from getCodiceArticolo_msgErrore, the same getter whose value the
        // confirmation sends as the article code.
        holder.item_buono_prelievo_ordine_qta_totale_dell_articolo.setText(MessageFormat.format("Qta totale: {0}", articolo.getQta_totale_dell_articolo()));
        holder.item_buono_prelievo_ordine_codice_articolo.setText(MessageFormat.format("Codice: {0}", articolo.getCodiceArticolo_msgErrore()));
        holder.item_buono_prelievo_ordine_descrizione_articolo.setText(MessageFormat.format("Descrizione: {0}", articolo.getDescrizioneArticolo()));
        holder.item_buono_prelievo_ordine_ctn.setText(MessageFormat.format("Ctn: {0}", articolo.getContenitore()));
        holder.item_buono_prelievo_ordine_ubi.setText(MessageFormat.format("Ubi: {0}", articolo.getUbicazione()));
        holder.item_buono_prelievo_ordine_qta_da_prelevare.setText(MessageFormat.format("Qta da prelevare: {0}", articolo.getQta_da_prelevare()));
        holder.item_buono_prelievo_ordine_lotto.setText(MessageFormat.format("Lotto: {0}", articolo.getLotto()));
        // Expects a non-null expiry; an empty string hides the line. Both branches set the
        // visibility because holders are reused. A holder hidden for a row with no expiry must be
        // shown again when it is bound to a row that has a date.
        if (!articolo.getScadenza().equals("")) {
            holder.item_buono_prelievo_ordine_scadenza.setVisibility(View.VISIBLE);
            holder.item_buono_prelievo_ordine_scadenza.setText(MessageFormat.format("Scadenza: {0}", articolo.getScadenza()));
        } else {
            holder.item_buono_prelievo_ordine_scadenza.setVisibility(View.GONE);
        }
        holder.item_buono_prelievo_ordine_qta_imballi.setText(MessageFormat.format("Qta imballi: {0}", articolo.getQta_imballi()));
    }

    @Override
    public int getItemCount() {
        return buonoPrelievoOrdine.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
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


        public ViewHolder(View itemView, Context ctx) {
            super(itemView);

            // Replaces the adapter's context with the one passed in. onCreateViewHolder passes the
            // adapter's own context, so the value stays the same.
            RecyclerViewBuonoPrelievoOrdiniAdapter.this.context = ctx;
            item_buono_prelievo_ordine_codice_articolo = itemView.findViewById(R.id.item_buono_prelievo_ordine_codice);
            item_buono_prelievo_ordine_qta_totale_dell_articolo = itemView.findViewById(R.id.item_buono_prelievo_ordine_qta_totale_dell_articolo);
            item_buono_prelievo_ordine_descrizione_articolo = itemView.findViewById(R.id.item_buono_prelievo_ordine_descrizione);
            item_buono_prelievo_ordine_ctn = itemView.findViewById(R.id.item_buono_prelievo_ordine_ctn);
            item_buono_prelievo_ordine_ubi = itemView.findViewById(R.id.item_buono_prelievo_ordine_ubi);
            item_buono_prelievo_ordine_qta_da_prelevare = itemView.findViewById(R.id.item_buono_prelievo_ordine_qta_da_prelevare);
            item_buono_prelievo_ordine_lotto = itemView.findViewById(R.id.item_buono_prelievo_ordine_lotto);
            item_buono_prelievo_ordine_scadenza = itemView.findViewById(R.id.item_buono_prelievo_ordine_scadenza);
            item_buono_prelievo_ordine_qta_imballi = itemView.findViewById(R.id.item_buono_prelievo_ordine_qta_imballi);
            buono_prelievo_ordine_card_container = (CardView)itemView.findViewById(R.id.buono_prelievo_ordine_card_container);
            // Only the card container reacts to taps.
            buono_prelievo_ordine_card_container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            // A tap while the list is being changed has no known row and is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            // These fields belong to the whole adapter, not to the holder, and describe the most
            // recently tapped row. doConfermaUscitaOrdineRequest keeps the row for its fallback
            // request and its reply.
            buonoPrelievo = buonoPrelievoOrdine.get(position);
            // doConfermaUscitaOrdineRequest reads these values synchronously while building the
            // primary request, so that request always matches the row tapped here.
            sArticolo = buonoPrelievo.getCodiceArticolo_msgErrore();
            sLotto = buonoPrelievo.getLotto();
            sContenitore = buonoPrelievo.getContenitore();
            sQta = buonoPrelievo.getQta_totale_dell_articolo();

            // The two checks exclude each other. With the substitution title only the new screen
            // opens. With any other title a request goes out only when getChkforceexit() is true;
            // otherwise the tap just updates the fields above.
            if(!TITOLO_OPERAZIONE.equals("Sostituzione articolo ordine")){
                if(SettingsManager.getInstance(context).getChkforceexit()){
                    doConfermaUscitaOrdineRequest(sNumIntOrdine);
                }
            }

            if (TITOLO_OPERAZIONE.equals("Sostituzione articolo ordine")) {
                Intent intentSostituzioneArticoloOrdini = new Intent(context, EstragoRigheOrdineActivity.class);
                // The order code comes from ordine here, while the confirmation uses
                // sNumIntOrdine.
                intentSostituzioneArticoloOrdini.putExtra("codiceinternoOrdine", ordine.getCode_interno_ordine());
                intentSostituzioneArticoloOrdini.putExtra("codiceoperatore", operatorCod); //passo il codice operatore
                intentSostituzioneArticoloOrdini.putExtra("cliente", elencoClienti); //passo il cliente
                intentSostituzioneArticoloOrdini.putExtra("command_2", sCommand_2); //passo command_2
                intentSostituzioneArticoloOrdini.putExtra("command_3", sCommand_3); //passo command_3
                intentSostituzioneArticoloOrdini.putExtra("command_4", sCommand_4); //passo command_4
                intentSostituzioneArticoloOrdini.putExtra("titoloperazione", TITOLO_OPERAZIONE); //passo il titoloperazione
                intentSostituzioneArticoloOrdini.putExtra("ElencoOrdini", ordine);
                // Rows, orders and clients are passed as extras, so their classes must be
                // Serializable or Parcelable for putExtra to accept them.
                intentSostituzioneArticoloOrdini.putExtra("BuonoPrelievo", buonoPrelievo);

                context.startActivity(intentSostituzioneArticoloOrdini);
            }

        }
        /**
         * Sends the exit confirmation to the primary web service. On any error it makes exactly
         * one attempt against getWs2() with the same parameters. If that also fails, the error is
         * logged, a not-evaded toast is shown and the row stays in the list.
         */
        public void doConfermaUscitaOrdineRequest(final String sNumIntOrdine) {
            // The row tapped for this request, even if another row is tapped before the replies.
            final BuonoPrelievoOrdine riga = buonoPrelievo;

            // The primary request reads sArticolo, sLotto, sContenitore and sQta now, while they
            // still belong to riga. The fallback below reads riga's getters instead, because by
            // the time it runs another tap may have overwritten those fields.
            ConfermaUscitaOrdineRequest confermaUscitaOrdineRequest = ConfermaUscitaOrdineRequest.buildRequest(context.getApplicationContext(), SettingsManager.getInstance(context).getWs(),
                    sNumIntOrdine, sArticolo, sLotto, sContenitore, sQta, sCommand_3, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Closes the adapter's dialog if one is set and visible. The same
                            // check runs before queuing and again on a successful reply.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                doConfermaUscitaOrdineResponse(response, riga);

                            } catch (UnsupportedEncodingException e) {
                                // An encoding failure while reading the reply is only printed. The
                                // row stays in the list and no toast appears.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError errore) {
                    // retry on the secondary web service
                    final ConfermaUscitaOrdineRequest confermaUscitaOrdineRequest_retry = ConfermaUscitaOrdineRequest.buildRequest(context.getApplicationContext(), SettingsManager.getInstance(context).getWs2(),
                            sNumIntOrdine, riga.getCodiceArticolo_msgErrore(), riga.getLotto(), riga.getContenitore(), riga.getQta_totale_dell_articolo(), sCommand_3, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    try {
                                        doConfermaUscitaOrdineResponse(response, riga);

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only this second failure reaches the operator; the first error is
                            // just logged below.
                            DLog.e(TAG, "doConfermaUscitaOrdineRequest onErrorResponse error " + error);
                            // The not-evaded message is formatted with sCommand_3 and the current
                            // timestamp.
                            Toast.makeText(context.getApplicationContext(), String.format(res.getString(R.string.riga_ordine_non_evasa),
                                    sCommand_3, Utils.getCurrentTimestamp()), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // With zero retries Volley makes a single attempt within
                    // Config.MY_SOCKET_TIMEOUT_MS. A timeout therefore counts as a failure, and no
                    // third attempt follows.
                    confermaUscitaOrdineRequest_retry.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS,
                            0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    DLog.e(TAG, "doConfermaUscitaOrdineRequest onErrorResponse error " + errore);
                    // The fallback is queued only after the primary has failed, so each tap sends
                    // at most two requests.
                    NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(confermaUscitaOrdineRequest_retry, TAG);
                }
            });

            // The primary request uses the same single-attempt policy. A timeout here lands in the
            // error listener above, which starts the fallback.
            confermaUscitaOrdineRequest.setRetryPolicy(new DefaultRetryPolicy(Config.MY_SOCKET_TIMEOUT_MS,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The method returns as soon as the request is queued. The outcome is handled later in
            // the listeners, using the riga captured at the start.
            NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(confermaUscitaOrdineRequest, TAG);
        }

        private void doConfermaUscitaOrdineResponse(String response, BuonoPrelievoOrdine riga) throws UnsupportedEncodingException {
            // BaseResponse parses the reply text: isOk() decides the outcome, and getText()
            // supplies the server's message on a refusal.
            BaseResponse baseResponse = new BaseResponse(response);

            if (baseResponse.isOk()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // ArrayList.remove(Object) deletes the first element equal to riga, not the
                // element at the tapped index. Example: tap the row at index 3, and before its
                // reply the row at index 1 is removed; riga now sits at index 2 and is still the
                // one deleted. If riga is already gone, as when two successes arrive for the same
                // row, nothing is removed.
                buonoPrelievoOrdine.remove(riga);
                Toast.makeText(context.getApplicationContext(),
                        String.format(res.getString(R.string.riga_ordine_evasa),
                                sCommand_3, Utils.getCurrentTimestamp()), Toast.LENGTH_SHORT).show();

                // Every row is redrawn, because the removed index is not known here.
                notifyDataSetChanged();
            } else {
                // The server's text is shown above the not-evaded message, separated by a newline.
                Toast.makeText(context.getApplicationContext(),
                        baseResponse.getText() + "\n" + String.format(res.getString(R.string.riga_ordine_non_evasa),
                                sCommand_3, Utils.getCurrentTimestamp()), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
