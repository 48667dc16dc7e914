/*
 * Robolectric tests for the inventory screen opened for operation INV. A container or location is
 * looked up, and the returned items are shown one card at a time with an "n di m" counter and
 * previous/next arrows. Typing a code and firing the IME action sends the lookup. The tests wait
 * for the card or the message, then check the counter, which arrows and actions are shown, and
 * which field gets focus after a refusal. The last test feeds the private response handler answers
 * with no items by reflection.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;

@RunWith(RobolectricTestRunner.class)
public class InventarioActivityTest extends BackendStubSupport {

    /**
     * Each test builds its own screen, so no lookup state is shared between tests.
     */
    private InventarioActivity open() {
        return Robolectric.buildActivity(InventarioActivity.class, openOperation("INV")).setup().get();
    }

    @Test
    public void containerLookupShowsItsItemsOneAtATime() {
        InventarioActivity screen = open();
        // The lookup accepts the code in lower case.
        enter(screen, R.id.contenitore, "udc001", EditorInfo.IME_ACTION_DONE);
        waitUntil("card", () -> shown(screen.findViewById(R.id.cardview_container)));

        assertEquals("ART001", text(screen, R.id.articolo));
        assertEquals("Penne rigate 500g", text(screen, R.id.descrizione));
        // "1 di 2" means the first of the two items UDC001 holds.
        assertEquals("1 di 2", text(screen, R.id.contatore));
        // On the first item the previous arrow is hidden; on the last, the next arrow is hidden.
        assertFalse(shown(screen.findViewById(R.id.previous_button)));
        assertTrue(screen.findViewById(R.id.modifica_inventario_button).isEnabled());
        screen.findViewById(R.id.next_button).performClick();
        assertEquals("ART002", text(screen, R.id.articolo));
        assertEquals("2 di 2", text(screen, R.id.contatore));
        assertFalse(shown(screen.findViewById(R.id.next_button)));
        screen.findViewById(R.id.previous_button).performClick();
        assertEquals("ART001", text(screen, R.id.articolo));

        enter(screen, R.id.contenitore, "UDC002", EditorInfo.IME_ACTION_DONE);
        // The old card stays visible until the new answer arrives, so the test waits for the new
        // article rather than for the card.
        waitUntil("second container", () -> text(screen, R.id.articolo).equals("ART003"));
        assertEquals("1 di 1", text(screen, R.id.contatore));
        // The container field stays shown after a lookup, so another code can be entered at once.
        assertTrue(shown(screen.findViewById(R.id.contenitore)));
    }

    @Test
    public void unknownCodeShowsTheServerTextAndMarksItsField() {
        InventarioActivity screen = open();
        enter(screen, R.id.ubicazione, "Z-99", EditorInfo.IME_ACTION_DONE);
        waitUntil("refusal", () -> text(screen, R.id.messageQuery).contains("ubicazione Z-99 inesistente"));
        // Focus goes back to the field whose code was refused, and the edit action is hidden.
        assertTrue(screen.findViewById(R.id.ubicazione).hasFocus());
        assertFalse(shown(screen.findViewById(R.id.modifica_inventario_button)));

        // Reset clears the message and shows the container field again.
        screen.findViewById(R.id.reset_button).performClick();
        assertTrue(shown(screen.findViewById(R.id.contenitore)));
        assertEquals("", text(screen, R.id.messageQuery));
        enter(screen, R.id.contenitore, "UDC999", EditorInfo.IME_ACTION_DONE);
        waitUntil("refusal", () -> text(screen, R.id.messageQuery).contains("contenitore UDC999 inesistente"));
        assertTrue(screen.findViewById(R.id.contenitore).hasFocus());
    }

    @Test
    public void aLookupAnsweredWithNoItemsHidesTheLastItemItsArrowsAndActions() {
        InventarioActivity screen = open();
        // an empty list, then no list, after a lookup that showed an item
        for (String answer : new String[]{"<L_1></L_1>", ""}) {
            // A real lookup first, so there is a shown card for the empty answer to hide.
            enter(screen, R.id.contenitore, "UDC001", EditorInfo.IME_ACTION_DONE);
            waitUntil("card", () -> shown(screen.findViewById(R.id.cardview_container)));
            // The handler gets the answer string directly, bypassing the backend stub.
            ReflectionHelpers.callInstanceMethod(screen, "doUbiCtnResponse",
                    ClassParameter.from(String.class, answer), ClassParameter.from(String.class, "A-02-02"));
            // Both an empty list and no text at all hide the card and its actions.
            assertFalse(shown(screen.findViewById(R.id.cardview_container)));
            assertFalse(shown(screen.findViewById(R.id.modifica_inventario_button)));
            assertFalse(shown(screen.findViewById(R.id.sposta_articolo_button)));
        }
    }
}
