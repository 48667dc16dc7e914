/*
 * Builds a GET request to shwl.aspx for a command chosen by the caller, using the database from
 * settings and a params list of device id, user, number and coda. buildRequest assembles and logs
 * the URL, and the constructor hands it to StringRequest.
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

public class FindArticleRequest extends StringRequest {

    private static final String TAG = FindArticleRequest.class.getSimpleName();

    public FindArticleRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static FindArticleRequest buildRequest(Context context, String baseUrl, String user, String number, String coda,
                                                  String commandQuery, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String mDatabase = settingsManager.getDb();

        // commandQuery goes into the URL as given and is not encoded here, so the caller must pass
        // a value already fit for a query string.
        String urlXYZ = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", mDatabase, commandQuery);
        // There are four fields in order: the device id, then user, number and coda, each encoded.
        // The server reads them by position.
        urlXYZ += String.format("&params=%s", Utils.getDeviceId(context)) +
                "§" + EncodingUtils.safeEncode(user) +
                "§" + EncodingUtils.safeEncode(number) +
                "§" + EncodingUtils.safeEncode(coda);

        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context, " - Class FindArticleRequest: metodo buildRequest show " + commandQuery + " - URL - " + urlXYZ);
        return new FindArticleRequest(urlXYZ, listener, errorListener);
    }
}
