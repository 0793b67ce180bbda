/*
 * Shows the preference screen from R.xml.settings with screenshots blocked, and takes part in the
 * auto-lock cycle. Pausing records a time, and resuming after the allowed delay sends the user to
 * LoginActivity with the task cleared.
 */
package com.soldaza.pstore;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

public class Settings extends PreferenceActivity {

    @Override
    //called when activity is created
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);   //to prevent screenshots

        // Clearing on create stops a pause time left by the previous activity from locking this
        // screen at once.
        MyProvider.clearPauseTime();    //to avoid taking previous pause times
        addPreferencesFromResource(R.xml.settings); //add preferences from xml

    }

    @Override
    //called when activity is paused
    protected void onPause() {
        // A finishing activity records no time and leaves the stored value as it is.
        if(!isFinishing()){
            MyProvider.recordPauseTime();   //stores pause time
        }
        super.onPause();
    }

    @Override
    //called before the activity is resumed
    protected void onResume() {
        super.onResume();
        if(MyProvider.isLockExpired(Settings.this)){
            Intent lockIntent = new Intent(Settings.this, LoginActivity.class);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so pressing
            // back from the login screen cannot reach these screens without logging in again.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); //clear activity stack
            startActivity(lockIntent);  //starts lock screen
        }
    }
}
