package it.htg.logistica.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

public class BolManRequest extends StringRequest {

	private static final String TAG = BolManRequest.class.getSimpleName();

	public BolManRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	/**
	 * command is the eleventh argument but fills the command field, so params skips from param10
	 * straight to param12.
	 */
	public static BolManRequest buildRequest(Context context, String baseurl,
			String param2, 
			String param3, String param4, String param5, String param6, String param7, String param8, String param9,
			String param10, String command, String param12, Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);

		// params holds eleven values joined by ten '§': device id, param2 to param10, then
		// param12. Only the caller values go through safeEncode; database and command are inserted
		// unencoded.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), command))
				+ (String.format("&params=%s", 
						Utils.getDeviceId(context) + "§" + 
						EncodingUtils.safeEncode(param2) + "§" + 
						EncodingUtils.safeEncode(param3) + "§" + 
						EncodingUtils.safeEncode(param4) + "§" + 
						EncodingUtils.safeEncode(param5) + "§" + 
						EncodingUtils.safeEncode(param6) + "§" + 
						EncodingUtils.safeEncode(param7) + "§" + 
						EncodingUtils.safeEncode(param8) + "§" + 
						EncodingUtils.safeEncode(param9) + "§" + 
						EncodingUtils.safeEncode(param10) + "§" + 
						EncodingUtils.safeEncode(param12)))		
				+ context.getResources().getString(R.string.str_tipo_xml);
		
		
		// The full URL, device id included, is logged through Utils.logError on every build.
		Utils.logError(context, " - Class BolManRequest: metodo buildRequest show " + command + " - URL - " + url);
		BolManRequest bolManRequest = new BolManRequest(url, listener,
				errorListener);
		return bolManRequest;
	}
}
