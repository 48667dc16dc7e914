/*
 * Builds a Volley GET request that sends one order code to shwl.aspx, using the caller's command
 * and the database from SettingsManager. buildRequest logs the URL and returns the request unsent.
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

public class CheckOrdRigRequest extends StringRequest {

	private static final String TAG = CheckOrdRigRequest.class.getSimpleName();

	public CheckOrdRigRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static CheckOrdRigRequest buildRequest(Context context, String baseurl,
			String ordine, 
			String command, Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);

		// params is device id§ordine, and only ordine passes through safeEncode. Command and
		// database go in as given, and str_tipo_xml closes the URL.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), command))
				+ (String.format("&params=%s", 
						Utils.getDeviceId(context) + 
						"§" + EncodingUtils.safeEncode(ordine))) 
				+ context.getResources().getString(R.string.str_tipo_xml);
		
		Utils.logError(context, " - Class CheckOrdRigRequest: metodo CheckOrdRigRequest show - " + command + " - " + url);
		return new CheckOrdRigRequest(url, listener,
				errorListener);
	}
	
}
