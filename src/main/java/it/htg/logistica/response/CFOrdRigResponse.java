/*
 * Turns an XML reply string into a list of CFOrdRig rows using an XmlPullParser. The constructor
 * parses once, and readCFOrdRigList walks the children of the L_1 root. It hands each R_65535_0
 * element to readCFOrdRig, which gathers that row's fields into local strings and builds one
 * CFOrdRig. The rows live only in cFOrdRigList, which callers read through getCFOrdRigList.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.CFOrdRig;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CFOrdRigResponse extends BaseResponse{

    private static final String TAG = CFOrdRigResponse.class.getSimpleName();
    /**
     * Stays null if the reply is null or empty, or if nextTag fails. It is empty when the root is
     * not L_1, and holds only the earlier rows when an error stops parsing part way through.
     */
    private ArrayList<CFOrdRig> cFOrdRigList;

    private static final String CFOrdRig_LIST_TAG = "L_1";
    private static final String CFOrdRig_TAG = "R_65535_0";
    /**
     * The id comes from E_2, while the other fields start at E_101. Element names are compared
     * with equals, so spelling and case must match exactly.
     */
    private static final String CFOrdRig_ID_TAG = "E_2";
    private static final String CFOrdRig_CODE_ART_TAG = "E_101";
    private static final String CFOrdRig_LOTTO_TAG = "E_102";
    private static final String CFOrdRig_SCADENZA_TAG = "E_103";
    private static final String CFOrdRig_QUANTITA_TAG = "E_104";
    private static final String CFOrdRig_MESSAGE_TAG = "E_105";
    private static final String CFOrdRig_RISPOSTASERVER_TAG = "E_201";


    public CFOrdRigResponse(String response) {
        DLog.i(TAG, "response " + response);
        // A null or empty reply skips parsing altogether, so the getter then returns null rather
        // than an empty list.
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding makes the parser derive the encoding from the stream, while
                // getBytes encoded the string with the platform charset.
                parser.setInput(inputStream, null);
                // Moves past the prolog and whitespace to the first tag, which readCFOrdRigList
                // then requires to be the L_1 start tag.
                parser.nextTag();
                readCFOrdRigList(parser);

            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<CFOrdRig> getCFOrdRigList() {
        return cFOrdRigList;
    }

    private void readCFOrdRigList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list is created before the root check, so a wrong root leaves it empty instead of
        // null.
        cFOrdRigList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, CFOrdRig_LIST_TAG);
        // Ends at the first END_TAG at this depth, which is the closing L_1, provided readCFOrdRig
        // and skip each stop on their child's own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(CFOrdRig_TAG)) {
                cFOrdRigList.add(readCFOrdRig(parser));
            } else {
                skip(parser);
            }
        }
    }

    private CFOrdRig readCFOrdRig(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CFOrdRig_TAG);
        String id = null;
        String codeArt = null;
        String lotto = null;
        String scadenza = null;
        String quantita = null;
        String message = null;
        String rispostaServer = null;
        // Stops at the row's closing tag. Text and other non-start events are passed over by the
        // check below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Fields may arrive in any order, a missing one stays null, and a repeated one keeps
            // its last value. For example, a row holding E_101 "A1" and E_104 "5" gives codeArt
            // "A1", quantita "5" and null for the other five.
            if (name.equals(CFOrdRig_ID_TAG)) {
                id = readText(parser, CFOrdRig_ID_TAG);
            } else if (name.equals(CFOrdRig_CODE_ART_TAG)) {
                codeArt = readText(parser, CFOrdRig_CODE_ART_TAG);
            } else if (name.equals(CFOrdRig_LOTTO_TAG)) {
                lotto = readText(parser, CFOrdRig_LOTTO_TAG);
            } else if (name.equals(CFOrdRig_SCADENZA_TAG)) {
                scadenza = readText(parser, CFOrdRig_SCADENZA_TAG);
            } else if (name.equals(CFOrdRig_QUANTITA_TAG)) {
                quantita = readText(parser, CFOrdRig_QUANTITA_TAG);
            } else if (name.equals(CFOrdRig_MESSAGE_TAG)) {
                message = readText(parser, CFOrdRig_MESSAGE_TAG);
            } else if (name.equals(CFOrdRig_RISPOSTASERVER_TAG)) {
                rispostaServer = readText(parser, CFOrdRig_RISPOSTASERVER_TAG);
            } else {
                skip(parser);
            }
        }
        // The arguments are positional and all strings, so a swapped pair would still compile.
        // This order must match the CFOrdRig constructor.
        return new CFOrdRig(id, codeArt, lotto, scadenza, quantita, message, rispostaServer);
    }
}
