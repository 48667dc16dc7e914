package it.htg.logistica;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.htg.logistica.activity.DisclaimerActivity;
import it.htg.logistica.activity.LoginPwdActivity;
import it.htg.logistica.activity.LogisticaActivity;
import it.htg.logistica.activity.MovimentoActivity;
import it.htg.logistica.manager.BordereauManager;
import it.htg.logistica.manager.NetworkManager;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.model.L_2;
import it.htg.logistica.model.SettingsData;
import it.htg.logistica.stub.BackendStub;
import it.htg.logistica.utils.Utils;

/**
 * Base of the tests that talk to the backend stand-in: starts it on a free port, points the ws
 * settings at it and registers this device, which has accepted the conditions; the app's singletons
 * start anew for each test.
 */
public abstract class BackendStubSupport {

    protected BackendStub backend;
    protected Application app;
    /** The login screen that the last login() went through. */
    protected LoginPwdActivity loginScreen;

    @Before
    public void startBackend() throws Exception {
        for (Class<?> singleton : new Class<?>[]{SettingsManager.class, NetworkManager.class, BordereauManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        app = RuntimeEnvironment.getApplication();
        backend = BackendStub.start(0, new File("stubs/backend/data.txt"));
        SettingsData data = SettingsManager.getInstance(app).getData();
        data.ws = "http://127.0.0.1:" + backend.port();
        data.ws2 = data.ws;
        backend.registerDevice(Utils.getDeviceId(app));
        markOnline(app);
        app.getSharedPreferences(DisclaimerActivity.PREFS_NAME, 0).edit()
                .putBoolean(app.getString(R.string.str_accepted), true).commit();
    }

    /** Robolectric's active network has no capabilities: gives it internet, as a device online. */
    public static void markOnline(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void clickRow(RecyclerView list, int position, int buttonId) {
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(buttonId).performClick();
    }

    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Launcher → tap the client at clientPosition; returns the login screen it opens. */
    protected LoginPwdActivity loginScreen(int clientPosition) {
        LogisticaActivity launcher = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
        RecyclerView clients = launcher.findViewById(R.id.recyclerview);
        waitUntil("client list", () -> clients.getAdapter() != null);
        clickRow(clients, clientPosition, R.id.listItemCliente);
        return Robolectric.buildActivity(LoginPwdActivity.class, nextStarted(launcher)).setup().get();
    }

    /** Logs in on the client at clientPosition; returns the operations screen, listed. */
    protected MovimentoActivity login(int clientPosition, String operator, String password) {
        loginScreen = loginScreen(clientPosition);
        ((EditText) loginScreen.findViewById(R.id.user)).setText(operator);
        ((EditText) loginScreen.findViewById(R.id.password)).setText(password);
        loginScreen.findViewById(R.id.loginButton).performClick();
        waitUntil("operations screen", () -> shadowOf(loginScreen).peekNextStartedActivity() != null);

        Intent movimento = nextStarted(loginScreen);
        MovimentoActivity operations = Robolectric.buildActivity(MovimentoActivity.class, movimento).setup().get();
        RecyclerView buttons = operations.findViewById(R.id.recyclerview);
        waitUntil("operations list", () -> buttons.getAdapter() != null);
        return operations;
    }

    /** Logs in as MARIO of the first client and taps the operation of type e202; returns the intent it starts. */
    protected Intent openOperation(String e202) {
        MovimentoActivity operations = login(0, "MARIO", "123");
        List<L_2> types = BordereauManager.getInstance().getL_2List();
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).getE_202().equals(e202)) {
                clickRow(operations.findViewById(R.id.recyclerview), i, R.id.listItemMovimento);
                return nextStarted(operations);
            }
        }
        throw new AssertionError("no operation " + e202);
    }

    /** Types text into the field and fires the editor action its listener handles. */
    protected static void enter(Activity screen, int id, String text, int action) {
        EditText field = screen.findViewById(id);
        field.setText(text);
        field.onEditorAction(action);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Selects the item of the activity's options menu as a tap does; it must be shown. */
    protected static void select(Activity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
