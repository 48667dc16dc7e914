/*
 * Builds a GET request to shwl.aspx that runs a caller-given command against the database from
 * settings. The params list has eleven fields: the device id followed by user, prezzo, riga,
 * unimis, clorif, clordfor, codfor, tipord, data and numord. buildRequest assembles the URL,
 * appends str_tipo_xml, logs it and returns a new instance.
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

public class RigaOrdineEntRequest extends StringRequest {
    private static final String TAG = RigaOrdineEntRequest.class.getSimpleName();

    public RigaOrdineEntRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);

        DLog.i(TAG,"url " + url);
    }

    public static  RigaOrdineEntRequest buildRequest(Context context, String baseUrl,String user,
                                                  String prezzo,  String riga, String unimis,
                                                  String clorif,  String clordfor, String codfor,
                                                  String tipord,  String data, String numord, String commandQuery,
                                                  Response.Listener<String> listener, Response.ErrorListener errorListener){

        SettingsManager settingsManager = SettingsManager.getInstance(context);
        String mDatabase = settingsManager.getDb();


        // commandQuery is inserted as given, so it must already be ready for a URL.
        String urlXYZ = String.format(baseUrl+"/shwl.aspx?database=%s&command=%s",mDatabase, commandQuery);

        // The joined string is passed as the format argument. The device id comes first and is
        // left as returned; the ten arguments follow in signature order, each encoded and prefixed
        // by "§", which gives ten separators.
        urlXYZ += String.format("&params=%s", Utils.getDeviceId(context)
                +"§"+ EncodingUtils.safeEncode(user)+
                "§"+ EncodingUtils.safeEncode(prezzo) +
                "§"+ EncodingUtils.safeEncode(riga) +
                "§"+ EncodingUtils.safeEncode(unimis) +
                "§"+ EncodingUtils.safeEncode(clorif) +
                "§"+ EncodingUtils.safeEncode(clordfor) +
                "§"+ EncodingUtils.safeEncode(codfor) +
                "§"+ EncodingUtils.safeEncode(tipord) +
                "§"+ EncodingUtils.safeEncode(data) +
                "§"+ EncodingUtils.safeEncode(numord));
        
        // The suffix is appended after numord, the last field, so it ends the URL.
        urlXYZ += context.getResources().getString(R.string.str_tipo_xml);
        Utils.logError(context," - Class RigaOrdineEntRequest: metodo buildRequest - show: "+commandQuery+" - URL: "+urlXYZ);
        return new RigaOrdineEntRequest(urlXYZ, listener, errorListener);
    }
}
