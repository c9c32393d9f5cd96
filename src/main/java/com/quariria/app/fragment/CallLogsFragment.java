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

import com.ca.messaging.ContactStore;
import com.ca.signal.SignalNames;
import com.example.db.AppDatabaseHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.activity.CallLogsDetailsActivity;
import com.quariria.app.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * History page (tab 0): the latest call with each number, newest first. A row opens the call
 * details of that number.
 */
public class CallLogsFragment extends Fragment {

    private ListView listView;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** The SDK broadcasts callLogUpdated whenever a call log row changes. */
    private final BroadcastReceiver callLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCallLogs();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_logs, container, false);
        listView = (ListView) view.findViewById(R.id.fragment_call_logs_list);
        listView.setEmptyView(view.findViewById(R.id.fragment_call_logs_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openDetails(rows.get(position));
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callLogReceiver,
                new IntentFilter(SignalNames.callLogUpdated));
        loadCallLogs();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCallLogs();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callLogReceiver);
        super.onDestroyView();
    }

    private void loadCallLogs() {
        if (listView == null || getActivity() == null) {
            return;
        }
        rows.clear();
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM " + AppUtils.getTimeFormat(getActivity()));
            // Newest first, so the first row of a number is its latest call.
            Set<String> numbers = new HashSet<>();
            Cursor cursor = AppDatabaseHelper.getCallLogs();
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndexOrThrow("calllog_number"));
                if (!numbers.add(number)) {
                    continue;
                }
                String name = cursor.getString(cursor.getColumnIndexOrThrow("calllog_name"));
                String direction = cursor.getString(cursor.getColumnIndexOrThrow("calllog_dir"));
                long time = cursor.getLong(cursor.getColumnIndexOrThrow("calllog_time"));
                Map<String, Object> row = new HashMap<>();
                row.put("name", name);
                row.put("number", number);
                row.put("direction", direction);
                row.put("icon", directionIcon(direction));
                row.put("time", timeFormat.format(time));
                rows.add(row);
            }
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.fragment_list_row,
                new String[]{"icon", "name", "direction", "time"},
                new int[]{R.id.fragment_row_icon, R.id.fragment_row_title, R.id.fragment_row_subtitle, R.id.fragment_row_extra}));
    }

    /** The same icons CallLogAdapter draws for a direction such as "MISSED VIDEO CALL". */
    private int directionIcon(String direction) {
        boolean video = direction.contains("VIDEO");
        if (direction.contains(getString(R.string.call_logs_in_coming_message))) {
            return video ? R.drawable.ic_incoming_call_video : R.drawable.ic_incoming_call;
        } else if (direction.contains("MISSED")) {
            return video ? R.drawable.ic_missed_call_video : R.drawable.ic_missed_call;
        }
        return video ? R.drawable.ic_outgoing_call_video : R.drawable.ic_outgoing_call;
    }

    private void openDetails(Map<String, Object> row) {
        String number = (String) row.get("number");
        // "0" tells the details screen the number is no app user (no chat or video call).
        String isAppContact = "0";
        try {
            Cursor contact = ContactStore.getContactByNumber(number);
            if (contact.moveToFirst()) {
                isAppContact = contact.getString(contact.getColumnIndexOrThrow("isAppContact"));
            }
            contact.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        Intent intent = new Intent(getActivity(), CallLogsDetailsActivity.class);
        intent.putExtra("RecentsName", (String) row.get("name"));
        intent.putExtra("RecentsNumber", number);
        intent.putExtra("RecentsDirection", (String) row.get("direction"));
        intent.putExtra("isAppContact", isAppContact);
        startActivity(intent);
    }
}
