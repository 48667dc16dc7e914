/*
 * Robolectric tests for the launcher screen, which checks the device against the server and lists
 * one button per client. They cover the client list and device-id label of a registered device,
 * and a tap arriving while the list is being refreshed. They also cover the first-start disclaimer
 * with both outcomes, an unregistered device that waits behind a banner until the stub registers
 * it, the fallback from ws to ws2 with the error dialog when both are refused, and a pending retry
 * after the screen is destroyed. Results between screens are delivered by hand, and retries are
 * driven by advancing the main looper.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.time.Duration;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.SettingsData;
import it.htg.logistica.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class LogisticaActivityTest extends BackendStubSupport {

    @Test
    public void registeredDeviceListsOneButtonPerClient() {
        LogisticaActivity activity = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
        RecyclerView clients = activity.findViewById(R.id.recyclerview);
        waitUntil("client list", () -> clients.getAdapter() != null);

        // One button for each client row in the stub.
        assertEquals(backend.count("clients"), clients.getAdapter().getItemCount());
        clickRow(clients, 1, R.id.listItemCliente);
        assertEquals("BETA LOGISTICA SPA", ((Button) clients.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.listItemCliente)).getText().toString());
        // The label shows the id that Utils.getDeviceId returns.
        assertTrue(((TextView) activity.findViewById(R.id.matricola_IMEI_DB)).getText().toString()
                .contains(Utils.getDeviceId(activity)));
    }

    @Test
    public void aClientTappedWhileTheListIsChangingIsIgnored() {
        LogisticaActivity activity = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
        RecyclerView clients = activity.findViewById(R.id.recyclerview);
        waitUntil("client list", () -> clients.getAdapter() != null && clients.findViewHolderForAdapterPosition(0) != null);
        View button = clients.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listItemCliente);

        // Until the next layout pass, every holder's adapter position is RecyclerView.NO_POSITION;
        // the tap on the button bound before must start nothing.
        clients.getAdapter().notifyDataSetChanged();
        button.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstStartShowsTheConditionsAcceptGoesOnAndCancelCloses() {
        for (int button : new int[]{R.id.disclaimerButton, R.id.disclaimerCancelButton}) {
            // Clearing the preferences removes the accepted flag, so the launcher opens the
            // disclaimer first.
            app.getSharedPreferences(DisclaimerActivity.PREFS_NAME, 0).edit().clear().commit();
            LogisticaActivity launcher = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
            Intent conditions = nextStarted(launcher);
            assertEquals(DisclaimerActivity.class.getName(), conditions.getComponent().getClassName());
            DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, conditions).setup().get();
            disclaimer.findViewById(button).performClick();
            // The disclaimer's result is handed to the launcher by hand, as Robolectric does not
            // deliver it.
            shadowOf(launcher).receiveResult(conditions, shadowOf(disclaimer).getResultCode(), null);

            // Accept goes on to load the clients; cancel finishes the launcher.
            if (button == R.id.disclaimerButton) {
                RecyclerView clients = launcher.findViewById(R.id.recyclerview);
                waitUntil("client list", () -> clients.getAdapter() != null);
                assertEquals(backend.count("clients"), clients.getAdapter().getItemCount());
            } else {
                assertTrue(launcher.isFinishing());
            }
        }
    }

    @Test
    public void unregisteredDeviceWaitsBehindTheBannerUntilTheServerAuthorisesIt() {
        // An ANDROID_ID the stub does not know makes the device unregistered, and the banner shows
        // that id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LogisticaActivity activity = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.serverStatusText);
        waitUntil("warning banner", () -> status.getText().toString().contains("a1b2c3d4e5f60718"));

        View banner = activity.findViewById(R.id.serverStatusContainer);
        assertTrue(shown(banner));
        RecyclerView clients = activity.findViewById(R.id.recyclerview);
        // No client list is built while the device is refused.
        assertNull(clients.getAdapter());

        backend.registerDevice("a1b2c3d4e5f60718");
        // idleFor moves the main looper's clock one second forward, so a delayed recheck already
        // posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("client list", () -> clients.getAdapter() != null);
        // Once authorised, the banner hides and the clients load.
        assertFalse(shown(banner));
    }

    @Test
    public void aRefusedWsFallsBackToWs2AndBothRefusedShowTheErrorDialog() throws Exception {
        SettingsData data = SettingsManager.getInstance(app).getData();
        // Port 0 picks a free port; closing the socket leaves it refusing connections, so only ws
        // is dead.
        try (ServerSocket closed = new ServerSocket(0)) {
            data.ws = "http://127.0.0.1:" + closed.getLocalPort();
        }
        LogisticaActivity activity = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
        RecyclerView clients = activity.findViewById(R.id.recyclerview);
        // The list still loads, through ws2.
        waitUntil("client list from ws2", () -> clients.getAdapter() != null);

        // With ws2 on the same dead address as well, no request can succeed.
        data.ws2 = data.ws;
        LogisticaActivity offline = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
        waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog shows login_network_error, and no list is built.
        assertEquals(app.getString(R.string.login_network_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(((RecyclerView) offline.findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void aPendingDeviceCheckRetryDiesWithTheScreen() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityController<LogisticaActivity> launcher = Robolectric.buildActivity(LogisticaActivity.class).setup();
        TextView status = launcher.get().findViewById(R.id.serverStatusText);
        waitUntil("warning banner", () -> status.getText().toString().contains("a1b2c3d4e5f60718"));
        // The screen is destroyed while the device is still refused and a recheck may be pending.
        launcher.pause().stop().destroy();

        backend.registerDevice("a1b2c3d4e5f60718");
        // After registering, the clock is moved forward as in the banner test, so a pending
        // recheck would run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // About two seconds of idling with short sleeps lets any background request finish and
        // post back to the main thread.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The destroyed screen never gets a client list.
        assertNull(((RecyclerView) launcher.get().findViewById(R.id.recyclerview)).getAdapter());
    }
}
