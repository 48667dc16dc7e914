/*
 * Tests the operations screen reached through login(). Each row of its list, in the order
 * BordereauManager holds them, must start the activity mapped to that row's getE_202() value and
 * pass the extras the target screens read. A second test delivers the operations screen's
 * RESULT_OK back to loginScreen and checks that it finishes.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.model.L_2;

@RunWith(RobolectricTestRunner.class)
public class MovimentoActivityTest extends BackendStubSupport {

    @Test
    public void eachOperationOpensTheScreenOfItsTypeWithItsExtras() {
        // Expected target for each getE_202() value. A value missing from this map makes
        // screens.get return null, and the assertion then fails with a NullPointerException.
        Map<String, Class<?>> screens = Map.ofEntries(
                Map.entry("GEST-MAN", GestioneManActivity.class), Map.entry("GEST-MAN2", GestioneManActivity.class),
                Map.entry("GEST-MAN-UBI", GestioneManActivity.class), Map.entry("GEST-ORD", UscitaDaOrdineActivity.class),
                Map.entry("GEST-ORD2", UscitaDaOrdineActivity.class), Map.entry("GEST-ORDENT", UscitaDaOrdineActivity.class),
                Map.entry("GEST-ORD-ART", UscitaDaOrdineActivity.class), Map.entry("INV", InventarioActivity.class),
                Map.entry("UBICAZIONE", AllocazioneActivity.class), Map.entry("ELENCO-ORD", ElencoOrdiniActivity.class),
                Map.entry("SOST-ORDRIG", ElencoOrdiniActivity.class), Map.entry("ASSOCIA-ITF", AssociaITFActivity.class));
        MovimentoActivity operations = login(0, "MARIO", "123");
        RecyclerView buttons = operations.findViewById(R.id.recyclerview);
        // The test relies on row i of the list and types.get(i) describing the same entry.
        List<L_2> types = BordereauManager.getInstance().getL_2List();

        for (int i = 0; i < types.size(); i++) {
            clickRow(buttons, i, R.id.listItemMovimento);
            Intent started = nextStarted(operations);
            // The getE_202() value is the assertion message, so a failure names the row.
            assertEquals(types.get(i).getE_202(), screens.get(types.get(i).getE_202()).getName(),
                    started.getComponent().getClassName());
            // The started screen must receive the same L_2 under l2movimente, a cliente parcelable
            // and the operator code used at login.
            assertEquals(types.get(i).getE_201(), ((L_2) started.getParcelableExtra("l2movimente")).getE_201());
            assertNotNull(started.getParcelableExtra("cliente"));
            assertEquals("MARIO", started.getStringExtra("codiceoperatore"));
        }
    }

    @Test
    public void backFromTheOperationsClosesTheLoginScreen() {
        MovimentoActivity operations = login(0, "MARIO", "123");
        // The operations screen has already set RESULT_OK right after login.
        assertEquals(Activity.RESULT_OK, shadowOf(operations).getResultCode());

        // Handing that result back to loginScreen makes it finish, so back from the operations
        // does not return to the login form.
        shadowOf(loginScreen).receiveResult(operations.getIntent(), Activity.RESULT_OK, null);
        assertTrue(loginScreen.isFinishing());
    }
}
