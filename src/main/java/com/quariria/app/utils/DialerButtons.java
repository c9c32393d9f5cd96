/*
 * Fills in one dialer key: it stores the key's int value as the view's tag, attaches the click
 * listener (and the long-click listener in the longer overloads), and writes the two labels into
 * the two TextViews inside the key. The ById overloads only look the key up under a parent view
 * and pass everything on to the matching setupDialerButton.
 */
package com.quariria.app.utils;

import android.view.View;
import android.widget.TextView;

import com.quariria.app.R;

/**
 * Dialer buttons helper.
 */
public class DialerButtons {

    /** Setup dialer button by ID. */
    public static void bindDialerButtonById(View parentView, int buttonId, String primaryText, String secondaryText,
                                            int value, View.OnClickListener clickListener, float widthRatio, float heightRatio) {
        // If buttonId is not found under parentView, this returns null, and setupDialerButton then
        // throws NullPointerException at setTag.
        View buttonView = parentView.findViewById(buttonId);
        setupDialerButton(buttonView, primaryText, secondaryText, value, clickListener, widthRatio, heightRatio);
    }

    /** Setup dialer button by ID with long click. */
    public static void bindDialerButtonById(View parentView, int buttonId, String primaryText, String secondaryText,
                                            int value, View.OnClickListener clickListener, float widthRatio, float heightRatio,
                                            View.OnLongClickListener longClickListener) {
        View buttonView = parentView.findViewById(buttonId);
        setupDialerButton(buttonView, primaryText, secondaryText, value, clickListener, widthRatio, heightRatio, longClickListener);
    }

    /** Setup dialer button; the ratio arguments are not used. */
    public static void setupDialerButton(View buttonView, String primaryText, String secondaryText, int value,
                                         View.OnClickListener clickListener, float widthRatio, float heightRatio) {
        // The value is boxed into an Integer tag, so one shared click listener can call getTag on
        // the clicked view to tell which key was pressed.
        buttonView.setTag(value);
        buttonView.setOnClickListener(clickListener);

        // Both label ids must exist in the key's layout; otherwise findViewById returns null and
        // setText throws.
        TextView textView1 = (TextView) buttonView.findViewById(R.id.view_dialer_button_text_textView_num);
        textView1.setText(primaryText);

        TextView textView2 = (TextView) buttonView.findViewById(R.id.view_dialer_button_text_textView_numm);
        textView2.setText(secondaryText);
    }

    /** Setup dialer button with long click; the ratio arguments are not used. */
    public static void setupDialerButton(View buttonView, String primaryText, String secondaryText, int value,
                                         View.OnClickListener clickListener, float widthRatio, float heightRatio,
                                         View.OnLongClickListener longClickListener) {
        buttonView.setTag(value);
        buttonView.setOnClickListener(clickListener);
        buttonView.setOnLongClickListener(longClickListener);

        TextView textView1 = (TextView) buttonView.findViewById(R.id.view_dialer_button_text_textView_num);
        textView1.setText(primaryText);

        TextView textView2 = (TextView) buttonView.findViewById(R.id.view_dialer_button_text_textView_numm);
        textView2.setText(secondaryText);
    }
}
