package com.quariria.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariria.app.R;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.CallActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Lists call log rows for one contact; every row shows the same number passed to the constructor.
 */
public class CallLogAdapter extends CursorAdapter {

    private Context context;
    private String number = "";
    ArrayList<String> items;
    private Cursor cursor;

    public CallLogAdapter(Context context, Cursor c, int flags, ArrayList<String> items, String number) {
        super(context, c, flags);
        this.context = context;
        this.items = items;
        this.number = number;
        // A separate reference to the starting cursor is kept; getCount reads from it, so it does
        // not follow a cursor swapped in later.
        this.cursor=c;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.firstcall_contact_row_layout1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Any bad row, such as a non-numeric time or duration or a null direction, is caught here
        // and leaves the row partly bound instead of crashing the list.
        try {
            TextView callTime = (TextView) view.findViewById(R.id.tv_recents_details_item_time);
            TextView callDuration = (TextView) view.findViewById(R.id.tv_recents_details_item_duration);
            ImageView callImg = (ImageView) view.findViewById(R.id.iv_recents_details_item_type);
            TextView callDate = (TextView) view.findViewById(R.id.tv_recents_details_item_date);
            final TextView callName = (TextView) view.findViewById(R.id.tv_recents_details_item_name);
            LinearLayout callLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
            callName.setSelected(true);

            String time =(cursor.getString(cursor.getColumnIndexOrThrow("calllog_time")));
            final String direction =(cursor.getString(cursor.getColumnIndexOrThrow("calllog_dir")));
            // The stored time is parsed as milliseconds since the epoch; both the time and the
            // date text are formatted from it.
            long epoch=Long.valueOf(time);
            SimpleDateFormat formatter = new SimpleDateFormat(AppUtils.getTimeFormat(context));
            String dateString = formatter.format(Long.valueOf(epoch));


            String duration =(cursor.getString(cursor.getColumnIndexOrThrow("calllog_duration")));
            // Duration is whole seconds split into two-digit minutes and seconds, so 125 gives
            // "02:05"; minutes above 99 simply widen the field.
            int min=Integer.parseInt(duration)/60;
            int sec=Integer.parseInt(duration)%60;
            String dur="";
            if(min<10)
            {
                dur+="0"+String.valueOf(min);
            }
            else
            {
                dur+=String.valueOf(min);
            }
            dur+=":";
            if(sec<10)
            {
                dur+="0"+String.valueOf(sec);
            }
            else
            {
                dur+=String.valueOf(sec);
            }


            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
            String date= sdf.format(Long.valueOf(time));
            callTime.setText(dateString);
            callDuration.setText(dur + " sec");
            callDate.setText(date);
            // Direction is matched by substring in this order: outgoing text, incoming text, then
            // "MISSED", then everything else drawn as outgoing. A value holding several of these
            // takes the first match.
            if(direction.contains(context.getString(R.string.call_logs_out_going_message)))
            {
                if(direction.contains("VIDEO"))
                {
                    callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outgoing_call_video) );
                }
                else {
                    callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outgoing_call));
                    if (direction.contains("OUTGOING PSTN CALL")) {
                        callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outgoing_call));
                    } else {
                        callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outgoing_call));
                    }
                }
            }
            else if(direction.contains(context.getString(R.string.call_logs_in_coming_message)))
            {
                if(direction.contains("VIDEO"))
                {
                    callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_incoming_call_video) );
                }
                else {
                    callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_incoming_call) );
                }

            }
            else if(direction.contains("MISSED"))
            {
                if(direction.contains("VIDEO"))
                {
                    callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_missed_call_video) );
                }
                else {
                    callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_missed_call) );
                }
            }
            else {
                if(direction.contains("VIDEO"))
                {
                    callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outgoing_call_video) );
                }
                else {
                    callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outgoing_call));
                    if (direction.contains("OUTGOING PSTN CALL")) {
                        callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outgoing_call));
                    } else {
                        callImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_outgoing_call));
                    }
                }
            }

            callName.setText(number);
            // The listener captures this row's direction and the shared number, so a recycled view
            // gets a fresh listener on each bind.
            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (direction.contains("VIDEO")) {
                        // A direction containing "VIDEO" places a video call; any other direction
                        // is passed on for a voice call.
                        CallActions.placeVideoCall(mContext, number);
                    } else {
                        CallActions.placeCall(mContext, number, direction);
                    }
                }
            });
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
    @Override
    public int getCount() {

     // The count comes from the cursor held in this class, not the one the base adapter manages.
     return cursor.getCount();

    }

    @Override
    public Object getItem(int position) {
        // Returns the cursor's current position, not the row data, so the value depends on where
        // the cursor was last moved.
        return cursor.getPosition();
    }
}
