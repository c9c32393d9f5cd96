package com.quariria.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ca.signal.SignalNames;
import com.example.db.AppDatabaseHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.activity.CallLogsDetailsActivity;
import com.quariria.app.activity.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contacts page (tab 1): the contacts the SDK read from the phone, by name, with app users
 * marked. An app user opens the chat; any other number opens its call details, where it can be
 * called through the phone network.
 */
public class ContactsFragment extends Fragment {

    /** Reloads the list; HomeScreenActivity clicks it when the pager moves. */
    public static View refreshButton;

    private ListView listView;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** The SDK broadcasts contactsUpdated after it has synced the phone's contacts. */
    private final BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContacts();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        listView = (ListView) view.findViewById(R.id.fragment_contacts_list);
        listView.setEmptyView(view.findViewById(R.id.fragment_contacts_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openContact(rows.get(position));
            }
        });
        refreshButton = view.findViewById(R.id.fragment_contacts_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContacts();
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver,
                new IntentFilter(SignalNames.contactsUpdated));
        loadContacts();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactsReceiver);
        refreshButton = null;
        super.onDestroyView();
    }

    private void loadContacts() {
        if (listView == null || getActivity() == null) {
            return;
        }
        rows.clear();
        try {
            Cursor cursor = AppDatabaseHelper.getAllContacts();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
                String number = cursor.getString(cursor.getColumnIndexOrThrow("contact_number"));
                boolean appUser = cursor.getInt(cursor.getColumnIndexOrThrow("isAppContact")) == 1;
                Map<String, Object> row = new HashMap<>();
                row.put("name", name == null || name.isEmpty() ? number : name);
                row.put("number", number);
                row.put("appUser", appUser);
                row.put("mark", appUser ? getString(R.string.u2_app_user) : "");
                rows.add(row);
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.fragment_list_row,
                new String[]{"name", "number", "mark"},
                new int[]{R.id.fragment_row_title, R.id.fragment_row_subtitle, R.id.fragment_row_extra}));
    }

    private void openContact(Map<String, Object> row) {
        String number = (String) row.get("number");
        Intent intent;
        if ((Boolean) row.get("appUser")) {
            intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra(getString(R.string.call_logs_intent_sender_key), number);
            intent.putExtra(getString(R.string.call_logs_intent_is_group_key), false);
        } else {
            intent = new Intent(getActivity(), CallLogsDetailsActivity.class);
            intent.putExtra("RecentsName", (String) row.get("name"));
            intent.putExtra("RecentsNumber", number);
            intent.putExtra("RecentsDirection", "");
            intent.putExtra("isAppContact", "0");
        }
        startActivity(intent);
    }
}
