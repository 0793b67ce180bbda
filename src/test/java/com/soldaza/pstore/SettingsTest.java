/*
 * Tests the auto-lock delay chosen in Settings, with helpers that MainActivityTest reuses.
 * pauseFor pauses a screen, moves Robolectric's clock forward and resumes it, then returns any
 * screen started by the resume. assertLocked checks that this is LoginActivity with exactly the
 * task-clearing flags.
 */
package com.soldaza.pstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.soldaza.pstore")   //so that the clock moves MyProvider's time too
public class SettingsTest {

    //pauses the screen for the given seconds and returns what resuming it opens, or null
    static Intent pauseFor(ActivityController<? extends Activity> controller, int seconds) {
        // The pause records the time, the clock moves, and the resume compares the elapsed time
        // with the delay.
        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        controller.resume();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    static void assertLocked(Intent lock) {
        assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
        // The flags must match exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, lock.getFlags());
    }

    @Test
    public void chosenDelayLocksSettings() {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the settings list is expected to be the auto-lock choice.
        controller.get().getListView().performItemClick(null, 0, 0);  //opens the autoLock choices
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);  //15 seconds
        shadowOf(Looper.getMainLooper()).idle();
        // Ten seconds is within the 15-second delay, so nothing is started.
        assertNull(pauseFor(controller, 10));
        assertLocked(pauseFor(controller, 20));   //longer than 15, shorter than the default 30
    }
}
