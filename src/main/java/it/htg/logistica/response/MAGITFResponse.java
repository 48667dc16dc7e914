package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.MagITF;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Besides the row list, this response exposes code, desc, EAN, price per box and message as its
 * own fields. isOk and getCode read those fields.
 */
public class MAGITFResponse extends BaseResponse{
    private static final String TAG = MAGITFResponse.class.getSimpleName();

    private static final String MagITF_RESULT_OK="OK";
    private static final String MagITF_RESULT_SI="SI";

    // tag con suffisso
    private static final String MagITF_LIST_TAG="L_1"; //inizio della lista
    private static final String MagITF_TAG="R_65535_0"; //tag di inizio di una riga
    private static final String MagITF_DESC_TAG="E_102";
    private static final String MagITF_CODE_TAG="E_101";
    private static final String MagITF_EAN_TAG="E_103";
    private static final String MagITF_PREZZI_PER_SCATOLA_TAG="E_104";
    private static final String MagITF_Message_TAG="E_105";

    /**
     * Every parsed row writes into these shared fields, which are cleared when a row starts. After
     * parsing, the getters report the values of the last row read. They stay null when the
     * response is null or empty, or when no row is read.
     */
    String code=null;
    String desc=null;
    String codiceEAN=null;
    String prezzoPerScatola=null;
    String message=null;

    private ArrayList<MagITF> magITFList;

    public MAGITFResponse(String response) {
        DLog.i(TAG, "response " + response);
        // A null or empty response leaves both the list and the fields null, so isOk returns
        // false.
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                parser.nextTag();
                readMagITFList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }

    }

    public String getCodiceEAN() {
        return codiceEAN;
    }

    public String getPrezzoPerScatola() {
        return prezzoPerScatola;
    }

    /**
     * Returns the E_101 value of the last row read, not a result code from a separate element.
     */
    @Override
    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True only when code is non-null and equals OK or SI, ignoring case. Any other value, or no
     * rows, gives false.
     */
    @Override
    public boolean isOk() {
        return code!=null&&(code.equalsIgnoreCase(MagITF_RESULT_OK)||code.equalsIgnoreCase(MagITF_RESULT_SI));
    }

    public ArrayList<MagITF> getMagITFList() {
        return magITFList;
    }

    private void readMagITFList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Created before the root check, so a wrong root still yields an empty, non-null list.
        magITFList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, MagITF_LIST_TAG);
        // Ends at the L_1 end tag only because each child is consumed up to its own closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(MagITF_TAG)) {
                magITFList.add(readMagITF(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of a row into the response fields. Known tags are read;
    // any other tag is skipped, and a tag the row lacks stays null.
    private MagITF readMagITF(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, MagITF_TAG);
        code = desc = codiceEAN = prezzoPerScatola = message = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(MagITF_CODE_TAG)) {
                code = readText(parser, MagITF_CODE_TAG);
            } else if (name.equals(MagITF_DESC_TAG)) {
                desc = readText(parser, MagITF_DESC_TAG);
            } else if (name.equals(MagITF_EAN_TAG)) {
                codiceEAN = readText(parser, MagITF_EAN_TAG);
            } else if (name.equals(MagITF_PREZZI_PER_SCATOLA_TAG)) {
                prezzoPerScatola = readText(parser, MagITF_PREZZI_PER_SCATOLA_TAG);
            } else if (name.equals(MagITF_Message_TAG)) {
                message = readText(parser, MagITF_Message_TAG);
            } else {
                skip(parser);
            }
        }
        // Each MagITF is built from the instance fields as they stand when its row ends.
        return new MagITF(code, desc, codiceEAN,prezzoPerScatola,message);
    }
}
