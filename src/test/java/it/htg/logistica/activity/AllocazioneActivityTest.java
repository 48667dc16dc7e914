/*
 * Checks allocating a pallet to a location on the operation opened as UBICAZIONE, against the stub
 * backend. open logs in and builds the screen each test uses. The pallet must be entered first,
 * and entering it enables the location field.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;

@RunWith(RobolectricTestRunner.class)
public class AllocazioneActivityTest extends BackendStubSupport {

    private AllocazioneActivity screen;
    private EditText pallet, ubicazione;

    private void open() {
        screen = Robolectric.buildActivity(AllocazioneActivity.class, openOperation("UBICAZIONE")).setup().get();
        pallet = screen.findViewById(R.id.pallet);
        ubicazione = screen.findViewById(R.id.ubicazione);
    }

    @Test
    public void palletIsAllocatedToTheLocation() {
        open();
        pallet.setText("udc004");
        pallet.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(ubicazione.isEnabled());
        // With only the pallet entered, the location field is enabled but confirm stays disabled.
        assertFalse(screen.findViewById(R.id.confermaButton).isEnabled());
        ubicazione.setText("b-01-02");
        // The DONE action on the location field submits without the confirm button.
        ubicazione.onEditorAction(EditorInfo.IME_ACTION_DONE);

        waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\nOK"));
        // The location was typed in lower case and reaches the backend upper-cased, as B-01-02 on
        // stock row 5.
        assertEquals("B-01-02", backend.get("stock", "5", "location"));
        // On success both fields are emptied, ready for the next pallet.
        assertEquals("", pallet.getText().toString());
        assertEquals("", ubicazione.getText().toString());
    }

    @Test
    public void unknownPalletIsRefusedAndMarked() {
        open();
        pallet.setText("UDC999");
        pallet.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ubicazione.setText("B-01-02");
        screen.findViewById(R.id.confermaButton).performClick();

        TextView message = screen.findViewById(R.id.messageQuery);
        // The refusal is appended to the message area after a newline. Only the pallet, the field
        // at fault, takes the accent colour.
        waitUntil("refusal", () -> message.getText().toString().endsWith("\npallet non valido: UDC999 inesistente"));
        int marked = ContextCompat.getColor(screen, R.color.colorAccent);
        assertEquals(marked, pallet.getCurrentTextColor());
        assertNotEquals(marked, ubicazione.getCurrentTextColor());
        assertTrue(shown(screen.findViewById(R.id.resetButton)));

        // Reset clears both fields and the message together.
        screen.findViewById(R.id.resetButton).performClick();
        assertEquals("", pallet.getText().toString());
        assertEquals("", ubicazione.getText().toString());
        assertEquals("", message.getText().toString());
    }
}
