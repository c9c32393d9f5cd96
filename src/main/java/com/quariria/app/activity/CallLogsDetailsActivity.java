/*
 * Shows the details of one recent-call entry: a header with name, number, number-type label and
 * picture, a list of logged calls for that number, and buttons to go back, call, video call, chat
 * or open the profile picture. onCreate finds the views and then runs initViews, which reads the
 * intent extras, fills the header and runs setNumberTypeLabel, loadContactImage and
 * setupCallLogAdapter in that order. loadContactImage sets hasProfileImage, which onClick later
 * reads when the picture is tapped. The call, video and chat buttons share one lastClickTime, so a
 * tap on any of them blocks all three for a second. onResume builds the call list again.
 */
package com.quariria.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ca.messaging.ContactStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.R;
import com.quariria.app.adapter.CallLogAdapter;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.CallActions;

import java.util.ArrayList;

public class CallLogsDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private String recentsName;
    private String recentsNumber;
    private String recentsDirection;
    private ListView callDetailsList;
    private ImageView backButton;
    private ImageView callImage;
    private ImageView profileImage;
    private RelativeLayout nativeImageLayout;
    private RelativeLayout defaultImageLayout;
    private TextView nameView;
    private TextView phoneNumberView;
    private TextView numberTypeView;
    private ImageView chatImage;
    private ImageView videoCallImage;
    /**
     * Only the exact string "0" counts as a non-app contact: it hides chat and video and makes the
     * call button dial PSTN directly, while null or any other value keeps both buttons and shows
     * the call-type dialog.
     */
    private String isAppContact;
    private String numberType;
    /**
     * Holds SystemClock.elapsedRealtime() in milliseconds from the last accepted call, video or
     * chat tap; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;
    /**
     * Written only by loadContactImage and read by the profile-image tap; it is true exactly when
     * a bitmap was put into profileImage.
     */
    private boolean hasProfileImage = false;
    private CallLogAdapter callLogAdapter;
    /**
     * A single empty list made once and handed to every CallLogAdapter this activity creates, so
     * rebuilds in onResume all get the same instance.
     */
    private final ArrayList<String> callLogNumbers = new ArrayList<>();

    /**
     * Maps the number-type code string to a label, e.g. "3" gives Work; "4" and "5" both give Fax,
     * and any unlisted code such as "9" falls back to Mobile. A null code throws, which initViews
     * catches.
     */
    private void setNumberTypeLabel(String numberType) {
        if (numberType.equals("1")) {
            numberTypeView.setText("Home");
        } else if (numberType.equals("2")) {
            numberTypeView.setText("Mobile");
        } else if (numberType.equals("3")) {
            numberTypeView.setText("Work");
        } else if (numberType.equals("4")) {
            numberTypeView.setText("Fax");
        } else if (numberType.equals("5")) {
            numberTypeView.setText("Fax");
        } else if (numberType.equals("6")) {
            numberTypeView.setText("Pager");
        } else if (numberType.equals("7")) {
            numberTypeView.setText("Other");
        } else if (numberType.equals("8")) {
            numberTypeView.setText("Callback");
        } else if (numberType.equals("0")) {
            numberTypeView.setText("Custom");
        } else {
            numberTypeView.setText("Mobile");
        }
    }

    /**
     * Picks a picture in two tiers: the first ContactStore profile row whose allsmobilenumber
     * matches, via its allsProfilePicId bitmap, then AppUtils.getContactBitmap for the number.
     * Afterwards exactly one of the native and default image layouts is visible, and
     * hasProfileImage agrees with which one.
     */
    private void loadContactImage(String recentsNumber) {
        try {
            Log.i("CallLogsDetailsActivity", "numberForImage " + recentsNumber);
            Cursor cursor = ContactStore.getProfilesByField("allsmobilenumber", recentsNumber);
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so one moveToNext lands on the first
                // match; any further matching rows are ignored.
                cursor.moveToNext();
                android.graphics.Bitmap bitmap = ContactStore.getBitmap(cursor.getString(cursor.getColumnIndexOrThrow("allsProfilePicId")));
                Log.i("CallLogsDetailsActivity", "profile bit map " + bitmap);
                if (bitmap != null) {
                    hasProfileImage = true;
                    nativeImageLayout.setVisibility(View.VISIBLE);
                    defaultImageLayout.setVisibility(View.GONE);
                    profileImage.setImageBitmap(bitmap);
                } else {
                    // The profile row exists but gave no bitmap, so the same fallback as the
                    // no-row branch is tried.
                    android.graphics.Bitmap bitmapImage = AppUtils.getContactBitmap(getApplicationContext(), recentsNumber);
                    if (bitmapImage != null) {
                        hasProfileImage = true;
                        nativeImageLayout.setVisibility(View.VISIBLE);
                        defaultImageLayout.setVisibility(View.GONE);
                        profileImage.setImageBitmap(bitmapImage);
                    } else {
                        hasProfileImage = false;
                        nativeImageLayout.setVisibility(View.GONE);
                        defaultImageLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                android.graphics.Bitmap bitmapImage = AppUtils.getContactBitmap(getApplicationContext(), recentsNumber);
                if (bitmapImage != null) {
                    hasProfileImage = true;
                    nativeImageLayout.setVisibility(View.VISIBLE);
                    defaultImageLayout.setVisibility(View.GONE);
                    profileImage.setImageBitmap(bitmapImage);
                } else {
                    hasProfileImage = false;
                    nativeImageLayout.setVisibility(View.GONE);
                    defaultImageLayout.setVisibility(View.VISIBLE);
                }
            }
            cursor.close();

        } catch (Exception e) {
            // Any failure here, such as a null cursor or a missing column, is only printed, so the
            // image layouts keep whatever visibility the layout file gave them.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Listeners are attached before the extras are read, so the buttons still respond if a missing
     * extras bundle throws and the rest of the setup is skipped.
     */
    private void initViews() {
        try {
            backButton.setOnClickListener(this);
            callImage.setOnClickListener(this);
            profileImage.setOnClickListener(this);
            videoCallImage.setOnClickListener(this);
            chatImage.setOnClickListener(this);
            Bundle bundle = getIntent().getExtras();
            recentsName = bundle.getString("RecentsName");
            recentsNumber = bundle.getString("RecentsNumber");
            recentsDirection = bundle.getString("RecentsDirection");
            isAppContact = bundle.getString("isAppContact");
            Log.i("CallLogsDetailsActivity", "isAppContact " + isAppContact);
            // The title falls back to the number when the name is null or empty; if both are empty
            // the title is left as the layout set it.
            if (recentsName != null && !recentsName.equals("")) {
                nameView.setText(recentsName);
            } else {
                if (recentsNumber != null && !recentsNumber.equals("")) {
                    nameView.setText(recentsNumber);
                }
            }
            if (recentsNumber != null && !recentsNumber.equals("")) {
                phoneNumberView.setText(recentsNumber);
            }

            if (isAppContact != null && isAppContact.equals("0")) {
                chatImage.setVisibility(View.GONE);
                videoCallImage.setVisibility(View.GONE);
            }

            // An unrecognised number still gets a label, because setNumberTypeLabel defaults to
            // Mobile for unknown codes.
            numberType = AppUtils.getNumberType(recentsNumber, this);

            setNumberTypeLabel(numberType);
            loadContactImage(recentsNumber);
            setupCallLogAdapter();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Each call queries ContactStore afresh and replaces the list's adapter. It runs from
     * initViews and again from onResume, so a fresh launch builds the adapter twice.
     */
    private void setupCallLogAdapter() {
        Cursor cursor = ContactStore.getCallLogsByField("calllog_number", recentsNumber);
        callLogAdapter = new CallLogAdapter(CallLogsDetailsActivity.this, cursor, 0, callLogNumbers, recentsNumber);
        callDetailsList.setAdapter(callLogAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_recents_details_back:
                finish();
                break;
            case R.id.iv_call_image_recents_details:
                // Ignore taps within a second of the previous one
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000L) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    // For a non-app contact there is no choice to make, so the PSTN call starts
                    // without a dialog.
                    if (isAppContact != null && isAppContact.equals("0")) {
                        CallActions.startCall(CallLogsDetailsActivity.this, recentsNumber, "PSTN");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Confirmation");
                        builder.setIcon(getResources().getDrawable(R.drawable.ic_dialog_icon));
                        // The item order fixes the mapping in the handler below: index 0 starts an
                        // "AUDIO" call and index 1 a "PSTN" call.
                        String[] items = new String[]{"QuariRia Call", "PSTN Call"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        CallActions.startCall(CallLogsDetailsActivity.this, recentsNumber, "AUDIO");
                                        break;
                                    case 1:
                                        CallActions.startCall(CallLogsDetailsActivity.this, recentsNumber, "PSTN");
                                        break;
                                }
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.theme_color));
                            }
                        });
                        alertDialog.show();
                    }
                }
                break;
            case R.id.iv_videocall_image_recents_details:
                // This check shares lastClickTime with the call and chat buttons. For example, a
                // call tap accepted at 5000 ms followed by a video tap at 5600 ms gives 600, which
                // is under 1000, so the video tap is ignored.
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000L) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    CallActions.startVideoCall(CallLogsDetailsActivity.this, recentsNumber);
                }
                break;
            case R.id.img_profile_recents_details:
                // This tap has no debounce; it relies only on the flag that loadContactImage set,
                // and otherwise shows a toast.
                if (hasProfileImage) {
                    Intent intent = new Intent(CallLogsDetailsActivity.this, ProfileImageActivity.class);
                    intent.putExtra("profileContactNumber", recentsNumber);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Profile image not available", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_chat_image_recents_details:
                if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000L) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(CallLogsDetailsActivity.this, ChatActivity.class);
                    // The sender and is-group extra keys come from string resources, so
                    // ChatActivity must read them with the same resource strings; the number is
                    // sent as the sender, with the is-group value false.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(getString(R.string.call_logs_intent_sender_key), recentsNumber);
                    intent.putExtra(getString(R.string.call_logs_intent_is_group_key), false);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view must be found before initViews runs, because initViews attaches listeners and
        // sets text on these fields straight away.
        setContentView(R.layout.activity_recents_details);
        callDetailsList = findViewById(R.id.callDetailsList);
        backButton = findViewById(R.id.iv_recents_details_back);
        nativeImageLayout = findViewById(R.id.recents_native_image_layout);
        defaultImageLayout = findViewById(R.id.recents_default_image_layout);
        callImage = findViewById(R.id.iv_call_image_recents_details);
        nameView = findViewById(R.id.tv_recents_details_name);
        phoneNumberView = findViewById(R.id.tv_phonenumber_recents_details);
        numberTypeView = findViewById(R.id.tv_recents_details_number_type);
        profileImage = findViewById(R.id.img_profile_recents_details);
        chatImage = findViewById(R.id.iv_chat_image_recents_details);
        videoCallImage = findViewById(R.id.iv_videocall_image_recents_details);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new adapter over a new cursor is built so that calls logged while the screen was
            // hidden appear in the list; failures are only printed.
            setupCallLogAdapter();
            if (callLogAdapter != null) {
                callLogAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
