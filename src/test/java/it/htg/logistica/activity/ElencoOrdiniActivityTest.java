/*
 * Robolectric tests for the order-list screen, opened for an operation code through the shared
 * backend-stub base class. Setup builds the activity, keeps the list and the reference field, and
 * waits for the list's adapter, because the orders arrive asynchronously. The tests drive the
 * screen as a user would, through keyboard search, action-bar search, the restore button and row
 * taps. They check the adapter's item count, which views are shown and the intent started for the
 * chosen order. One test feeds the private response handler an empty answer by reflection, and
 * another points both service URLs at a closed port.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.adapter.OrdiniRecyclerViewAdapter;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.model.SettingsData;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ElencoOrdiniActivityTest extends BackendStubSupport {

    private ElencoOrdiniActivity screen;
    private RecyclerView orders;
    private EditText reference;

    @Before
    public void openOrders() {
        screen = Robolectric.buildActivity(ElencoOrdiniActivity.class, openOperation("ELENCO-ORD")).setup().get();
        orders = screen.findViewById(R.id.recyclerview_elenco_ordini);
        reference = screen.findViewById(R.id.ricerca_ordine);
        // Until the first answer is handled the adapter is null, so every test starts only after
        // the two orders are loaded.
        waitUntil("orders", () -> orders.getAdapter() != null);
    }

    @Test
    public void listsTheOpenOrdersFiltersByReferenceReloadsAndOpensOne() {
        // The stub serves two open orders for ELENCO-ORD.
        assertEquals(2, orders.getAdapter().getItemCount());

        // The lower-case "a2" still narrows the list to ORD002, so the reference match ignores
        // case.
        reference.setText("a2");
        // The DONE action on the reference field is what runs the filter; setting the text alone
        // is not relied on here.
        reference.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, orders.getAdapter().getItemCount());
        // A freshly filtered row has no view holder until a layout pass, hence the wait before
        // reading its text.
        waitUntil("filtered row", () -> orders.findViewHolderForAdapterPosition(0) != null);
        assertEquals("ORD002", ((TextView) orders.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_numero_ordine)).getText().toString());

        // The action-bar SearchView is a second search path; setQuery with submit true fires the
        // submit listener.
        SearchView actionBarSearch = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.searchItem).getActionView();
        actionBarSearch.setQuery("rif-a1", true);
        assertEquals(1, orders.getAdapter().getItemCount());

        // Restore puts back both orders and hides its own button.
        screen.findViewById(R.id.restore_ordini).performClick();
        assertEquals(2, orders.getAdapter().getItemCount());
        assertFalse(shown(screen.findViewById(R.id.restore_ordini)));

        clickRow(orders, 1, R.id.ordini_card_container);
        // getNextStartedActivity removes the intent it returns, so each tap is checked once.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BuonoPrelieviOrdineActivity.class.getName(), started.getComponent().getClassName());
        // The tapped order travels as a Parcelable extra under "ElencoOrdini"; row 1 is the order
        // with internal code 1002.
        assertEquals("1002", ((ElencoOrdini) started.getParcelableExtra("ElencoOrdini")).getCode_interno_ordine());
    }

    @Test
    public void theListFilterShowsItsMatchesOnCardsThatHideWhatTheOrderLacksAndKeepsTheList() {
        // ORD002 comes without notes; here also without a package count. ORD001 has both.
        ElencoOrdini ord002 = BordereauManager.getInstance().getElencoOrdiniList().get(1);
        // A blank package count is given so the card must also hide that field.
        ord002.setNumero_colli_richiesti("");
        // Calling onQueryTextChange directly checks the live filter with an upper-case query.
        screen.onQueryTextChange("RIF-A2");
        waitUntil("filtered card", () -> orders.getAdapter().getItemCount() == 1
                && orders.findViewHolderForAdapterPosition(0) != null);
        View card = orders.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ORD002", ((TextView) card.findViewById(R.id.item_numero_ordine)).getText().toString());
        assertFalse(shown(card.findViewById(R.id.item_numero_colli_richiesti)));
        assertFalse(shown(card.findViewById(R.id.item_note_ordine)));

        // The source list holds a null entry and the same order twice.
        ArrayList<ElencoOrdini> withNull = new ArrayList<>(Arrays.asList(null, ord002, ord002));
        OrdiniRecyclerViewAdapter adapter = new OrdiniRecyclerViewAdapter(screen, withNull, null, "", null);
        boolean[] published = {false};
        // Filter results are published asynchronously, so the listener sets a flag that the next
        // line waits on.
        adapter.getFilter().filter("", count -> published[0] = true);
        waitUntil("filter", () -> published[0]);
        // The source list keeps all three entries, while the adapter shows 2: the null is dropped
        // and the duplicate kept.
        assertEquals(3, withNull.size());
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void anUnknownReferenceShowsOrdineNonTrovato() {
        // Typing alone enables the find button before it is clicked.
        reference.setText("RIF-Z9");
        assertTrue(screen.findViewById(R.id.find_ordine).isEnabled());
        screen.findViewById(R.id.find_ordine).performClick();

        assertEquals("ordine non trovato", ((TextView) screen.findViewById(R.id.messageQuery)).getText().toString());
        // With no match the list is hidden and restore is offered to bring it back.
        assertFalse(shown(orders));
        assertTrue(shown(screen.findViewById(R.id.restore_ordini)));
    }

    @Test
    public void anEmptyOrMissingOrderListIsReportedAndSearchable() throws Exception {
        // an answer with no orders
        ReflectionHelpers.callInstanceMethod(screen, "doElencoOrdiniResponse", ClassParameter.from(String.class, "<L_1></L_1>"));
        // An empty list record is reported as no answer rather than as an empty list.
        assertTrue(text(screen, R.id.messageQuery).contains("Nessuna risposta per"));

        // no orders answer, neither service being reachable: a search finds nothing
        SettingsData data = SettingsManager.getInstance(app).getData();
        // Port 0 picks a free port; closing the socket at the end of the try leaves nothing
        // listening there, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            data.ws = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // ws2 gets the same dead address, so the fallback fails too.
        data.ws2 = data.ws;
        // A new screen with the same intent is built after the URLs change, so its requests go to
        // the dead address.
        ElencoOrdiniActivity offline = Robolectric.buildActivity(ElencoOrdiniActivity.class, screen.getIntent()).setup().get();
        enter(offline, R.id.ricerca_ordine, "RIF-A1", EditorInfo.IME_ACTION_DONE);
        assertEquals("ordine non trovato", text(offline, R.id.messageQuery));
    }
}
