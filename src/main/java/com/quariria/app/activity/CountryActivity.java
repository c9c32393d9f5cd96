package com.quariria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quariria.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The country picker of SignupActivity and LoginActivity (request 91): every region libphonenumber
 * knows, by name, with its calling code. A tap returns countryName, countryNumber (the calling code
 * without "+") and countryID (the region code, e.g. "IN").
 */
public class CountryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // each row is "name\tcode\tregion", so sorting the rows sorts the countries by name
        final List<String> countries = new ArrayList<String>();
        for (String region : phoneUtil.getSupportedRegions()) {
            countries.add(new Locale("", region).getDisplayCountry() + "\t" + phoneUtil.getCountryCodeForRegion(region) + "\t" + region);
        }
        Collections.sort(countries);
        List<String> labels = new ArrayList<String>();
        for (String country : countries) {
            String[] parts = country.split("\t");
            labels.add(parts[0] + " (+" + parts[1] + ")");
        }

        ListView countryList = (ListView) findViewById(R.id.lv_countries);
        countryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] parts = countries.get(position).split("\t");
                Intent data = new Intent();
                data.putExtra("countryName", parts[0]);
                data.putExtra("countryNumber", parts[1]);
                data.putExtra("countryID", parts[2]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
