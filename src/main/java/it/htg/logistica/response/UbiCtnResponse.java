/*
 * Turns an XML reply into a list of UbiCtn records using an XmlPullParser. The constructor
 * prepares the parser, then readUbiCtnList checks the root list element and calls readUbiCtn for
 * each row element it finds. readUbiCtn maps nine known child tags onto the UbiCtn constructor
 * arguments. Malformed input is only logged, so the list may be null, empty or partial.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.UbiCtn;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UbiCtnResponse extends BaseResponse {
    private static final String TAG = UbiCtnResponse.class.getSimpleName();

    private static final String UbiCtn_LIST_TAG = "L_1";
    private static final String UbiCtn_TAG = "R_65535_0";
    private static final String UbiCtn_ID_TAG = "E_101";
    private static final String UbiCtn_UBICAZIONE_TAG = "E_102";
    private static final String UbiCtn_CONTENITORE_TAG = "E_103";
    private static final String UbiCtn_CODE_ARTICOLO_TAG = "E_104";
    private static final String UbiCtn_QTA_TAG = "E_105";
    private static final String UbiCtn_DESCRIZIONE_TAG = "E_106";
    private static final String UbiCtn_LOTTO_TAG = "E_107";
    private static final String UbiCtn_PROGRESSIVO_TAG = "E_108";
    private static final String UbiCtn_ID_ARTICOLO_TAG = "E_109";

    /**
     * Null when the reply is null or empty, or when parsing fails before the root element.
     * Otherwise it is created before any row is added, so on an error it keeps the rows already
     * read.
     */
    private ArrayList<UbiCtn> ubiCtnList;

    public UbiCtnResponse(String response) {
        // With no reply text nothing is parsed, and getUbiCtnList returns null.
        if (response!=null&&!response.isEmpty()) {
            try {
                // The string is encoded with the default charset, and the null encoding passed to
                // setInput lets the parser detect it from the document.
                ByteArrayInputStream stream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                // Advances to the root start tag so readUbiCtnList can require it.
                parser.nextTag();
                readUbiCtnList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<UbiCtn> getUbiCtnList() {
        return ubiCtnList;
    }

    private void readUbiCtnList(XmlPullParser parser) throws IOException, XmlPullParserException {
        ubiCtnList = new ArrayList<>();
        // A different root element throws here, which the constructor catches, leaving an empty
        // list.
        parser.require(XmlPullParser.START_TAG, ns, UbiCtn_LIST_TAG);
        // Ends at the root's end tag; non-start events such as whitespace text are passed over by
        // the check below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(UbiCtn_TAG)) {
                ubiCtnList.add(readUbiCtn(parser));
            } else {
                // Elements other than rows are handed to skip so the scan continues after them.
                skip(parser);
            }
        }
    }

    private UbiCtn readUbiCtn(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, UbiCtn_TAG);
        // Fields whose elements are missing stay null, and a duplicated element keeps its last
        // value. For example, a row with E_102 and E_105 only gives a UbiCtn with ubicazione and
        // qta set and the rest null.
        String id=null;
        String ubicazione=null;
        String contenitore=null;
        String codeArticolo=null;
        String qta=null;
        String descrizione=null;
        String lotto=null;
        String progressivo=null;
        String idArticolo=null;
        // Each child must be consumed up to its own end tag by readText or skip; otherwise that
        // end tag would stop this loop before the row's end.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(UbiCtn_ID_TAG)) {
                id=readText(parser, UbiCtn_ID_TAG);
            } else if (name.equals(UbiCtn_UBICAZIONE_TAG)) {
                ubicazione=readText(parser, UbiCtn_UBICAZIONE_TAG);
            } else if (name.equals(UbiCtn_CONTENITORE_TAG)) {
                contenitore=readText(parser, UbiCtn_CONTENITORE_TAG);
            } else if (name.equals(UbiCtn_CODE_ARTICOLO_TAG)) {
                codeArticolo=readText(parser, UbiCtn_CODE_ARTICOLO_TAG);
            } else if (name.equals(UbiCtn_QTA_TAG)) {
                qta=readText(parser, UbiCtn_QTA_TAG);
            } else if (name.equals(UbiCtn_DESCRIZIONE_TAG)) {
                descrizione=readText(parser, UbiCtn_DESCRIZIONE_TAG);
            } else if (name.equals(UbiCtn_LOTTO_TAG)) {
                lotto=readText(parser, UbiCtn_LOTTO_TAG);
            } else if (name.equals(UbiCtn_PROGRESSIVO_TAG)) {
                progressivo=readText(parser, UbiCtn_PROGRESSIVO_TAG);
            } else if (name.equals(UbiCtn_ID_ARTICOLO_TAG)) {
                idArticolo=readText(parser, UbiCtn_ID_ARTICOLO_TAG);
            } else {
                skip(parser);
            }
        }
        // Argument order must match the UbiCtn constructor, which differs from the numeric order
        // of the tag constants only in naming, not position.
        return new UbiCtn(id,ubicazione,contenitore,codeArticolo,qta,descrizione,lotto,progressivo,idArticolo);
    }
}
