package com.quariria.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariria.app.R;

/**
 * Binds each promotional message row, greying out messages whose read column holds "1"; any other
 * value, including null, keeps them dark.
 */
public class PromotionsAdapter extends CursorAdapter {

    private Context context;

    public PromotionsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.promotions, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView tvMessage = (TextView) view.findViewById(R.id.comment_title);
        String messageText = cursor.getString(cursor.getColumnIndexOrThrow("promotionalmessagemessage"));
        tvMessage.setText(messageText);

        // The read flag is compared as text, so "1" in any case counts as read and a null column
        // is treated as unread.
        String isRead = cursor.getString(cursor.getColumnIndexOrThrow("promotionalmessageread"));
        if (isRead != null && isRead.equalsIgnoreCase("1")) {
            tvMessage.setTextColor(Color.parseColor("#b2b2b2"));
        } else {
            // Eight-digit hex is parsed as alpha first, giving black at about 70% opacity.
            tvMessage.setTextColor(Color.parseColor("#B3000000"));
        }
    }
}
