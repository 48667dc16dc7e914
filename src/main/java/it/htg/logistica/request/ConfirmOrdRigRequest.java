/*
 * Builds a Volley GET request whose URL calls shwl.aspx with a database name from SettingsManager,
 * a caller-supplied command and a "§"-separated params list. The static buildRequest assembles the
 * URL, records it through Utils.logError and hands it to the constructor, which passes it to
 * StringRequest and logs it with DLog. The caller still has to add the result to a Volley request
 * queue for it to run.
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

public class ConfirmOrdRigRequest extends StringRequest {

    private static final String TAG = ConfirmOrdRigRequest.class.getSimpleName();


    /**
     * The method is fixed to GET, so all data travels in the URL. The response body reaches
     * listener as a String, and failures reach errorListener.
     */
    public ConfirmOrdRigRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);

        DLog.i(TAG,"url " + url);
    }

    public static  ConfirmOrdRigRequest buildRequest(Context context,String baseUrl, String cncnumdoc,
                                                      String cnpigoric,String scpcodsmn,String cncoddcl,String cncnogio,
                                                      String wlmagent, String cncgrumac,String command,
                                                      Response.Listener<String> listener, Response.ErrorListener errorListener){

        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String mDatabase = settingsManager.getDb();

        // command is inserted as given, without encoding, so callers must pass it ready for a
        // URL. The database name comes from saved settings.
        String urlXYZ = String.format(baseUrl+"/shwl.aspx?database=%s&command=%s",mDatabase, command);

        // Eight positional fields follow "&params=": the device id as returned, then the seven
        // arguments in signature order, each passed through safeEncode. Reordering the arguments
        // changes what the server reads.
        urlXYZ += String.format("&params=%s", Utils.getDeviceId(context))
                + "§" + EncodingUtils.safeEncode(cncnumdoc)
                + "§" + EncodingUtils.safeEncode(cnpigoric)
                + "§" + EncodingUtils.safeEncode(scpcodsmn)
                + "§" + EncodingUtils.safeEncode(cncoddcl)
                + "§" + EncodingUtils.safeEncode(cncnogio)
                + "§" + EncodingUtils.safeEncode(wlmagent)
                + "§" + EncodingUtils.safeEncode(cncgrumac);

        // The resource string is appended last, so it closes the URL after the params list.
        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context," - Class ConfirmOrdRigRequest: metodo buildRequest show "+command+" - URL - "+urlXYZ);
        return new ConfirmOrdRigRequest(urlXYZ, listener, errorListener);

    }
}
