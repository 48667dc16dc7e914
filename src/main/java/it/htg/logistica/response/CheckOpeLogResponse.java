/*
 * Reads an XML reply into CheckOpeLog entries. The constructor parses once, readCheckOpeLogList
 * loops over the R_65535_0 rows under the L_1 root, and readCheckOpeLog builds one entry per row.
 * Each entry carries id, code and description from E_101 to E_103, plus seven button values from
 * E_201 to E_207. The entries are kept in checkOpeLogList and returned by getCheckOpeLogList.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.CheckOpeLog;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckOpeLogResponse extends BaseResponse {

    private static final String TAG = CheckOpeLogResponse.class.getSimpleName();
    /**
     * Null for a null or empty reply or when nextTag fails. Empty if the root is not L_1, and
     * partial if an error stops parsing after some rows.
     */
    private ArrayList<CheckOpeLog> checkOpeLogList;

    private static final String CHKLOGOPE_LIST_TAG = "L_1";
    private static final String CHKLOGOPE_TAG = "R_65535_0";
    private static final String CHKLOGOPE_ID_TAG = "E_101";
    private static final String CHKLOGOPE_CODE_TAG = "E_102";
    private static final String CHKLOGOPE_DESCRIPTION_TAG = "E_103";
    /**
     * The button names jump from E_103 to E_201. Elements with names in between are not mapped and
     * end up in skip.
     */
    private static final String CHKLOGOPE_BTN1_TAG = "E_201";
    private static final String CHKLOGOPE_BTN2_TAG = "E_202";
    private static final String CHKLOGOPE_BTN3_TAG = "E_203";
    private static final String CHKLOGOPE_BTN4_TAG = "E_204";
    private static final String CHKLOGOPE_BTN5_TAG = "E_205";
    private static final String CHKLOGOPE_BTN6_TAG = "E_206";
    private static final String CHKLOGOPE_BTN7_TAG = "E_207";

    public CheckOpeLogResponse(String response) {
        // The full reply body is written to the log here, unlike CfgResponse, which logs only its
        // length.
        DLog.i(TAG, "response " + response);
        // Without content nothing is parsed, and the getter returns null.
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Advances to the first tag past the prolog and whitespace; the list reader
                // requires that tag to be L_1.
                parser.nextTag();
                readCheckOpeLogList(parser);
            } catch (XmlPullParserException e) {
                // Failures are only logged, so a caller must judge the outcome from the list
                // itself.
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<CheckOpeLog> getCheckOpeLogList() {
        return checkOpeLogList;
    }

    private void readCheckOpeLogList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Created before the root check, so a wrong root yields an empty list rather than null.
        checkOpeLogList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, CHKLOGOPE_LIST_TAG);
        // Ends on the closing L_1, since each row and each skipped element is consumed up to its
        // own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(CHKLOGOPE_TAG)) {
                checkOpeLogList.add(readCheckOpeLog(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Entered on a row's start tag; it returns once the loop meets that row's end tag, so the list
     * loop can go on to the next sibling.
     */
    private CheckOpeLog readCheckOpeLog(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, CHKLOGOPE_TAG);
        String id = null;
        String code = null;
        String description = null;
        String btn1 = null;
        String btn2 = null;
        String btn3 = null;
        String btn4 = null;
        String btn5 = null;
        String btn6 = null;
        String btn7 = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Field order is free, a missing field stays null and a repeated one keeps its last
            // value. For example, a row with E_101 "7", E_201 "X" and an E_209 element gives id
            // "7" and btn1 "X", skips E_209, and leaves the other eight fields null.
            if (name.equals(CHKLOGOPE_ID_TAG)) {
                id = readText(parser, CHKLOGOPE_ID_TAG);
            } else if (name.equals(CHKLOGOPE_CODE_TAG)) {
                code = readText(parser, CHKLOGOPE_CODE_TAG);
            } else if (name.equals(CHKLOGOPE_DESCRIPTION_TAG)) {
                description = readText(parser, CHKLOGOPE_DESCRIPTION_TAG);
            } else if (name.equals(CHKLOGOPE_BTN1_TAG)) {
                btn1 = readText(parser, CHKLOGOPE_BTN1_TAG);
            } else if (name.equals(CHKLOGOPE_BTN2_TAG)) {
                btn2 = readText(parser, CHKLOGOPE_BTN2_TAG);
            } else if (name.equals(CHKLOGOPE_BTN3_TAG)) {
                btn3 = readText(parser, CHKLOGOPE_BTN3_TAG);
            } else if (name.equals(CHKLOGOPE_BTN4_TAG)) {
                btn4 = readText(parser, CHKLOGOPE_BTN4_TAG);
            } else if (name.equals(CHKLOGOPE_BTN5_TAG)) {
                btn5 = readText(parser, CHKLOGOPE_BTN5_TAG);
            } else if (name.equals(CHKLOGOPE_BTN6_TAG)) {
                btn6 = readText(parser, CHKLOGOPE_BTN6_TAG);
            } else if (name.equals(CHKLOGOPE_BTN7_TAG)) {
                btn7 = readText(parser, CHKLOGOPE_BTN7_TAG);
            } else {
                skip(parser);
            }
        }

        // Ten positional string arguments, so their order must match the CheckOpeLog constructor;
        // a swap would still compile.
        return new CheckOpeLog(id, code, description, btn1, btn2, btn3, btn4, btn5, btn6, btn7);
    }
}
