/*
 * Turns an XML reply string into a list of OrdRig order rows with nine text fields each. The
 * constructor sets up a pull parser on the bytes and moves it to the root, which must be L_1.
 * readOrdRigList collects one OrdRig per R_65535_0 child via readOrdRig and skips every other
 * child. Errors are logged, not thrown, so the list getter may return null or a partial list.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.OrdRig;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrdRigResponse extends BaseResponse {
    private static final String TAG = OrdRigResponse.class.getSimpleName();

    private static final String OrdRig_LIST_TAG="L_1"; //lista
    private static final String OrdRig_TAG="R_65535_0"; //tag di inizio di una riga
    /**
     * E_2 is read as the row id; E_101 to E_108 follow in the order of the constructor arguments,
     * and any child tag not listed here falls to skip.
     */
    private static final String OrdRig_ID_TAG="E_2";
    private static final String OrdRig_BARCODE_ARTICOLO_TAG="E_101";
    private static final String OrdRig_QTA_TAG="E_102";
    private static final String OrdRig_CODE_ART_TAG="E_103";
    private static final String OrdRig_DESCRIZIONE_TAG="E_104";
    private static final String OrdRig_CTN_TAG="E_105";
    private static final String OrdRig_UBI_TAG="E_106";
    private static final String OrdRig_LOTTO_TAG="E_107";
    private static final String OrdRig_SCADENZA_TAG="E_108";

    private ArrayList<OrdRig> ordRigList;

    public OrdRigResponse(String response) {
        DLog.i(TAG, "response " + response);
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // A reply that starts with non-whitespace text makes nextTag throw; the exception
                // is only logged, leaving ordRigList null.
                parser.nextTag();
                readOrdRigList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }


    /**
     * Returns the list itself, so changes made by a caller are seen by anyone else holding this
     * response.
     */
    public ArrayList<OrdRig> getOrdRigList() {
        return ordRigList;
    }

    private void readOrdRigList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list is created before the root is checked, so a reply whose root is not L_1 leaves
        // an empty list rather than null.
        ordRigList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, OrdRig_LIST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(OrdRig_TAG)) {
                ordRigList.add(readOrdRig(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of a row. Known tags are read into their fields;
    // any other tag is skipped.
    private OrdRig readOrdRig(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, OrdRig_TAG);
        String id = null;
        String barcodeArticolo = null;
        String qta = null;
        String codeArt = null;
        String descrizione = null;
        String ctn = null;
        String ubi = null;
        String lotto = null;
        String scadenza = null;
        // Missing tags leave their field null, and a repeated tag keeps the last value read.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(OrdRig_ID_TAG)) {
                id = readText(parser, OrdRig_ID_TAG);
            } else if (name.equals(OrdRig_BARCODE_ARTICOLO_TAG)) {
                barcodeArticolo = readText(parser, OrdRig_BARCODE_ARTICOLO_TAG);
            } else if (name.equals(OrdRig_QTA_TAG)) {
                qta = readText(parser, OrdRig_QTA_TAG);
            } else if (name.equals(OrdRig_CODE_ART_TAG)) {
                codeArt = readText(parser, OrdRig_CODE_ART_TAG);
            } else if (name.equals(OrdRig_DESCRIZIONE_TAG)) {
                descrizione = readText(parser, OrdRig_DESCRIZIONE_TAG);
            } else if (name.equals(OrdRig_CTN_TAG)) {
                ctn = readText(parser, OrdRig_CTN_TAG);
            } else if (name.equals(OrdRig_UBI_TAG)) {
                ubi = readText(parser, OrdRig_UBI_TAG);
            } else if (name.equals(OrdRig_LOTTO_TAG)) {
                lotto = readText(parser, OrdRig_LOTTO_TAG);
            } else if (name.equals(OrdRig_SCADENZA_TAG)) {
                scadenza = readText(parser, OrdRig_SCADENZA_TAG);
            } else {
                skip(parser);
            }
        }
        // The nine values reach OrdRig as strings, id first and scadenza last. Neither qta nor
        // scadenza is converted to a number or date here.
        return new OrdRig(id, barcodeArticolo, qta, codeArt, descrizione, ctn, ubi, lotto, scadenza);
    }
}
