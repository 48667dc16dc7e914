/*
 * Robolectric tests for the manual stock-movement form under three operation codes. GEST-MAN
 * starts from the UDC, GEST-MAN2 starts from the article with no UDC field, and GEST-MAN-UBI asks
 * a location after the lot. The helpers keep the current activity in screen. After each typed
 * value or click they wait until the screen's dialog stops showing, which is how the tests know
 * the server has answered. Each test then checks focus, button states and the movements and stock
 * tables of the backend stub.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;

@RunWith(RobolectricTestRunner.class)
public class GestioneManActivityTest extends BackendStubSupport {

    private GestioneManActivity screen;

    /**
     * Must run before the other helpers, because they all read the screen field it sets.
     */
    private GestioneManActivity open(String e202) {
        screen = Robolectric.buildActivity(GestioneManActivity.class, openOperation(e202)).setup().get();
        return screen;
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    /** Types into the field, fires the IME action its listener handles and waits for the server's answer. */
    private void enter(int id, String text, int action) {
        field(id).setText(text);
        field(id).onEditorAction(action);
        // The dialog shows while a request is pending, so waiting for it to close waits for the
        // answer to this one field.
        waitUntil("answer to " + text, () -> !screen.dialog.isShowing());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        waitUntil("answer", () -> !screen.dialog.isShowing());
    }

    private String message() {
        return ((TextView) screen.findViewById(R.id.messageQuery)).getText().toString();
    }

    /** UDC, article, quantity and lot, each where the server's context puts the focus. */
    private void udcArticleQtyLot() {
        assertTrue(field(R.id.udc).hasFocus());
        enter(R.id.udc, "udc001", EditorInfo.IME_ACTION_NEXT);
        // The server's answer upper-cases the UDC typed in lower case.
        assertEquals("UDC001", field(R.id.udc).getText().toString());
        assertTrue(field(R.id.articolo).hasFocus());
        enter(R.id.articolo, "ART001", EditorInfo.IME_ACTION_NEXT);
        assertTrue(field(R.id.quantita).hasFocus());
        enter(R.id.quantita, "10", EditorInfo.IME_ACTION_NEXT);
        assertTrue(field(R.id.lotto).hasFocus());
        // DONE on the lot field ends the input for the base flow.
        enter(R.id.lotto, "L2401", EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void movementByUdcIsRecordedOnSendAndTheFormResets() {
        open("GEST-MAN");
        udcArticleQtyLot();
        // The UDC is locked once the form is complete, and only then does send appear.
        assertFalse(field(R.id.udc).isEnabled());
        assertTrue(shown(screen.findViewById(R.id.sendButton)));
        // Nothing is written before send.
        assertEquals(0, backend.count("movements"));

        click(R.id.sendButton);

        assertEquals(1, backend.count("movements"));
        // Stock record 1 ends at 90 after moving 10.
        assertEquals("90", backend.get("stock", "1", "qty"));
        assertTrue(message(), message().contains("Movimento 1 registrato"));
        assertEquals("", field(R.id.udc).getText().toString());
        assertEquals("", field(R.id.lotto).getText().toString());
        assertTrue(field(R.id.udc).isEnabled());
        // After a successful send the form clears, the UDC field is editable again and send is
        // hidden until the next complete entry.
        assertFalse(shown(screen.findViewById(R.id.sendButton)));
    }

    @Test
    public void unknownArticleIsRefusedWithResetInTheArticleFirstFlow() {
        open("GEST-MAN2");
        assertFalse(shown(field(R.id.udc)));
        assertTrue(field(R.id.articolo).hasFocus());

        // Typed in lower case; the refusal names it as ART999.
        enter(R.id.articolo, "art999", EditorInfo.IME_ACTION_NEXT);

        assertTrue(message(), message().contains("ART999 inesistente"));
        // On refusal only reset is offered; send stays hidden.
        assertTrue(shown(screen.findViewById(R.id.resetButton)));
        assertFalse(shown(screen.findViewById(R.id.sendButton)));
        screen.findViewById(R.id.resetButton).performClick();
        // Reset clears the article and the message and hides itself, and no movement is recorded.
        assertEquals("", field(R.id.articolo).getText().toString());
        assertEquals("", message());
        assertFalse(shown(screen.findViewById(R.id.resetButton)));
        assertEquals(0, backend.count("movements"));
    }

    @Test
    public void locationFlowAsksTheLocationAfterTheLotAndMovesTheStockThere() {
        open("GEST-MAN-UBI");
        udcArticleQtyLot();
        // In this flow the lot's answer moves focus to the location, and send is not shown yet.
        assertTrue(field(R.id.ubicazione).hasFocus());
        assertFalse(shown(screen.findViewById(R.id.sendButton)));
        // the empty location stands for the default "0", so the form is complete
        assertTrue(screen.findViewById(R.id.sendButton).isEnabled());

        enter(R.id.ubicazione, "b-01-02", EditorInfo.IME_ACTION_DONE);
        assertTrue(shown(screen.findViewById(R.id.sendButton)));
        click(R.id.sendButton);

        // The movement stores the location upper-cased.
        assertEquals("B-01-02", backend.get("movements", "1", "location"));
        assertEquals("90", backend.get("stock", "1", "qty"));
        // Stock record 1 drops to 90 and stock record 9 now holds the moved 10 at B-01-02.
        assertEquals("B-01-02", backend.get("stock", "9", "location"));
        assertEquals("10", backend.get("stock", "9", "qty"));
        assertEquals("", field(R.id.ubicazione).getText().toString());
    }
}
