/*
 * Builds a GET request to shwl.aspx that always targets the database named by the str_htg resource
 * and the command in str_query_registrazione_htg, whatever the saved settings hold. params carries
 * the device id and the values produzione, versionDb and versionWL. buildRequest assembles and
 * logs the URL, then the constructor hands it to StringRequest.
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

public class MailRequest extends StringRequest {

    private static final String TAG = MailRequest.class.getName();

    /**
     * GET only; the listener receives the response body as a String, and errorListener receives
     * any Volley error.
     */
    public MailRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static MailRequest buildRequest(Context context, String baseUrl,
                                           String produzione, String versionDb, String versionWL,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);


        String mCommandQuery = context.getString(R.string.str_query_registrazione_htg);
        String database = context.getString(R.string.str_htg);
        // Neither database nor command is encoded; both are resource strings inserted into the
        // format slots as they are.
        String urlXYZ = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", database, mCommandQuery);

        // Field order is device id, produzione, versionDb, versionWL. For example, the values "1",
        // "a", "b" give "&params=" + device id + "§" + the three encoded values, each prefixed by
        // "§".
        urlXYZ += String.format("&params=%s", Utils.getDeviceId(context)) +
                "§" + EncodingUtils.safeEncode(produzione) +
                "§" + EncodingUtils.safeEncode(versionDb) +
                "§" + EncodingUtils.safeEncode(versionWL);
        // The str_tipo_xml suffix is appended last, so it follows the final versionWL field.
        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context, " - Class MailRequest: metodo buildRequest - show: " + mCommandQuery + " - URL: " + urlXYZ);
        return new MailRequest(urlXYZ, listener, errorListener);
    }

}
