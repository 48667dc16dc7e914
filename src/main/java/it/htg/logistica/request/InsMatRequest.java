/*
 * Builds a GET request to shwl.aspx whose command and database both come from string resources
 * rather than from settings. params holds the encoded device id and matricola, and the
 * str_tipo_json resource is the suffix. buildRequest assembles and logs the URL, and the
 * constructor passes it to StringRequest.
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

public class InsMatRequest extends StringRequest {


    private static final String TAG = InsMatRequest.class.getName();

    public InsMatRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        DLog.i(TAG, "url " + url);
    }

    public static InsMatRequest buildRequest(Context context, String baseUrl, String matricola, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String mCommandQuery = context.getResources().getString(R.string.str_query_inserimento_matricola);
        // The database comes from str_htg_distributore, not getDb, so changing the saved database
        // does not redirect this call. The device id is encoded here, unlike in the builders that
        // read the database from settings.
        String urlXYZ = new StringBuilder()
                .append(String.format(baseUrl + "/shwl.aspx?database=%s&command=%s",
                        context.getResources().getString(R.string.str_htg_distributore), mCommandQuery))
                .append(String.format("&params=%s",
                        EncodingUtils.safeEncode(Utils.getDeviceId(context)))).append("§" + EncodingUtils.safeEncode(matricola)).toString();


        urlXYZ += context.getResources().getString(R.string.str_tipo_json);
        Utils.logError(context, " - Class InsMatRequest: metodo buildRequest show: " + mCommandQuery + " - URL: " + urlXYZ);
        return new InsMatRequest(urlXYZ, listener, errorListener);
    }
}
