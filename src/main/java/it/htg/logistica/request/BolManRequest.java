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
	 * command comes between conferma and ubicazione but fills the command field, so params goes
	 * from conferma straight to ubicazione.
	 */
	public static BolManRequest buildRequest(Context context, String baseurl,
			String codiceOperazione, 
			String codiceIntCliente, String codiceOperatore, String timestamp, String udc, String articolo, String quantita, String lotto,
			String conferma, String command, String ubicazione, Response.Listener<String> listener, Response.ErrorListener errorListener) {

		SettingsManager sm = SettingsManager
				.getInstance(context);

		// params holds eleven values joined by ten '§': device id, codiceOperazione to conferma,
		// then ubicazione. Only the caller values go through safeEncode; database and command are
		// inserted unencoded.
		String url = (String.format(baseurl + "/shwl.aspx?database=%s&command=%s",
						sm.getDb(), command))
				+ (String.format("&params=%s", 
						Utils.getDeviceId(context) + "§" + 
						EncodingUtils.safeEncode(codiceOperazione) + "§" + 
						EncodingUtils.safeEncode(codiceIntCliente) + "§" + 
						EncodingUtils.safeEncode(codiceOperatore) + "§" + 
						EncodingUtils.safeEncode(timestamp) + "§" + 
						EncodingUtils.safeEncode(udc) + "§" + 
						EncodingUtils.safeEncode(articolo) + "§" + 
						EncodingUtils.safeEncode(quantita) + "§" + 
						EncodingUtils.safeEncode(lotto) + "§" + 
						EncodingUtils.safeEncode(conferma) + "§" + 
						EncodingUtils.safeEncode(ubicazione)))		
				+ context.getResources().getString(R.string.str_tipo_xml);
		
		
		// The full URL, device id included, is logged through Utils.logError on every build.
		Utils.logError(context, " - Class BolManRequest: metodo buildRequest show " + command + " - URL - " + url);
		return new BolManRequest(url, listener,
				errorListener);
	}
}
