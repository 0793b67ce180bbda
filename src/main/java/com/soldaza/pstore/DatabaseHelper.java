/*
 * Stores a master key-check row and password entries in SQLite, with every entry field encrypted
 * by the AesCipher held in the MyProvider application object. The constructor reads that cipher
 * from the application, so the application must hold one before a DatabaseHelper is built.
 * insertMaster encrypts the fixed text "hello" under a fresh IV and stores it with the salt.
 * verifyPassword later re-encrypts "hello" with the stored IV and compares the bytes. Each entry
 * row carries one IV shared by all of its fields, and every method opens and closes the database
 * itself. changePassword swaps in a new cipher, rewrites the master row, re-encrypts every entry
 * and hands the new cipher back to the application.
 */
package com.soldaza.pstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaza.pstore.crypto.AesCipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; a stored database with a lower version makes the helper call
     * onUpgrade when it is first opened.
     */
    private static int databaseVersion = 2;
    private static String databaseName = "pstore";
    private Context context;    //calling activity's context

    private AesCipher crypto;   //crypto object

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
        // The reference is read once here. A cipher the application receives later through
        // setCrypto is seen only by helpers built after that, or by this one after its own
        // changePassword.
        this.crypto = ((MyProvider) this.context.getApplicationContext()).getCrypto();  //get crypto object
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //generates query for creating table
        String createMasterQuery = "create table " + MasterTable.tableName + "(" + MasterTable.keyCheckColumn + " blob," + MasterTable.saltColumn + " blob," + MasterTable.ivColumn + " blob)";
        // Entry fields are blobs because they hold ciphertext; the id is the only plain column and
        // is what deleteEntry and updateEntry match on.
        String createEntryQuery = "create table " + EntryTable.tableName + "(" + EntryTable.idColumn + " integer primary key autoincrement," + EntryTable.websiteColumn + " blob," + EntryTable.descColumn + " blob," + EntryTable.passwordColumn + " blob," + EntryTable.categoryColumn + " blob," + EntryTable.usernameColumn + " blob," + EntryTable.favStatusColumn + " blob," + EntryTable.ivColumn + " blob," + EntryTable.notesColumn + " blob)";
        db.execSQL(createMasterQuery);  //executes the query
        db.execSQL(createEntryQuery);   //executes the query
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase appends the notes column, which onCreate already includes for new
        // databases; rows that existed before the upgrade have null in it.
        if (newVersion > oldVersion) {
            db.execSQL("ALTER TABLE " + EntryTable.tableName + " ADD COLUMN " + EntryTable.notesColumn + " blob");
        }
    }

    //method to insert a new entry to the database
    void insertEntry(String username, String password, String website, String desc, String category, String favStatus, String notes) {

        // One IV per row, reused for all of its fields and stored in the same row, so getEntries
        // can decrypt every field with it.
        byte[] iv = AesCipher.generateIv();   //generate Iv

        SQLiteDatabase db = this.getWritableDatabase(); //gets writable database
        ContentValues contentValues = new ContentValues();  //to add content

        //encrypts and adds user inputs to contentValues
        contentValues.put(EntryTable.usernameColumn, crypto.encrypt(username, iv));
        contentValues.put(EntryTable.passwordColumn, crypto.encrypt(password, iv));
        contentValues.put(EntryTable.websiteColumn, crypto.encrypt(website, iv));
        contentValues.put(EntryTable.descColumn, crypto.encrypt(desc, iv));
        contentValues.put(EntryTable.categoryColumn, crypto.encrypt(category, iv));
        contentValues.put(EntryTable.favStatusColumn, crypto.encrypt(favStatus, iv));
        contentValues.put(EntryTable.ivColumn, iv);
        contentValues.put(EntryTable.notesColumn, crypto.encrypt(notes, iv));

        db.insert(EntryTable.tableName, null, contentValues);   //inserts values in the database
        db.close();
    }

    //method to insert master password status into the database
    void insertMaster(byte[] salt) {
        byte[] iv = AesCipher.generateIv();   //generate Iv
        // The key check is "hello" encrypted with the current cipher; verifyPassword rebuilds it,
        // and the bytes match only when the same cipher setup is in use.
        byte[] keyCheck = crypto.encrypt("hello", iv);
        SQLiteDatabase db = this.getWritableDatabase(); //gets writable database
        ContentValues contentValues = new ContentValues();  //to add content
        contentValues.put(MasterTable.keyCheckColumn, keyCheck);
        contentValues.put(MasterTable.saltColumn, salt);
        contentValues.put(MasterTable.ivColumn, iv);
        // hasMasterPassword treats any row in this table as set up, and the readers below use only
        // the first row the cursor returns.
        db.insert(MasterTable.tableName, null, contentValues);
        db.close();
    }

    //checks if correct password is entered
    boolean verifyPassword() {
        // The check tests whichever cipher the constructor took from the application, so that
        // cipher must be built from the entered password before this helper is made.
        SQLiteDatabase db = this.getReadableDatabase();  //gets readable database
        Cursor cursor = db.query(MasterTable.tableName, new String[]{MasterTable.keyCheckColumn,
                        MasterTable.ivColumn},  //get requested columns from database
                null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();   //moves cursor to first element
        }

        // Column 0 is the stored key check and column 1 its IV, following the projection order.
        // Encrypting "hello" again with the same key and IV yields the same bytes.
        byte[] storedKeyCheck = cursor.getBlob(0);
        byte[] keyCheck = crypto.encrypt("hello", cursor.getBlob(1));
        cursor.close();
        db.close();

        // Byte-by-byte comparison: a different length or any differing byte gives false.
        if (Arrays.equals(storedKeyCheck, keyCheck)) {   //if password is correct
            return true;
        }
        return false;
    }

    /**
     * Returns the salt from the first master row, as written by insertMaster or by changePassword,
     * which passes its salt to the AesCipher constructor with the key.
     */
    byte[] getSalt() {
        SQLiteDatabase db = this.getReadableDatabase();  //gets readable database
        Cursor cursor = db.query(MasterTable.tableName, new String[]{MasterTable.saltColumn},  //get requested columns from database
                null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();   //moves cursor to first element
        byte[] salt = cursor.getBlob(0);
        cursor.close();
        db.close();

        return salt;
    }


    //checks if master password is added earlier, returns boolean after verification
    boolean hasMasterPassword() {
        SQLiteDatabase db = this.getReadableDatabase();   //gets readable database
        Cursor cursor = db.query(MasterTable.tableName, new String[]{MasterTable.keyCheckColumn, MasterTable.saltColumn},    //get requested columns from database
                null, null, null, null, null);

        if (cursor == null) {
            db.close();
            return false;
        }

        // An empty table means no master row yet; any row at all, whatever its content, counts as
        // set up. Both paths close the cursor and the database.
        if (cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();
            return false;
        }
    }

    //returns list of all entries in the form of an ArrayList
    List<Entry> getEntries() {
        // Holds decrypted Entry objects in the order the table scan returns them.
        List<Entry> entries = new ArrayList<>();    //stores the entry and not the encrypted values

        SQLiteDatabase db = this.getReadableDatabase();   //gets readable database
        Cursor cursor = db.query(EntryTable.tableName,  //get requested columns from database
                new String[]{EntryTable.idColumn, EntryTable.usernameColumn, EntryTable.passwordColumn, EntryTable.websiteColumn, EntryTable.descColumn, EntryTable.categoryColumn, EntryTable.favStatusColumn, EntryTable.ivColumn,EntryTable.notesColumn},
                null, null, null, null, null);

        if (cursor != null) {
            // moveToNext starts before the first row and visits every row; on an empty table the
            // loop is skipped and an empty list is returned.
            while (cursor.moveToNext()) {   //if next row exists
                // Indices follow the projection order: 0 id, 1 username, 2 password, 3 website, 4
                // desc, 5 category, 6 favStatus, 7 IV, 8 notes. Adding a column means shifting
                // these indices as well.
                byte[] iv = cursor.getBlob(7);
                String username = crypto.decrypt(cursor.getBlob(1), iv);
                String password = crypto.decrypt(cursor.getBlob(2), iv);
                String website = crypto.decrypt(cursor.getBlob(3), iv);
                String desc = crypto.decrypt(cursor.getBlob(4), iv);
                String category = crypto.decrypt(cursor.getBlob(5), iv);
                String favStatus = crypto.decrypt(cursor.getBlob(6), iv);
                String notes = crypto.decrypt(cursor.getBlob(8),iv);

                Entry entry = new Entry(cursor.getInt(0), username, password, website, desc, category, favStatus, notes); //creates object with the entry data
                entries.add(entry);   //add object to the list
            }
            cursor.close();
        }

        db.close();
        return entries;
    }

    //deletes entry specified by id
    void deleteEntry(int entryId) {
        SQLiteDatabase db = this.getWritableDatabase();   //gets writable database
        // The id goes in as a bind argument; an id that no row has deletes nothing.
        db.delete(EntryTable.tableName,EntryTable.idColumn + "=?",new String[] {Integer.toString(entryId)});   //delete row with id=entryId
        db.close();
    }

    //updates entry with id=entryId
    void updateEntry(int entryId, String username, String password, String website, String desc, String category, String favStatus, String notes) {
        // Every update draws a new IV, so all fields are re-encrypted together and the row's old
        // IV is replaced in the same write.
        byte[] iv = AesCipher.generateIv();   //generate IV

        SQLiteDatabase db = this.getWritableDatabase(); //gets writable database
        ContentValues contentValues = new ContentValues();  //to add content

        //encrypts and adds user inputs to contentValues
        contentValues.put(EntryTable.usernameColumn, crypto.encrypt(username, iv));
        contentValues.put(EntryTable.passwordColumn, crypto.encrypt(password, iv));
        contentValues.put(EntryTable.websiteColumn, crypto.encrypt(website, iv));
        contentValues.put(EntryTable.descColumn, crypto.encrypt(desc, iv));
        contentValues.put(EntryTable.categoryColumn, crypto.encrypt(category, iv));
        contentValues.put(EntryTable.favStatusColumn, crypto.encrypt(favStatus, iv));
        contentValues.put(EntryTable.ivColumn, iv);
        contentValues.put(EntryTable.notesColumn, crypto.encrypt(notes,iv));

        //updates row in database matching entryId
        db.update(EntryTable.tableName, contentValues, EntryTable.idColumn + "=?", new String[]{Integer.toString(entryId)});
        db.close();
    }

    //changes the master password
    public void changePassword(String password) {
        // The old cipher is kept because existing rows can be decrypted only with it, while the
        // field below is replaced by the new one.
        AesCipher oldCrypto = crypto;   //store old crypto object

        byte[] salt = AesCipher.generateSalt();   //generates random salt
        // The key comes from hashSha1 of the password, and the new salt goes to the AesCipher
        // constructor alongside it.
        byte[] key = AesCipher.hashSha1(password);    //derives key from password
        crypto = new AesCipher(key, salt);   //initializes crypto object

        byte[] iv = AesCipher.generateIv();   //generates random iv
        // A fresh key check under the new cipher, so verifyPassword matches for the new password.
        byte[] keyCheck = crypto.encrypt("hello", iv);

        SQLiteDatabase db = this.getWritableDatabase(); //gets writable database
        ContentValues contentValues = new ContentValues();  //to add content
        contentValues.put(MasterTable.keyCheckColumn, keyCheck);
        contentValues.put(MasterTable.saltColumn, salt);
        contentValues.put(MasterTable.ivColumn, iv);
        // A null where clause updates every master row.
        db.update(MasterTable.tableName, contentValues, null, null);    //updates only key verification values
        db.close();

        //re-encrypt all password entries
        db = this.getReadableDatabase();
        Cursor cursor = db.query(EntryTable.tableName,  //get requested columns from database
                new String[]{EntryTable.idColumn, EntryTable.usernameColumn, EntryTable.passwordColumn, EntryTable.websiteColumn, EntryTable.descColumn, EntryTable.categoryColumn, EntryTable.favStatusColumn, EntryTable.ivColumn,EntryTable.notesColumn},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {   //if next row exists
                byte[] localIv = cursor.getBlob(7);
                String username = oldCrypto.decrypt(cursor.getBlob(1), localIv);
                String passwordStr = oldCrypto.decrypt(cursor.getBlob(2), localIv);
                String website = oldCrypto.decrypt(cursor.getBlob(3), localIv);
                String desc = oldCrypto.decrypt(cursor.getBlob(4), localIv);
                String category = oldCrypto.decrypt(cursor.getBlob(5), localIv);
                String favStatus = oldCrypto.decrypt(cursor.getBlob(6), localIv);
                String notes = oldCrypto.decrypt(cursor.getBlob(8),localIv);

                updateEntry(cursor.getInt(0),username,passwordStr,website,desc,category,favStatus,notes);
            }
            cursor.close();
        }

        db.close();

        ((MyProvider)context.getApplicationContext()).setCrypto(crypto);    //stores the new crypto object in the application

    }

    /**
     * Column names for the master table that insertMaster, verifyPassword, getSalt and
     * changePassword read and write.
     */
    private static class MasterTable {  //defines the Master Table

        private static String tableName = "MASTER"; //stores table name
        private static String keyCheckColumn = "FIELD1"; //stores key check value for verification
        private static String saltColumn = "FIELD2";
        private static String ivColumn = "FIELD3";
    }

    /**
     * The cursor indices in getEntries and changePassword are fixed by their projection order, not
     * by these names.
     */
    private static class EntryTable {   //defines the EntryTable

        private static String tableName = "pstoreMain"; //stores table name of the table storing entries
        private static String idColumn = "FIELD1";
        private static String usernameColumn = "FIELD2";
        private static String passwordColumn = "FIELD3";
        private static String websiteColumn = "FIELD4";
        private static String descColumn = "FIELD5";
        private static String categoryColumn = "FIELD6";
        private static String favStatusColumn = "FIELD7";
        private static String ivColumn = "FIELD8";
        private static String notesColumn = "FIELD9";
    }
}
