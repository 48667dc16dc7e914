/*
 * Sends the serial and version check to the primary web service. Only if that attempt fails is the
 * same request built and queued against the secondary one. The fallback is created inside the
 * first request's error callback, so the two URLs are tried one after the other, never in
 * parallel.
 */
package it.htg.logistica.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.logistica.R;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.request.TrasmissionInitRequest;

/**
 * The serial/version check (TrasmissionInitRequest) with the usual ws to ws2 fallback.
 */
public class TrasmissionUtils {

    private static final String TAG = TrasmissionUtils.class.getSimpleName();

    /**
     * Sends the request to getWs(); on any error it is sent once more to getWs2(). Only a failure
     * on the second URL reaches errorListener. Each attempt uses the settings timeout (30000 as
     * default), 1 retry, multiplier 1.0, and is queued with tag.
     */
    public static void doTrasmissionInitRequest(final Context ctx, final String tag,
                                                final Response.Listener<String> listener,
                                                final Response.ErrorListener errorListener) {
        // The callbacks and the settings reads use the application context, which outlives the
        // calling screen while the requests are in flight.
        final Context appContext = ctx.getApplicationContext();
        // Built once and shared by both attempts, so the two servers receive the same text: the
        // app_name_version format filled with the versionName from Utils.VersionName.
        final String matricola = String.format(ctx.getString(R.string.app_name_version), Utils.VersionName(appContext));

        TrasmissionInitRequest trasmissionRequest = TrasmissionInitRequest.buildRequest(
                ctx,
                SettingsManager.getInstance(appContext).getWs(),
                matricola,
                listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                        // Nuovo tentativo su URL #2
                        TrasmissionInitRequest trasmissionRequest2 = TrasmissionInitRequest.buildRequest(
                                appContext,
                                SettingsManager.getInstance(appContext).getWs2(),
                                matricola,
                                listener,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
                                        // Both attempts have failed by here, and only this outcome
                                        // is written to the daily log file.
                                        Utils.logError(appContext, " - TrasmissionUtils: metodo doTrasmissionInitRequest onErrorResponse - " + appContext.getString(R.string.message_error_connect));
                                        // The caller gets the second URL's error; the first one
                                        // was only logged.
                                        errorListener.onErrorResponse(error);
                                    }
                                });

                        trasmissionRequest2.setRetryPolicy(new DefaultRetryPolicy(
                                Utils.safeParseInt(SettingsManager.getInstance(appContext).getTimeoutsock(), 30000),
                                1,
                                1.0f));

                        // Uses the same tag as the first request, so cancelling the queue by tag
                        // also covers the fallback once it is queued.
                        NetworkManager.getInstance(appContext).addToRequestQueue(trasmissionRequest2, tag);
                    }
                });

        // Volley's DefaultRetryPolicy adds the timeout times the multiplier on each retry, so with
        // 1.0 the retry waits twice as long. A timeoutsock of 30000 gives 30000 ms, then 60000 ms,
        // up to about 90 s per URL before the error callback runs.
        trasmissionRequest.setRetryPolicy(new DefaultRetryPolicy(
                Utils.safeParseInt(SettingsManager.getInstance(appContext).getTimeoutsock(), 30000),
                1,
                1.0f));

        NetworkManager.getInstance(appContext).addToRequestQueue(trasmissionRequest, tag);
    }
}
