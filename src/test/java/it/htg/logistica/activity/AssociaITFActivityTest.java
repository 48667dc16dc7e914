/*
 * Exercises the ASSOCIA-ITF screen, which links an ITF code to an EAN, together with the
 * MAGITFResponse parser and the round trip through the article search. Each screen test logs in
 * afresh through openOperation. type only sets text and fires no editor action, so nothing is sent
 * until confirm is tapped or an action is fired.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.model.MagITF;
import it.htg.logistica.response.MAGITFResponse;

@RunWith(RobolectricTestRunner.class)
public class AssociaITFActivityTest extends BackendStubSupport {

    private AssociaITFActivity open() {
        return Robolectric.buildActivity(AssociaITFActivity.class, openOperation("ASSOCIA-ITF")).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void confirmAssociatesANewItfWithTheEan() {
        AssociaITFActivity screen = open();
        type(screen, R.id.itf, "18001234567903");
        type(screen, R.id.ean, "8001234567906");
        type(screen, R.id.pezziperscatola, "24");
        // Confirm sends all three fields at once. The backend then holds the ITF row with article
        // ART002 and 24 pieces, and the label shows the article description.
        screen.findViewById(R.id.confermaButton).performClick();

        TextView label = screen.findViewById(R.id.lblcodice);
        waitUntil("association", () -> label.getText().toString().contains("Spaghetti n.5 500g"));
        assertTrue(shown(label));
        assertEquals("ART002", backend.get("itf", "18001234567903", "article"));
        assertEquals("24", backend.get("itf", "18001234567903", "pieces"));
        // The pieces field keeps its value after a successful association.
        assertEquals("24", ((EditText) screen.findViewById(R.id.pezziperscatola)).getText().toString());
        assertTrue(shown(screen.findViewById(R.id.confermaButton)));
    }

    @Test
    public void unknownEanIsMarkedAndOnlyResetStays() {
        AssociaITFActivity screen = open();
        EditText ean = screen.findViewById(R.id.ean);
        type(screen, R.id.itf, "18001234567903");
        ean.setText("8000000000000");
        // DONE on the EAN field checks it at once. An unknown EAN hides confirm and leaves only
        // reset, colours the EAN, keeps focus on it and writes no ITF row, so article stays null.
        ean.onEditorAction(EditorInfo.IME_ACTION_DONE);

        waitUntil("refusal", () -> !shown(screen.findViewById(R.id.confermaButton)));
        assertTrue(shown(screen.findViewById(R.id.resetButton)));
        assertEquals(ContextCompat.getColor(screen, R.color.colorAccent), ean.getCurrentTextColor());
        assertTrue(ean.hasFocus());
        assertTrue(((TextView) screen.findViewById(R.id.messageQuery)).getText().toString().contains("inesistente"));
        assertNull(backend.get("itf", "18001234567903", "article"));
    }

    @Test
    public void aMagItfRowLackingATagDoesNotTakeThePreviousRowsValue() {
        // There are two rows: the first has E_101, E_103 and E_105, the second only E_101. Each
        // row must be parsed from scratch, so the second row's EAN and description come back null
        // rather than 8001234567906 and Spaghetti from the first.
        MagITF second = new MAGITFResponse("<L_1><R_65535_0><E_101>OK</E_101><E_103>8001234567906</E_103>"
                + "<E_105>Spaghetti</E_105></R_65535_0><R_65535_0><E_101>ART</E_101></R_65535_0></L_1>")
                .getMagITFList().get(1);
        assertEquals("ART", second.getId());
        assertNull(second.getCodice_ean());
        assertNull(second.getDescrizione_articolo());
    }

    @Test
    public void searchedArticleComesBackAsTheEan() {
        AssociaITFActivity associa = open();
        // find_articolo opens the search screen. The test then drives that screen itself and
        // returns its result with receiveResult, as the system would.
        associa.findViewById(R.id.find_articolo).performClick();
        Intent search = nextStarted(associa);
        RicercaArticoloActivity ricerca = Robolectric.buildActivity(RicercaArticoloActivity.class, search).setup().get();

        EditText code = ricerca.findViewById(R.id.edtcodice);
        // The code is typed in lower case, and the search still finds ART002.
        code.setText("art002");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView rows = ricerca.findViewById(R.id.recyclerview_ricerca_articolo);
        waitUntil("search results", () -> rows.getAdapter() != null);
        clickRow(rows, 0, R.id.ricerca_articolo_card_container);
        // Tapping the first result sets the result and finishes the search screen.
        assertTrue(ricerca.isFinishing());

        shadowOf(associa).receiveResult(search, shadowOf(ricerca).getResultCode(), shadowOf(ricerca).getResultIntent());
        // The returned article code fills the EAN field, and its description appears in the now
        // visible label.
        assertEquals("ART002", ((EditText) associa.findViewById(R.id.ean)).getText().toString());
        TextView label = associa.findViewById(R.id.lblcodice);
        assertEquals("Spaghetti n.5 500g", label.getText().toString());
        assertTrue(shown(label));
    }
}
