/*
 * Login screen that either creates or checks the master password. On each attempt it builds an
 * AesCipher from the SHA-1 of the typed text and a salt, and installs it on the MyProvider
 * application. Only after that does it open a DatabaseHelper, which works with that cipher. On the
 * first start the salt is new and is stored with insertMaster. Later starts reuse the stored salt
 * and let verifyPassword decide whether to open MainActivity or show a toast.
 */
package com.soldaza.pstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldaza.pstore.crypto.AesCipher;

public class LoginActivity extends Activity {

    private EditText passwordField;    //master password input

    @Override
    //called when activity is created
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);   //to prevent screenshots
        setContentView(R.layout.activity_login);

        this.passwordField = (EditText) findViewById(R.id.editTextPassword);
        Button loginButton = (Button) findViewById(R.id.buttonLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(passwordField.getText().toString());
            }
        });
    }

    //sets the master password on the first start, else unlocks with it
    void login(String password) {
        // The first start is recognised by the absence of a master record, not by any stored flag.
        boolean firstStart = !new DatabaseHelper(this).hasMasterPassword();
        // A new random salt is needed only once. Reusing the stored salt afterwards is what makes
        // the same password produce the same key on each login.
        byte[] salt = firstStart ? AesCipher.generateSalt() : new DatabaseHelper(this).getSalt();
        ((MyProvider) getApplication()).setCrypto(new AesCipher(AesCipher.hashSha1(password), salt));  //cipher from the typed password

        DatabaseHelper db = new DatabaseHelper(this);   //takes the new cipher
        // On the first start nothing can be checked, so the typed password becomes the master
        // password and the list opens directly.
        if (firstStart) {
            db.insertMaster(salt);
        } else if (!db.verifyPassword()) {
            Toast.makeText(this, "Wrong password", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));    //opens the list
        // Closing the login screen means Back from the list does not return to it.
        finish();
    }
}
