/*
 * Turns an XML reply string into a list of article rows, each holding a code, a description and a
 * message. The constructor parses the string with a pull parser positioned on the root L_1
 * element. readFindArticleList builds one FindArticle per R_65535_0 child through readFindArticle
 * and skips other children. Any XML or I/O error is logged and swallowed.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.FindArticle;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FindArticleResponse extends BaseResponse {
    private static final String TAG = FindArticleResponse.class.getSimpleName();

    // tag con suffisso
    private static final String FindArticle_LIST_TAG="L_1"; //inizio della lista
    private static final String FindArticle_TAG="R_65535_0"; //tag di inizio di una riga
    private static final String FindArticle_DESC_TAG="E_102";
    private static final String FindArticle_CODE_TAG="E_101";
    /**
     * E_103 is the message here, while OrdRigResponse reads E_103 as an article code and
     * RigaOrdineArtResponse as a context value, so tag constants cannot be moved between these
     * classes unchanged.
     */
    private static final String FindArticle_Message_TAG="E_103";

    private ArrayList<FindArticle> findArticleList;

    public FindArticleResponse(String response) {
        DLog.i(TAG, "response " + response);
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                parser.nextTag();
                readFindArticleList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    /**
     * Null when the reply was null or empty, or when parsing failed before the list was created.
     */
    public ArrayList<FindArticle> getFindArticleList() {
        return findArticleList;
    }

    private void readFindArticleList(XmlPullParser parser) throws XmlPullParserException, IOException {
        findArticleList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, FindArticle_LIST_TAG);
        // The loop stops at the first END_TAG met at this level. That is the list's own closing
        // tag only as long as readFindArticle and skip each consume a child up to and including
        // its end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(FindArticle_TAG)) {
                findArticleList.add(readFindArticle(parser));
            } else {
                skip(parser);
            }
        }
    }

    // Parses the contents of a row. Known tags are read into their fields;
    // any other tag is skipped.
    private FindArticle readFindArticle(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, FindArticle_TAG);
        // Example: for a row whose children are E_101, X and E_102, code and desc come from
        // readText, X goes to skip, and message stays null.
        String code = null;
        String desc = null;
        String message = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(FindArticle_CODE_TAG)) {
                code = readText(parser, FindArticle_CODE_TAG);
            } else if (name.equals(FindArticle_DESC_TAG)) {
                desc = readText(parser, FindArticle_DESC_TAG);
            } else if (name.equals(FindArticle_Message_TAG)) {
                message = readText(parser, FindArticle_Message_TAG);
            } else {
                skip(parser);
            }
        }
        return new FindArticle(code, desc, message);
    }
}
