/*
 * Robolectric tests for the password login screen against the backend stub. Base-class helpers
 * open the login screen for the first client (index 0), or log in outright and return the
 * operations screen. The tests cover the operation list after a good login, a refused password, a
 * login with lower-case entries through the button, and an answer that is not JSON.
 */
package it.htg.logistica.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.htg.logistica.BackendStubSupport;
import it.htg.logistica.R;
import it.htg.logistica.manager.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class LoginPwdActivityTest extends BackendStubSupport {

    @Test
    public void loginListsTheOperatorsOperations() {
        MovimentoActivity operations = login(0, "MARIO", "123");
        RecyclerView buttons = operations.findViewById(R.id.recyclerview);

        // The stub gives MARIO 12 operations; the first button's label is checked after it is
        // bound.
        assertEquals(12, buttons.getAdapter().getItemCount());
        waitUntil("first button", () -> buttons.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Bolla manuale UDC", ((Button) buttons.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.listItemMovimento)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedAndMarksThePassword() {
        LoginPwdActivity screen = loginScreen(0);
        EditText user = screen.findViewById(R.id.user);
        EditText password = screen.findViewById(R.id.password);
        Button login = screen.findViewById(R.id.loginButton);

        user.setText("MARIO");
        // With only the user filled in, login stays disabled; the password enables it.
        assertFalse(login.isEnabled());
        password.setText("999");
        assertTrue(login.isEnabled());
        login.performClick();

        TextView message = screen.findViewById(R.id.messageQuery);
        waitUntil("refusal", () -> message.getText().toString().contains("password errata"));
        // After a refusal the password field takes focus and no screen is started.
        assertTrue(password.hasFocus());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void theLoginButtonSendsTheUpperCasedPasswordAsTheKeyboardDoes() {
        LoginPwdActivity screen = loginScreen(0);
        ((EditText) screen.findViewById(R.id.user)).setText("anna");
        ((EditText) screen.findViewById(R.id.password)).setText("abc");
        screen.findViewById(R.id.loginButton).performClick();
        // The test passes only when the lower-case entries log in and the next screen is started.
        waitUntil("operations screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    @Test
    public void aLoginAnswerThatIsNotJsonIsShownAsNoAnswer() {
        LoginPwdActivity screen = loginScreen(0);
        // the stand-in answers an unknown command with an XML record
        SettingsManager.getInstance(app).getData().cmdOPELOG = "@NONE";
        ((EditText) screen.findViewById(R.id.user)).setText("MARIO");
        ((EditText) screen.findViewById(R.id.password)).setText("123");
        screen.findViewById(R.id.loginButton).performClick();
        // The message names the command that got no usable answer.
        waitUntil("no answer", () -> text(screen, R.id.messageQuery).contains("Nessuna risposta per @NONE"));
    }
}
