package com.quariria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.ca.messaging.ContactStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.utils.AppUtils;

/**
 * The picture of the contact in the extra "profileContactNumber", full size.
 */
public class ProfileImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_image);
        Bitmap picture = loadPicture(this, getIntent().getStringExtra("profileContactNumber"));
        if (picture != null)
            ((ImageView) findViewById(R.id.iv_profile_image_full)).setImageBitmap(picture);
    }

    /**
     * The contact's app profile picture, else the photo of the device contact, else null (the
     * order CallLogsDetailsActivity uses).
     */
    static Bitmap loadPicture(Context context, String number) {
        Bitmap picture = null;
        try {
            Cursor profile = ContactStore.getProfilesByField("allsmobilenumber", number);
            if (profile.moveToFirst())
                picture = ContactStore.getBitmap(profile.getString(profile.getColumnIndexOrThrow("allsProfilePicId")));
            profile.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return picture != null ? picture : AppUtils.getContactBitmap(context, number);
    }
}
