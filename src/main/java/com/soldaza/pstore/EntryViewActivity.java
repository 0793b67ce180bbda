/*
 * Screen that edits one entry or creates a new one. onCreate fills an icon grid from the "icons"
 * assets folder, and tapping an icon writes its bare name into the website field. If the intent
 * carries an "index", the fields are filled from that position in DatabaseHelper.getEntries(). The
 * save button then inserts or updates the row and closes the screen. onPause and onResume share
 * the lock timer kept in MyProvider: a pause records the time, and a resume after too long a pause
 * replaces the whole task with LoginActivity.
 */
package com.soldaza.pstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EntryViewActivity extends Activity {

    private Entry entry;    //the entry shown, null when adding one
    private EditText website, name, username, password, category, notes;
    private CheckBox favourite;

    @Override
    //called when activity is created
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);   //to prevent screenshots

        MyProvider.clearPauseTime();    //to avoid taking previous pause times
        setContentView(R.layout.activity_entry_view);

        this.website = (EditText) findViewById(R.id.editTextWebsite);
        this.name = (EditText) findViewById(R.id.editTextName);
        this.username = (EditText) findViewById(R.id.editTextUsername);
        this.password = (EditText) findViewById(R.id.editTextPassword);
        this.category = (EditText) findViewById(R.id.editTextCategory);
        this.notes = (EditText) findViewById(R.id.editTextNotes);
        this.favourite = (CheckBox) findViewById(R.id.checkBoxFav);

        final List<String> paths = new ArrayList<>();   //icons in the assets
        // If listing the assets fails, the exception is only printed and paths stays empty, so the
        // grid shows no icons but the screen still works.
        try {
            for (String file : getAssets().list("icons")) {
                paths.add("icons/" + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        GridView iconGrid = (GridView) findViewById(R.id.gridViewIcons);
        iconGrid.setAdapter(new ImageAdapter(this, R.layout.img_grid_layout, paths));
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // Assumes every file in icons is named NAME.png. For "icons/bank.png" (14
                // characters) this is substring(6, 14 - 4 = 10), which is "bank".
                website.setText(path.substring("icons/".length(), path.length() - ".png".length()));   //website named by the icon
            }
        });

        // The index is a position in the list getEntries returns, not a database id. The id used
        // for updating is taken from entry.getId().
        int index = getIntent().getIntExtra("index", -1);   //no index: a new entry
        if (index >= 0) {
            this.entry = new DatabaseHelper(this).getEntries().get(index);
            website.setText(entry.getWebsite());
            name.setText(entry.getName());
            username.setText(entry.getUsername());
            password.setText(entry.getPassword());
            category.setText(entry.getCategory());
            notes.setText(entry.getNotes());
            // parseBoolean is true only for "true" in any letter case, so any other stored text,
            // or null, leaves the box unchecked.
            favourite.setChecked(Boolean.parseBoolean(entry.getFavStatus()));
        }

        Button saveButton = (Button) findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    //stores the fields as a new or an updated entry
    void save() {
        DatabaseHelper db = new DatabaseHelper(this);
        // Stored as the text "true" or "false", which is what parseBoolean reads back when the
        // entry is opened again.
        String favStatus = Boolean.toString(favourite.isChecked());
        // A null entry means the screen was opened without an index, so a new row is inserted.
        // Otherwise the same row is overwritten through its stored id.
        if (entry == null) {
            db.insertEntry(text(username), text(password), text(website), text(name), text(category), favStatus, text(notes));
        } else {
            db.updateEntry(entry.getId(), text(username), text(password), text(website), text(name), text(category), favStatus, text(notes));
        }
        // Returns to the list screen, whose onResume reloads from the database, so the saved
        // change shows at once.
        finish();
    }

    /**
     * An empty field gives "" rather than null, so fields left blank are saved as empty strings.
     */
    private static String text(EditText field) {
        return field.getText().toString();
    }

    @Override
    //called when activity is paused
    protected void onPause() {
        // A screen that is closing, for example after save, records no pause time. Only leaving it
        // alive, such as switching apps, starts the lock timer.
        if (!isFinishing()) {
            MyProvider.recordPauseTime();   //stores pause time
        }
        super.onPause();
    }

    @Override
    //called before the activity is resumed
    protected void onResume() {
        super.onResume();
        // The check runs after super.onResume on every return to this screen. NEW_TASK with
        // CLEAR_TASK removes every screen of the app, so Back cannot reach the unlocked entry
        // without logging in again.
        if (MyProvider.isLockExpired(EntryViewActivity.this)) {
            Intent lockIntent = new Intent(EntryViewActivity.this, LoginActivity.class);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); //clear activity stack
            startActivity(lockIntent);  //starts lock screen
        }
    }
}
