/*
 * Builds a GET request to shwl.aspx that asks for the command stored in settings (getCmdcdfana)
 * against the database from getDb. buildRequest assembles the URL, logs it with Utils.logError and
 * wraps it in a new instance. The constructor logs the URL again through DLog.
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

public class ElencoClientiRequest extends StringRequest {


    private static final String TAG = ElencoClientiRequest.class.getName();

    public ElencoClientiRequest(String url, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ElencoClientiRequest buildRequest(Context context, String baseUrl, String userId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String mCommandQuery = settingsManager.getCmdcdfana();

        String database = settingsManager.getDb();
        // Here the command is read from settings and encoded, rather than taken as an argument.
        // params carries only the device id, so the userId argument does not reach the URL.
        String urlXYZ = new StringBuilder()
                .append(String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", database, EncodingUtils.safeEncode(mCommandQuery)))
                .append(String.format("&params=%s", Utils.getDeviceId(context))).toString();

        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context, " - Class ElencoClientiRequest: metodo buildRequest show " + mCommandQuery + " - URL - " + urlXYZ);
        return new ElencoClientiRequest(urlXYZ, listener, errorListener);
    }
}
