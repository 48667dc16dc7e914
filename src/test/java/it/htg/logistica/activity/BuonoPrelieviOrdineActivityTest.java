package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.model.L_2;

@RunWith(RobolectricTestRunner.class)
public class BuonoPrelieviOrdineActivityTest extends BackendStubSupport {

    @Test
    public void tappingALineConfirmsItAsPickedAndItLeavesTheList() {
        ElencoOrdiniActivity orders = Robolectric.buildActivity(ElencoOrdiniActivity.class, openOperation("ELENCO-ORD")).setup().get();
        RecyclerView cards = orders.findViewById(R.id.recyclerview_elenco_ordini);
        waitUntil("orders", () -> cards.getAdapter() != null);
        clickRow(cards, 0, R.id.ordini_card_container);
        BuonoPrelieviOrdineActivity screen = Robolectric.buildActivity(BuonoPrelieviOrdineActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerview_buono_prelievo_ordini);
        waitUntil("pick lines", () -> lines.getAdapter() != null);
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
    public void aMovementWithoutE207StillListsThePickLines() {
        ElencoOrdiniActivity orders = Robolectric.buildActivity(ElencoOrdiniActivity.class, openOperation("ELENCO-ORD")).setup().get();
        RecyclerView cards = orders.findViewById(R.id.recyclerview_elenco_ordini);
        waitUntil("orders", () -> cards.getAdapter() != null);
        clickRow(cards, 0, R.id.ordini_card_container);
        Intent intent = shadowOf(app).getNextStartedActivity();
        L_2 mov = intent.getParcelableExtra(BuonoPrelieviOrdineActivity.L_2);
        intent.putExtra(BuonoPrelieviOrdineActivity.L_2, new L_2(mov.getE_201(), mov.getE_202(), mov.getE_203(),
                mov.getE_204(), mov.getE_205(), mov.getE_206(), null));
        BuonoPrelieviOrdineActivity screen = Robolectric.buildActivity(BuonoPrelieviOrdineActivity.class, intent).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerview_buono_prelievo_ordini);
        waitUntil("pick lines", () -> lines.getAdapter() != null);
        assertEquals(3, lines.getAdapter().getItemCount());
    }
}
