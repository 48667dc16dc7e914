/*
 * Tests the pick-line screen of an order: confirming a line by tapping it, two taps made before
 * either reply, and listing when the movement lacks its last field. openFirstOrder goes from the
 * launcher through login and ELENCO-ORD to the first order card. It reads the started intent from
 * the application's shadow, not from the order screen's.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.adapter.BuonoPrelievoOrdiniRecyclerViewAdapter;
import it.htg.logistica.model.BuonoPrelievoOrdine;
import it.htg.logistica.model.L_2;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BuonoPrelieviOrdineActivityTest extends BackendStubSupport {

    /** Taps the first order of the order list and returns the intent that opens its pick lines. */
    private Intent openFirstOrder() {
        ElencoOrdiniActivity orders = Robolectric.buildActivity(ElencoOrdiniActivity.class, openOperation("ELENCO-ORD")).setup().get();
        RecyclerView cards = orders.findViewById(R.id.recyclerview_elenco_ordini);
        waitUntil("orders", () -> cards.getAdapter() != null);
        clickRow(cards, 0, R.id.ordini_card_container);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappingALineConfirmsItAsPickedAndItLeavesTheList() {
        BuonoPrelieviOrdineActivity screen = Robolectric.buildActivity(BuonoPrelieviOrdineActivity.class, openFirstOrder()).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerview_buono_prelievo_ordini);
        waitUntil("pick lines", () -> lines.getAdapter() != null);
        // The first order lists three lines, with ART001 first.
        assertEquals(3, lines.getAdapter().getItemCount());
        waitUntil("first line", () -> lines.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Codice: ART001", ((TextView) lines.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_buono_prelievo_ordine_codice)).getText().toString());

        clickRow(lines, 0, R.id.buono_prelievo_ordine_card_container);
        waitUntil("line confirmed", () -> lines.getAdapter().getItemCount() == 2);
        assertEquals("10", backend.get("order_lines", "1001-1", "done"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("riga evasa"));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void twoLinesTappedBeforeTheRepliesBothLeaveAndACardReusedWithoutExpiryHidesIt() {
        BuonoPrelieviOrdineActivity screen = Robolectric.buildActivity(BuonoPrelieviOrdineActivity.class, openFirstOrder()).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerview_buono_prelievo_ordini);
        waitUntil("two lines", () -> lines.getAdapter() != null && lines.findViewHolderForAdapterPosition(1) != null);

        // The toast count is taken before the taps, so the wait can expect exactly one new toast
        // per reply.
        int toasts = ShadowToast.shownToastCount();
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buono_prelievo_ordine_card_container).performClick();
        // No looper idle runs between the taps, so the second is sent before the first reply. Both
        // lines must still be confirmed, with 10 and 5 done, and only ART003 left.
        lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buono_prelievo_ordine_card_container).performClick();
        waitUntil("both replies", () -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("10", backend.get("order_lines", "1001-1", "done"));
        assertEquals("5", backend.get("order_lines", "1001-2", "done"));
        assertEquals(1, lines.getAdapter().getItemCount());
        waitUntil("line left", () -> lines.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Codice: ART003", ((TextView) lines.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_buono_prelievo_ordine_codice)).getText().toString());

        // A separate adapter gets two lines: the first has expiry 31/12/2026 and the second an
        // empty expiry.
        BuonoPrelievoOrdiniRecyclerViewAdapter adapter = new BuonoPrelievoOrdiniRecyclerViewAdapter(screen, new ArrayList<>(Arrays.asList(
                new BuonoPrelievoOrdine("SI", "ART001", "Penne", "10", "UDC001", "A-01-01", "L2401", "31/12/2026", "10", "1", "SI", "", "1"),
                new BuonoPrelievoOrdine("SI", "ART009", "Sfuso", "5", "UDC009", "A-01-02", "L9", "", "5", "1", "SI", "", "2"))),
                "MARIO", null, null, "1001", lines, null);
        BuonoPrelievoOrdiniRecyclerViewAdapter.ViewHolder card = adapter.onCreateViewHolder(lines, 0);
        adapter.onBindViewHolder(card, 0);
        // Binding one holder to row 0 and then row 1 reuses the card as recycling does. The expiry
        // shown for the first row must be hidden for the second.
        adapter.onBindViewHolder(card, 1);
        assertFalse(shown(card.itemView.findViewById(R.id.item_buono_prelievo_ordine_scadenza)));
    }

    @Test
    public void aMovementWithoutE207StillListsThePickLines() {
        Intent intent = openFirstOrder();
        L_2 mov = intent.getParcelableExtra(BuonoPrelieviOrdineActivity.L_2);
        // Rebuilds the movement with the same first six fields and null as the last constructor
        // argument.
        intent.putExtra(BuonoPrelieviOrdineActivity.L_2, new L_2(mov.getE_201(), mov.getE_202(), mov.getE_203(),
                mov.getE_204(), mov.getE_205(), mov.getE_206(), null));
        BuonoPrelieviOrdineActivity screen = Robolectric.buildActivity(BuonoPrelieviOrdineActivity.class, intent).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerview_buono_prelievo_ordini);
        waitUntil("pick lines", () -> lines.getAdapter() != null);
        // The pick lines still load, three of them, as they do with the full movement.
        assertEquals(3, lines.getAdapter().getItemCount());
    }
}
