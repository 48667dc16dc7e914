/*
 * Parses a client-list reply into ElencoClienti objects. The constructor parses once,
 * readElencoClientiList loops over the R_65535_0 rows under the L_1 root, and readElencoClienti
 * fills code, codeCli and cliente from E_101, E_102 and E_103 of each row. The result is held in
 * elencoClientiList and returned by getElencoClientiList.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.ElencoClienti;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElencoClientiResponse extends BaseResponse {

    private static final String TAG = ElencoClientiResponse.class.getSimpleName();
    /**
     * Null if the reply is null or empty or nextTag fails. Empty if the root is not L_1, and
     * partial when an error interrupts parsing.
     */
    private ArrayList<ElencoClienti> elencoClientiList;

    private static final String ElencoClienti_LIST_TAG = "L_1";
    private static final String ElencoClienti_TAG = "R_65535_0";
    private static final String ElencoClienti_CODE_TAG = "E_101";
    private static final String ElencoClienti_CODE_CLI_TAG ="E_102";
    private static final String ElencoClienti_CLIENTE_TAG = "E_103";

    public ElencoClientiResponse(String response) {
        DLog.i(TAG, "response " + response);
        // An empty reply skips parsing, so the getter yields null, not an empty list.
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser derive it from the stream, which getBytes
                // produced with the platform charset.
                parser.setInput(inputStream, null);
                parser.nextTag();
                readElencoClientiList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<ElencoClienti> getElencoClientiList() {
        return elencoClientiList;
    }

    private void readElencoClientiList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Assigned before the root check, so a root other than L_1 leaves an empty list.
        elencoClientiList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, ElencoClienti_LIST_TAG);
        // Stops on the closing L_1, because rows and skipped elements are each consumed up to
        // their own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(ElencoClienti_TAG)) {
                elencoClientiList.add(readElencoClienti(parser));
            } else {
                skip(parser);
            }
        }
    }

    private ElencoClienti readElencoClienti(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ElencoClienti_TAG);
        String code = null;
        String codeCli = null;
        String cliente = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Any element order works, and absent fields stay null. For example, a row with E_102
            // "C9" and E_103 "Rossi" gives codeCli "C9", cliente "Rossi" and a null code.
            if (name.equals(ElencoClienti_CODE_TAG)) {
                code = readText(parser, ElencoClienti_CODE_TAG);
            } else if (name.equals(ElencoClienti_CODE_CLI_TAG)) {
                codeCli = readText(parser, ElencoClienti_CODE_CLI_TAG);
            } else if (name.equals(ElencoClienti_CLIENTE_TAG)) {
                cliente = readText(parser, ElencoClienti_CLIENTE_TAG);
            } else {
                skip(parser);
            }
        }
        // Positional string arguments, so this order must match the ElencoClienti constructor.
        return new ElencoClienti(code, codeCli, cliente);
    }
}
