package com.quariria.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ca.messaging.ContactStore;
import com.quariria.app.R;
import com.quariria.app.activity.HomeScreenActivity;
import com.quariria.app.activity.MyWalletActivity;
import com.quariria.app.activity.PlanActivity;
import com.quariria.app.activity.SettingsActivity;

/**
 * Profile page (tab 4): the user's own number and registration status, which follows the home
 * screen's status broadcast, and the way to the wallet (which leads on to transactions), the plans
 * and the settings.
 */
public class ProfileFragment extends Fragment {

    private TextView numberView;
    private TextView statusView;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProfile();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        numberView = (TextView) view.findViewById(R.id.profile_number);
        statusView = (TextView) view.findViewById(R.id.profile_status);
        view.findViewById(R.id.profile_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
            }
        });
        view.findViewById(R.id.profile_plans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PlanActivity.class));
            }
        });
        view.findViewById(R.id.profile_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.app.ericall.RegistrationStatus"));
        showProfile();
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(statusReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        showProfile();
    }

    private void showProfile() {
        numberView.setText(ContactStore.getPhoneNumber());
        statusView.setText(HomeScreenActivity.registrationStatus);
    }
}
