/*
 * Robolectric tests for the disclaimer screen's two outcomes. Accepting writes a boolean under the
 * str_accepted key in the PREFS_NAME preferences and finishes with RESULT_OK. Cancelling leaves
 * that key absent and finishes with RESULT_CANCELED.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.htg.logistica.R;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {

    @Test
    public void acceptStoresTheFlagAndReturnsOk() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // buttons can take clicks.
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        activity.findViewById(R.id.disclaimerButton).performClick();

        // Mode 0 is Context.MODE_PRIVATE; the flag is read back from the file named by
        // DisclaimerActivity.PREFS_NAME.
        SharedPreferences pref = activity.getSharedPreferences(DisclaimerActivity.PREFS_NAME, 0);
        assertTrue(pref.getBoolean(activity.getString(R.string.str_accepted), false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelReturnsCanceledAndStoresNothing() {
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        activity.findViewById(R.id.disclaimerCancelButton).performClick();

        SharedPreferences pref = activity.getSharedPreferences(DisclaimerActivity.PREFS_NAME, 0);
        // contains() is used instead of getBoolean(), so a stored false would also fail the test.
        assertFalse(pref.contains(activity.getString(R.string.str_accepted)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
