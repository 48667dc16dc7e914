/*
 * Parses a web service reply down to a single result code and carries its own copies of the
 * pull-parser helpers, since it does not extend BaseResponse. The constructor positions the parser
 * on the root, and readResult scans each R_65535_0 record under L_1 for E_100. isOk accepts only
 * OK. The readText, readInt, readDouble and skip helpers behave like those in BaseResponse and are
 * open to subclasses.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseResponseRelease
{
    protected static final String ns = null;

    private static final String TAG = BaseResponseRelease.class.getSimpleName();

    private static final String BASE_RESULT_TAG = "L_1";
    private static final String BASE_TAG = "R_65535_0";

    /**
     * The code is read from E_100 here, not E_101 as in BaseResponse, and no text element is read
     * at all.
     */
    private static final String BASE_CODE_TAG = "E_100";

    private static final String BASE_RESULT_OK = "OK";

    private String code;

    /**
     * Leaves code null, so isOk returns false.
     */
    public BaseResponseRelease() {
    }

    /**
     * Costruttore.
     *
     * @param xml la stringa di testo relativa al risultato.
     */
    public BaseResponseRelease(String xml) {
        DLog.i(TAG, "response " + xml);

        // Null or empty input is not parsed. A parse or I/O failure is logged and leaves code as
        // set by any record read before it.
        if (xml != null && !xml.isEmpty()) {
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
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

    /**
     * Only "OK" in any letter case counts as success; unlike BaseResponse, "SI" gives false.
     */
    public boolean isOk() {
        return code != null && code.equalsIgnoreCase(BASE_RESULT_OK);
    }

    /**
     * The root must be L_1 or require throws, and the constructor catches that exception. When
     * several records carry E_100, the last one wins.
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
                    if (parser.getName().equals(BASE_CODE_TAG)) {
                        code = readText(parser, BASE_CODE_TAG);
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
     * Returns "" for an empty element and leaves the parser on the closing tag of tag, ready for
     * the caller's next() in its loop.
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
     * Falls back to 0 for any text Integer.parseInt rejects, for example "" or "7.0".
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
            // Commas become dots before parsing, so "0,5" parses to 0.5.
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
     * Throws IllegalStateException unless on a START_TAG. It returns on the matching END_TAG after
     * counting nested starts and ends.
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
