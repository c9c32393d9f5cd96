package com.quariria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;

/**
 * The profile of the chat partner in the extra "profileNumber": name (from the contacts, else the
 * app profile), number, status message and picture. A tap on the picture shows it full size.
 */
public class UserProfileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        final String number = getIntent().getStringExtra("profileNumber");
        String name = "", status = "";
        try {
            Cursor contact = ContactStore.getContactByNumber(number);
            if (contact.moveToFirst())
                name = contact.getString(contact.getColumnIndexOrThrow("contact_name"));
            contact.close();
            Cursor profile = ContactStore.getProfilesByField("allsmobilenumber", number);
            if (profile.moveToFirst()) {
                if (name == null || name.isEmpty())
                    name = profile.getString(profile.getColumnIndexOrThrow("allsUserName"));
                status = profile.getString(profile.getColumnIndexOrThrow("allsPresenceStatusMsg"));
            }
            profile.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        ((TextView) findViewById(R.id.tv_user_profile_name)).setText(name == null || name.isEmpty() ? number : name);
        ((TextView) findViewById(R.id.tv_user_profile_number)).setText(number);
        ((TextView) findViewById(R.id.tv_user_profile_status)).setText(status);

        ImageView pictureView = (ImageView) findViewById(R.id.iv_user_profile_image);
        Bitmap picture = ProfileImageActivity.loadPicture(this, number);
        if (picture != null) {
            pictureView.setImageBitmap(picture);
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserProfileActivity.this, ProfileImageActivity.class);
                    intent.putExtra("profileContactNumber", number);
                    startActivity(intent);
                }
            });
        }
        findViewById(R.id.user_profile_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
