package it.htg.logistica.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

/**
 * Builds a Volley GET StringRequest that sends a customer code, an ITF code, an EAN and a
 * pieces-per-box count to shwl.aspx. buildRequest reads the database from SettingsManager,
 * assembles and logs the URL, and returns the request unsent for the caller to queue. Replies
 * reach the two listeners.
 */
public class CheckMagITFRequest extends StringRequest {

	private static final String TAG = CheckMagITFRequest.class.getSimpleName();

	/**
	 * Takes a finished URL. The constructor only fixes the method to GET and logs the URL through
	 * DLog.
	 */
	public CheckMagITFRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static CheckMagITFRequest buildRequest(Context context, String baseurl,
			String codiceIntCliente, 
			String codiceItf, String ean, String pezziPerScatola, 
			String command, Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);

		// params carries five values joined by '§': device id, then codiceIntCliente to
		// pezziPerScatola, each through safeEncode. Command and database go in unencoded, and
		// str_tipo_xml is appended after params.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), command))
				+ (String.format("&params=%s", Utils.getDeviceId(context)) + 
						"§" + EncodingUtils.safeEncode(codiceIntCliente) + 
						"§" + EncodingUtils.safeEncode(codiceItf) + 
						"§" + EncodingUtils.safeEncode(ean) + 
						"§" + EncodingUtils.safeEncode(pezziPerScatola)) 
				+ context.getResources().getString(R.string.str_tipo_xml);
		
		// Logging comes after the URL is fully built, so the recorded URL is exactly the one
		// handed to the request.
		Utils.logError(context, " - Class CheckMagITFRequest: metodo buildRequest show " + command + " - URL - " + url);
		return new CheckMagITFRequest(url, listener,
				errorListener);
	}
	
}
