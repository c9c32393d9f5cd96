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

import com.ca.signal.ReceiverNames;
import com.ca.signal.SignalNames;
import com.example.db.AppDatabaseHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.activity.ChatActivity;
import com.quariria.app.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat page (tab 3): one row per one-to-one conversation with its latest message, newest first.
 * A row opens the chat.
 */
public class ChatFragment extends Fragment {

    /** Reloads the list; HomeScreenActivity clicks it when the pager moves. */
    public static View refreshButton;
    /** Set while a chat opened from this list is on screen; ChatActivity clears it. */
    public static boolean isChatOpen = false;

    private ListView listView;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** New messages (chatReceiver) and changed ones (chatUpdated) reload the list. */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        listView = (ListView) view.findViewById(R.id.fragment_chat_list);
        listView.setEmptyView(view.findViewById(R.id.fragment_chat_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                isChatOpen = true;
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra(getString(R.string.call_logs_intent_sender_key), (String) rows.get(position).get("number"));
                intent.putExtra(getString(R.string.call_logs_intent_is_group_key), false);
                startActivity(intent);
            }
        });
        refreshButton = view.findViewById(R.id.fragment_chat_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChats();
            }
        });
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver, new IntentFilter(ReceiverNames.chatReceiver));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver, new IntentFilter(SignalNames.chatUpdated));
        loadChats();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadChats();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatReceiver);
        refreshButton = null;
        super.onDestroyView();
    }

    private void loadChats() {
        if (listView == null || getActivity() == null) {
            return;
        }
        rows.clear();
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM " + AppUtils.getTimeFormat(getActivity()));
            // The chat screen is one-to-one, so group conversations are left out. Messages come
            // oldest first; each later message of a number replaces the row of that number.
            Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
            Cursor cursor = AppDatabaseHelper.getChatsByIntField("isGroupMessage", 0);
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndexOrThrow("destination_number"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("destination_name"));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("message_type"));
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow("chatfilename"));
                String message = cursor.getString(cursor.getColumnIndexOrThrow("message")).trim();
                // Text (1) and contact (6) messages show their text; a file shows its name.
                if (type != 1 && type != 6 && fileName != null && !fileName.isEmpty()) {
                    message = fileName;
                }
                Map<String, Object> row = new HashMap<>();
                row.put("number", number);
                row.put("name", name == null || name.isEmpty() ? number : name);
                row.put("message", message);
                row.put("time", timeFormat.format(cursor.getLong(cursor.getColumnIndexOrThrow("time"))));
                latest.remove(number);
                latest.put(number, row);
            }
            rows.addAll(latest.values());
            // Newest conversation first.
            Collections.reverse(rows);
            cursor.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.fragment_list_row,
                new String[]{"name", "message", "time"},
                new int[]{R.id.fragment_row_title, R.id.fragment_row_subtitle, R.id.fragment_row_extra}));
    }
}
