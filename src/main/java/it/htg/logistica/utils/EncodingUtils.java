package it.htg.logistica.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Utility per gestire encoding/URL-safe.
 */
public class EncodingUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private EncodingUtils() {
        // util class
    }

    /**
     * Encode URL-safe usando UTF-8.
     * Se l'input è null, torna stringa vuota.
     */
    public static String safeEncode(String input) {
        return safeEncode(input, DEFAULT_CHARSET);
    }

    /**
     * Null input encodes as "" and a null charset falls back to UTF-8. An unsupported charset also
     * yields "", so failure looks the same as empty input. Spaces become "+".
     */
    public static String safeEncode(String input, String charset) {
        try {
            return URLEncoder.encode(
                    input == null ? "" : input,
                    charset == null ? DEFAULT_CHARSET : charset
            );
        } catch (Exception ex) {
            // In caso di problemi con l'encoding, torno stringa vuota per evitare crash
            return "";
        }
    }

    /**
     * Decode URL-safe usando UTF-8.
     * Se l'input è null, torna stringa vuota.
     */
    public static String safeDecode(String input) {
        return safeDecode(input, DEFAULT_CHARSET);
    }

    /**
     * Malformed input such as a lone "%" makes URLDecoder throw, and that is returned as "".
     */
    public static String safeDecode(String input, String charset) {
        try {
            return URLDecoder.decode(
                    input == null ? "" : input,
                    charset == null ? DEFAULT_CHARSET : charset
            );
        } catch (Exception ex) {
            // In caso di problemi con il decode, torno stringa vuota per evitare crash
            return "";
        }
    }
}
