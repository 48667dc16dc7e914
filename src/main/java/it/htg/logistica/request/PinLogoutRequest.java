/*
 * Builds a GET request to shwl.aspx for the command in the
 * str_query_configurazione_pin_logout_cliente resource against the database named by str_htg; both
 * are fixed by resources. buildRequest takes no data besides baseUrl, so the URL varies only with
 * baseUrl and the device id. It logs the URL and returns a new instance.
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

public class PinLogoutRequest extends StringRequest {
    private static final String TAG = PinLogoutRequest.class.getName();

    public PinLogoutRequest(String url,
                        final Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);

        DLog.i(TAG, "url " + url);
    }

    public static PinLogoutRequest buildRequest(Context context,
                                                String baseUrl, Response.Listener<String> listener,
                                                Response.ErrorListener errorListener) {


        SettingsManager settingsManager = SettingsManager.getInstance(context);


        String mCommandQuery = context.getString(R.string.str_query_configurazione_pin_logout_cliente);
        String database = context.getString(R.string.str_htg);


        String urlXYZ = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", database, mCommandQuery);


        // params holds one field, the encoded device id, so no "§" separator appears.
        urlXYZ += String.format("&params=%s", EncodingUtils.safeEncode(Utils.getDeviceId(context)));

        // The str_tipo_json resource ends the URL, in place of the str_tipo_xml used by the
        // settings-based builders.
        urlXYZ += context.getResources().getString(R.string.str_tipo_json);
        Utils.logError(context," - Class PinLogoutRequest: metodo buildRequest - show: "+mCommandQuery+" - URL: "+urlXYZ);
        return new PinLogoutRequest(urlXYZ, listener, errorListener);
    }

}
