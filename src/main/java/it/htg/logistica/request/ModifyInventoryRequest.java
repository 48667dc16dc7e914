/*
 * Builds a GET request to shwl.aspx that runs a caller-given command against the database from
 * settings, with params carrying device id, user, pallet, macchina and riga. buildRequest
 * assembles the URL, logs it via Utils.logError and returns a new instance. The constructor passes
 * the URL to StringRequest and logs it through DLog.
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

public class ModifyInventoryRequest extends StringRequest {

    private static final String TAG = ModifyInventoryRequest.class.getSimpleName();

    public ModifyInventoryRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static ModifyInventoryRequest buildRequest(Context context, String baseUrl, String user, String pallet, String macchina, String riga,
                                                      String commandQuery, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String mDatabase = settingsManager.getDb();

        // commandQuery is inserted unencoded, so it must already be valid in a query string.
        String urlXYZ = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", mDatabase, commandQuery);
        // There are five positional fields: the device id as returned, then the four arguments,
        // each encoded and prefixed by "§".
        urlXYZ += String.format("&params=%s", Utils.getDeviceId(context)) +
                "§" + EncodingUtils.safeEncode(user) +
                "§" + EncodingUtils.safeEncode(pallet) +
                "§" + EncodingUtils.safeEncode(macchina) +
                "§" + EncodingUtils.safeEncode(riga);
        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context, " - Class ModifyInventoryRequest: metodo buildRequest - show: " + commandQuery + " - URL: " + urlXYZ);

        return new ModifyInventoryRequest(urlXYZ, listener, errorListener);
    }


}
