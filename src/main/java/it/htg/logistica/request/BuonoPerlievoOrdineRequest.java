/*
 * Builds a Volley GET StringRequest that sends one internal order code to shwl.aspx. buildRequest
 * reads the database name from SettingsManager, assembles the URL, logs it and returns the request
 * without sending it.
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

public class BuonoPerlievoOrdineRequest extends StringRequest{

	/**
	 * getName gives the fully qualified class name, so these log lines include the package.
	 */
	private static final String TAG = BuonoPerlievoOrdineRequest.class.getName();
	
	public BuonoPerlievoOrdineRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	/**
	 * baseurl becomes part of the format pattern itself, so it must contain no '%', or
	 * String.format will read it as a specifier. The log line shows command as passed in, before
	 * encoding.
	 */
	public static BuonoPerlievoOrdineRequest buildRequest(Context context, String baseurl,
			String codiceInternoOrdine,
			String command,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);

		// Unlike the sibling requests, command also passes through safeEncode here; database and
		// device id do not. The result is
		// "/shwl.aspx?database=<db>&command=<command>&params=<deviceId>§<codiceInternoOrdine>"
		// plus str_tipo_xml.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), EncodingUtils.safeEncode(command)))
				+ (String.format("&params=%s", Utils.getDeviceId(context)) +
						"§" + EncodingUtils.safeEncode(codiceInternoOrdine))
				+ context.getResources().getString(R.string.str_tipo_xml);
		
		
		Utils.logError(context, " - Class BuonoPerlievoOrdineRequest: metodo buildRequest show " + command + " - URL - " + url);
		return new BuonoPerlievoOrdineRequest(url, listener, errorListener);
	}
	
}
