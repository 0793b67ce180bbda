/*
 * Tests MainActivity with three entries inserted after logging in with "old": listing, prefix
 * search, sorting, deleting, changing the master password and auto-lock. rows reads the text of
 * one view in every visible row after the main looper has run, so layout is done.
 * EntryViewActivityTest uses it too.
 */
package com.soldaza.pstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The insertion order, which is also the order the list shows without sorting.
     */
    private static final List<String> STORED = Arrays.asList("Mail box", "Bank", "Bazaar");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        LoginActivityTest.logIn("old");   //first start sets the master password
        // The controller is built but not started, so the rows inserted below already exist when
        // the first onResume calls reload.
        this.controller = Robolectric.buildActivity(MainActivity.class);
        DatabaseHelper db = new DatabaseHelper(controller.get());
        db.insertEntry("ann", "pw1", "mail", "Mail box", "home", "false", "");
        db.insertEntry("ann", "pw2", "bank", "Bank", "money", "true", "");
        db.insertEntry("bob", "pw3", "shop", "Bazaar", "shop", "false", "");
        this.activity = controller.setup().get();
    }

    //texts of the view with the given id in each row shown
    static List<String> rows(MainActivity activity, int viewId) {
        // Runs pending main-thread work such as layout, without which the list may have no
        // children yet.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewEntries);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private List<String> names() {
        return rows(activity, R.id.textViewListItems);
    }

    @Test
    public void listShowsStoredEntries() {
        assertEquals(STORED, names());
        // The second row view shows the website.
        assertEquals(Arrays.asList("mail", "bank", "shop"), rows(activity, R.id.textViewItemWeb));
    }

    @Test
    public void searchByStartOfNameAndClear() {
        EditText search = (EditText) activity.findViewById(R.id.editTextSearch);
        // Upper-case "BA" still matches "Bank" and "Bazaar", so the search ignores letter case,
        // and only names that start with the text are kept.
        search.setText("BA");
        assertEquals(Arrays.asList("Bank", "Bazaar"), names());
        search.setText("");
        assertEquals(STORED, names());
    }

    @Test
    public void sortByNameAndBack() {
        shadowOf(activity).clickMenuItem(R.id.menuSortName);
        assertEquals(Arrays.asList("Bank", "Bazaar", "Mail box"), names());
        shadowOf(activity).clickMenuItem(R.id.menuSortOriginal);
        assertEquals(STORED, names());
    }

    @Test
    public void deleteFromContextMenu() {
        // Called only so the rows are laid out before getChildAt.
        names();
        ((RecyclerView) activity.findViewById(R.id.recyclerViewEntries)).getChildAt(1).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   //Delete
        assertEquals(Arrays.asList("Mail box", "Bazaar"), names());
        // Checks the database as well as the screen, so the row itself is gone.
        assertEquals(2, new DatabaseHelper(activity).getEntries().size());
    }

    @Test
    public void changeMasterPassword() {
        shadowOf(activity).clickMenuItem(R.id.menuChangePassword);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("new");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(STORED, names());
        // After the change the old password is refused. The next line shows the new one opens the
        // list.
        assertNull(LoginActivityTest.logIn("old"));
        assertEquals(MainActivity.class.getName(), LoginActivityTest.logIn("new").getComponent().getClassName());
    }

    @Test
    @Config(instrumentedPackages = "com.soldaza.pstore")   //so that the clock moves MyProvider's time too
    public void locksAfterLongerPauseThanDelay() {
        assertNull(SettingsTest.pauseFor(controller, 20));  //default delay: 30 seconds
        // Forty seconds is beyond the default delay, so resuming starts the lock screen.
        SettingsTest.assertLocked(SettingsTest.pauseFor(controller, 40));
    }
}
