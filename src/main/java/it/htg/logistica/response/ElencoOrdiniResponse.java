/*
 * Parses an order-list reply into ElencoOrdini objects, one per R_65535_0 row under the L_1 root.
 * The constructor runs the parse once, readElencoOrdiniList collects the rows, and
 * readElencoOrdini maps eleven elements, E_101 through E_111, to local strings. Dates, counts and
 * notes all stay strings, with no conversion or validation here. The list is kept in
 * elencoOrdiniList and exposed through getElencoOrdiniList.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElencoOrdiniResponse extends BaseResponse {

    private static final String TAG = ElencoOrdiniResponse.class.getSimpleName();
    /**
     * Null after a null or empty reply or a failing nextTag, empty when the root is not L_1, and
     * partial if an error stops parsing midway.
     */
    private ArrayList<ElencoOrdini> elencoOrdiniList;

    private static final String ElencoOrdini_LIST_TAG = "L_1";
    private static final String ElencoOrdini_TAG = "R_65535_0";
    private static final String ElencoOrdini_CODE_TAG = "E_101";
    private static final String ElencoOrdini_CODE_INT_ORD_TAG = "E_102";
    /**
     * The eleven names run consecutively from E_101 to E_111, in the same order as the
     * ElencoOrdini constructor arguments.
     */
    private static final String ElencoOrdini_NUM_ORD_TAG ="E_103";
    private static final String ElencoOrdini_RIF_ORD_CLI_TAG = "E_104";
    private static final String ElencoOrdini_DATA_ORD_TAG = "E_105";
    private static final String ElencoOrdini_NUM_RIG_DA_EVADERE_TAG = "E_106";
    private static final String ElencoOrdini_DESTINATARIO_TAG = "E_107";
    private static final String ElencoOrdini_PROV_DEST_TAG = "E_108";
    private static final String ElencoOrdini_LOC_DEST_TAG = "E_109";
    private static final String ElencoOrdini_NUMERO_COLLI_RICHIESTI_TAG = "E_110";
    private static final String ElencoOrdini_NOTE_ORDINE_TAG = "E_111";


    public ElencoOrdiniResponse(String response) {
        DLog.i(TAG, "response " + response);
        // Nothing is parsed for a null or empty reply, so the getter returns null.
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Skips whitespace and the prolog to the first tag, which readElencoOrdiniList
                // then requires to be L_1.
                parser.nextTag();
                readElencoOrdiniList(parser);
            } catch (XmlPullParserException e) {
                // Errors are logged and swallowed, so the constructor completes and the list keeps
                // whatever state it had reached.
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<ElencoOrdini> getElencoOrdiniList() {
        return elencoOrdiniList;
    }

    private void readElencoOrdiniList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Created before the root check, so a wrong root gives an empty list rather than null.
        elencoOrdiniList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, ElencoOrdini_LIST_TAG);
        // Ends on the closing L_1, since each row and each skipped element is consumed through its
        // own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Only R_65535_0 children produce orders; other elements under the root are passed to
            // skip.
            if (parser.getName().equals(ElencoOrdini_TAG)) {
                elencoOrdiniList.add(readElencoOrdini(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Entered on a row's start tag and left when its loop hits that row's end tag, which the list
     * loop depends on to reach the next row.
     */
    private ElencoOrdini readElencoOrdini(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ElencoOrdini_TAG);

        // Each field defaults to null, so a missing element reaches ElencoOrdini as null rather
        // than as an empty string.
        String code = null;
        String codeIntOrd = null;
        String numOrd = null;
        String rifOrdCli = null;
        String dataOrd = null;
        String numRigDaEvadere = null;
        String destinatario = null;
        String provDest = null;
        String locDest = null;
        String numeroColliRichiesti = null;
        String noteOrdine = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Field order inside a row is free, and a repeated element keeps its last value. For
            // example, a row with E_103 "42" and E_106 "3" gives numOrd "42" and numRigDaEvadere
            // "3" as strings, with the other nine fields null.
            if (name.equals(ElencoOrdini_CODE_TAG)) {
                code = readText(parser, ElencoOrdini_CODE_TAG);
            } else if (name.equals(ElencoOrdini_CODE_INT_ORD_TAG)) {
                codeIntOrd = readText(parser, ElencoOrdini_CODE_INT_ORD_TAG);
            } else if (name.equals(ElencoOrdini_NUM_ORD_TAG)) {
                numOrd = readText(parser, ElencoOrdini_NUM_ORD_TAG);
            } else if (name.equals(ElencoOrdini_RIF_ORD_CLI_TAG)) {
                rifOrdCli = readText(parser, ElencoOrdini_RIF_ORD_CLI_TAG);
            } else if (name.equals(ElencoOrdini_DATA_ORD_TAG)) {
                dataOrd = readText(parser, ElencoOrdini_DATA_ORD_TAG);
            } else if (name.equals(ElencoOrdini_NUM_RIG_DA_EVADERE_TAG)) {
                numRigDaEvadere = readText(parser, ElencoOrdini_NUM_RIG_DA_EVADERE_TAG);
            } else if (name.equals(ElencoOrdini_DESTINATARIO_TAG)) {
                destinatario = readText(parser, ElencoOrdini_DESTINATARIO_TAG);
            } else if (name.equals(ElencoOrdini_PROV_DEST_TAG)) {
                provDest = readText(parser, ElencoOrdini_PROV_DEST_TAG);
            } else if (name.equals(ElencoOrdini_LOC_DEST_TAG)) {
                locDest = readText(parser, ElencoOrdini_LOC_DEST_TAG);
            } else if (name.equals(ElencoOrdini_NUMERO_COLLI_RICHIESTI_TAG)) {
                numeroColliRichiesti = readText(parser, ElencoOrdini_NUMERO_COLLI_RICHIESTI_TAG);
            } else if (name.equals(ElencoOrdini_NOTE_ORDINE_TAG)) {
                noteOrdine = readText(parser, ElencoOrdini_NOTE_ORDINE_TAG);
            } else {
                skip(parser);
            }
        }
        // Eleven positional string arguments; a swap would still compile, so keep this order
        // matched to the ElencoOrdini constructor.
        return new ElencoOrdini(code, codeIntOrd, numOrd, rifOrdCli,
                dataOrd, numRigDaEvadere, destinatario, provDest,
                locDest, numeroColliRichiesti, noteOrdine);
    }
}
