/*
 * Turns the XML reply of the web service into a list of BuonoPrelievoOrdine records. Each record
 * is built from thirteen fields found in an R_65535_0 element under the L_1 root. The constructor
 * positions an XmlPullParser on the root, readBuonoPrelievoOrdineList loops over its children, and
 * readBuonoPrelievoOrdine fills one record using readText and skip from BaseResponse. Errors are
 * logged and not rethrown, so the list is the only result. The inherited code and text stay null
 * because the empty base constructor runs.
 */
package it.htg.logistica.response;

import android.util.Xml;

import it.htg.logistica.model.BuonoPrelievoOrdine;
import it.htg.logistica.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BuonoPrelievoOrdineResponse extends BaseResponse
{
    private static final String TAG = BuonoPrelievoOrdineResponse.class.getSimpleName();

    /**
     * The root and record element names match those BaseResponse reads, so the same reply shape is
     * parsed, but as records rather than as a code and text pair.
     */
    private static final String BuonoPrelievoOrdine_LIST_TAG = "L_1"; //tag principale
    private static final String BuonoPrelievoOrdine_TAG = "R_65535_0"; //tag di ogni record

    /**
     * The thirteen field elements run from E_101 to E_113. E_101 and E_102 are the names
     * BaseResponse reads as code and text, but here they fill id and codeArticolo.
     */
    private static final String BuonoPrelievoOrdine_ID_TAG = "E_101";
    private static final String BuonoPrelievoOrdine_CODE_ARTICOLO_TAG = "E_102";
    private static final String BuonoPrelievoOrdine_DESCRIZIONE_ARTICOLO_TAG = "E_103";
    private static final String BuonoPrelievoOrdine_QTA_TOTALE_DELL_ARTICOLO_TAG = "E_104";
    private static final String BuonoPrelievoOrdine_CONTENITORE_TAG = "E_105";
    private static final String BuonoPrelievoOrdine_UBICAZIONE_TAG = "E_106";
    private static final String BuonoPrelievoOrdine_LOTTO_TAG = "E_107";
    private static final String BuonoPrelievoOrdine_SCADENZA_TAG = "E_108";
    private static final String BuonoPrelievoOrdine_QTA_DA_PRELEVARE_TAG = "E_109";
    private static final String BuonoPrelievoOrdine_QTA_IMBALLI_TAG = "E_110";
    private static final String BuonoPrelievoOrdine_RIGA_EVADIBILE_TAG = "E_111";
    private static final String BuonoPrelievoOrdine_DESCRIZIONE_IMPOSS_DI_EVADERE_RIGA_TAG = "E_112";
    private static final String BuonoPrelievoOrdine_RIGA_ORDINE_TAG = "E_113";

    /**
     * Null until parsing reaches readBuonoPrelievoOrdineList.
     */
    private ArrayList<BuonoPrelievoOrdine> buonoPrelievoOrdineList;

    /**
     * Costruttore.
     *
     * @param xml la stringa di testo relativa al risultato.
     */
    public BuonoPrelievoOrdineResponse(String xml) {
        // The raw reply is logged before any check.
        DLog.i(TAG, "response " + xml);

        // A null or empty reply leaves the list null, so callers of the getter must handle null
        // apart from an empty list.
        if (xml != null && !xml.isEmpty()) {
            try {
                // Bytes come from the platform default charset; the null encoding lets the parser
                // pick one from the input.
                ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // nextTag lands on the first start tag. A missing root element throws
                // XmlPullParserException, which is caught below with the list still null.
                parser.nextTag();
                readBuonoPrelievoOrdineList(parser);
            } catch (XmlPullParserException e) {
                DLog.e(TAG, "XmlPullParserException " + e.getMessage());
            } catch (IOException e) {
                DLog.e(TAG, "IOException " + e.getMessage());
            }
        }
    }

    /**
     * After a failure partway through, the list keeps only the records fully read before it.
     */
    public ArrayList<BuonoPrelievoOrdine> getBuonoPrelievoOrdineList() {
        return buonoPrelievoOrdineList;
    }

    private void readBuonoPrelievoOrdineList(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The list is created before the root check, so a reply whose root is not L_1 leaves an
        // empty list instead of null.
        buonoPrelievoOrdineList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, BuonoPrelievoOrdine_LIST_TAG);
        // Each pass handles one child of L_1. Text and other events are passed over, and foreign
        // elements are skipped whole, so only direct record children are read.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
          
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals(BuonoPrelievoOrdine_TAG)) {
                buonoPrelievoOrdineList.add(readBuonoPrelievoOrdine(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Reads children until the record's end tag. A field missing from the XML stays null, an empty
     * one becomes "", and a repeated tag keeps its last value. All values, quantities included,
     * stay strings.
     */
    private BuonoPrelievoOrdine readBuonoPrelievoOrdine(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null;
        String codeArticolo = null;
        String descrizioneArticolo = null;
        String qtaTotaleDellArticolo = null;
        String contenitore = null;
        String ubicazione = null;
        String lotto = null;
        String scadenza = null;
        String qtaDaPrelevare = null;
        String qtaImballi = null;
        String rigaEvadibile = null;
        String descrizioneImpossDiEvadereRiga = null;
        String rigaOrdine = null;

        parser.require(XmlPullParser.START_TAG, ns, BuonoPrelievoOrdine_TAG);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals(BuonoPrelievoOrdine_ID_TAG)) {
                id = readText(parser, BuonoPrelievoOrdine_ID_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_CODE_ARTICOLO_TAG)) {
                codeArticolo = readText(parser, BuonoPrelievoOrdine_CODE_ARTICOLO_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_DESCRIZIONE_ARTICOLO_TAG)) {
                descrizioneArticolo = readText(parser, BuonoPrelievoOrdine_DESCRIZIONE_ARTICOLO_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_QTA_TOTALE_DELL_ARTICOLO_TAG)) {
                qtaTotaleDellArticolo = readText(parser, BuonoPrelievoOrdine_QTA_TOTALE_DELL_ARTICOLO_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_CONTENITORE_TAG)) {
                contenitore = readText(parser, BuonoPrelievoOrdine_CONTENITORE_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_UBICAZIONE_TAG)) {
                ubicazione = readText(parser, BuonoPrelievoOrdine_UBICAZIONE_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_LOTTO_TAG)) {
                lotto = readText(parser, BuonoPrelievoOrdine_LOTTO_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_SCADENZA_TAG)) {
                scadenza = readText(parser, BuonoPrelievoOrdine_SCADENZA_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_QTA_DA_PRELEVARE_TAG)) {
                qtaDaPrelevare = readText(parser, BuonoPrelievoOrdine_QTA_DA_PRELEVARE_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_QTA_IMBALLI_TAG)) {
                qtaImballi = readText(parser, BuonoPrelievoOrdine_QTA_IMBALLI_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_RIGA_EVADIBILE_TAG)) {
                rigaEvadibile = readText(parser, BuonoPrelievoOrdine_RIGA_EVADIBILE_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_DESCRIZIONE_IMPOSS_DI_EVADERE_RIGA_TAG)) {
                descrizioneImpossDiEvadereRiga = readText(parser, BuonoPrelievoOrdine_DESCRIZIONE_IMPOSS_DI_EVADERE_RIGA_TAG);
            } else if (name.equals(BuonoPrelievoOrdine_RIGA_ORDINE_TAG)) {
                rigaOrdine = readText(parser, BuonoPrelievoOrdine_RIGA_ORDINE_TAG);
            } else {
                skip(parser);
            }
        }

        // Arguments follow tag order, E_101 through E_113.
        return new BuonoPrelievoOrdine(id, codeArticolo, descrizioneArticolo, qtaTotaleDellArticolo, contenitore, ubicazione, lotto, scadenza, qtaDaPrelevare, qtaImballi, rigaEvadibile, descrizioneImpossDiEvadereRiga, rigaOrdine);
    }
}
