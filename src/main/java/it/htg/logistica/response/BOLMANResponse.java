/*
 * Parses the XML body of a web service reply into a list of BOLMAN records. The constructor feeds
 * the string to an XmlPullParser positioned on the root element. readBOLMANList checks that the
 * root is L_1 and collects each R_65535_0 child through readBOLMAN, using readText and skip
 * inherited from BaseResponse. Parse and I/O errors are only logged, so getBOLMANList is the only
 * way callers see the result. The empty BaseResponse constructor runs here, so the inherited code
 * and text stay null.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.BOLMAN;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Gestore della risposta del WebService che contiene i dati BOLMAN.
 */
public class BOLMANResponse extends BaseResponse
{
    private static final String TAG = BOLMANResponse.class.getSimpleName();

    private static final String BOLMAN_LIST_TAG = "L_1"; //tag principale
    private static final String BOLMAN_TAG = "R_65535_0"; //tag di ogni record

    /**
     * Element names of the ten record fields: E_2 carries the id and E_101 to E_108 and E_201
     * carry the rest. Any field absent from a record stays null.
     */
    private static final String BOLMAN_ID_TAG = "E_2";
    private static final String BOLMAN_CODE_UDC_TAG = "E_101";
    private static final String BOLMAN_CODE_ART_TAG = "E_102";
    private static final String BOLMAN_QTA_TAG = "E_103";
    private static final String BOLMAN_LOTTO_TAG = "E_104";
    private static final String BOLMAN_CONFERMA_TAG = "E_105";
    private static final String BOLMAN_CONTESTO_TAG = "E_106";
    private static final String BOLMAN_INVIA_TAG = "E_107";
    private static final String BOLMAN_CODE_UBICAZIONE_TAG = "E_108";
    private static final String BOLMAN_DESCRIZIONE_TAG = "E_201";
  
    //lista dei BOLMAN
    private ArrayList<BOLMAN> bOLMANList;

    /**
     * Costruttore.
     *
     * @param xml la stringa di testo relativa al risultato.
     */
    public BOLMANResponse(String xml) {
        // The whole raw response is logged before any parsing.
        DLog.i(TAG, "response " + xml);

        // A null or empty string skips parsing and leaves the list null rather than empty.
        if (xml != null && !xml.isEmpty()) {
            try {
                // getBytes() encodes with the platform default charset; a null encoding in
                // setInput lets the parser detect it from the bytes.
                ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // nextTag moves past the prolog and whitespace to the root start tag, which
                // readBOLMANList requires to be current.
                parser.nextTag();
                readBOLMANList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    /**
     * Returns null when parsing never reached readBOLMANList. After an error partway through, it
     * holds the records completed before the error.
     */
    public ArrayList<BOLMAN> getBOLMANList() {
        return bOLMANList;
    }

    private void readBOLMANList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list is created before the root check, so a root other than L_1 still leaves an
        // empty list once the constructor catches the exception.
        bOLMANList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, BOLMAN_LIST_TAG);
        // The loop ends on the END_TAG of L_1. Non-record children are skipped whole, so their
        // nested elements are never read as records.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
          
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(BOLMAN_TAG)) {
                bOLMANList.add(readBOLMAN(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Reads one record and leaves the parser on its end tag. Unknown children are skipped, and a
     * field tag that appears twice keeps its last value. A present but empty element gives "",
     * while a missing one gives null.
     */
    private BOLMAN readBOLMAN(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null;
        String udc = null;
        String codArticolo = null;
        String qta = null;
        String lotto = null;
        String conferma = null;
        String contesto = null;
        String invia = null;
        String descrizione = null;
        String ubicazione = null;

        parser.require(XmlPullParser.START_TAG, ns, BOLMAN_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals(BOLMAN_ID_TAG)) {
                id = readText(parser, BOLMAN_ID_TAG);
            } else if (name.equals(BOLMAN_CODE_UDC_TAG)) {
                udc = readText(parser, BOLMAN_CODE_UDC_TAG);
            } else if (name.equals(BOLMAN_CODE_ART_TAG)) {
                codArticolo = readText(parser, BOLMAN_CODE_ART_TAG);
            } else if (name.equals(BOLMAN_QTA_TAG)) {
                qta = readText(parser, BOLMAN_QTA_TAG);
            } else if (name.equals(BOLMAN_LOTTO_TAG)) {
                lotto = readText(parser, BOLMAN_LOTTO_TAG);
            } else if (name.equals(BOLMAN_CONFERMA_TAG)) {
                conferma = readText(parser, BOLMAN_CONFERMA_TAG);
            } else if (name.equals(BOLMAN_CONTESTO_TAG)) {
                contesto = readText(parser, BOLMAN_CONTESTO_TAG);
            } else if (name.equals(BOLMAN_INVIA_TAG)) {
                invia = readText(parser, BOLMAN_INVIA_TAG);
            } else if (name.equals(BOLMAN_DESCRIZIONE_TAG)) {
                descrizione = readText(parser, BOLMAN_DESCRIZIONE_TAG);
            } else if (name.equals(BOLMAN_CODE_UBICAZIONE_TAG)) {
                ubicazione = readText(parser, BOLMAN_CODE_UBICAZIONE_TAG);
            } else {
                skip(parser);
            }
        }

        // Argument order differs from tag order: ubicazione (E_108) is passed last, after
        // descrizione (E_201).
        return new BOLMAN(id, udc, codArticolo, qta, lotto, conferma, contesto, invia, descrizione, ubicazione);
    }
}
