package com.quariria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.quariria.app.R;

/**
 * Shown once the sign-up succeeded: the number now signed up, and a button on to
 * HomeScreenActivity.
 */
public class StatusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        ((TextView) findViewById(R.id.tv_status_message)).setText(getString(R.string.u3_status_signed_up, ContactStore.getPhoneNumber()));
        findViewById(R.id.btn_status_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), HomeScreenActivity.class));
                finish();
            }
        });
    }
}
