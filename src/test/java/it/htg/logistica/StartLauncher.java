/*
 * Runs the launcher once against the stub backend and prints the visible text of the first screen
 * after the conditions. The device id is set before anything reads it, and the backend is started
 * before the launcher asks for clients. The finally block stops the backend even when a step
 * throws.
 */
package it.htg.logistica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;

import it.htg.logistica.activity.DisclaimerActivity;
import it.htg.logistica.activity.LogisticaActivity;
import it.htg.logistica.manager.SettingsManager;
import it.htg.logistica.stub.BackendStub;

/**
 * The start (README): the backend stand-in on the port of the ws setting, and the launcher under
 * Robolectric on the handheld that the stand-in's data registers, first start: the conditions are
 * accepted with their own button; prints what the screen shows.
 * Not part of the test run (run by name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set first so the launcher reports the device id the backend data
        // registers; the deviceId system property overrides the default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                System.getProperty("deviceId", "3f2a9c1b7d4e5a60"));
        // The port is read from the stored ws setting, so the launcher's own requests reach the
        // backend without changing any setting.
        URL ws = new URL(SettingsManager.getInstance(app).getWs());
        BackendStub backend = BackendStub.start(ws.getPort(), new File("stubs/backend/data.txt"));
        try {
            LogisticaActivity launcher = Robolectric.buildActivity(LogisticaActivity.class).setup().get();
            // On first start the launcher opens the conditions screen. Its intent is handed back
            // with the disclaimer's result code, as the system would do on a device.
            Intent conditions = shadowOf(launcher).getNextStartedActivity();
            DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, conditions).setup().get();
            disclaimer.findViewById(R.id.disclaimerButton).performClick();
            shadowOf(launcher).receiveResult(conditions, shadowOf(disclaimer).getResultCode(), null);
            RecyclerView clients = launcher.findViewById(R.id.recyclerview);
            // Polls up to 200 times, 25 ms apart (about five seconds), because Volley answers on
            // the main looper. Unlike waitUntil, it does not fail on timeout; it prints whatever
            // is shown.
            for (int i = 0; i < 200 && clients.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("\n==== " + launcher.getTitle() + " ====");
            print(launcher.getWindow().getDecorView());
            System.out.println("====");
        } finally {
            backend.stop();
        }
    }

    /**
     * Walks the view tree depth first and skips a hidden view together with all its children. Each
     * non-empty text prints on its own line, with clickable views in brackets: a clickable "OK"
     * prints "[ OK ]" and a plain label prints "  OK".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isClickable() ? "[ " : "  ") + ((TextView) view).getText() + (view.isClickable() ? " ]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
