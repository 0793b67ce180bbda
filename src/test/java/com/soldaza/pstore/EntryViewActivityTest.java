/*
 * Drives EntryViewActivity under Robolectric, once for a new entry and once for an existing one,
 * and checks what reaches the database. Each test first logs in, so a cipher and master password
 * exist. stored reads one entry back in a fixed field order, so each assert can compare a whole
 * row at once.
 */
package com.soldaza.pstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryViewActivityTest {

    private DatabaseHelper db;

    @Before
    public void setUp() {
        LoginActivityTest.logIn("secret");   //first start sets the master password
        this.db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * The order here, website then name, username, password, category, favourite and notes, is not
     * the constructor's order. The expected lists below follow this order.
     */
    private List<String> stored(int index) {
        Entry entry = db.getEntries().get(index);
        return Arrays.asList(entry.getWebsite(), entry.getName(), entry.getUsername(), entry.getPassword(),
                entry.getCategory(), entry.getFavStatus(), entry.getNotes());
    }

    @Test
    public void addEntryWithWebsiteFromIconGrid() {
        EntryViewActivity activity = Robolectric.buildActivity(EntryViewActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridViewIcons);
        // Expects exactly four icon files in the test assets.
        assertEquals(4, grid.getCount());
        int bank = ((ImageAdapter) grid.getAdapter()).getPosition("icons/bank.png");
        // Clicking the grid position of "icons/bank.png" is what fills the website field with
        // "bank".
        grid.performItemClick(grid.getChildAt(bank), bank, bank);
        int[] fields = {R.id.editTextName, R.id.editTextUsername, R.id.editTextPassword, R.id.editTextCategory, R.id.editTextNotes};
        String[] texts = {"My bank", "ann", "pw1", "money", "pin"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
        }
        ((CheckBox) activity.findViewById(R.id.checkBoxFav)).setChecked(true);
        // With no index in the intent, this inserts a new row and finishes the screen.
        activity.findViewById(R.id.buttonSave).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("bank", "My bank", "ann", "pw1", "money", "true", "pin"), stored(0));
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list shows the entry's name, not its website.
        assertEquals(Arrays.asList("My bank"), MainActivityTest.rows(list, R.id.textViewListItems));
    }

    @Test
    public void viewAndEditEntryOpenedFromList() {
        db.insertEntry("ann", "pw1", "mail", "Mail box", "home", "false", "");
        db.insertEntry("bob", "pw2", "shop", "Bazaar", "shop", "true", "card");
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called only so pending layout runs and the rows exist before getChildAt.
        MainActivityTest.rows(list, R.id.textViewListItems);
        ((RecyclerView) list.findViewById(R.id.recyclerViewEntries)).getChildAt(1).performClick();

        // The intent started by clicking row 1 carries that position, so the screen opens
        // "Bazaar".
        EntryViewActivity activity = Robolectric.buildActivity(EntryViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText password = (EditText) activity.findViewById(R.id.editTextPassword);
        assertEquals("Bazaar", ((EditText) activity.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("pw2", password.getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxFav)).isChecked());
        password.setText("pw9");
        activity.findViewById(R.id.buttonSave).performClick();

        // The update keeps the entry at position 1 with only the password changed, and the other
        // row stays as it was.
        assertEquals(Arrays.asList("shop", "Bazaar", "bob", "pw9", "shop", "true", "card"), stored(1));
        assertEquals(Arrays.asList("mail", "Mail box", "ann", "pw1", "home", "false", ""), stored(0));
    }
}
