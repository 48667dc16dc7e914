/*
 * Exercises RecyclerViewOrdineAdapter, RecyclerViewOrdiniAdapter,
 * RecyclerViewBuonoPrelievoOrdiniAdapter and PhotoAdapter, each hosted by a bare Activity built
 * before every test. list() gives a vertically laid out RecyclerView. show() also makes that list
 * the activity's content, so holders get laid out and can be found by position. The tests cover
 * recycled cards hiding lines their new row lacks, the order filter and its null entries, two
 * confirmations that fall back from ws to ws2 while the caller's list empties, and photo files
 * that decode to no image.
 */
package it.htg.logistica.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.BuonoPrelievoOrdine;
import it.htg.logistica.model.ElencoOrdini;
import it.htg.logistica.model.OrdRig;

/** The adapters from another version, which no screen reaches: each in a list of a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class LegacyAdaptersTest extends BackendStubSupport {

    private Activity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RecyclerView list() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        return list;
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = list();
        // Becoming the content view gives the list a window and a layout pass; without them
        // findViewHolderForAdapterPosition finds no holder.
        activity.setContentView(list);
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Only number, reference, package count and notes vary between rows; the number fills two
     * constructor fields.
     */
    private static ElencoOrdini order(String number, String ref, String packages, String notes) {
        return new ElencoOrdini("SI", number, number, ref, "15/01/2025", "1", "Bar", "MI", "Milano", packages, notes);
    }

    @Test
    public void recycledCardsHideTheLinesTheirNewRowLacks() {
        RecyclerViewOrdineAdapter rows = new RecyclerViewOrdineAdapter(activity, new ArrayList<>(Arrays.asList(
                new OrdRig("1", "8001234567890", "10", "ART001", "Penne", "UDC001", "A-01-01", "L2401", "31/12/2026"),
                new OrdRig("2", "8009999999999", "5", "ART009", "Sfuso", "UDC009", "A-01-02", "L9", ""))), null, null);
        RecyclerViewOrdineAdapter.ViewHolder row = rows.onCreateViewHolder(list(), 0);
        // Binding row 0 and then row 1 into one holder mimics recycling; row 1's empty expiry must
        // hide the one left from row 0.
        rows.onBindViewHolder(row, 0);
        rows.onBindViewHolder(row, 1);
        assertFalse(shown(row.itemView.findViewById(R.id.item_ordine_scadenza)));

        RecyclerViewOrdiniAdapter orders = new RecyclerViewOrdiniAdapter(activity, new ArrayList<>(Arrays.asList(
                order("ORD001", "RIF-A1", "3", "Consegna mattina"), order("ORD002", "RIF-A2", "", ""))),
                null, "MARIO", "@ORD.BUO", "@ORD.RIG.J02", "", "Elenco ordini");
        RecyclerViewOrdiniAdapter.ViewHolder card = orders.onCreateViewHolder(list(), 0);
        // ORD002 has empty packages and notes, so after rebinding over ORD001 both lines must be
        // hidden.
        orders.onBindViewHolder(card, 0);
        orders.onBindViewHolder(card, 1);
        assertFalse(shown(card.itemView.findViewById(R.id.item_numero_colli_richiesti)));
        assertFalse(shown(card.itemView.findViewById(R.id.item_note_ordine)));
    }

    @Test
    public void theOrderFilterShowsItsMatchesAndKeepsTheList() {
        ElencoOrdini a1 = order("ORD001", "RIF-A1", "3", ""), a2 = order("ORD002", "RIF-A2", "1", "");
        RecyclerViewOrdiniAdapter adapter = new RecyclerViewOrdiniAdapter(activity, new ArrayList<>(Arrays.asList(a1, a2)),
                null, "MARIO", "@ORD.BUO", "@ORD.RIG.J02", "", "Elenco ordini");
        RecyclerView list = show(adapter);
        adapter.getFilter().filter("A2");
        // Filtering runs on a background thread and publishes later, hence the wait for both the
        // item count and a laid-out holder.
        waitUntil("filtered card", () -> adapter.getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("ORD002", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_numero_ordine)).getText().toString());

        ArrayList<ElencoOrdini> withNull = new ArrayList<>(Arrays.asList(null, a1, a2));
        RecyclerViewOrdiniAdapter detached = new RecyclerViewOrdiniAdapter(activity, withNull, null, "MARIO", "", "", "", "");
        boolean[] published = {false};
        // The listener sets the flag once the result is published; the item count is read only
        // after that.
        detached.getFilter().filter("", count -> published[0] = true);
        waitUntil("filter", () -> published[0]);
        // The null entry is left out of what the adapter shows (2 items), while the caller's list
        // keeps all 3.
        assertEquals(3, withNull.size());
        assertEquals(2, detached.getItemCount());
    }

    @Test
    public void twoRowsTappedWhileWsIsDownAreEachConfirmedOnWs2AndLeave() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            // The port is freed when the try block ends, so ws cannot answer and each confirmation
            // depends on ws2.
            SettingsManager.getInstance(app).getData().ws = "http://127.0.0.1:" + closed.getLocalPort();
        }
        ArrayList<BuonoPrelievoOrdine> rows = new ArrayList<>(Arrays.asList(
                new BuonoPrelievoOrdine("SI", "ART001", "Penne", "10", "UDC001", "A-01-01", "L2401", "31/12/2026", "10", "1", "SI", "", "1"),
                new BuonoPrelievoOrdine("SI", "ART002", "Spaghetti", "5", "UDC001", "A-01-01", "L2402", "30/06/2026", "5", "1", "SI", "", "2")));
        RecyclerView list = show(new RecyclerViewBuonoPrelievoOrdiniAdapter(activity, rows, "MARIO", null,
                "@ORD.BUO", "@ORD.EVA", "", "1001", null, "Elenco ordini", null));
        // Both holders must exist before their cards can be tapped.
        waitUntil("two rows", () -> list.findViewHolderForAdapterPosition(1) != null);

        // The two rows are tapped one after the other without waiting for a reply in between.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buono_prelievo_ordine_card_container).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buono_prelievo_ordine_card_container).performClick();
        waitUntil("both replies", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("10", backend.get("order_lines", "1001-1", "done"));
        assertEquals("5", backend.get("order_lines", "1001-2", "done"));
        assertEquals(0, rows.size());
    }

    @Test
    public void aPhotoThatIsMissingOrNoImageShowsNoThumbnail() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes such a file to null, as a device does
        // One path has .missing appended and does not exist; the other is a real file holding
        // plain text.
        File text = File.createTempFile("photo", ".jpg");
        Files.write(text.toPath(), "no image".getBytes());
        PhotoAdapter adapter = new PhotoAdapter(activity, new ArrayList<>(Arrays.asList(text.getPath() + ".missing", text.getPath())),
                new ArrayList<>(Arrays.asList("missing", "text")));
        ListView list = new ListView(activity);
        for (int i = 0; i < 2; i++) {
            // getView with no convertView inflates a new row each time; for both paths the icon's
            // bitmap must be null.
            assertNull(((BitmapDrawable) ((ImageView) adapter.getView(i, null, list).findViewById(R.id.photoIcon)).getDrawable()).getBitmap());
        }
    }
}
