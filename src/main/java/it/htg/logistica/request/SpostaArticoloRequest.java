/*
 * Builds a GET request to shwl.aspx for five caller values, named for an article, a source and a
 * destination location, a lot and a quantity. These values follow the device id in the params
 * field. The URL layout and the build, log and construct sequence match the other request
 * builders, and the response body reaches the listener as a plain String.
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

public class SpostaArticoloRequest extends StringRequest
{
    private static final String TAG = SpostaArticoloRequest.class.getSimpleName();

    /**
     * Always GET; the URL built by buildRequest already holds every value.
     */
    public SpostaArticoloRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static SpostaArticoloRequest buildRequest(final Context context,
                                                 String url,
                                                 String articolo,
                                                 String ubiSorgente,
                                                 String lotto,
                                                 String ubiDestinazione,
                                                 String quantita,
                                                 String command,
                                                 Response.Listener<String> listener,
                                                 Response.ErrorListener errorListener) {
        // componiamo l'url della richiesta
        url = String.format(url + "/shwl.aspx?database=%s&command=%s", SettingsManager.getInstance(context).getDb(), command);

        // Field order in params is device id, articolo, ubiSorgente, lotto, ubiDestinazione,
        // quantita, joined by raw § characters. Only the five caller values go through safeEncode;
        // the device id is used as Utils.getDeviceId returns it.
        String parametri = Utils.getDeviceId(context) + "\u00a7" +
                EncodingUtils.safeEncode(articolo) + "\u00a7" +
                EncodingUtils.safeEncode(ubiSorgente) + "\u00a7" +
                EncodingUtils.safeEncode(lotto) + "\u00a7" +
                EncodingUtils.safeEncode(ubiDestinazione) + "\u00a7" +
                EncodingUtils.safeEncode(quantita);

        // params follows database and command, and the str_tipo_xml resource suffix comes after
        // it.
        url += String.format("&params=%s", parametri);
        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class SpostaArticoloRequest: metodo buildRequest show " + command + " - URL - " + url);
        return new SpostaArticoloRequest(url, listener, errorListener);
    }
}
