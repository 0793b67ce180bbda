/*
 * Holds the app-wide AesCipher and an auto-lock timer. Activities record a time when they pause
 * and, on resume, ask whether more seconds have passed than the "autoLock" preference allows. The
 * pause time is static, so every activity shares it, and zero means no time is recorded.
 */
package com.soldaza.pstore;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.soldaza.pstore.crypto.AesCipher;

public class MyProvider extends Application {

    private static long lastPauseTime = 0;  //to store last pause time

    private AesCipher crypto; //crypto object

    AesCipher getCrypto() {
        return crypto;
    }

    void setCrypto(AesCipher crypto) {
        this.crypto = crypto;
    }

    //checks if autolock is expired and returns true in that case
    static boolean isLockExpired(Context context) {

        if (lastPauseTime == 0) {   //no pause time recorded
            return false;
        } else {
            // The preference holds seconds as a string, with "30" as the default.
            long lockDelay = Long.parseLong(PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getString("autoLock", "30"));  //default is 30 sec

            // Integer seconds: a resume after 45 000 ms gives 45, which is more than 30, so it
            // locks; after 30 999 ms it gives 30, which is not more than 30, so it does not lock.
            long elapsed = (System.currentTimeMillis() - lastPauseTime) / 1000;

            return elapsed > lockDelay;
        }
    }

    //records the pause time in lastPauseTime
    static void recordPauseTime() {
        lastPauseTime = System.currentTimeMillis();
    }

    /**
     * Resets to zero, so isLockExpired returns false until the next pause is recorded.
     */
    static void clearPauseTime() {
        lastPauseTime = 0;
    }

}
