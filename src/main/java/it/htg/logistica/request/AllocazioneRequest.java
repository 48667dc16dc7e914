/*
 * Builds a Volley GET StringRequest that sends a pallet, a location and a customer to the
 * shwl.aspx endpoint, using the database stored in SettingsManager. buildRequest only assembles
 * the URL, logs it and returns the request. Sending it, and handling the reply through the two
 * listeners, is left to the caller.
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

public class AllocazioneRequest extends StringRequest {

	private static final String TAG = AllocazioneRequest.class.getSimpleName();
	/**
	 * The URL must already be complete. The constructor adds nothing to it and only logs it
	 * through DLog.
	 */
	public AllocazioneRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static AllocazioneRequest buildRequest(Context context, String baseurl,
			String pallet,
			String ubicazione, String cliente, String command,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);

		// Builds "/shwl.aspx?database=<db>&command=<command>&params=<deviceId>§<pallet>§<ubicazione>§<cliente>"
		// on baseurl, then appends str_tipo_xml. Only pallet to cliente go through safeEncode;
		// database, command and device id go in as they are.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), command))
				+ (String.format("&params=%s", Utils.getDeviceId(context)) +
						"§" + EncodingUtils.safeEncode(pallet)+
						"§" + EncodingUtils.safeEncode(ubicazione)+
						"§" + EncodingUtils.safeEncode(cliente))
				+ context.getResources().getString(R.string.str_tipo_xml);		
		
		// The full URL also goes through Utils.logError, so each request built here is logged
		// there as well as in DLog.
		Utils.logError(context, " - Class AllocazioneRequest: metodo buildRequest show " + command + " - URL - " + url);
		return new AllocazioneRequest(url, listener,
				errorListener);
	}

}
