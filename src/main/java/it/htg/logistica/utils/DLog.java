/*
 * Logging facade whose public methods all have empty bodies, so calls such as DLog.v in the
 * service print nothing.
 */
package it.htg.logistica.utils;

import android.util.Log;

public class DLog {
    private static final int BUFFER_LIMIT = 4000; // Limite sicuro per evitare troncamenti

    /**
     * Splits long messages recursively into BUFFER_LIMIT chunks: 9000 characters print as 4000,
     * 4000 and 1000. A null message throws NullPointerException.
     */
    private static void LOG(int lvl, String tag, String message) {
        if (message.length() > BUFFER_LIMIT) {
            Log.println(lvl, tag, message.substring(0, BUFFER_LIMIT));
            LOG(lvl, tag, message.substring(BUFFER_LIMIT));
        } else {
            Log.println(lvl, tag, message);
        }
    }

    // Metodi con tag statico (disattivati)
    public static void d(String message) { }
    public static void e(String message) { }
    public static void i(String message) { }
    public static void v(String message) { }
    public static void w(String message) { }

    // Metodi con tag personalizzato (disattivati)
    public static final void d(final String tag, String message) { }
    public static final void e(final String tag, String message) { }
    public static final void i(final String tag, String message) { }
    public static final void v(final String tag, String message) { }
    public static final void w(final String tag, String message) { }
}
