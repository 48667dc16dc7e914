package it.htg.logistica.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.utils.DLog;
import it.htg.logistica.utils.EncodingUtils;
import it.htg.logistica.utils.Utils;

public class CheckUbiCtnRequest extends StringRequest {

	private static final String TAG = CheckUbiCtnRequest.class.getSimpleName();

	public CheckUbiCtnRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	/**
	 * operazione, ubicazioneContenitore and codiceIntCliente keep their argument order inside
	 * params; swapping them at a call site goes unnoticed here.
	 */
	public static CheckUbiCtnRequest buildRequest(Context context, String baseurl,
			String operazione, 
			String ubicazioneContenitore, String codiceIntCliente, String command,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);

		// params is device id§operazione§ubicazioneContenitore§codiceIntCliente. Only the three
		// caller values pass through safeEncode, and the str_tipo_xml resource string closes the
		// URL.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), command))
				+ (String.format("&params=%s", 
						Utils.getDeviceId(context) + 
						"§" + EncodingUtils.safeEncode(operazione) + 
						"§" + EncodingUtils.safeEncode(ubicazioneContenitore) + 
						"§" + EncodingUtils.safeEncode(codiceIntCliente)))
				+ context.getResources().getString(R.string.str_tipo_xml);
		
		Utils.logError(context, " - Class CheckUbiCtnRequest: metodo buildRequest show " + command + " - URL - " + url);
		return new CheckUbiCtnRequest(url, listener,
				errorListener);
	}
	
}
