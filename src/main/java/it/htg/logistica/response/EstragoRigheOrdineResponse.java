/*
 * Turns an XML reply string into a list of order rows, each with a code, a description and an
 * order value. The constructor feeds the string to a pull parser that must open on an L_1 element.
 * readEstragoRigaOrdineList walks its children and hands each R_65535_0 row to
 * readEstragoRigaOrdine, which reads E_101, E_102 and D_10193 by tag name. Parse errors are only
 * logged, so callers must expect a null or partly filled list.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.EstragoRigaOrdine;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EstragoRigheOrdineResponse extends BaseResponse {
    private static final String TAG = EstragoRigheOrdineResponse.class.getSimpleName();

    // tag con suffisso
    private static final String EstragoRigaOrdine_LIST_TAG="L_1"; //inizio della lista
    /**
     * Each row element must carry exactly this name; a list child with any other name is skipped
     * whole, so a renamed row tag yields an empty list, not an error.
     */
    private static final String EstragoRigaOrdine_TAG="R_65535_0"; //tag di inizio di una riga
    private static final String EstragoRigaOrdine_DESC_TAG="E_102";
    private static final String EstragoRigaOrdine_CODE_TAG="E_101";
    private static final String EstragoRigaOrdine_ORDINE_TAG="D_10193";

    private ArrayList<EstragoRigaOrdine> estragoRigaOrdineList;

    public EstragoRigheOrdineResponse(String response) {
        DLog.i(TAG, "response " + response);
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // nextTag moves past the prolog and whitespace to the root start tag, which the
                // list reader then requires to be L_1; any other root throws and is caught below.
                parser.nextTag();
                readEstragoRigaOrdineList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    /**
     * Returns the live list, not a copy. It is null when the reply was null or empty, or when
     * parsing failed before the list was created.
     */
    public ArrayList<EstragoRigaOrdine> getEstragoRigaOrdineList() {
        return estragoRigaOrdineList;
    }

    private void readEstragoRigaOrdineList(XmlPullParser parser) throws XmlPullParserException, IOException {
        estragoRigaOrdineList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, EstragoRigaOrdine_LIST_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(EstragoRigaOrdine_TAG)) {
                estragoRigaOrdineList.add(readEstragoRigaOrdine(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of a row. Known tags are read into their fields;
    // any other tag is skipped.
    private EstragoRigaOrdine readEstragoRigaOrdine(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, EstragoRigaOrdine_TAG);
        // A field stays null when the row lacks its tag; if a tag appears twice in one row, the
        // later value overwrites the earlier one.
        String ordine = null;
        String code = null;
        String desc = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(EstragoRigaOrdine_CODE_TAG)) {
                code = readText(parser, EstragoRigaOrdine_CODE_TAG);
            } else if (name.equals(EstragoRigaOrdine_DESC_TAG)) {
                desc = readText(parser, EstragoRigaOrdine_DESC_TAG);
            } else if (name.equals(EstragoRigaOrdine_ORDINE_TAG)) {
                ordine = readText(parser, EstragoRigaOrdine_ORDINE_TAG);
            } else {
                skip(parser);
            }
        }
        // The arguments go in the order code, desc, ordine, which differs from the order the
        // locals are declared in; keep it matching the EstragoRigaOrdine constructor.
        return new EstragoRigaOrdine(code, desc, ordine);
    }
}
