/*
 * Parses a configuration reply into a list of Cfg objects, one for each R_65535_0 row under the
 * L_1 root. The constructor runs the parse once, and readCfgList collects the rows. readCfg maps
 * twenty-three elements, E_100 through E_122, onto local strings that it passes to the Cfg
 * constructor. Every value stays a string, so ports, timeouts and flags are not converted or
 * checked here. The parsed list is kept in cfgList and exposed through getCfgList.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.Cfg;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CfgResponse extends BaseResponse {

    /**
     * getCanonicalName yields the fully qualified class name as the log tag, while the other
     * responses here use the simple name.
     */
    private static final String TAG = CfgResponse.class.getCanonicalName();
    /**
     * Null when the reply is null or empty, or when nextTag throws. Empty when the root is not
     * L_1. If an error interrupts parsing, it holds the rows completed before that point.
     */
    private ArrayList<Cfg> cfgList;

    private static final String CFG_LIST_TAG = "L_1";
    private static final String CFG_TAG = "R_65535_0";
    /**
     * The twenty-three element names run consecutively from E_100 to E_122, in the same order as
     * the Cfg constructor arguments at the end of readCfg.
     */
    private static final String CFG_DEVICE_AUTHORIZED_TAG = "E_100";
    private static final String CFG_DB_TAG = "E_101";
    private static final String CFG_CMDCDFANA_TAG = "E_102";
    private static final String CFG_CMDOPELOG_TAG = "E_103";
    private static final String CFG_FTPPORT_TAG = "E_104";
    private static final String CFG_FTPIP_TAG = "E_105";
    private static final String CFG_FTPLOGIN_TAG = "E_106";
    private static final String CFG_FTPPWD_TAG = "E_107";
    private static final String CFG_FTPREMOTEDIR_TAG = "E_108";
    private static final String CFG_FTPS_TAG = "E_109";
    private static final String CFG_FTPMODE_TAG = "E_110";
    private static final String CFG_TIMEOUT_SOCK_TAG = "E_111";
    private static final String CFG_CHKFTP_TAG = "E_112";
    private static final String CFG_WS_TAG = "E_113";
    private static final String CFG_WS2_TAG = "E_114";
    private static final String CFG_FORCE_EXIT_TAG = "E_115";
    private static final String CFG_FTP_REMOTE_LOG_TAG = "E_116";
    private static final String CFG_FTP_IP_LOG_TAG = "E_117";
    private static final String CFG_FTP_USR_LOG_TAG = "E_118";
    private static final String CFG_FTP_PWD_LOG_TAG = "E_119";
    private static final String CFG_CHKLOG_TAG = "E_120";
    private static final String CFG_FTP_PORTA_LOG_TAG = "E_121";
    private static final String CFG_URL_LOG_TAG = "E_122";



    public CfgResponse(String response) {
        // the response carries FTP credentials, so only its length is logged
        DLog.i(TAG, "response length " + (response != null ? response.length() : 0));
        // A null or empty reply is not parsed, so cfgList stays null and getCfgList returns null.
        if (response != null && !response.isEmpty()) {
            try {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // With a null encoding the parser derives the encoding from the stream itself,
                // while getBytes used the platform charset to produce it.
                parser.setInput(inputStream, null);
                // Skips whitespace and the prolog to the first tag, and throws if the first
                // meaningful event is text. readCfgList then requires that tag to be L_1.
                parser.nextTag();
                readCfgList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    public ArrayList<Cfg> getCfgList() {
        return cfgList;
    }

    private void readCfgList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Assigned before the root check, so a mismatched root produces an empty list rather than
        // null.
        cfgList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, CFG_LIST_TAG);
        // The loop stops at the closing L_1 because each row is read up to its own end tag, and
        // other children are handed to skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Only R_65535_0 children become Cfg objects; any other element under the root is
            // passed to skip and contributes nothing.
            if (parser.getName().equals(CFG_TAG)) {
                cfgList.add(readCfg(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Called with the parser on a row's start tag. It returns when its loop reaches that row's end
     * tag, which lets readCfgList continue with the next sibling.
     */
    private Cfg readCfg(XmlPullParser parser) throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, CFG_TAG);
        // Every field starts as null, so an element missing from the row reaches Cfg as null
        // rather than as an empty string.
        String deviceAuthorized = null;
        String db = null;
        String cmdCdFana = null;
        String cmdopelog = null;
        String ftpPort = null;
        String ftpIp = null;
        String ftpLogin = null;
        String ftpPwd = null;
        String ftpRemoteDir = null;
        String ftps = null;
        String ftpmode = null;
        String timeoutSock = null;
        String chkftp = null;
        String ws = null;
        String ws2 = null;
        String forceExit = null;
        String ftpRemoteLog = null;
        String ftpIpLog = null;
        String ftpUsrLog = null;
        String ftpPwdLog = null;
        String chkLog = null;
        String ftpPortaLog = null;
        String urlLog = null;

        // Only start tags are examined; text, whitespace and other events between the field
        // elements are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Order inside the row does not matter, a repeated element keeps its last value, and
            // unknown names go to skip. For example, a row with only E_104 "21" and E_111 "30"
            // gives ftpPort "21", timeoutSock "30" and null for the other twenty-one fields.
            if (name.equals(CFG_DEVICE_AUTHORIZED_TAG)) {
                deviceAuthorized = readText(parser, CFG_DEVICE_AUTHORIZED_TAG);
            } else if (name.equals(CFG_DB_TAG)) {
                db = readText(parser, CFG_DB_TAG);
            } else if (name.equals(CFG_CMDCDFANA_TAG)) {
                cmdCdFana = readText(parser, CFG_CMDCDFANA_TAG);
            } else if (name.equals(CFG_CMDOPELOG_TAG)) {
                cmdopelog = readText(parser, CFG_CMDOPELOG_TAG);
            } else if (name.equals(CFG_FTPPORT_TAG)) {
                ftpPort = readText(parser, CFG_FTPPORT_TAG);
            } else if (name.equals(CFG_FTPIP_TAG)) {
                ftpIp = readText(parser, CFG_FTPIP_TAG);
            } else if (name.equals(CFG_FTPLOGIN_TAG)) {
                ftpLogin = readText(parser, CFG_FTPLOGIN_TAG);
            } else if (name.equals(CFG_FTPPWD_TAG)) {
                ftpPwd = readText(parser, CFG_FTPPWD_TAG);
            } else if (name.equals(CFG_FTPREMOTEDIR_TAG)) {
                ftpRemoteDir = readText(parser, CFG_FTPREMOTEDIR_TAG);
            } else if (name.equals(CFG_FTPS_TAG)) {
                ftps = readText(parser, CFG_FTPS_TAG);
            } else if (name.equals(CFG_FTPMODE_TAG)) {
                ftpmode = readText(parser, CFG_FTPMODE_TAG);
            } else if (name.equals(CFG_TIMEOUT_SOCK_TAG)) {
                timeoutSock = readText(parser, CFG_TIMEOUT_SOCK_TAG);
            } else if (name.equals(CFG_CHKFTP_TAG)) {
                chkftp = readText(parser, CFG_CHKFTP_TAG);
            } else if (name.equals(CFG_WS_TAG)) {
                ws = readText(parser, CFG_WS_TAG);
            } else if (name.equals(CFG_WS2_TAG)) {
                ws2 = readText(parser, CFG_WS2_TAG);
            } else if (name.equals(CFG_FORCE_EXIT_TAG)) {
                forceExit = readText(parser, CFG_FORCE_EXIT_TAG);
            } else if (name.equals(CFG_FTP_REMOTE_LOG_TAG)) {
                ftpRemoteLog = readText(parser, CFG_FTP_REMOTE_LOG_TAG);
            } else if (name.equals(CFG_FTP_IP_LOG_TAG)) {
                ftpIpLog = readText(parser, CFG_FTP_IP_LOG_TAG);
            } else if (name.equals(CFG_FTP_USR_LOG_TAG)) {
                ftpUsrLog = readText(parser, CFG_FTP_USR_LOG_TAG);
            } else if (name.equals(CFG_FTP_PWD_LOG_TAG)) {
                ftpPwdLog = readText(parser, CFG_FTP_PWD_LOG_TAG);
            } else if (name.equals(CFG_CHKLOG_TAG)) {
                chkLog = readText(parser, CFG_CHKLOG_TAG);
            } else if (name.equals(CFG_FTP_PORTA_LOG_TAG)) {
                ftpPortaLog = readText(parser, CFG_FTP_PORTA_LOG_TAG);
            } else if (name.equals(CFG_URL_LOG_TAG)) {
                urlLog = readText(parser, CFG_URL_LOG_TAG);
            } else {
                skip(parser);
            }
        }
        // Twenty-three positional string arguments, so a swap between any two would compile
        // silently. Keep this order aligned with the Cfg constructor and the tag list above.
        return new Cfg(deviceAuthorized, db, cmdCdFana, cmdopelog, ftpPort,
                ftpIp, ftpLogin, ftpPwd, ftpRemoteDir, ftps,
                ftpmode, timeoutSock, chkftp, ws, ws2, forceExit,
                ftpRemoteLog, ftpIpLog, ftpUsrLog, ftpPwdLog, chkLog,
                ftpPortaLog, urlLog);
    }

}
