/*
 * Builds the Volley GET request that fetches configuration for this device from shwl.aspx. Unlike
 * the other requests, the database comes from the str_htg resource and the command from
 * SettingsManager.getCfg. params carries only the device id.
 */
package it.htg.logistica.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.Utils;

public class CfgRequest extends StringRequest {

	private static final String TAG = CfgRequest.class.getName();

	public CfgRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	/**
	 * None of the URL parts are passed through encoding here. The command is inserted exactly as
	 * getCfg returns it.
	 */
	public static CfgRequest buildRequest(Context context, String baseurl,
			String param2, Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);
		String command = sm.getCfg();

		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s", context.getString(R.string.str_htg), command))
				+ (String.format("&params=%s", Utils.getDeviceId(context)))
				+ context.getResources().getString(R.string.str_tipo_xml);	
		
		Utils.logError(context, " - Class CfgRequest: metodo buildRequest - show: " + command + " - URL: " + url);
		return new CfgRequest(url, listener, errorListener);
	}
}
