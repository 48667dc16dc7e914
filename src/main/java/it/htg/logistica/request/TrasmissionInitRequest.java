/*
 * Builds the GET request that sends a matricola to shwl.aspx. The command comes from the
 * str_query_controllo_matricola string resource instead of from the caller. The device id and the
 * matricola are joined and encoded as one value and appended as params. The resulting URL is then
 * logged and wrapped in a StringRequest.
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

public class TrasmissionInitRequest extends StringRequest
{
    /**
     * getName() gives the fully qualified class name, so log lines carry the package as well.
     */
    private static final String TAG = TrasmissionInitRequest.class.getName();

    public TrasmissionInitRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static TrasmissionInitRequest buildRequest(final Context context,
                                                      String url,
                                                      String matricola,
                                                      Response.Listener<String> listener,
                                                      Response.ErrorListener errorListener) {
        String command = context.getResources().getString(R.string.str_query_controllo_matricola);
        // componiamo l'url della richiesta
        url = String.format(url + "/shwl.aspx?database=%s&command=%s", SettingsManager.getInstance(context).getDb(), command);

        // Here the § separator and the device id go through safeEncode together with the
        // matricola, as a single string, unlike in the other builders.
        String request = Utils.getDeviceId(context) + "\u00a7" + matricola;
        String parametri = EncodingUtils.safeEncode(request);
        url += String.format("&params=%s", parametri);
        // The str_tipo_xml resource suffix is appended after params.
        url += context.getResources().getString(R.string.str_tipo_xml);

        Utils.logError(context, " - Class TrasmissionInitRequest: metodo buildRequest - Show: " + command + " - URL: " + url);
        return new TrasmissionInitRequest(url, listener, errorListener);
    }
}
