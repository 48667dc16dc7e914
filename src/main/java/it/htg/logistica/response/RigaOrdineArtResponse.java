/*
 * Turns an XML reply string into a list of RigaOrdineArt rows with seven text fields. The
 * constructor parses the bytes with a pull parser that must start on an L_1 root.
 * readRigaOrdineArtList walks the root's children, passing each R_65535_0 row to readRigaOrdineArt
 * and skipping anything else. XML and I/O errors are logged and swallowed, leaving the list null
 * or partly filled.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.RigaOrdineArt;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RigaOrdineArtResponse extends BaseResponse {
    private static final String TAG = RigaOrdineArtResponse.class.getSimpleName();

    // tag con suffisso
    private static final String RigaOrdineArt_LIST_TAG="L_1"; //inizio della lista
    private static final String RigaOrdineArt_TAG="R_65535_0"; //tag di inizio di una riga
    /**
     * E_101 holds the row's unique code here, while sibling response classes read E_101 as a code,
     * a barcode or a UDC code; each class maps tags on its own.
     */
    private static final String RigaOrdineArt_ID_TAG="E_101"; //codice univoco
    private static final String RigaOrdineArt_DESCRIZIONE_TAG="E_102";
    private static final String RigaOrdineArt_CONTESTO_TAG="E_103";
    private static final String RigaOrdineArt_CODE_UDC_TAG="E_104";
    private static final String RigaOrdineArt_CODE_ART_TAG="E_105";
    private static final String RigaOrdineArt_QTA_TAG="E_106";
    private static final String RigaOrdineArt_CONFERMA_TAG="E_107";

    private ArrayList<RigaOrdineArt> rigaOrdineArtList;

    public RigaOrdineArtResponse(String response) {
        DLog.i(TAG, "response " + response);
        if (response != null && !response.isEmpty()) {
            try {
                // The bytes come from the platform default charset, and passing null as the
                // encoding to setInput leaves the parser to detect it from the input.
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                parser.nextTag();
                readRigaOrdineArtList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }


    public ArrayList<RigaOrdineArt> getRigaOrdineArtList() {
        return rigaOrdineArtList;
    }

    private void readRigaOrdineArtList(XmlPullParser parser) throws XmlPullParserException, IOException {
        rigaOrdineArtList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, RigaOrdineArt_LIST_TAG);
        // Text and whitespace events between rows are ignored. The first END_TAG at this level
        // ends the loop, which holds only if readRigaOrdineArt and skip each consume a whole
        // child, including its end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(RigaOrdineArt_TAG)) {
                rigaOrdineArtList.add(readRigaOrdineArt(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of a row. Known tags are read into their fields;
    // any other tag is skipped.
    private RigaOrdineArt readRigaOrdineArt(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, RigaOrdineArt_TAG);
        // Example: a row with children E_105, E_106 and E_199 sets codeArt and qta from readText,
        // sends E_199 to skip, and leaves the other five fields null.
        String id = null;
        String descrizione = null;
        String contesto = null;
        String codeUdc = null;
        String codeArt = null;
        String qta = null;
        String conferma = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(RigaOrdineArt_ID_TAG)) {
                id = readText(parser, RigaOrdineArt_ID_TAG);
            } else if (name.equals(RigaOrdineArt_DESCRIZIONE_TAG)) {
                descrizione = readText(parser, RigaOrdineArt_DESCRIZIONE_TAG);
            } else if (name.equals(RigaOrdineArt_CONTESTO_TAG)) {
                contesto = readText(parser, RigaOrdineArt_CONTESTO_TAG);
            } else if (name.equals(RigaOrdineArt_CODE_UDC_TAG)) {
                codeUdc = readText(parser, RigaOrdineArt_CODE_UDC_TAG);
            } else if (name.equals(RigaOrdineArt_CODE_ART_TAG)) {
                codeArt = readText(parser, RigaOrdineArt_CODE_ART_TAG);
            } else if (name.equals(RigaOrdineArt_QTA_TAG)) {
                qta = readText(parser, RigaOrdineArt_QTA_TAG);
            } else if (name.equals(RigaOrdineArt_CONFERMA_TAG)) {
                conferma = readText(parser, RigaOrdineArt_CONFERMA_TAG);
            } else {
                skip(parser);
            }
        }
        // qta and conferma come last, after codeArt, matching the RigaOrdineArt constructor rather
        // than the tag order.
        return new RigaOrdineArt(id, descrizione, contesto, codeUdc, codeArt,qta,conferma);
    }
}
