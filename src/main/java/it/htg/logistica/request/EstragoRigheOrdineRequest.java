/*
 * Builds a GET request that sends a caller-given command to shwl.aspx against the settings
 * database, with dataord, numdoc, codsmn, coddcl, tiporig and grucli packed into params.
 * buildRequest assembles the URL in one StringBuilder chain and logs it through Utils.logError. It
 * then returns a new instance whose constructor logs the URL with DLog.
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

public class EstragoRigheOrdineRequest extends StringRequest {

    private static final String TAG = EstragoRigheOrdineRequest.class.getName();

    public EstragoRigheOrdineRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);

        DLog.i(TAG, "url " + url);
    }

    public static EstragoRigheOrdineRequest buildRequest(Context context, String baseUrl, String dataord, String numdoc,
                                                         String codsmn, String coddcl, String tiporig, String grucli,
                                                         String mCommandQuery, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String mDatabase = settingsManager.getDb();
        // The chain fixes the field order. The device id comes first and is not encoded, then the
        // six arguments follow, each encoded and preceded by "§". With six values the params list
        // has seven fields and six separators.
        String urlXYZ = new StringBuilder()
                .append(String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", mDatabase, EncodingUtils.safeEncode(mCommandQuery)))
                .append(String.format("&params=%s", Utils.getDeviceId(context)))
                .append("§" + EncodingUtils.safeEncode(dataord))
                .append("§" + EncodingUtils.safeEncode(numdoc))
                .append("§" + EncodingUtils.safeEncode(codsmn))
                .append("§" + EncodingUtils.safeEncode(coddcl))
                .append("§" + EncodingUtils.safeEncode(tiporig))
                .append("§" + EncodingUtils.safeEncode(grucli)).toString();

        // The suffix is appended after the chain, so it closes the URL.
        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context, " - Class EstragoRigheOrdineRequest: metodo buildRequest show " + mCommandQuery + " - URL - " + urlXYZ);

        return new EstragoRigheOrdineRequest(urlXYZ, listener, errorListener);
    }
}
