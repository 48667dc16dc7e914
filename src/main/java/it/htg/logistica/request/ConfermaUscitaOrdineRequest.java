/*
 * Builds a Volley GET request that sends a document number, an article, a lot, a container and a
 * quantity to shwl.aspx, using the caller's command and the database from SettingsManager.
 * buildRequest only assembles, logs and returns the request. The caller queues it and receives the
 * reply through the listeners.
 */
package it.htg.logistica.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

public class ConfermaUscitaOrdineRequest extends StringRequest {

	private static final String TAG = ConfermaUscitaOrdineRequest.class.getSimpleName();

	public ConfermaUscitaOrdineRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	/**
	 * Values enter params by position. Passing lotto and contenitore in swapped order, both plain
	 * strings, is not caught here and changes what the server receives.
	 */
	public static ConfermaUscitaOrdineRequest buildRequest(Context context, String baseurl,
			String numeroInternoDocumento, 
			String articolo, String lotto, String contenitore, String qta,
			String command, Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);
				
		// params holds six values joined by five '§': device id, then numeroInternoDocumento to qta
		// through safeEncode. Command and database go in unencoded, and str_tipo_xml closes the URL.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), command))
				+ (String.format("&params=%s", 
						Utils.getDeviceId(context) + 
						"§" + EncodingUtils.safeEncode(numeroInternoDocumento) +
						"§" + EncodingUtils.safeEncode(articolo) + 
						"§" + EncodingUtils.safeEncode(lotto) + 
						"§" + EncodingUtils.safeEncode(contenitore) + 
						"§" + EncodingUtils.safeEncode(qta)))
				+ context.getResources().getString(R.string.str_tipo_xml);
		// The log line records command and the full URL, including every encoded parameter.
		Utils.logError(context, " - Class ConfermaUscitaOrdineRequest: metodo buildRequest show " + command + " - URL - " + url);
		return new ConfermaUscitaOrdineRequest(url, listener,
				errorListener);
	}
	
}
