/*
 * Turns an XML reply string into a list of RigaOrdineEntrata rows with eight text fields. The
 * constructor wraps the string's bytes for a pull parser and moves to the root element, which
 * readRigaOrdineEntrataList requires to be L_1. Each R_65535_0 child is read by
 * readRigaOrdineEntrata, matching child tags by name; other children are skipped. Failures are
 * logged only, so the list may be null or incomplete.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.RigaOrdineEntrata;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RigaOrdineEntrataResponse extends BaseResponse {
    private static final String TAG = RigaOrdineEntrataResponse.class.getSimpleName();
    private static final String RigaOrdineEntrata_LIST_TAG="L_1"; //inizio della lista
    private static final String RigaOrdineEntrata_TAG="R_65535_0"; //tag di inizio di una riga
    /**
     * E_2 is the id, E_101 to E_106 carry the row data, and the description sits apart at E_201.
     * The order of the if chain below does not matter, since each name matches only one constant.
     */
    private static final String RigaOrdineEntrata_ID_TAG="E_2";
    private static final String RigaOrdineEntrata_CODE_UDC_TAG="E_101";
    private static final String RigaOrdineEntrata_CODE_ART_TAG="E_102";
    private static final String RigaOrdineEntrata_LOTTO_TAG="E_103";
    private static final String RigaOrdineEntrata_QTA_TAG="E_104";
    private static final String RigaOrdineEntrata_CONFERMA_TAG="E_105";
    private static final String RigaOrdineEntrata_CONTESTO_TAG="E_106";
    private static final String RigaOrdineEntrata_DESCRIZIONE_TAG="E_201";

    private ArrayList<RigaOrdineEntrata> rigaOrdineEntrataList;

    public RigaOrdineEntrataResponse(String response) {
        DLog.i(TAG, "response " + response);
        // A null or empty reply skips parsing entirely, so getRigaOrdineEntrataList returns null
        // rather than an empty list.
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                parser.nextTag();
                readRigaOrdineEntrataList(parser);
            } catch (XmlPullParserException e) {
                // Errors are logged and swallowed. The object is still built, and its list may be
                // null, empty, or hold the rows read before the failure.
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }


    public ArrayList<RigaOrdineEntrata> getRigaOrdineEntrataList() {
        return rigaOrdineEntrataList;
    }

    private void readRigaOrdineEntrataList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list is created before the root check, so a wrong root name leaves it empty, not
        // null.
        rigaOrdineEntrataList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, RigaOrdineEntrata_LIST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(RigaOrdineEntrata_TAG)) {
                rigaOrdineEntrataList.add(readRigaOrdineEntrata(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of a row. Known tags are read into their fields;
    // any other tag is skipped.
    private RigaOrdineEntrata readRigaOrdineEntrata(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, RigaOrdineEntrata_TAG);
        // Example: a row with children E_2, E_104 and E_201 yields id, qta and descrizione from
        // readText. codeUdc, codeArt, lotto, conferma and contesto stay null.
        String id = null;
        String codeUdc = null;
        String codeArt = null;
        String lotto = null;
        String qta = null;
        String conferma = null;
        String contesto = null;
        String descrizione = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(RigaOrdineEntrata_ID_TAG)) {
                id = readText(parser, RigaOrdineEntrata_ID_TAG);
            } else if (name.equals(RigaOrdineEntrata_CODE_UDC_TAG)) {
                codeUdc = readText(parser, RigaOrdineEntrata_CODE_UDC_TAG);
            } else if (name.equals(RigaOrdineEntrata_CODE_ART_TAG)) {
                codeArt = readText(parser, RigaOrdineEntrata_CODE_ART_TAG);
            } else if (name.equals(RigaOrdineEntrata_LOTTO_TAG)) {
                lotto = readText(parser, RigaOrdineEntrata_LOTTO_TAG);
            } else if (name.equals(RigaOrdineEntrata_QTA_TAG)) {
                qta = readText(parser, RigaOrdineEntrata_QTA_TAG);
            } else if (name.equals(RigaOrdineEntrata_CONFERMA_TAG)) {
                conferma = readText(parser, RigaOrdineEntrata_CONFERMA_TAG);
            } else if (name.equals(RigaOrdineEntrata_CONTESTO_TAG)) {
                contesto = readText(parser, RigaOrdineEntrata_CONTESTO_TAG);
            } else if (name.equals(RigaOrdineEntrata_DESCRIZIONE_TAG)) {
                descrizione = readText(parser, RigaOrdineEntrata_DESCRIZIONE_TAG);
            } else {
                skip(parser);
            }
        }
        // Argument order follows the tag numbers, with descrizione last, and must match the
        // RigaOrdineEntrata constructor; swapping two string arguments would still compile.
        return new RigaOrdineEntrata(id, codeUdc, codeArt, lotto, qta, conferma, contesto, descrizione);
    }


}
