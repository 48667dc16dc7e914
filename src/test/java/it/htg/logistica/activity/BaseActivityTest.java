/*
 * Covers two shared behaviours without any backend. The scan key starts the ZXing capture intent
 * and writes its result into the focused field. Location permissions are asked in two steps. Each
 * scan test goes through pressScanKey, which asserts that the capture started before the test
 * feeds a result back.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import it.htg.logistica.R;
import it.htg.logistica.manager.PermissionsManager;
import it.htg.logistica.model.ElencoClienti;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private LoginPwdActivity activity;
    private EditText user;

    /** Opens the login screen with the operator field in focus and presses the scan key. */
    private ShadowActivity.IntentForResult pressScanKey() {
        // The login screen is built with a client in its intent, as the launcher passes one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginPwdActivity.class)
                .putExtra(LoginPwdActivity.ELENCO_CLIENTE, new ElencoClienti("OK", "C1", "Cliente 1"));
        activity = Robolectric.buildActivity(LoginPwdActivity.class, intent).setup().get();
        user = activity.findViewById(R.id.user);
        user.requestFocus();
        // KEYCODE_BUTTON_R1 acts as the scan key; only its ACTION_DOWN event is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", capture.intent.getAction());
        return capture;
    }

    @Test
    public void scanKeyReadFillsTheFocusedField() {
        ShadowActivity.IntentForResult capture = pressScanKey();
        // The result comes as a ZXing-style intent carrying SCAN_RESULT. Idling the main looper
        // lets the field be filled before the check.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "OP42").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OP42", user.getText().toString());
    }

    @Test
    public void locationIsAskedForegroundFirstThenBackgroundAlone() {
        // A plain Activity is enough, because requestLocationPermissions is a static call that
        // takes the activity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsManager.requestLocationPermissions(screen);
        List<String> asked = Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // With nothing granted, only foreground location is asked for; background is left out.
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(asked.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));

        // Once fine and coarse location are granted, the next request asks for background location
        // alone.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionsManager.requestLocationPermissions(screen);
        asked = Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        assertFalse(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void cancelledScanChangesNoField() {
        ShadowActivity.IntentForResult capture = pressScanKey();
        user.setText("OP1");
        // A cancelled capture comes with a null intent, and the text typed after the capture
        // started stays as it was.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OP1", user.getText().toString());
    }
}
