/*
 * Tests the login screen on the first start and on later starts. The shared helper logIn types a
 * password, presses login and returns the screen that was started, or null. The other test classes
 * use it both to set up a master password and to check which password now unlocks.
 */
package com.soldaza.pstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    //types the password on the login screen and returns the screen it opens, or null
    static Intent logIn(String password) {
        // Every call builds a new login screen, so repeated calls in one test act like separate
        // app starts that share one database.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.buttonLogin).performClick();
        // A successful login both starts a screen and finishes; a refused one does neither.
        assertEquals(activity.isFinishing(), shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a later call does not see it
        // again.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartSetsMasterPassword() {
        // Each test begins with an empty database, so no master password exists yet.
        assertFalse(new DatabaseHelper(RuntimeEnvironment.getApplication()).hasMasterPassword());
        assertEquals(MainActivity.class.getName(), logIn("secret").getComponent().getClassName());
        assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).hasMasterPassword());
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneUnlocks() {
        logIn("secret");
        // The text differs only in letter case, and it is still refused.
        assertNull(logIn("Secret"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), logIn("secret").getComponent().getClassName());
    }
}
