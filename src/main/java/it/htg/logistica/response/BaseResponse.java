/*
 * Parses a web service reply into a result code and text, and supplies the pull-parser helpers
 * that subclasses use to read their own records. The constructor positions the parser on the root,
 * and readResult walks every R_65535_0 record under L_1, taking E_101 as the code and E_102 as the
 * text. isOk then judges the code. readText, readInt, readDouble and skip each expect the parser
 * on a given event and leave it on a known one, which lets record loops step from one child
 * element to the next.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Gestore della risposta generica del WebService.
 */
public class BaseResponse
{
    /**
     * A null namespace makes parser.require skip the namespace check and match on element name
     * alone.
     */
    protected static final String ns = null;

    private static final String TAG = BaseResponse.class.getSimpleName();

    private static final String BASE_RESULT_TAG = "L_1";
    private static final String BASE_TAG = "R_65535_0";

    private static final String BASE_CODE_TAG = "E_101";
    private static final String BASE_TEXT_TAG = "E_102";

    private static final String BASE_RESULT_OK = "OK";
    private static final String BASE_RESULT_SI = "SI";

    private String code;
    private String text;

    /**
     * Parses nothing; code and text stay null, so isOk returns false.
     */
    public BaseResponse() {
    }

    /**
     * Costruttore.
     *
     * @param xml la stringa di testo relativa al risultato.
     */
    public BaseResponse(String xml) {
        DLog.i(TAG, "response " + xml);

        // Null or empty input is not parsed. A parse or I/O failure is logged and leaves code and
        // text as set by any record read before it, or null.
        if (xml != null && !xml.isEmpty()) {
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // nextTag lands on the root start tag that readResult requires to be L_1.
                parser.nextTag();
                readResult(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * True only for a non-null code equal to OK or SI ignoring case. So "ok" and "Si" pass, while
     * "" or a missing code fail.
     */
    public boolean isOk() {
        return code != null && (code.equalsIgnoreCase(BASE_RESULT_OK) || code.equalsIgnoreCase(BASE_RESULT_SI));
    }

    /**
     * With several records, each E_101 and E_102 overwrites the previous value, so the last
     * record's values are kept.
     */
    private void readResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, BASE_RESULT_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(BASE_TAG)) {
                parser.require(XmlPullParser.START_TAG, ns, BASE_TAG);
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String _name = parser.getName();
                    if (_name.equals(BASE_CODE_TAG)) {
                        code = readText(parser, BASE_CODE_TAG);
                    } else if (_name.equals(BASE_TEXT_TAG)) {
                        text = readText(parser, BASE_TEXT_TAG);
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Expects the parser on the START_TAG of tag and leaves it on the matching END_TAG. An empty
     * element such as <E_101/> returns "". An element holding a child element instead of text
     * makes the final require throw.
     */
    protected String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, ns, tag);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return result;
    }

    /**
     * Text that Integer.parseInt rejects yields 0 after logging: "12" gives 12, while "" and "1,5"
     * give 0.
     */
    protected int readInt(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String value = readText(parser, tag);
        int result = 0;

        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            DLog.e(TAG, "readInt NumberFormatException " + e.getMessage());
        }

        return result;
    }

    protected double readDouble(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String value = readText(parser, tag);
        double result = 0;

        try {
            // A comma is treated as a decimal point, so "3,75" becomes "3.75" and parses to 3.75.
            // But "1.234,5" becomes "1.234.5", fails and yields 0.
            if (value.contains(",")) {
                value = value.replace(",", ".");
            }
            result = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            DLog.e(TAG, "readDouble NumberFormatException " + e.getMessage());
        }

        return result;
    }

    /**
     * Skips the current element and all its content by counting depth, and must be called on a
     * START_TAG. For <a><b/></a>, b's start raises depth to 2, and its end and a's end bring it to
     * 0, leaving the parser on a's END_TAG.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
