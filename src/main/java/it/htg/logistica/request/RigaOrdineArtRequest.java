/*
 * Builds a GET request to shwl.aspx that runs a caller-given command against the database from
 * settings. The params list has nine fields: the device id, then user, codfor, tipord, data,
 * numord, id, qtaord and lastrow. buildRequest assembles the URL, appends the str_tipo_xml suffix,
 * logs it via Utils.logError and returns a new instance, which logs the URL again in its
 * constructor.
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

public class RigaOrdineArtRequest extends StringRequest {
    private static final String TAG = RigaOrdineArtRequest.class.getSimpleName();

    /**
     * GET request; listener gets the body as a String, and errorListener gets any Volley error.
     */
    public RigaOrdineArtRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);

        DLog.i(TAG,"url " + url);
    }

    public static  RigaOrdineArtRequest buildRequest(Context context, String baseUrl, String user,
                                                     String codfor, String tipord, String data, String numord,
                                                     String id, String qtaord, String lastrow, String commandQuery,
                                                     Response.Listener<String> listener, Response.ErrorListener errorListener){

        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String mDatabase = settingsManager.getDb();


        // commandQuery is not encoded. baseUrl is part of the format pattern, so a "%" in baseUrl
        // is read as a format specifier.
        String urlXYZ = String.format(baseUrl+"/shwl.aspx?database=%s&command=%s",mDatabase, commandQuery);

        // The whole joined string is the argument to format, not its pattern, so a "%" inside a
        // value is copied as is. For example, "DEV" + "§u" gives "&params=DEV§u".
        urlXYZ += String.format("&params=%s", Utils.getDeviceId(context)
                +"§"+ EncodingUtils.safeEncode(user)+
                "§"+ EncodingUtils.safeEncode(codfor) +
                "§"+ EncodingUtils.safeEncode(tipord) +
                "§"+ EncodingUtils.safeEncode(data) +
                "§"+ EncodingUtils.safeEncode(numord) +
                "§"+ EncodingUtils.safeEncode(id) +
                "§"+ EncodingUtils.safeEncode(qtaord) +
                "§"+ EncodingUtils.safeEncode(lastrow));

        // The suffix is appended after the params, so it follows lastrow and ends the URL.
        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context," - Class RigaOrdineEntRequest: metodo buildRequest - show: "+commandQuery+" - URL: "+urlXYZ);
        return new RigaOrdineArtRequest(urlXYZ, listener, errorListener);
    }
}
