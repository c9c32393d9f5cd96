package com.quariria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;

/**
 * The location picker of ChatActivity (request 2). No map is drawn: the fields start at the last
 * known location of the device and can be edited; Send returns "lat,lng" under
 * R.string.chat_screen_intent_place_key.
 */
public class ChatMapActivity extends Activity {

    private EditText latitudeInput, longitudeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_map);
        latitudeInput = (EditText) findViewById(R.id.et_map_latitude);
        longitudeInput = (EditText) findViewById(R.id.et_map_longitude);

        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime()))
                    last = location;
            }
            if (last != null) {
                latitudeInput.setText(String.valueOf(last.getLatitude()));
                longitudeInput.setText(String.valueOf(last.getLongitude()));
            }
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
        }

        findViewById(R.id.btn_map_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    double latitude = Double.parseDouble(latitudeInput.getText().toString().trim());
                    double longitude = Double.parseDouble(longitudeInput.getText().toString().trim());
                    Intent data = new Intent();
                    data.putExtra(getString(R.string.chat_screen_intent_place_key), latitude + "," + longitude);
                    setResult(RESULT_OK, data);
                    finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_screen_no_location_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
