/*
 * Checks that a database written at version 1, before the notes column existed, can still be read
 * through DatabaseHelper. The test builds the old tables by hand and stores one row with each
 * field encrypted under the cipher it installs on the application. It then checks that getEntries
 * decrypts the row and leaves notes null.
 */
package com.soldaza.pstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soldaza.pstore.crypto.AesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void versionOneDatabaseGetsNotesColumn() {
        MyProvider app = (MyProvider) RuntimeEnvironment.getApplication();
        AesCipher cipher = new AesCipher(AesCipher.hashSha1("secret"), AesCipher.generateSalt());
        app.setCrypto(cipher);

        SQLiteDatabase old = app.openOrCreateDatabase("pstore", Context.MODE_PRIVATE, null);   //version 1: no notes column
        old.execSQL("create table MASTER(FIELD1 blob, FIELD2 blob, FIELD3 blob)");
        // FIELD1 is the row id, FIELD2 to FIELD7 hold the encrypted fields, and FIELD8 holds the
        // IV.
        old.execSQL("create table pstoreMain(FIELD1 integer primary key autoincrement, FIELD2 blob, FIELD3 blob, FIELD4 blob, FIELD5 blob, FIELD6 blob, FIELD7 blob, FIELD8 blob)");
        byte[] iv = AesCipher.generateIv();
        String[] fields = {"ann", "pw1", "bank", "Bank", "money", "true"};
        ContentValues row = new ContentValues();
        // i = 0 puts "ann" in FIELD2, and i = 5 puts "true" in FIELD7. Every field is encrypted
        // with the one IV stored in FIELD8.
        for (int i = 0; i < fields.length; i++) {
            row.put("FIELD" + (i + 2), cipher.encrypt(fields[i], iv));
        }
        row.put("FIELD8", iv);
        old.insert("pstoreMain", null, row);
        // Version 1 is what makes opening through DatabaseHelper run its upgrade.
        old.setVersion(1);
        old.close();

        // The asserts show the column mapping: FIELD3 is read as the password, FIELD4 as the
        // website and FIELD5 as the name. notes is null because the added column is empty and
        // decrypt returns null for null data.
        Entry entry = new DatabaseHelper(app).getEntries().get(0);
        assertEquals("Bank", entry.getName());
        assertEquals("pw1", entry.getPassword());
        assertEquals("icons/bank.png", entry.getIconPath());
        assertNull(entry.getNotes());
    }
}
