/*
 * Builds a Volley GET request that carries its whole payload in the query string of a shwl.aspx
 * call. The database name comes from SettingsManager and a caller-supplied command selects the
 * operation. Eleven values are joined into a single params field. buildRequest assembles the URL,
 * passes it to Utils.logError and hands it to the constructor, which forwards it unchanged to
 * StringRequest. The listener receives the raw response body as a String.
 */
package it.htg.logistica.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

public class RigaOrdineRequest extends StringRequest
{
    private static final String TAG = RigaOrdineRequest.class.getSimpleName();

    /**
     * The constructor always issues GET, so every value must already be in the URL.
     */
    public RigaOrdineRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    /**
     * The url argument is the server base and is reassigned here to
     * "<base>/shwl.aspx?database=<db>&command=<command>". With db "X" and command "C" the query
     * starts "?database=X&command=C".
     */
    public static RigaOrdineRequest buildRequest(final Context context,
                                                 String url,
                                                 String term,
                                                 String codiceEsterno,
                                                 String codiceTestata,
                                                 String descrizione,
                                                 String tipologiaDocumento,
                                                 String dataDocumento,
                                                 String numeroDocumento,
                                                 String riferimentiTestata,
                                                 String codiceCliente,
                                                 String codiceSocietà,
                                                 String command,
                                                 Response.Listener<String> listener,
                                                 Response.ErrorListener errorListener) {
        // componiamo l'url della richiesta
        url = String.format(url + "/shwl.aspx?database=%s&command=%s", SettingsManager.getInstance(context).getDb(), command);

        // The device id comes first and is not passed through safeEncode, while each of the ten
        // following fields is. The § separators are appended raw, so the fields are told apart
        // only by position and reordering the arguments changes their meaning.
        String parametri = Utils.getDeviceId(context) + "\u00a7" +
                EncodingUtils.safeEncode(term) + "\u00a7" +
                EncodingUtils.safeEncode(codiceEsterno) + "\u00a7" +
                EncodingUtils.safeEncode(codiceTestata) + "\u00a7" +
                EncodingUtils.safeEncode(descrizione) + "\u00a7" +
                EncodingUtils.safeEncode(tipologiaDocumento) + "\u00a7" +
                EncodingUtils.safeEncode(dataDocumento) + "\u00a7" +
                EncodingUtils.safeEncode(numeroDocumento) + "\u00a7" +
                EncodingUtils.safeEncode(riferimentiTestata) + "\u00a7" +
                EncodingUtils.safeEncode(codiceCliente) + "\u00a7" +
                EncodingUtils.safeEncode(codiceSocietà);

        url += String.format("&params=%s", parametri);
        // The suffix from the str_tipo_xml string resource is appended last, after params.
        url += context.getResources().getString(R.string.str_tipo_xml);

        // The full URL, every parameter included, goes to Utils.logError on each build.
        Utils.logError(context, " - Class RigaOrdineRequest: metodo buildRequest show " + command + " - URL - " + url);
        return new RigaOrdineRequest(url, listener, errorListener);
    }
}
