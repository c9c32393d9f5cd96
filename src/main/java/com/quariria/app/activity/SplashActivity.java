package com.quariria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ca.messaging.ContactStore;

/**
 * The launcher. A user whose phone number and random id are in the SDK settings (written by
 * PasswordActivity or LoginActivity) is signed up and goes to HomeScreenActivity; anyone else goes
 * to SignupActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedUp = !ContactStore.getPhoneNumber().isEmpty() && !ContactStore.getRandomId().isEmpty();
        startActivity(new Intent(this, signedUp ? HomeScreenActivity.class : SignupActivity.class));
        finish();
    }
}
