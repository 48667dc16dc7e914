/*
 * Robolectric tests for replacing the article of an order line. Setup walks the real chain of
 * screens: the order list for SOST-ORDRIG, the first order's pick lines, then the first line. Each
 * intent captured from the application is used to build the next activity, so the line screen gets
 * the extras the app itself passes. search() opens the article search from the line screen. One
 * test hands the search result back and confirms, then reads the stored line from the backend
 * stub; the other checks the search screen's no-match state.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;

@RunWith(RobolectricTestRunner.class)
public class EstragoRigheOrdineActivityTest extends BackendStubSupport {

    private EstragoRigheOrdineActivity screen;

    /** Operations → SOST-ORDRIG → first order → tap its first line (1001-1, ART001 x 10). */
    @Before
    public void openFirstLine() {
        ElencoOrdiniActivity orders = Robolectric.buildActivity(ElencoOrdiniActivity.class, openOperation("SOST-ORDRIG")).setup().get();
        RecyclerView cards = orders.findViewById(R.id.recyclerview_elenco_ordini);
        // Each list fills asynchronously, so rows are tapped only after the adapter exists.
        waitUntil("orders", () -> cards.getAdapter() != null);
        clickRow(cards, 0, R.id.ordini_card_container);
        BuonoPrelieviOrdineActivity pick = Robolectric.buildActivity(BuonoPrelieviOrdineActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView lines = pick.findViewById(R.id.recyclerview_buono_prelievo_ordini);
        waitUntil("pick lines", () -> lines.getAdapter() != null);
        clickRow(lines, 0, R.id.buono_prelievo_ordine_card_container);
        screen = Robolectric.buildActivity(EstragoRigheOrdineActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private RicercaArticoloActivity search() {
        screen.findViewById(R.id.find_articolo).performClick();
        // The search screen is built from the intent the line screen started, not from a new one.
        return Robolectric.buildActivity(RicercaArticoloActivity.class, nextStarted(screen)).setup().get();
    }

    @Test
    public void replacesTheLinesArticleChosenThroughTheSearch() {
        RicercaArticoloActivity search = search();
        EditText description = search.findViewById(R.id.edtdescrizione);
        description.setText("spaghetti");
        // A description search for "spaghetti" matches exactly one article in the stub.
        description.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView found = search.findViewById(R.id.recyclerview_ricerca_articolo);
        waitUntil("articles found", () -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getItemCount());
        // Tapping a result closes the search screen with a result instead of opening anything.
        clickRow(found, 0, R.id.ricerca_articolo_card_container);
        assertTrue(search.isFinishing());

        Intent result = shadowOf(search).getResultIntent();
        // Robolectric does not carry results between separately built activities, so the search's
        // result code and intent are delivered to the line screen by hand, matched to the request
        // it started for result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), result);
        EditText article = screen.findViewById(R.id.articoloinsostitiuzione);
        EditText qty = screen.findViewById(R.id.quantitasostitiuta);
        assertEquals("ART002", article.getText().toString());
        // The quantity field is enabled once an article has been chosen.
        assertTrue(qty.isEnabled());
        qty.setText("7");
        // Confirm becomes enabled only after a quantity is entered.
        assertTrue(screen.findViewById(R.id.conferma_button).isEnabled());
        screen.findViewById(R.id.conferma_button).performClick();

        // The save is asynchronous; the screen finishes once the server has answered.
        waitUntil("screen closed", () -> screen.isFinishing());
        assertEquals("ART002", backend.get("order_lines", "1001-1", "article"));
        assertEquals("7", backend.get("order_lines", "1001-1", "qty"));
    }

    @Test
    public void noArticleFoundShowsTheServerMessageAndMarksTheCode() {
        RicercaArticoloActivity search = search();
        EditText code = search.findViewById(R.id.edtcodice);
        // Lower-case input; the expected message shows 'XYZ', so the code is upper-cased before it
        // is sent or shown.
        code.setText("xyz");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);

        TextView message = search.findViewById(R.id.messageQuery);
        waitUntil("no match", () -> message.getText().toString().contains("Nessun articolo trovato per 'XYZ'"));
        // The code field is coloured with colorAccent to mark it as the cause.
        assertEquals(ContextCompat.getColor(search, R.color.colorAccent), code.getCurrentTextColor());
        // The search button is hidden and the screen stays open, so the user can correct the code.
        assertFalse(shown(search.findViewById(R.id.cerca_button)));
        assertFalse(search.isFinishing());
    }
}
