/*
 * Builds a GET request for shwl.aspx using the database from settings, an encoded command given by
 * the caller, and a params list of device id and userId. buildRequest assembles the URL and logs
 * it. The constructor passes it to StringRequest together with the two listeners.
 */
package it.htg.logistica.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

public class ElencoOrdiniRequest extends StringRequest {

    private static final String TAG = ElencoOrdiniRequest.class.getName();

    /**
     * GET with no body: everything the server needs is in url, and the String response goes to
     * listener.
     */
    public ElencoOrdiniRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ElencoOrdiniRequest buildRequest(Context context, String baseUrl, String userId, String mCommandQuery, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String database = settingsManager.getDb();


        // database and command fill the two %s slots in that order. baseUrl is part of the
        // pattern, so a "%" in it would be read as a format specifier.
        String urlXYZ = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", database, EncodingUtils.safeEncode(mCommandQuery));

        // This request has two positional fields. With userId "u1" the tail reads "&params=" +
        // device id + "§" + safeEncode("u1"). Only userId is encoded; the device id is inserted as
        // returned.
        urlXYZ += String.format("&params=%s", Utils.getDeviceId(context)) +
                "§" + EncodingUtils.safeEncode(userId);
        // The resource suffix is added after the params, so it ends the URL.
        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context, " - Class ElencoOrdiniRequest: metod buildRequest show " + mCommandQuery + " - URL - " + urlXYZ);
        return new ElencoOrdiniRequest(urlXYZ, listener, errorListener);
    }
}
