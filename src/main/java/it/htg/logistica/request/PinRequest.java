/*
 * Builds a GET request to shwl.aspx for the command in str_query_configurazione_pin_cliente
 * against the database named by str_htg, with a params list describing the client. buildRequest
 * assembles the URL, appends the str_tipo_json suffix, logs it and returns a new instance. The
 * constructor passes the URL to StringRequest along with the listeners.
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

public class PinRequest extends StringRequest {
    private static final String TAG = PinRequest.class.getName();

    public PinRequest(String url,
                        final Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);

        DLog.i(TAG, "url " + url);
    }

    public static PinRequest buildRequest(Context context,
                                                  String baseUrl, String ragsoc, String indirizzo,
                                                  String quartiere,String localita,String nazione,
                                                  String nomecliente, Response.Listener<String> listener,
                                                  Response.ErrorListener errorListener) {



        SettingsManager settingsManager = SettingsManager.getInstance(context);


        String mCommandQuery = context.getResources().getString(R.string.str_query_configurazione_pin_cliente);
        String database = context.getResources().getString(R.string.str_htg);


        String urlXYZ = String.format(baseUrl + "/shwl.aspx?database=%s&command=%s", database, mCommandQuery);


        // There are seven fields, with ragsoc first and the device id second. ragsoc is trimmed
        // before encoding, so it must not be null or trim throws a NullPointerException; the other
        // values are encoded untrimmed. For example, ragsoc "  abc " is sent as the encoded "abc".
        urlXYZ += String.format("&params=%s", EncodingUtils.safeEncode(ragsoc.trim()))+
                "§"+ EncodingUtils.safeEncode(Utils.getDeviceId(context))+
                "§"+ EncodingUtils.safeEncode(indirizzo) +
                "§"+ EncodingUtils.safeEncode(quartiere) +
                "§"+ EncodingUtils.safeEncode(localita) +
                "§"+ EncodingUtils.safeEncode(nazione) +
                "§"+ EncodingUtils.safeEncode(nomecliente);

        urlXYZ += context.getResources().getString(R.string.str_tipo_json);
        Utils.logError(context," - Class PinRequest: metodo buildRequest -  show: "+mCommandQuery+" - URL: "+urlXYZ);
        return new PinRequest(urlXYZ, listener, errorListener);
    }

}
