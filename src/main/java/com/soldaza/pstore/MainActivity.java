/*
 * List screen showing every entry through EntryListAdapter, with a search field, an options menu
 * and a long-press Delete. Each call to reload reads the entries from the database again, builds a
 * new adapter, reapplies the current search text and attaches the adapter. onResume always calls
 * reload, so changes made in EntryViewActivity or through the dialogs appear on return. Pausing
 * and resuming share MyProvider's lock timer with the other screens: a resume after too long a
 * pause starts LoginActivity with a cleared task.
 */
package com.soldaza.pstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.List;

public class MainActivity extends Activity {

    /**
     * Read by onContextItemSelected as a position in entries, so it must be set before Delete is
     * chosen.
     */
    int selectedIndex;  //index of the long clicked entry, set by EntryListAdapter

    /**
     * Kept so that a menu action can map a row position back to the entry's database id.
     */
    private List<Entry> entries;    //entries given to the adapter
    private EntryListAdapter adapter;
    private RecyclerView listView;
    private EditText searchField;

    @Override
    //called when activity is created
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);   //to prevent screenshots

        MyProvider.clearPauseTime();    //to avoid taking previous pause times
        setContentView(R.layout.activity_main);

        this.listView = (RecyclerView) findViewById(R.id.recyclerViewEntries);
        this.listView.setLayoutManager(new LinearLayoutManager(this));
        this.searchField = (EditText) findViewById(R.id.editTextSearch);
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // adapter is created only by reload, which first runs in onResume, so text changes
                // that come before that are ignored. As MainActivityTest shows, typing "BA" keeps
                // only "Bank" and "Bazaar".
                if (adapter != null) {
                    adapter.filter(s.toString());   //filters the list as the query changes
                }
            }
        });
    }

    //loads the entries from the database into a new adapter
    void reload() {
        this.entries = new DatabaseHelper(this).getEntries();
        this.adapter = new EntryListAdapter(this, entries);
        // Filtering before setAdapter means the new list is shown already filtered, so a reload
        // after a delete or a password change keeps the search applied.
        this.adapter.filter(searchField.getText().toString());  //keeps the current search
        this.listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuAdd) {
            // Without an index extra, EntryViewActivity reads -1 and opens an empty form for a new
            // entry.
            startActivity(new Intent(this, EntryViewActivity.class));   //no index: a new entry
        } else if (id == R.id.menuSortName) {
            // sort(1) orders rows by name and sort(2) restores the stored order, as the
            // sortByNameAndBack test shows ("Bank", "Bazaar", "Mail box", then back). Each sort is
            // followed by notifyDataSetChanged so the rows are redrawn.
            adapter.sort(1);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.menuSortOriginal) {
            adapter.sort(2);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.menuChangePassword) {
            final EditText passwordInput = new EditText(this);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(this)
                    .setTitle("New master password")
                    .setView(passwordInput)
                    .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entries are reloaded afterwards. The changeMasterPassword test
                            // shows they still read the same after the change, and that only the
                            // new password opens the app.
                            new DatabaseHelper(MainActivity.this).changePassword(passwordInput.getText().toString());
                            reload();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else if (id == R.id.menuSettings) {
            startActivity(new Intent(this, Settings.class));
        } else {
            // Items not handled here go to the default handling, and its result is returned
            // instead of true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Delete is the only context item, so onContextItemSelected does not check which item was
        // chosen.
        menu.add("Delete");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row position is mapped through entries to the entry's id, and reload then rebuilds
        // the list without that row.
        new DatabaseHelper(this).deleteEntry(entries.get(selectedIndex).getId());  //deletes the long clicked entry
        reload();
        return true;
    }

    @Override
    //called when activity is paused
    protected void onPause() {
        // A closing screen records no pause time. Only leaving it alive starts the lock timer.
        if (!isFinishing()) {
            MyProvider.recordPauseTime();   //stores pause time
        }
        super.onPause();
    }

    @Override
    //called before the activity is resumed
    protected void onResume() {
        super.onResume();
        if (MyProvider.isLockExpired(MainActivity.this)) {
            Intent lockIntent = new Intent(MainActivity.this, LoginActivity.class);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); //clear activity stack
            startActivity(lockIntent);  //starts lock screen
        }
        // reload runs even when the lock screen has just been started, and on every return from
        // EntryViewActivity, so the list always matches the database.
        reload();
    }
}
