/*
 * Tests the edit screen that InventarioActivity opens for a looked-up container, in count mode
 * (modifica_inventario_button) and move mode (sposta_articolo_button), against the backend stub
 * that BackendStubSupport provides. Each test builds the lookup screen and opens the edit screen
 * from the Intent the lookup started. It then types values through the fields' editor actions and
 * reads the stub's stock rows back. The inventario field joins the two screens, so a RESULT_OK can
 * be handed back and the lookup's reset checked. The last test keeps two edit screens open at
 * once, so the second one sends a location that is no longer current.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;

@RunWith(RobolectricTestRunner.class)
public class ModificaUbicazioneActivityTest extends BackendStubSupport {

    /**
     * Lookup screen of the current test. open() sets it, and returnsOkAndResetsTheLookup() and the
     * last test read it, so open() must run first.
     */
    private InventarioActivity inventario;

    /** Looks up container UDC002 (stock row 3: ART003, 80 at A-01-02), taps buttonId and opens the screen it starts. */
    private ModificaUbicazioneActivity open(int buttonId) {
        // setup() runs the activity through its lifecycle so its views exist before the test types
        // into them.
        inventario = Robolectric.buildActivity(InventarioActivity.class, openOperation("INV")).setup().get();
        enter(inventario, R.id.contenitore, "UDC002", EditorInfo.IME_ACTION_DONE);
        // The card appears only after the stub answers the lookup, so the button is tapped only
        // after this wait.
        waitUntil("card", () -> shown(inventario.findViewById(R.id.cardview_container)));
        inventario.findViewById(buttonId).performClick();
        // Robolectric does not start the edit screen by itself. The test builds it from the Intent
        // the lookup asked to start, so the extras the lookup put in reach the screen.
        return Robolectric.buildActivity(ModificaUbicazioneActivity.class, nextStarted(inventario)).setup().get();
    }

    /** Hands the edit screen's RESULT_OK back to the lookup screen and checks that it resets. */
    private void returnsOkAndResetsTheLookup(ModificaUbicazioneActivity screen) {
        // The result is set only after the stub replies. The card is still shown here, which
        // proves that the reset checked below comes from delivering the result.
        waitUntil("RESULT_OK", () -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertTrue(shown(inventario.findViewById(R.id.cardview_container)));
        // Feeds the lookup's onActivityResult, with the edit screen's start Intent as the request
        // and the result Intent it set.
        shadowOf(inventario).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertFalse(shown(inventario.findViewById(R.id.cardview_container)));
        assertFalse(shown(inventario.findViewById(R.id.modifica_inventario_button)));
        assertTrue(shown(inventario.findViewById(R.id.ubicazione)) && shown(inventario.findViewById(R.id.contenitore)));
    }

    @Test
    public void countedQuantityIsSaved() {
        ModificaUbicazioneActivity screen = open(R.id.modifica_inventario_button);
        // The quantity field starts with the stock row's current 80.
        assertEquals("80", ((EditText) screen.findViewById(R.id.nuova_qta)).getText().toString());

        // In count mode, NEXT on the quantity is enough to send; no location is asked for.
        enter(screen, R.id.nuova_qta, "75", EditorInfo.IME_ACTION_NEXT);
        returnsOkAndResetsTheLookup(screen);
        assertEquals("75", backend.get("stock", "3", "qty"));
    }

    @Test
    public void quantityIsMovedToTheNewLocation() {
        ModificaUbicazioneActivity screen = open(R.id.sposta_articolo_button);

        // In move mode, NEXT on the quantity does not send; it hands the focus to the new location
        // field.
        enter(screen, R.id.nuova_qta, "10", EditorInfo.IME_ACTION_NEXT);
        assertTrue(screen.findViewById(R.id.nuova_ubicazione).hasFocus());
        // The location is typed in lower case, yet the stock row below reads B-01-02.
        enter(screen, R.id.nuova_ubicazione, "b-01-02", EditorInfo.IME_ACTION_DONE);
        returnsOkAndResetsTheLookup(screen);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("@INV.SPO"));
        // The move of 10 splits the stock: 80 - 10 = 70 stays in row 3, and row 9 holds the 10 at
        // B-01-02.
        assertEquals("70", backend.get("stock", "3", "qty"));
        assertEquals("B-01-02", backend.get("stock", "9", "location"));
        assertEquals("10", backend.get("stock", "9", "qty"));
    }

    @Test
    public void quantityAboveTheOriginalIsRestoredAndNotSent() {
        ModificaUbicazioneActivity screen = open(R.id.modifica_inventario_button);
        // Count of dialogs shown so far; any request would add its progress dialog to this number.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // 81 exceeds the original 80, so the field is put back to 80 and a warning is shown
        // instead of a send.
        enter(screen, R.id.nuova_qta, "81", EditorInfo.IME_ACTION_NEXT);
        assertEquals("80", ((EditText) screen.findViewById(R.id.nuova_qta)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.messageQuery)).getText().toString()
                .contains("La quantità non può superare quella originale"));
        ((EditText) screen.findViewById(R.id.nuova_qta)).setText("81");
        screen.findViewById(R.id.conferma_button).performClick();
        // a request would have shown its progress dialog
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("80", backend.get("stock", "3", "qty"));
    }

    /** The server's refusal is on screen and no progress dialog is left over the fields. */
    private static void refused(ModificaUbicazioneActivity screen, String message) {
        waitUntil("refusal", () -> text(screen, R.id.messageQuery).contains(message));
        // The latest dialog is the request's progress dialog, which must be closed once the
        // refusal is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedMoveAndCountLeaveTheScreenUsable() {
        ModificaUbicazioneActivity count = open(R.id.modifica_inventario_button);
        // Both edit screens come from the same lookup before either sends, so the count screen
        // still holds A-01-02.
        inventario.findViewById(R.id.sposta_articolo_button).performClick();
        ModificaUbicazioneActivity move = Robolectric.buildActivity(ModificaUbicazioneActivity.class, nextStarted(inventario)).setup().get();

        enter(move, R.id.nuova_qta, "80", EditorInfo.IME_ACTION_NEXT);
        enter(move, R.id.nuova_ubicazione, "Z-99", EditorInfo.IME_ACTION_DONE);
        refused(move, "ubicazione non valida: Z-99 inesistente");
        // After the refusal the location keeps the focus, confirm stays hidden and reset is
        // offered.
        assertTrue(move.findViewById(R.id.nuova_ubicazione).hasFocus());
        assertFalse(shown(move.findViewById(R.id.conferma_button)));
        assertTrue(shown(move.findViewById(R.id.resetButton)));
        move.findViewById(R.id.resetButton).performClick();
        // Moving all 80 units moves the whole row 3, so its location changes rather than splitting
        // the row.
        enter(move, R.id.nuova_ubicazione, "B-01-02", EditorInfo.IME_ACTION_DONE);
        waitUntil("move", () -> shadowOf(move).getResultCode() == Activity.RESULT_OK);
        assertEquals("B-01-02", backend.get("stock", "3", "location"));

        // the container moved meanwhile: the count screen still sends A-01-02
        enter(count, R.id.nuova_qta, "75", EditorInfo.IME_ACTION_NEXT);
        refused(count, "ubicazione non valida: il contenitore UDC002 è in B-01-02");
        // The stale count is refused and row 3 keeps 80.
        assertEquals("80", backend.get("stock", "3", "qty"));
    }
}
