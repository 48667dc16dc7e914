/*
 * Builds a Volley GET request that sends a user, a key and a customer code to shwl.aspx. Both the
 * database and the command come from SettingsManager rather than from the caller. buildRequest
 * logs the finished URL and returns the request without sending it.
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

public class CheckOpeLogRequest extends StringRequest {

	private static final String TAG = CheckOpeLogRequest.class.getSimpleName();

	public CheckOpeLogRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static CheckOpeLogRequest buildRequest(Context context, String baseurl,
			String utente, 
			String chiave, String codiceCliente,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);
		// The command is read from the stored setting on every build. If that setting is null, the
		// URL carries the text null, because %s formats null that way.
		String command = sm.getCmdopelog();

		// params is device id§utente§chiave§codiceCliente. This request ends the URL with
		// str_tipo_json, while the sibling requests use str_tipo_xml.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), command))
				+ (String.format("&params=%s", Utils.getDeviceId(context)) + 
						"§" + EncodingUtils.safeEncode(utente) + 
						"§" + EncodingUtils.safeEncode(chiave) + 
						"§" + EncodingUtils.safeEncode(codiceCliente))
				+ context.getResources().getString(R.string.str_tipo_json);
		
		Utils.logError(context, " - Class CheckOpeLogRequest: metodo buildRequest show " + command + " - URL - " + url);
		return new CheckOpeLogRequest(url, listener,
				errorListener);
	}
	
}
