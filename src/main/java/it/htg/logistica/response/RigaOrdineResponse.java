/*
 * Parses an XML reply into a list of RigaOrdine rows with an XmlPullParser. The constructor sets
 * up the parser and hands it to readRigaOrdineList, which checks the root list element and calls
 * readRigaOrdine for each row element. readRigaOrdine gathers the known child elements by tag into
 * one RigaOrdine. XML and I/O errors are only logged, so callers must be ready for a null or
 * partial list from getRigaOrdineList.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.RigaOrdine;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RigaOrdineResponse extends BaseResponse {
    private static final String TAG = RigaOrdineResponse.class.getSimpleName();

    private static final String RigaOrdine_LIST_TAG = "L_1";
    private static final String RigaOrdine_TAG = "R_65535_0";
    private static final String RigaOrdine_ID_TAG = "E_2";//ID_ORDINE
    private static final String RigaOrdine_CODE_UDC_TAG = "E_101";
    private static final String RigaOrdine_CODE_ART_TAG = "E_102";
    private static final String RigaOrdine_QTA_TAG = "E_103";
    private static final String RigaOrdine_LOTTO_TAG = "E_104";
    private static final String RigaOrdine_CONFERMA_TAG = "E_105";
    private static final String RigaOrdine_CONTESTO_TAG = "E_106";
    private static final String RigaOrdine_INVIA_TAG = "E_107";
    private static final String RigaOrdine_DESCRIZIONE_TAG = "E_201";

    /**
     * Stays null if parsing never reaches readRigaOrdineList. It becomes an empty list before the
     * first row is read, so a failure partway through leaves the rows parsed so far.
     */
    private ArrayList<RigaOrdine> rigaOrdineList;

    public RigaOrdineResponse(String response) {
        DLog.i(TAG, "response " + response);
        // A null or empty reply skips parsing, and getRigaOrdineList then returns null.
        if (response!=null&&!response.isEmpty()) {
            try {
                // getBytes uses the platform default charset; passing null as the encoding to
                // setInput lets the parser detect it from the XML itself.
                ByteArrayInputStream stream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                // Moves past the prolog and whitespace to the first start tag, so
                // readRigaOrdineList starts on the root element.
                parser.nextTag();
                readRigaOrdineList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<RigaOrdine> getRigaOrdineList() {
        return rigaOrdineList;
    }

    private void readRigaOrdineList(XmlPullParser parser) throws IOException, XmlPullParserException {
        rigaOrdineList = new ArrayList<>();
        // Throws if the root is not the list element; the constructor catches this and the list
        // stays empty.
        parser.require(XmlPullParser.START_TAG, ns, RigaOrdine_LIST_TAG);
        // Runs until the root's end tag; text and other events between rows fail the start-tag
        // check below and are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(RigaOrdine_TAG)) {
                rigaOrdineList.add(readRigaOrdine(parser));
            } else {
                // Unknown elements are passed to skip so the loop carries on after them.
                skip(parser);
            }
        }
    }

    private RigaOrdine readRigaOrdine(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, RigaOrdine_TAG);
        // Every field starts null and stays null if its element is missing; a repeated element
        // overwrites the earlier value. For example, a row holding only E_2 and E_102 yields a
        // RigaOrdine with id and codeArt set and the other seven fields null.
        String id=null;
        String codeUdc=null;
        String codeArt=null;
        String qta=null;
        String lotto=null;
        String conferma=null;
        String contesto=null;
        String invia=null;
        String descrizione=null;
        // The loop relies on readText and skip leaving the parser on each child's end tag;
        // otherwise that end tag would end the row early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(RigaOrdine_ID_TAG)) {
                id=readText(parser, RigaOrdine_ID_TAG);
            } else if (name.equals(RigaOrdine_CODE_UDC_TAG)) {
                codeUdc=readText(parser, RigaOrdine_CODE_UDC_TAG);
            } else if (name.equals(RigaOrdine_CODE_ART_TAG)) {
                codeArt=readText(parser, RigaOrdine_CODE_ART_TAG);
            } else if (name.equals(RigaOrdine_QTA_TAG)) {
                qta=readText(parser, RigaOrdine_QTA_TAG);
            } else if (name.equals(RigaOrdine_LOTTO_TAG)) {
                lotto=readText(parser, RigaOrdine_LOTTO_TAG);
            } else if (name.equals(RigaOrdine_CONFERMA_TAG)) {
                conferma=readText(parser, RigaOrdine_CONFERMA_TAG);
            } else if (name.equals(RigaOrdine_CONTESTO_TAG)) {
                contesto=readText(parser, RigaOrdine_CONTESTO_TAG);
            } else if (name.equals(RigaOrdine_INVIA_TAG)) {
                invia=readText(parser, RigaOrdine_INVIA_TAG);
            } else if (name.equals(RigaOrdine_DESCRIZIONE_TAG)) {
                descrizione=readText(parser, RigaOrdine_DESCRIZIONE_TAG);
            } else {
                skip(parser);
            }
        }
        return new RigaOrdine(id,codeUdc,codeArt,qta,lotto,conferma,contesto,invia,descrizione);
    }
}
