/*
 * Drives the order screen in the four operation types that the operations screen maps to it:
 * GEST-ORD, GEST-ORD2, GEST-ORDENT and GEST-ORD-ART. Input goes in through the order field, scans,
 * taps and per-field editor actions, against the backend stub. loadOrder() opens a screen and
 * waits until the order field is disabled. step() and enter() then walk a card's fields in the
 * order the screen moves the focus, waiting for screen.dialog to clear between fields. Results are
 * checked on screen and in the stub's order_lines rows. Other tests cover an unknown order, a
 * confirmation that no service answers, and a reused row card in OrdineRecyclerViewAdapter.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.adapter.OrdineRecyclerViewAdapter;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.OrdRig;
import it.htg.logistica.model.SettingsData;

@RunWith(RobolectricTestRunner.class)
public class UscitaDaOrdineActivityTest extends BackendStubSupport {

    /**
     * Screen of the current test, set by loadOrder() or directly, and read by the text(), enter()
     * and step() helpers.
     */
    private UscitaDaOrdineActivity screen;

    /** Opens the operation of type e202 and loads the order by number, as typed in the order field. */
    private void loadOrder(String e202, String order) {
        screen = Robolectric.buildActivity(UscitaDaOrdineActivity.class, openOperation(e202)).setup().get();
        EditText ordine = screen.findViewById(R.id.ordine);
        ordine.setText(order);
        ordine.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The order field is disabled once an order is loaded. A refused number leaves it enabled,
        // so loadOrder() suits only orders the stub knows.
        waitUntil("order " + order, () -> !ordine.isEnabled());
    }

    private String text(int id) {
        return text(screen, id);
    }

    /** Types value into the focused field and fires the editor action that field listens to. */
    private void enter(int id, String value, int action) {
        EditText field = screen.findViewById(id);
        // The field must already be enabled and focused, as it would be for a user typing into it.
        assertTrue(field.isEnabled() && field.hasFocus());
        enter(screen, id, value, action);
    }

    /** enter(), then waits for the server's answer and its context moving the focus to next. */
    private void step(int id, String value, int action, int next) {
        enter(id, value, action);
        // The answer has arrived when screen.dialog is null and next has the focus. The resource
        // name makes a timeout say which field was expected.
        waitUntil("focus on " + screen.getResources().getResourceEntryName(next),
                () -> screen.dialog == null && screen.findViewById(next).hasFocus());
    }

    @Test
    public void pickByScanAfterTheListTabConfirmsTheQuantityAndReloadsTheOrder() {
        // The number is typed in lower case, yet the message below reports ORD001 as loaded.
        loadOrder("GEST-ORD", "ord001");
        RecyclerView rows = screen.findViewById(R.id.recycler_view_ordini);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The tab counts 23, which falls by the 4 picked below.
        assertEquals("Stato ordine (23)", text(R.id.tabStatoOrdine));
        assertTrue(text(R.id.messageQuery).contains("Ordine ORD001 caricato"));

        // Switching to the list tab and back before scanning checks that a scan still fills the
        // pick card after the switch.
        screen.findViewById(R.id.tabStatoOrdine).performClick();
        screen.findViewById(R.id.tabUscitaOrdine).performClick();
        screen.onBarcodeScanned("8001234567890");
        waitUntil("pick card", () -> shown(screen.findViewById(R.id.cardview_container)));
        assertEquals("ART001", text(R.id.articolo));
        // The card proposes the row's full quantity of 10.
        assertEquals("10", text(R.id.quantita));

        EditText quantita = screen.findViewById(R.id.quantita);
        quantita.setText("");
        screen.findViewById(R.id.conferma_button).performClick();
        // The message is asserted without waiting, so an empty quantity is caught before any
        // request is sent.
        assertTrue(text(R.id.messageQuery).contains(screen.getString(R.string.messaggio_inserimento_qta)));
        quantita.setText("4");
        screen.findViewById(R.id.conferma_button).performClick();
        waitUntil("reload", () -> text(R.id.tabStatoOrdine).equals("Stato ordine (19)"));
        assertEquals("4", backend.get("order_lines", "1001-1", "done"));
        assertTrue(text(R.id.messageQuery).contains("conferma evasione articolo"));

        // Back, while units are still open, brings up the partial-order popup; continuing from it
        // finishes the screen.
        screen.onBackPressed();
        waitUntil("partial popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.ordine_parziale_message), ((TextView) popup.findViewById(R.id.info)).getText().toString());
        popup.findViewById(R.id.btn_continue).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRowTappedInTheListFillsTheCardAndTheLastPickClosesTheOrder() {
        loadOrder("GEST-ORD", "ORD002");
        screen.findViewById(R.id.tabStatoOrdine).performClick();
        // Tapping the first row in the list tab fills the pick card with that row's UDC003 and
        // quantity 6.
        clickRow(screen.findViewById(R.id.recycler_view_ordini), 0, R.id.ordine_card_container);
        assertTrue(shown(screen.findViewById(R.id.cardview_container)));
        assertEquals("UDC003", text(R.id.barcode));
        assertEquals("6", text(R.id.quantita));

        screen.findViewById(R.id.conferma_button).performClick();
        // Once the order is complete, the confirm button turns into btn_close; a second tap on it
        // finishes the screen.
        waitUntil("order complete", () -> text(R.id.conferma_button).equals(screen.getString(R.string.btn_close)));
        assertEquals("6", backend.get("order_lines", "1002-1", "done"));
        screen.findViewById(R.id.conferma_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void perLinePickingWalksTheRigaCardAndSends() {
        loadOrder("GEST-ORD2", "ORD001");
        // GEST-ORD2 uses the riga card, walked as UDC, article, quantity and then lot.
        assertTrue(shown(screen.findViewById(R.id.cardview_container_riga)));
        step(R.id.udc_riga, "UDC001", EditorInfo.IME_ACTION_NEXT, R.id.articolo_riga);
        step(R.id.articolo_riga, "8001234567906", EditorInfo.IME_ACTION_NEXT, R.id.quantita_riga);
        // The scanned barcode in the article field is replaced by the article code.
        assertEquals("ART002", text(R.id.articolo_riga));
        step(R.id.quantita_riga, "5", EditorInfo.IME_ACTION_NEXT, R.id.lotto_riga);
        enter(R.id.lotto_riga, "L2402", EditorInfo.IME_ACTION_DONE);
        waitUntil("send", () -> shown(screen.findViewById(R.id.sendButton)));
        assertEquals("0", backend.get("order_lines", "1001-2", "done"));

        screen.findViewById(R.id.sendButton).performClick();
        waitUntil("sent", () -> text(R.id.messageQuery_riga).contains("prelevati 5 x ART002"));
        // Sending records 5 and clears the card, leaving the UDC field enabled for the next pick.
        assertEquals("5", backend.get("order_lines", "1001-2", "done"));
        assertEquals("", text(R.id.udc_riga));
        assertTrue(screen.findViewById(R.id.udc_riga).isEnabled());
    }

    @Test
    public void goodsInWalksTheEntCardAndSends() {
        loadOrder("GEST-ORDENT", "ORD002");
        // GEST-ORDENT uses the ent card, which asks for the lot before the quantity, unlike the
        // riga card.
        assertTrue(shown(screen.findViewById(R.id.cardview_container_ent)));
        assertEquals("UDC", ((EditText) screen.findViewById(R.id.udc_ent)).getHint().toString());
        step(R.id.udc_ent, "UDC900", EditorInfo.IME_ACTION_NEXT, R.id.articolo_ent);
        step(R.id.articolo_ent, "ART004", EditorInfo.IME_ACTION_NEXT, R.id.lotto_ent);
        step(R.id.lotto_ent, "L2404", EditorInfo.IME_ACTION_NEXT, R.id.quantita_ent);
        enter(R.id.quantita_ent, "6", EditorInfo.IME_ACTION_DONE);
        waitUntil("send", () -> shown(screen.findViewById(R.id.sendButton)));

        screen.findViewById(R.id.sendButton).performClick();
        waitUntil("sent", () -> text(R.id.messageQuery_ent).contains("movimento registrato: 6 x ART004 nell'UDC UDC900"));
        assertEquals("6", backend.get("order_lines", "1002-1", "done"));
        assertEquals("", text(R.id.udc_ent));
    }

    @Test
    public void articleEntryWalksTheArtCardAndSends() {
        loadOrder("GEST-ORD-ART", "ORD001");
        // GEST-ORD-ART shows only the art card, and its walk has no lot step.
        assertTrue(shown(screen.findViewById(R.id.cardview_container_art)));
        assertFalse(shown(screen.findViewById(R.id.cardview_container_riga)));
        step(R.id.udc_art, "UDC002", EditorInfo.IME_ACTION_NEXT, R.id.articolo_art);
        step(R.id.articolo_art, "ART003", EditorInfo.IME_ACTION_NEXT, R.id.quantita_art);
        enter(R.id.quantita_art, "8", EditorInfo.IME_ACTION_DONE);
        waitUntil("send", () -> shown(screen.findViewById(R.id.sendButton)));

        screen.findViewById(R.id.sendButton).performClick();
        // Waits on the stub row, then separately for the card to be emptied and the UDC field
        // enabled again.
        waitUntil("sent", () -> backend.get("order_lines", "1001-3", "done").equals("8"));
        waitUntil("card reset", () -> text(R.id.udc_art).isEmpty() && screen.findViewById(R.id.udc_art).isEnabled());
    }

    @Test
    public void anUnknownOrderShowsTheServersTextInRed() {
        screen = Robolectric.buildActivity(UscitaDaOrdineActivity.class, openOperation("GEST-ORD")).setup().get();
        EditText ordine = screen.findViewById(R.id.ordine);
        TextView message = screen.findViewById(R.id.messageQuery);
        ordine.setText("ORD999");
        ordine.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // ORD999 is unknown to the stub; the server's text is shown on colorAccent, and the order
        // field stays enabled and focused for a new try.
        waitUntil("refusal", () -> message.getText().toString().contains("Ordine ORD999 inesistente"));
        assertEquals(ContextCompat.getColor(screen, R.color.colorAccent), ((ColorDrawable) message.getBackground()).getColor());
        assertTrue(ordine.isEnabled() && ordine.hasFocus());
    }

    @Test
    public void aConfirmationThatNeitherServiceAnswersShowsTheNetworkError() throws Exception {
        loadOrder("GEST-ORD", "ORD001");
        SettingsData data = SettingsManager.getInstance(app).getData();
        // Port 0 gets a free port, which is closed when the try block ends, so ws then points at a
        // port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            data.ws = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // ws2 gets the same address, so the second service fails as well.
        data.ws2 = data.ws;
        screen.onBarcodeScanned("8001234567890");
        waitUntil("network error", () -> {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into "null", so the comparison cannot throw.
            return shown != null && shown.isShowing()
                    && screen.getString(R.string.login_network_error).equals(String.valueOf(shadowOf(shown).getMessage()));
        });
        // The request's dialog must not be left over the screen after the error.
        assertFalse(screen.dialog.isShowing());
    }

    @Test
    public void aRowCardReusedForARowWithoutExpiryHidesTheExpiry() {
        screen = Robolectric.buildActivity(UscitaDaOrdineActivity.class, openOperation("GEST-ORD")).setup().get();
        RecyclerView rows = new RecyclerView(screen);
        rows.setLayoutManager(new LinearLayoutManager(screen));
        // The adapter is driven directly, outside the screen's list.
        OrdineRecyclerViewAdapter adapter = new OrdineRecyclerViewAdapter(screen, new ArrayList<>(Arrays.asList(
                new OrdRig("1", "8001234567890", "10", "ART001", "Penne", "UDC001", "A-01-01", "L2401", "31/12/2026"),
                new OrdRig("2", "8009999999999", "5", "ART009", "Sfuso", "UDC009", "A-01-02", "L9", ""))), rows, null);
        OrdineRecyclerViewAdapter.ViewHolder card = adapter.onCreateViewHolder(rows, 0);
        // Binding row 0, which has an expiry, and then row 1, whose expiry is empty, into the same
        // holder mimics recycling; the old expiry must not stay visible.
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        assertFalse(shown(card.itemView.findViewById(R.id.item_ordine_scadenza)));
    }
}
