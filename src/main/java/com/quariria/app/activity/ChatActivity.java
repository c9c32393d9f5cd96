/*
 * Runs the conversation screen for one destination number. onCreate reads the number and optional
 * shared image path from the launching intent, clears that number's notification, loads its stored
 * messages into a ConversationAdapter-backed list, asks for the contact's presence and attaches
 * every button, picker and recording listener. Outgoing text, media, documents, contacts and
 * locations all go through the one MessageManager instance. Picker and camera screens report back
 * through onActivityResult, keyed by request code. Chat, presence, typing and transfer events
 * arrive as local broadcasts at ChatEventReceiver, registered in onResume, which edits
 * chatMessages in place and refreshes the adapter. The draft text is saved under the destination
 * number on back press and restored on the next onCreate.
 */
package com.quariria.app.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ca.location.LocationData;
import com.ca.messaging.ContactStore;
import com.ca.messaging.MessageManager;
import com.ca.signal.ReceiverNames;
import com.ca.signal.SignalNames;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;
import com.quariria.app.R;
import com.quariria.app.adapter.ConversationAdapter;
import com.quariria.app.fragment.ChatFragment;
import com.quariria.app.model.ChatMessage;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.CallActions;
import com.quariria.app.utils.CrossView;
import com.quariria.app.utils.FeatureFlags;
import com.quariria.app.utils.PermissionUtils;
import com.quariria.app.utils.PreferenceProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;

/**
 * Implementing Animation.AnimationListener lets the activity itself hear the end of
 * slideDownAnimation, the only animation it is attached to in onCreate, and hide the attachment
 * menu on devices below Lollipop.
 */
public class ChatActivity extends Activity implements Animation.AnimationListener {

	private ListView chatList;
	private EditText messageInput;
	private ImageView sendButton;
	private String logTag;
	private TextView senderNameView;
	private TextView lastSeenView;
	private TextView addContactView;
	private ImageView callButton;
	private ImageView videoCallButton;
	/**
	 * Static, and set on each onCreate to the newest instance, because the static
	 * getAddressFromLocation needs a Context for its Geocoder; the call, video call and location
	 * listeners also use it.
	 */
	private static Context activityContext;
	private CircleImageView senderImage;
	/**
	 * Count of unread rows from ContactStore.getUnreadChats, taken in loadChatMessages and handed
	 * to the adapter. It also sets how far from the bottom the list is scrolled.
	 */
	int unreadCount = 0;


	LinearLayout backLayout;
	private ImageView recordButton;

	private RelativeLayout cameraAttachmentMenu;
	private RelativeLayout galleryAttachmentMenu;
	private RelativeLayout documentsAttachmentMenu;
	private RelativeLayout contactAttachmentMenu;
	private RelativeLayout audioAttachmentMenu;
	private RelativeLayout locationAttachmentMenu;

	private RelativeLayout attachmentsLayout;
	private RelativeLayout attachmentOverlay;
	private FrameLayout attachmentMenuLayout;
	private RelativeLayout parentLayout;
	private LinearLayout nameHeader;
	private ImageView statusIcon;
	private CrossView attachmentsCross;
	/**
	 * Absolute path of the file the camera was asked to write, set when the capture intent is
	 * launched and read in onActivityResult. The empty string means no capture was started.
	 */
	private String pendingFilePath = "";
	private ImageView backButton;
	/**
	 * Both timers are only cancelled in onDestroy, and only when not null.
	 */
	Timer timer;
	private Timer pollTimer;
	Handler pollHandler = new Handler();

	Typeface primaryTypeface;
	Typeface secondaryTypeface;

	MediaRecorder recorder;
	/**
	 * Output path of the voice message being recorded. It is built on long press, then read by the
	 * touch-up handler, the send dialog and the cancel button.
	 */
	String audioFilePath = null;
	/**
	 * True from the long-press start until the finger lifts, so only a release that ends a
	 * recording triggers the stop and length check.
	 */
	private boolean isRecording = false;
	/**
	 * Alphabet, loaded from a string resource, from which randomString draws the characters of
	 * recording file names.
	 */
	String randomChars;
	Random random;
	/**
	 * Static dialogs are built only while the field is null and are set back to null by their own
	 * buttons. This keeps a second dialog from being stacked on a visible one.
	 */
	public static Dialog sendConfirmDialog = null;
	public static Dialog imagePreviewDialog = null;
	String contactId = null;
	Handler mainHandler = new Handler();
	MessageManager chatSender = new MessageManager();
	/**
	 * Last presence text shown under the name. The typing handler and the new-message handler
	 * restore the header to it after replacing it with other text.
	 */
	private String presenceStatus = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The whole setup sits in one try block. An exception part way through is logged, and
		// every listener after that point stays unattached.
		try {
			activityContext = this;
			logTag = getString(R.string.chat_screen_tag);
			// Marks the chat screen as open for other code; onDestroy sets it back to false.
			FeatureFlags.isChatScreenOpen = true;
			Log.i(logTag, "ChatPage2 inside");
			randomChars = getString(R.string.chats_screen_audio_random_file_name);
			backLayout = (LinearLayout) findViewById(R.id.ll_chat_conversation_back);
			nameHeader = (LinearLayout) findViewById(R.id.ll_name_header);
			backButton = (ImageView) findViewById(R.id.tv_chat_conversation_back);
			callButton = (ImageView) findViewById(R.id.iv_chat_conversation_call);
			addContactView = (TextView) findViewById(R.id.iv_chat_conversation_add);
			videoCallButton = (ImageView) findViewById(R.id.iv_chat_conversation_video_call);
			lastSeenView = (TextView) findViewById(R.id.tv_last_seen);
			lastSeenView.setSelected(true);
			statusIcon = (ImageView) findViewById(R.id.iv_status);
			senderNameView = (TextView) findViewById(R.id.tv_sender_name);
			unreadMessageView = (TextView) findViewById(R.id.tv_unread_message);
			parentLayout = (RelativeLayout) findViewById(R.id.chat_parent_layout);
			senderNameView.setSelected(true);
			attachmentsLayout = (RelativeLayout) findViewById(R.id.chat_attachments);
			attachmentsCross = (CrossView) findViewById(R.id.chat_attachments_image);
			attachmentOverlay = (RelativeLayout) findViewById(R.id.attachment_overlay);
			recordButton = (ImageView) findViewById(R.id.chat_send_record);
			revealCard = findViewById(R.id.awesome_card);
			attachmentMenuLayout = (FrameLayout) findViewById(R.id.attachment_menu_layout);

			cameraAttachmentMenu = (RelativeLayout) findViewById(R.id.camera_attachment_menu);
			galleryAttachmentMenu = (RelativeLayout) findViewById(R.id.gallery_attachment_menu);
			documentsAttachmentMenu = (RelativeLayout) findViewById(R.id.documents_attachment_menu);
			contactAttachmentMenu = (RelativeLayout) findViewById(R.id.contact_attachment_menu);
			audioAttachmentMenu = (RelativeLayout) findViewById(R.id.audio_attachment_menu);
			locationAttachmentMenu = (RelativeLayout) findViewById(R.id.location_attachment_menu);
			senderImage = (CircleImageView) findViewById(R.id.iv_sender_image);
			chatList = (ListView) findViewById(R.id.chat_data);
			messageInput = (EditText) findViewById(R.id.chat_message);
			sendButton = (ImageView) findViewById(R.id.chat_send);
			// Three extras drive the screen: the contact id, the destination number under a
			// resource-named key, and an optional image path to send at once.
			contactId = getIntent().getStringExtra("ContactID");
			destinationNumber = getIntent().getStringExtra(
					getString(R.string.call_logs_intent_sender_key));
			imageSharePath = getIntent().getStringExtra("ImageSharePath");

			random = new Random();
			slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_menu);
			slideDownAnimation.setAnimationListener(this);
			slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_menu);

			PreferenceProvider preferences = new PreferenceProvider(
					getApplicationContext());
			// Records in preferences that a chat screen was opened; the flag is read elsewhere.
			preferences.putBoolean("chatUpdated", true);
			try {
				// Only the digits of the destination are kept; they key the notification's collected
				// text, and their hash is the notification id. "+1 (415) 555-0100" gives "14155550100".
				String destFiltered = destinationNumber.replaceAll("[^0-9]", "");
				if (destFiltered != null) {
					NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Integer cnt = destFiltered.hashCode();
					nMgr.cancel(cnt);
					preferences.putString(destFiltered, "");
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			// Registered for the plain "stopMediaPlayer" action so any sender can halt voice
			// playback in this list; onDestroy unregisters it.
			registerReceiver(stopMediaReceiver, new IntentFilter("stopMediaPlayer"));
			Log.i(logTag, "Image path " + imageSharePath);

			// A shared image is sent as soon as the screen opens, without the preview dialog used
			// for gallery picks.
			if (imageSharePath != null) {
				chatSender.sendImage(destinationNumber, imageSharePath, false);
			}
			Log.i(logTag, "Sender phone number: " + destinationNumber);

			try {
				// Messages are loaded before the presence request, so the list is on screen while
				// the presence reply is still pending. That reply arrives as a getPresenceResponse
				// broadcast.
				loadChatMessages();
				List<String> contactsList = new ArrayList<>();
				contactsList.add(destinationNumber);
				chatSender.requestPresence(contactsList);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			// Reads the draft stored by onBackPressed, which keys it by the raw destination
			// number. A null or empty value leaves the input blank.
			String message = preferences.getString(destinationNumber);
			if (message != null && !message.isEmpty()) {
				messageInput.setText(message);
			}

			primaryTypeface = AppUtils.getPrimaryTypeface(getApplicationContext());
			secondaryTypeface = AppUtils.getSecondaryTypeface(getApplicationContext());


			senderNameView.setTypeface(primaryTypeface);
			lastSeenView.setTypeface(secondaryTypeface);
			messageInput.setTypeface(primaryTypeface);

			Typeface fontAwesomeFont = AppUtils.getFontAwesomeTypeface(getApplicationContext());
			addContactView.setTypeface(fontAwesomeFont);

			String displayName = "";
			// Only the first matching contact row is read. If none matches, the name stays empty,
			// the number is shown as the title and the add-contact icon is made visible.
			Cursor userData = ContactStore
					.getContactByNumber(destinationNumber);

			if (userData.getCount() > 0) {
				userData.moveToNext();
				displayName = userData.getString(userData
						.getColumnIndexOrThrow("contact_name"));
			}
			userData.close();

			if (displayName.equals("")) {
				senderNameView.setText(destinationNumber);
				addContactView.setVisibility(View.VISIBLE);
			} else {
				senderNameView.setText(displayName);
				addContactView.setVisibility(View.GONE);
			}

			loadSenderImage();
			IntentFilter networkStatusFilter = new IntentFilter();
			// This receiver is registered with the Context rather than LocalBroadcastManager, for
			// an action made from HomeScreenActivity.packageName plus ".NetworkStatus"; onDestroy
			// unregisters it.
			networkStatusFilter.addAction(HomeScreenActivity.packageName + ".NetworkStatus");
			registerReceiver(networkStatusReceiver, networkStatusFilter);

			chatList.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch within 1000 ms of the last one is ignored. lastClickTime is shared
					// with the call buttons, so touching the list at 10,000 ms and tapping call at
					// 10,600 ms gives 600 < 1000 and drops the call. Returning false leaves
					// scrolling to the list.
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return false;
					}
					lastClickTime = SystemClock.elapsedRealtime();
					hideAttachmentMenu();
					Log.i(logTag, "hideAttachmentMenu called in mChatList");
					return false;
				}

			});
			attachmentsLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// One control toggles the menu: if the menu is hidden it opens, otherwise it
					// is hidden, and attachmentsCross.toggle keeps the cross icon in step.
					if (!attachmentMenuLayout.isShown()) {
						attachmentsCross.toggle();
						attachmentOverlay.setVisibility(View.VISIBLE);
						attachmentMenuLayout.setVisibility(View.VISIBLE);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
							int w = getWindowManager().getDefaultDisplay().getWidth();
							int cx = (revealCard.getLeft() + revealCard.getRight()) / 2;
							int cy = (revealCard.getTop() + revealCard.getBottom()) / 2;
							int dx = Math.max(cx, revealCard.getWidth() - cx);
							int dy = Math.max(cy, revealCard.getHeight() - cy);
							// The reveal grows from radius 0 at the point (0, 200dp) of revealCard
							// to the hypotenuse of screen width and 200dp. With a 1080 px wide
							// screen at density 3, 200dp is 600 px, so hypot(1080, 600) ≈ 1235.5
							// px, enough to reach the far corner.
							float finalRadius = (float) Math.hypot(w, getResources().getDimension(R.dimen._200dp));

							Animator anim = ViewAnimationUtils.createCircularReveal(revealCard, 0, (int) getResources().getDimension(R.dimen._200dp), 0, finalRadius);
							anim.setInterpolator(new AccelerateDecelerateInterpolator());
							anim.setDuration(300);
							anim.start();


						} else {
							// Below Lollipop there is no circular reveal, so the menu slides up
							// instead.
							attachmentMenuLayout.startAnimation(slideUpAnimation);
						}
					} else {
						Log.i(logTag, "hideAttachmentMenu called in mAttachmentsLayout");
						hideAttachmentMenu();
					}

				}

			});
			cameraAttachmentMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The menu is hidden before the capture dialog appears so the two never show
					// together.
					hideAttachmentMenu();
					showCaptureDialog();
				}
			});
			galleryAttachmentMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The picker opens only when both storage permissions are held. Otherwise the
					// permissions are requested and the user has to tap the option again.
					if (PermissionUtils.hasReadStoragePermission(ChatActivity.this) &&
							PermissionUtils.hasWriteStoragePermission(ChatActivity.this)) {

						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Images and videos share request code 999. The result handler later sends
						// the file as an image or a video based on its file extension.
						i.setType("image/* video/*");

						startActivityForResult(i, 999);
					}

					else {
							ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
					}

					hideAttachmentMenu();
				}
			});
			documentsAttachmentMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideAttachmentMenu();
					// Documents need a network connection before the picker opens. Their result,
					// code 998, passes the content Uri straight to sendDocument rather than
					// turning it into a file path.
					if (!AppUtils.isNetworkAvailable(ChatActivity.this)) {
						Toast.makeText(ChatActivity.this, getString(R.string.network_unavail_message), Toast.LENGTH_LONG).show();
					} else {
						try {
							if (PermissionUtils.hasReadStoragePermission(ChatActivity.this) &&
									PermissionUtils.hasWriteStoragePermission(ChatActivity.this)) {

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("*/*");
							startActivityForResult(intent, 998);
							} else {
								ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
										Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				}
			});
			contactAttachmentMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (PermissionUtils.hasContactsPermission(ChatActivity.this)) {
						Intent contactPickerInt = new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						// Request code 1 brings back a Contacts Uri. onActivityResult expands it
						// into the contact's name and phone numbers.
						startActivityForResult(contactPickerInt, 1);
					}
					else  {
						ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
								PERMISSION_REQUEST_CODE);
					}
					hideAttachmentMenu();
				}
			});
			locationAttachmentMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(PermissionUtils.hasLocationPermission(ChatActivity.this)) {
						// The map screen returns "latitude,longitude" under a resource key with
						// request code 2.
						Intent mapsIntent = new Intent(activityContext,
								ChatMapActivity.class);
						startActivityForResult(mapsIntent, 2);
					}
					else {
						ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
								PERMISSION_REQUEST_CODE);
					}
					hideAttachmentMenu();
				}
			});
			audioAttachmentMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideAttachmentMenu();
					if(!PermissionUtils.hasReadStoragePermission(ChatActivity.this)) {
						ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
					} else {
					Intent intent ;
					// Below API 19 ACTION_OPEN_DOCUMENT does not exist, so ACTION_GET_CONTENT is
					// used. Both paths go through a chooser with request code 6.
					if (Build.VERSION.SDK_INT < 19) {
						intent = new Intent();
						intent.setType("audio/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(
								Intent.createChooser(intent, getResources().getString(R.string.select_file)), 6);
					} else {
						intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("audio/*");
						startActivityForResult(
								Intent.createChooser(intent, getResources().getString(R.string.select_file)), 6);					}
					}
				}
			});
			backLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager keyboard = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before finish so it does not stay on the next screen.
					// This exit does not store the draft, unlike onBackPressed.
					keyboard.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
					finish();
				}
			});

			nameHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(ChatActivity.this, UserProfileActivity.class);
						i.putExtra("profileNumber", destinationNumber);
						startActivity(i);
					} catch (Exception ex) {
						ThrowableExtension.printStackTrace(ex);
					}
				}
			});
			messageInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					// A typing signal is sent only at lengths 1, 4, 7, 10 and so on (length % 3 ==
					// 1). Typing "hello" sends it at the 1st and 4th characters. Deleting back
					// down to such a length sends it too.
					if (messageInput.getText().toString().length() == 1
							|| (messageInput.getText().toString().length() % 3) == 1) {
						Log.i(logTag, "Sending typing request");
						chatSender.sendTypingIndicator(destinationNumber, false,
								true);
					}
					String messageText = messageInput.getText().toString().trim();
					// Uses the untrimmed length, so text of only spaces shows the send button. The
					// send handler then ignores it after trimming.
					if(s.length()>0) {

						recordButton.setVisibility(View.GONE);
						sendButton.setVisibility(View.VISIBLE);
					}else
					{
						recordButton.setVisibility(View.VISIBLE);
						sendButton.setVisibility(View.GONE);

					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});


			// Returning true consumes the long press so the short-click hint does not also fire.
			// The file name is the external storage root, five random characters from randomChars
			// and a resource suffix.
			recordButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (!AppUtils.isNetworkAvailable(ChatActivity.this)) {
						Toast.makeText(ChatActivity.this, getString(R.string.network_unavail_message), Toast.LENGTH_LONG).show();
					} else {
						if (PermissionUtils.hasAudioPermission(ChatActivity.this)
								&& PermissionUtils.hasReadStoragePermission(ChatActivity.this)
								&& PermissionUtils.hasWriteStoragePermission(ChatActivity.this)) {
							// isRecording is set before the recorder starts so the ACTION_UP
							// branch of the touch listener handles the release.
							isRecording = true;
							audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + randomString(5) + getString(R.string.chat_screen_audio_message);
							// prepareRecorder must run first. It creates a new MediaRecorder bound
							// to audioFilePath, and prepare and start act on that instance.
							prepareRecorder();
							try {
								recorder.prepare();
								recorder.start();
							} catch (java.lang.IllegalStateException e) {
								ThrowableExtension.printStackTrace(e);
							} catch (IOException e) {
								ThrowableExtension.printStackTrace(e);
							}
							Toast.makeText(ChatActivity.this, getString(R.string.chat_screen_audio_start_message), Toast.LENGTH_SHORT).show();
						} else {
							ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
						}
					}

					return true;
				}
			});
			// Returning false lets the view still detect clicks and long presses from the same
			// touch stream. Only a finger lift during a recording is acted on here.
			recordButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP && isRecording) {
						try {
							if (recorder != null) {
								recorder.stop();
							}

							MediaMetadataRetriever retriever = new MediaMetadataRetriever();
							retriever.setDataSource(audioFilePath);
							// The duration comes back as a string of milliseconds. A recording
							// longer than 1000 ms opens the send dialog; a 0.8 s one gives 800,
							// its file is deleted and the hold-to-record hint is shown.
							String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							retriever.release();
							retriever = null;

							Log.i(logTag, "File size " + duration);
							if (Integer.parseInt(duration) > 1000) {
								showSendAudioDialog();
							} else {
								File newFile = new File(audioFilePath);
								newFile.delete();
								Toast.makeText(ChatActivity.this, getString(R.string.chat_screen_audio_release_send_message), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						// Cleared after the try block, so a failed stop or metadata read still
						// ends the recording state.
						isRecording = false;
					}

					return false;
				}
			});

			recordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!AppUtils.isNetworkAvailable(ChatActivity.this)) {
						Toast.makeText(ChatActivity.this, getString(R.string.network_unavail_message), Toast.LENGTH_LONG).show();
					} else {
						hideAttachmentMenu();
						// A short tap does not record; it only shows the hint to hold and release.
						Toast.makeText(ChatActivity.this, getString(R.string.chat_screen_audio_release_send_message), Toast.LENGTH_SHORT).show();
					}
				}
			});

			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(logTag, "Send chat Button Clicked");
					// Resetting unreadCount makes the next new-message scroll land on the last row
					// instead of leaving the earlier unread rows below the selection.
					unreadCount = 0;
					hideAttachmentMenu();
					String message = messageInput.getText().toString().trim();
					if (message.length() > 0) {
						// The input is cleared before the send call, so the TextWatcher swaps the
						// record button back in at once.
						messageInput.setText("");
						chatSender.sendText(destinationNumber, message, false);

					}
				}
			});

			callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return;
					}
					lastClickTime = SystemClock.elapsedRealtime();
					// Same 1000 ms debounce as the list touch, using the shared lastClickTime; the
					// call type is passed as the string "AUDIO".
					CallActions.startCall(activityContext, destinationNumber, "AUDIO");
				}
			});

			videoCallButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return;
					}
					lastClickTime = SystemClock.elapsedRealtime();
					CallActions.startVideoCall(activityContext, destinationNumber);
				}
			});

			addContactView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the system insert-contact screen with the destination number filled in
					// as the phone field.
					Intent i = new Intent(Intent.ACTION_INSERT);
					i.setType(ContactsContract.Contacts.CONTENT_TYPE);
					i.putExtra(ContactsContract.Intents.Insert.PHONE, destinationNumber);
					startActivity(i);
				}
			});
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}


	/**
	 * Runs only when the slide-down animation ends, because only that animation has this listener.
	 * Views are hidden just if still shown.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (attachmentMenuLayout.isShown()) {
			attachmentMenuLayout.setVisibility(View.GONE);
			attachmentOverlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Each character is picked with Random from randomChars, so a length of 5 gives five such
	 * characters. An empty randomChars makes nextInt(0) throw IllegalArgumentException.
	 */
	public String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(randomChars.charAt(random.nextInt(randomChars.length())));
		return sb.toString();
	}

	/**
	 * Shows the dialog for capturing a video or a photo with the camera.
	 */
	public boolean showCaptureDialog() {
		// Returns false only when building the dialog throws; the two options are handled in their
		// own listeners after it is shown.
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.chat_popup);

			TextView profile_image = (TextView) dialog
					.findViewById(R.id.tv_profile_video);
			TextView profile_camera = (TextView) dialog
					.findViewById(R.id.tv_profile_camera);
			Typeface mTypeface = AppUtils.getPopupTypeface(getApplicationContext());
			profile_camera.setTypeface(mTypeface);
			profile_image.setTypeface(mTypeface);

			profile_image.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {

					if (PermissionUtils.hasCameraPermission(ChatActivity.this)) {

						// Videos go in the app folder under external storage, named VIDEO_ plus
						// the current time in AppUtils' file timestamp format plus ".mp4". The
						// folder is created if missing.
						File destinationFile = createFileInDir(Environment
								.getExternalStorageDirectory() + AppConfig.rootFolder,
								"VIDEO_" + new SimpleDateFormat(AppUtils.getFileTimestampFormat(getApplicationContext()))
										.format(new Date()) + ".mp4");

						Intent videoCaptureIntent = new Intent(
								MediaStore.ACTION_VIDEO_CAPTURE);
						videoCaptureIntent.putExtra(
								MediaStore.EXTRA_DURATION_LIMIT, 30);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
									getApplicationContext().getPackageName() + ".provider",
									destinationFile);
							videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
						} else {
							videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(destinationFile));
						}

						startActivityForResult(videoCaptureIntent, VIDEO_CAPTURE_REQUEST_CODE);
						// Set right after launch. The result only comes back later on the main
						// thread, so the path is in place before onActivityResult reads it.
						pendingFilePath = destinationFile.getAbsolutePath();
						dialog.dismiss();
					} else {
						ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.CAMERA,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
					}
				}
			});
			profile_camera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (PermissionUtils.hasCameraPermission(ChatActivity.this)) {
						// Photos follow the video naming scheme with an IMG_ prefix and ".jpg".
						// Their result comes back under request code 221.
						File destinationFile = createFileInDir(Environment
								.getExternalStorageDirectory() + AppConfig.rootFolder,
								"IMG_" + new SimpleDateFormat(AppUtils.getFileTimestampFormat(getApplicationContext()))
										.format(new Date()) + ".jpg");

						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
									getApplicationContext().getPackageName() + ".provider",
									destinationFile);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
						} else {
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(destinationFile));
						}

						// Grants the camera app read and write access to the content Uri it must
						// write the photo into.
						cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(cameraIntent, 221);
						pendingFilePath = destinationFile.getAbsolutePath();
						dialog.dismiss();
					} else {
						ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.CAMERA,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return false;
		}
		return true;
	}

	/**
	 * Creates the recorder for a voice message.
	 */

	public void prepareRecorder() {
		// MediaRecorder needs the audio source set before the output format, the encoder after the
		// format, and the output file before prepare. Changing this order throws
		// IllegalStateException. The output is AAC audio in a 3GPP container.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(audioFilePath);
	}

	/**
	 * No menu is inflated, so the options menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * The adapter's shared MediaPlayer is stopped, reset, released and nulled so voice playback
	 * does not outlive the screen. The local receiver is unregistered in a second try block, so a
	 * failure in the first block cannot leave it registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			FeatureFlags.isChatScreenOpen = false;
			// Clears the launch flag in preferences together with FeatureFlags.isChatScreenOpen
			// and ChatFragment.isChatOpen, so other code sees the chat as closed.
			new PreferenceProvider(getApplicationContext()).putBoolean("ChatPageLaunch", false);
			if (pollTimer != null) {
				pollTimer.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
			if (chatAdapter.mediaPlayer != null) {
				chatAdapter.mediaPlayer.stop();
				chatAdapter.mediaPlayer.reset();
				chatAdapter.mediaPlayer.release();
				chatAdapter.mediaPlayer = null;
			}
			ChatFragment.isChatOpen = false;
			if (stopMediaReceiver != null)
				unregisterReceiver(stopMediaReceiver);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		try {
			LocalBroadcastManager.getInstance(
					getApplicationContext()).unregisterReceiver(chatEventReceiver);
			if (networkStatusReceiver != null) {
				unregisterReceiver(networkStatusReceiver);
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// On pause, "activeDestination" is replaced with whatever ContactStore reports.
			// onResume writes this screen's number back, so the key names this chat only while it
			// is in front.
			String activeDestination = ContactStore.getActiveDestination();
			new PreferenceProvider(getApplicationContext()).putString("activeDestination", activeDestination);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			new PreferenceProvider(getApplicationContext()).putString("activeDestination", destinationNumber);
			// The previous receiver is unregistered, then a new one is created and registered for
			// thirteen actions on every resume. onDestroy unregisters the one held at that point.
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(chatEventReceiver);
			chatEventReceiver = new ChatEventReceiver();
			// Each signal has its own IntentFilter, and all thirteen share one receiver that
			// branches on the action string.
			IntentFilter networkErrorFilter = new IntentFilter(SignalNames.networkError);
			IntentFilter chatUpdatedFilter = new IntentFilter(SignalNames.chatUpdated);
			IntentFilter chatReceiverFilter = new IntentFilter(ReceiverNames.chatReceiver);
			IntentFilter presenceFilter = new IntentFilter(SignalNames.getPresenceResponse);
			IntentFilter uploadDoneFilter = new IntentFilter(SignalNames.uploadFileDone);
			IntentFilter uploadFailedFilter = new IntentFilter(SignalNames.uploadFileFailed);
			IntentFilter downloadDoneFilter = new IntentFilter(SignalNames.downloadFileDone);
			IntentFilter downloadFailedFilter = new IntentFilter(SignalNames.downloadFileFailed);
			IntentFilter loginFilter = new IntentFilter(SignalNames.loginResponse);
			IntentFilter downloadProgressFilter = new IntentFilter(SignalNames.downloadProgress);
			IntentFilter uploadProgressFilter = new IntentFilter(SignalNames.uploadProgress);
			IntentFilter typingFilter = new IntentFilter(SignalNames.isTyping);
			IntentFilter profileChangedFilter = new IntentFilter(SignalNames.userProfileChanged);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, networkErrorFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, chatUpdatedFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, chatReceiverFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, presenceFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, uploadDoneFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, uploadFailedFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, downloadDoneFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, downloadFailedFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, loginFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, downloadProgressFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, uploadProgressFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, typingFilter);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, profileChangedFilter);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Returns the first address line for the point. The text "Addres not found" comes back when
	 * the lookup throws IOException, returns null or empty, or gives a null entry. Null comes back
	 * on any other exception.
	 */
	public static String getAddressFromLocation(double lat, double lng) {

		String address = null;
		try {
			Geocoder geocoder = new Geocoder(activityContext);
			address = "Addres not found";

			List<Address> addressList = null;
			try {
				// Asks for at most one result, the closest address the Geocoder has for the point.
				addressList = geocoder.getFromLocation(lat, lng, 1);
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
				return address;
			}
			if (addressList == null)
				return address;
			if (addressList.size() == 0)
				return address;

			Address add = addressList.get(0);
			if (add == null)
				return "Addres not found";

			address = add.getAddressLine(0);
			System.out.println("Address new" + address);
		} catch (Exception e) {
			address = null;
			ThrowableExtension.printStackTrace(e);
		}


		return address;
	}

	/**
	 * Phone numbers collected for one contact share. They are cleared at the start of each request
	 * code 1 result and joined with newlines into the message.
	 */
	ArrayList<String> sharedNumbers = new ArrayList<String>();
	private boolean duplicateFound = false;

	@TargetApi(19)
	public static String getPathFromUri(Context context, Uri uri) {
		String filePath = null;
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			if (isExternalStorageDocument(uri)) {
				// External storage document ids look like "primary:DCIM/a.jpg" and become the
				// storage root plus "/DCIM/a.jpg". Ids for other volumes leave the path null.
				String[] docIds = DocumentsContract.getDocumentId(uri).split(":");
				if ("primary".equalsIgnoreCase(docIds[0])) {
					filePath = Environment.getExternalStorageDirectory() + "/" + docIds[1];
				}
			} else if (isDownloadsDocument(uri)) {
				String id = DocumentsContract.getDocumentId(uri);
				// The downloads document id is parsed as a long and appended to the public
				// downloads content Uri. A non-numeric id throws NumberFormatException.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				filePath = getDataColumn(context, contentUri, null, null);
			} else if (isMediaDocument(uri)) {
				Uri contentUri;
				String docId = DocumentsContract.getDocumentId(uri);
				// A media document id such as "image:42" picks the Images table by its type and
				// then selects the row whose _id is 42.
				String[] split = docId.split(":");
				String type = split[0];
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = null;
				}
				filePath = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			filePath = getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}
		return filePath;
	}

	/**
	 * Only the "_data" column is queried. The first row's value is returned, or null if there is
	 * no cursor or no row. The finally block closes the cursor on every path, including the early
	 * returns.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = "_data";
		String[] projection = {column};
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor == null) return null;
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}

		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	private void showImagePreview(final String imagePath) {
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			int width = 0;
			int height = 0;
			// The dialog window is sized to the full display width and height.
			if (Build.VERSION.SDK_INT > 8) {
				width = wm.getDefaultDisplay().getWidth();
				height = wm.getDefaultDisplay().getHeight();
			} else {
				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);
				width = size.x;
				height = size.y;
			}
			imagePreviewDialog = new Dialog(this, R.style.DialogTheme);
			imagePreviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			imagePreviewDialog
					.setContentView(R.layout.chat_image_alert_dialog);
			// Not cancelable, so back and outside taps do nothing; only the OK and cancel buttons
			// close it.
			imagePreviewDialog.setCancelable(false);
			imagePreviewDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(imagePreviewDialog.getWindow()
					.getAttributes());
			layoutParams.width = width;
			layoutParams.height = height;
			imagePreviewDialog.getWindow().setAttributes(layoutParams);

			Button okButton = (Button) imagePreviewDialog.findViewById(R.id.chat_btn_alert_ok);
			Button cancelButton = (Button) imagePreviewDialog
					.findViewById(R.id.chat_btn_alert_cancel);

			ImageView chat_image = (ImageView) imagePreviewDialog
					.findViewById(R.id.iv_chat_img);

			Picasso picasso = Picasso.with(this);
			// Indicators draw Picasso's coloured corner marks showing where each image was loaded
			// from. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. fit() waits for the
			// ImageView to be measured before it scales.
			picasso.setIndicatorsEnabled(true);
			picasso.load(new File(imagePath)).config(Bitmap.Config.RGB_565)
					.fit().centerCrop().into(chat_image);

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Uri originalUri = Uri.parse(imagePath);
					if (originalUri != null) {
						try {
							// The static field is nulled right after dismiss so a later
							// showImagePreview starts fresh. The image path itself, not the parsed
							// Uri, is what gets sent.
							imagePreviewDialog.dismiss();
							imagePreviewDialog = null;
							chatSender.sendImage(destinationNumber, imagePath,
									false);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imagePreviewDialog.dismiss();
					imagePreviewDialog = null;
				}
			});

			if (imagePreviewDialog != null) {
				imagePreviewDialog.show();
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private String imageSharePath;

	/**
	 * Sends on a new thread, and only for message types 1, 3 and 6. Any other type starts a thread
	 * that sends nothing. The contact share calls it with 6.
	 */
	private void sendInBackground(final String message, final int messageType,
								  final String thumbailUrl) {
		try {
			Thread sendMessage = new Thread(new Runnable() {
				@Override
				public void run() {
					if (messageType == 1
							|| messageType == 3
							|| messageType == 6) {
						chatSender.sendText(destinationNumber, message, false);
					}
				}
			});
			sendMessage.start();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Handles the local broadcasts sent for chat events.
	 */
	public class ChatEventReceiver extends BroadcastReceiver {
		/**
		 * LocalBroadcastManager delivers on the main thread, so the branches can touch views and
		 * chatMessages directly. Any exception, such as a broadcast missing its action or an
		 * extra, is logged and the event is dropped.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final PreferenceProvider preferences = new PreferenceProvider(
						getApplicationContext());
				Log.i(logTag, "CallBack Received, Action:"
						+ intent.getAction().toString() + "desin number "
						+ destinationNumber);
				// Network errors are received but cause no change here.
				if (intent.getAction().equals(SignalNames.networkError)) {

				} else if (intent.getAction().equals(SignalNames.chatUpdated)) {
					// Only updates for this screen's number are applied. The row is read again
					// from ContactStore by chat id, and every list entry with that id is replaced
					// with the fresh copy.
					if (destinationNumber.equals(intent
							.getStringExtra(getString(R.string.chat_screen_intent_dest_num_key)))) {
						Log.i(logTag,
								"Chat ID: "
										+ intent.getStringExtra("chatid"));

						String chatId = intent.getStringExtra("chatid");
						for (int i = 0; i < chatMessages.size(); i++) {
							if (chatMessages.get(i).getChatId().equals(chatId)) {
							}
						}
						Cursor chatUpdateData = ContactStore
								.getChatsByField(
										"chat_id",
										intent.getStringExtra("chatid"));
						// Only the first row is read. If the store has no such row the list stays
						// as it is, but the adapter is still refreshed.
						if (chatUpdateData.moveToNext()) {

							ChatMessage chatMessageItem = new ChatMessage();
							chatMessageItem
									.setTime(chatUpdateData.getLong(chatUpdateData
											.getColumnIndexOrThrow("time")));
							chatMessageItem
									.setIsSender(chatUpdateData.getInt(chatUpdateData
											.getColumnIndex("isSender")));
							chatMessageItem
									.setMessage(chatUpdateData.getString(chatUpdateData
											.getColumnIndexOrThrow("message")));
							chatMessageItem
									.setUploadFilePath(chatUpdateData.getString(chatUpdateData
											.getColumnIndexOrThrow("upload_file_path")));
							chatMessageItem
									.setMessageType(chatUpdateData.getInt(chatUpdateData
											.getColumnIndexOrThrow("message_type")));
							chatMessageItem
									.setChatId(chatUpdateData.getString(chatUpdateData
											.getColumnIndexOrThrow("chat_id")));
							chatMessageItem
									.setChatFileName(chatUpdateData.getString(chatUpdateData
											.getColumnIndexOrThrow("chatfilename")));
							chatMessageItem
									.setThumbnailKey(chatUpdateData.getString(chatUpdateData
											.getColumnIndexOrThrow("thumbainalkey")));
							chatMessageItem
									.setStatus(chatUpdateData.getInt(chatUpdateData
											.getColumnIndexOrThrow("status")));
							chatMessageItem
									.setDestinationNumber(chatUpdateData.getString(chatUpdateData.getColumnIndexOrThrow("destination_number")));
							chatMessageItem
									.setThumbnailStatus(chatUpdateData.getInt(chatUpdateData.getColumnIndexOrThrow("thumbainalstatus")));
							Log.i(logTag, "chat message: " + chatMessageItem.getMessage());
							for (int i = 0; i < chatMessages.size(); i++) {
								if (chatMessages.get(i).getChatId()
										.equals(chatMessageItem.getChatId())) {
									chatMessages.set(i, chatMessageItem);
								}
							}
						}
						chatUpdateData.close();
						chatAdapter.notifyDataSetChanged();
					}
				}
				else if (intent.getAction().equals(ReceiverNames.chatReceiver)) {
					if (destinationNumber.equals(intent.getStringExtra(getString(R.string.chat_screen_intent_dest_num_key)))) {
						// A new message restores the header from the typing text to the last
						// presence text.
						lastSeenView.setVisibility(View.VISIBLE);
						lastSeenView.setText(presenceStatus);
						Log.i(logTag,
								"Chat ID: "
										+ intent.getStringExtra("chatid"));

						String chatId = intent.getStringExtra("chatid");
						// A broadcast for a chat id already in the list is not added again; it
						// only refreshes the adapter and scroll position.
						boolean alreadyListed = false;
						for (int i = 0; i < chatMessages.size(); i++) {
							if (chatMessages.get(i).getChatId()
									.equals(chatId)) {
								alreadyListed = true;
								break;
							}
						}
						if (!alreadyListed) {
							Cursor chatData = ContactStore
									.getChatsByField(
											"chat_id",
											intent.getStringExtra("chatid"));

							if (chatData.moveToNext()) {

								ChatMessage chatMessage = new ChatMessage();
								chatMessage
										.setTime(chatData.getLong(chatData
												.getColumnIndexOrThrow("time")));
								chatMessage
										.setIsSender(chatData.getInt(chatData
												.getColumnIndex("isSender")));
								chatMessage
										.setMessage(chatData.getString(chatData
												.getColumnIndexOrThrow("message")));
								chatMessage
										.setUploadFilePath(chatData.getString(chatData
												.getColumnIndexOrThrow("upload_file_path")));
								chatMessage
										.setChatFileName(chatData.getString(chatData
												.getColumnIndexOrThrow("chatfilename")));
								chatMessage
										.setMessageType(chatData.getInt(chatData
												.getColumnIndexOrThrow("message_type")));
								chatMessage
										.setChatId(chatData.getString(chatData
												.getColumnIndexOrThrow("chat_id")));
								chatMessage
										.setThumbnailKey(chatData.getString(chatData
												.getColumnIndexOrThrow("thumbainalkey")));
								chatMessage
										.setStatus(chatData.getInt(chatData
												.getColumnIndexOrThrow("status")));
								chatMessage
										.setDestinationNumber(chatData.getString(chatData.getColumnIndexOrThrow("destination_number")));
								chatMessage
										.setThumbnailStatus(chatData.getInt(chatData.getColumnIndexOrThrow("thumbainalstatus")));
								// New messages are appended to the end of the list, after the rows
								// loaded at startup.
								chatMessages.add(chatMessage);
							}

							chatData.close();
						}

						chatAdapter.notifyDataSetChanged();
						if (chatAdapter.getCount() > 0) {
							// Selection is count minus (unreadCount + 1). With 20 messages and 3
							// counted for this user, row 16 is selected, so those last rows sit
							// just below it. unreadCount is reset to 0 on send and on activity
							// results, so later updates select the last row.
							chatList.setSelection(chatAdapter.getCount() - (unreadCount + 1));
						}
					}
				} else if (intent.getAction().equals(
						SignalNames.getPresenceResponse)) {
					try {
						Log.i(logTag, "Chat Screen11");
						if (destinationNumber.equals(intent
								.getStringExtra(getString(R.string.chat_screen_intent_presence_number)))) {
							presenceStatus = intent
									.getStringExtra(getString(R.string.chat_screen_intent_presence_status));
							Log.i(logTag, "presencestatus " + presenceStatus);
							// lastSeenStamp defaults to 0 when the extra is missing. That is the
							// Unix epoch, which is neither today nor yesterday and so takes the
							// date-time branch.
							long lastSeenStamp = intent.getLongExtra(
									getString(R.string.chat_screen_intent_lastseen_time), 0);
							// An online status ignoring case shows the online label and the status
							// dot. It also stores the label, which networkStatusReceiver restores
							// when the connection returns.
							if (presenceStatus
									.equalsIgnoreCase(getString(R.string.chat_screen_intent_online))) {
								preferences.putString(
										getString(R.string.chat_screen_intent_status_key), getString(R.string.chat_screen_online));
								presenceStatus = getString(R.string.chat_screen_online);
								statusIcon.setVisibility(View.VISIBLE);
								lastSeenView
										.setText(getString(R.string.chat_screen_online));
							} else {
								statusIcon.setVisibility(View.GONE);
								Log.i(logTag, "lastsceen status " + lastSeenStamp);
								String lastSeenString;
								// Picks a label by day. With a time format of HH:mm, a stamp at
								// 14:05 today gives the today label, a space and "14:05".
								// Yesterday uses its own label, and older stamps use AppUtils'
								// date-time format.
								if (DateUtils.isToday(lastSeenStamp)) {
									lastSeenString = getString(R.string.chat_screen_lastseen_today)
											+ " "
											+ new SimpleDateFormat(
											AppUtils.getTimeFormat(getApplicationContext()))
											.format(lastSeenStamp);
									lastSeenView.setText(lastSeenString);
								} else if (ConversationAdapter
										.isYesterday(lastSeenStamp)) {
									lastSeenString = getString(R.string.chat_screen_lastseen_yesterday)
											+ " "
											+ new SimpleDateFormat(
											AppUtils.getTimeFormat(getApplicationContext()))
											.format(lastSeenStamp);
									lastSeenView.setText(lastSeenString);
								} else {
									lastSeenString = getString(R.string.chat_screen_lastseen)
											+ " "
											+ new SimpleDateFormat(
											AppUtils.getDateTimeFormat(getApplicationContext()))
											.format(lastSeenStamp);
									lastSeenView.setText(lastSeenString);
								}
								// The formatted text is kept in presenceStatus and in preferences,
								// so the typing and reconnect paths can show it again.
								presenceStatus = lastSeenString;
								preferences.putString(
										getString(R.string.chat_screen_intent_status_key), lastSeenString);
								Log.i(logTag, "Chat Screen12"
										+ lastSeenString);
							}
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				} else if (intent.getAction().equals(
						SignalNames.uploadFileDone)) {
					// A finished upload clears the transfer flag on every row with that chat id,
					// and the adapter is refreshed once per match.
					String chatID = intent.getStringExtra("chatid");
					for (int i = 0; i < chatMessages.size(); i++) {
						ChatMessage chatItem = chatMessages.get(i);
						if (chatItem.getChatId().equals(chatID)) {
							chatItem.setTransferring(false);
							chatMessages.set(i, chatItem);
							if (chatAdapter != null)
								chatAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals(
						SignalNames.downloadFileDone)) {
					String chatID = intent.getStringExtra("chatid");
					for (int i = 0; i < chatMessages.size(); i++) {
						ChatMessage chatItem = chatMessages.get(i);
						if (chatItem.getChatId().equals(chatID)) {
							chatItem.setTransferring(false);
							chatMessages.set(i, chatItem);
							if (chatAdapter != null)
								chatAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals(
						SignalNames.uploadProgress)) {
					// Progress marks the matching row as transferring with the given percentage,
					// defaulting to 0 when the extra is missing. The adapter draws the progress
					// from these two fields.
					String chatID = intent.getStringExtra("chatid");
					int percentage = intent.getIntExtra("transferpercentage", 0);
					Log.i(logTag, "upload progress percentage:" + percentage);
					for (int i = 0; i < chatMessages.size(); i++) {
						ChatMessage chatItem = chatMessages.get(i);
						if (chatItem.getChatId().equals(chatID)) {
							chatItem.setTransferring(true);
							chatItem.setTransferProgress(percentage);
							chatMessages.set(i, chatItem);
							if (chatAdapter != null)
								chatAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals(
						SignalNames.downloadProgress)) {
					String chatID = intent.getStringExtra("chatid");
					int percentage = intent.getIntExtra("transferpercentage", 0);
					Log.i(logTag, "Download percentage:" + percentage);
					for (int i = 0; i < chatMessages.size(); i++) {
						ChatMessage chatItem = chatMessages.get(i);
						if (chatItem.getChatId().equals(chatID)) {
							chatItem.setTransferring(true);
							chatItem.setTransferProgress(percentage);
							chatMessages.set(i, chatItem);
							if (chatAdapter != null)
								chatAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction()
						.equals(SignalNames.uploadFileFailed)) {
					// A failed transfer clears the flag as a finished one does, so the row stops
					// showing progress.
					String chatID = intent.getStringExtra("chatid");
					for (int i = 0; i < chatMessages.size(); i++) {
						ChatMessage chatItem = chatMessages.get(i);
						if (chatItem.getChatId().equals(chatID)) {
							chatItem.setTransferring(false);
							chatMessages.set(i, chatItem);
							if (chatAdapter != null)
								chatAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals(
						SignalNames.downloadFileFailed)) {
					String chatID = intent.getStringExtra("chatid");
					for (int i = 0; i < chatMessages.size(); i++) {
						ChatMessage chatItem = chatMessages.get(i);
						if (chatItem.getChatId().equals(chatID)) {
							chatItem.setTransferring(false);
							chatMessages.set(i, chatItem);
							if (chatAdapter != null)
								chatAdapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals(
						SignalNames.loginResponse)) {
					// After a successful login, presence is requested again so the header reflects
					// the new session. A missing RESULT extra throws and is logged by the outer
					// catch.
					if (intent.getStringExtra("RESULT").equals("success")) {
						List<String> contactsList = new ArrayList<>();
						contactsList.add(destinationNumber);
						chatSender.requestPresence(contactsList);
					}
				} else if (intent.getAction().equals(SignalNames.isTyping)) {
					Log.i(logTag, "compare isTypingReq:" + destinationNumber
							+ " number came "
							+ intent.getStringExtra(getString(R.string.chat_screen_intent_dest_num_key)));
					boolean isTypingReq = intent.getBooleanExtra(
							"istyping", false);
					Log.i(logTag, "compare isTypingReq:" + destinationNumber
							+ " isTypingReq " + isTypingReq);
					if (destinationNumber.equals(intent.getStringExtra(getString(R.string.chat_screen_intent_dest_num_key)))) {
						// Only true typing signals are handled. Each one shows "Typing.." and
						// then, 1000 ms later, restores presenceStatus or the online label if it
						// is empty. Every new signal posts its own restore.
						if (isTypingReq) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lastSeenView.setVisibility(View.VISIBLE);
									lastSeenView.setText("Typing..");

									Log.i(logTag, "Typing event loop");
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {

											if (presenceStatus != null
													&& presenceStatus.length() > 0) {
												lastSeenView
														.setVisibility(View.VISIBLE);

												preferences
														.putString(
																getString(R.string.chat_screen_intent_status_key),
																presenceStatus);
												lastSeenView
														.setText(presenceStatus);
											} else {
												lastSeenView
														.setVisibility(View.VISIBLE);
												preferences
														.putString(
																getString(R.string.chat_screen_intent_status_key),
																getString(R.string.chat_screen_online));
												lastSeenView.setText(getString(R.string.chat_screen_online));
											}
										}
									}, 1000);
								}
							});
						}
					}
				} else if (intent.getAction().equals(SignalNames.userProfileChanged)) {
                    // A profile change reloads the avatar using the same fallback order as
                    // onCreate.
                    loadSenderImage();
                }
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Loads the data to the chat messages array list from the cursor
	 */
	private void loadChatMessages() {
		// Rebuilds chatMessages from scratch in the order ContactStore returns rows for this
		// number. A new adapter is created on every call, so it must run before any code that
		// reads chatAdapter.
		if (chatMessages != null) {
			chatMessages.clear();
		}
		Cursor chatData = ContactStore.getChatsByField("destination_number",
				destinationNumber);

		for (int i = 0; i < chatData.getCount(); i++) {
			chatData.moveToNext();
			ChatMessage chatMessage = new ChatMessage();

			chatMessage.setTime(chatData.getLong(chatData
					.getColumnIndexOrThrow("time")));
			chatMessage.setIsSender(chatData.getInt(chatData
					.getColumnIndex("isSender")));
			chatMessage
					.setMessage(chatData.getString(chatData
							.getColumnIndexOrThrow("message")));
			chatMessage
					.setUploadFilePath(chatData.getString(chatData
							.getColumnIndexOrThrow("upload_file_path")));
			chatMessage
					.setMessageType(chatData.getInt(chatData
							.getColumnIndexOrThrow("message_type")));
			chatMessage
					.setChatId(chatData.getString(chatData
							.getColumnIndexOrThrow("chat_id")));
			chatMessage
					.setChatFileName(chatData.getString(chatData
							.getColumnIndexOrThrow("chatfilename")));
			chatMessage
					.setThumbnailKey(chatData.getString(chatData
							.getColumnIndexOrThrow("thumbainalkey")));
			chatMessage
					.setStatus(chatData.getInt(chatData
							.getColumnIndexOrThrow("status")));
			chatMessage
					.setDestinationNumber(chatData.getString(chatData
							.getColumnIndexOrThrow("destination_number")));
			chatMessage
					.setThumbnailStatus(chatData.getInt(chatData
							.getColumnIndexOrThrow("thumbainalstatus")));
			chatMessages.add(chatMessage);
		}
		if (chatData != null)
			chatData.close();
		// Only the number of unread rows is used; their content is not read.
		Cursor userData = ContactStore
				.getUnreadChats(destinationNumber);
		unreadCount = userData.getCount();
		userData.close();
		chatAdapter = new ConversationAdapter(this, chatMessages, chatSender,unreadCount,destinationNumber);
		chatList.setAdapter(chatAdapter);
		// TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the list is already at the bottom.
		// Stacking from the bottom keeps a short conversation next to the input.
		chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		chatList.setStackFromBottom(true);
		if (chatAdapter.getCount() > 0) {
			// This uses the same offset rule as the receiver: with 20 rows and unreadCount 3, row
			// 16 is selected and the counted rows stay below it.
			chatList.setSelection(chatAdapter.getCount() - (unreadCount + 1));
		}
		// Read marks are sent only when something was unread at load time.
		if (unreadCount > 0) {
			markMessagesRead();
		}

	}

	/**
	 * If the attachment menu is open, back closes only the menu. Otherwise the screen finishes and
	 * the trimmed draft is stored under the raw destination number for onCreate to restore.
	 */
	@Override
	public void onBackPressed() {
		if (attachmentMenuLayout.isShown()) {
			hideAttachmentMenu();
		} else {
			super.onBackPressed();
			new PreferenceProvider(getApplicationContext()).putString(destinationNumber,messageInput.getText().toString().trim());
		}

	}

	/**
	 * Passes every loaded message whose status is not 5 to the message
	 * manager on a background thread.
	 */
	private void markMessagesRead() {
		// Runs off the main thread and makes one markMessageRead call per loaded message whose
		// status is not 5, whichever side sent it.
		Thread thread = new Thread() {
			public void run() {
				for (int i = 0; i < chatMessages.size(); i++) {
					ChatMessage chatMessageItem = chatMessages.get(i);
					if (chatMessageItem.getStatus() != 5) {
						chatSender.markMessageRead(chatMessageItem.getChatId());
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Created with the activity so that onResume's first unregisterReceiver and onDestroy always
	 * have an object to pass.
	 */
	ChatEventReceiver chatEventReceiver = new ChatEventReceiver();
	private BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When connected, the stored status text is put back under the name. When
			// disconnected, the header is blanked. Both paths redraw the list.
			boolean isConnected = intent.getBooleanExtra(
					getString(R.string.chat_screen_intent_network_status_key), false);
			Log.i(logTag, "network status recieved" + isConnected);
			if (isConnected) {
				try {
					String status = new PreferenceProvider(getApplicationContext())
							.getString(getString(R.string.chat_screen_intent_status_key));
					lastSeenView.setText(status);
					if (chatAdapter != null) {
						chatAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			} else {
				lastSeenView.setText("");
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	BroadcastReceiver stopMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Playback is stopped through the adapter only when the list has rows and an adapter
			// exists.
			if (intent.getAction().equals("stopMediaPlayer")) {
				if (chatMessages != null && chatMessages.size() > 0) {
					if (chatAdapter != null) {
						chatAdapter.onPlaybackCompleted();
					}
				}
			}

		}
	};

	private TextView unreadMessageView;
	private String destinationNumber;
	private ConversationAdapter chatAdapter;
	ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

	private double latitude;
	private double longitude;

	private String locationText;

	/**
	 * Every permission request in this screen uses this code.
	 */
	private static final int PERMISSION_REQUEST_CODE = 101;
	private static final int VIDEO_CAPTURE_REQUEST_CODE = 101;
	private Animation slideDownAnimation;
	private Animation slideUpAnimation;
	/**
	 * One timestamp shared by the list touch listener and both call buttons for the 1000 ms
	 * debounce.
	 */
	private long lastClickTime = 0;
	/**
	 * The card the attachment menu reveals from; its position sets where the circular reveal and
	 * its reverse start.
	 */
	private View revealCard;

	private boolean isMediaLoaded = false;

	/**
	 * unreadCount is reset for every result, cancelled ones included, before the request code
	 * decides what to send.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			unreadCount = 0;
			switch (requestCode) {
			case 1:
				sharedNumbers.clear();
				duplicateFound = false;
				// A cancelled pick gives null data; the resulting exception is logged by the outer
				// catch and nothing is sent.
				Uri contactData = data.getData();
				Cursor cursor = getContentResolver().query(contactData, null,
						null, null, null);
				Log.i(logTag, "Contact Share" + cursor.getCount());
				if (cursor.moveToFirst()) {
					Log.i(logTag, "Contact Share 1");
					String displayName, number;
					displayName = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					String hasNumber = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					number = null;

					String id = cursor.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

					String contactNumbers = null;
					if (hasNumber.equals("1")) {
						Log.i(logTag, "Contact Share 2");

						// Every phone row of the picked contact is read, selected by its
						// CONTACT_ID.
						Cursor numbers = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								 ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
								null, null);
						while (numbers.moveToNext()) {
							// Dashes, brackets and spaces are stripped, and numbers longer than 9
							// characters get a leading "+". "(415) 555-0100" becomes "4155550100",
							// then "+4155550100".
							number = numbers
									.getString(numbers
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									.replaceAll("[-() ]", "");
							if (number != null && number.length() > 9) {
								if (!number.startsWith("+")) {
									number = "+" + number;
								}
							}
							if (sharedNumbers.size() == 0) {
								sharedNumbers.add(number);
							} else if (sharedNumbers.size() > 0) {
								// A number counts as a duplicate when its digits appear inside an
								// already kept number's digits. With "+14155550100" kept, a new
								// "4155550100" is found inside it and is not added.
								for (int j = 0; j < sharedNumbers.size(); j++) {
									String filteredNewNumber = number
											.replaceAll("[^0-9]", "");
									String existingNumber = sharedNumbers.get(j)
											.replaceAll("[^0-9]", "");
									if (filteredNewNumber != null
											&& existingNumber
													.contains(filteredNewNumber)) {
										duplicateFound = true;
									}
								}
								if (!duplicateFound) {
									duplicateFound = false;
									sharedNumbers.add(number);
								}
							}

						}

						numbers.close();

						contactNumbers = null;
						// Kept numbers are joined with newlines, in the order the phone rows came
						// back.
						for (int i = 0; i < sharedNumbers.size(); i++) {
							if (contactNumbers != null) {
								contactNumbers = contactNumbers + "\n"
										+ sharedNumbers.get(i);
							} else {
								contactNumbers = sharedNumbers.get(i);
							}
						}

					} else {
						Toast toast = Toast
								.makeText(getApplicationContext(),
										getString(R.string.chat_screen_no_phone_number_message),
										Toast.LENGTH_LONG);
						toast.show();
					}
					if (displayName != null && number != null) {
						Log.i(logTag, "Contact Share 3" + displayName + number);
						if (!number.startsWith("+"))
							number = "+" + number;
						// The shared-contact text is the display name, a newline and the joined
						// numbers, for example "<name>\n+4155550100\n+4155550199", sent as type 6.
						sendInBackground(displayName + "\n" + contactNumbers,
								6, "");
					} else {
						Log.i(logTag, "Contact Share 4" + number);
						if (!number.startsWith("+"))
							number = "+" + number;
						sendInBackground(contactNumbers,
								6, "");
					}
				}
				if (cursor != null)
					cursor.close();

				break;

			case 2:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						String placesData = data.getStringExtra(getString(R.string.chat_screen_intent_place_key));
						if (placesData != null) {
							// The map result "12.97,77.59" splits into latitude 12.97 and
							// longitude 77.59. If either is exactly 0 the no-location toast is
							// shown instead.
							StringTokenizer tk = new StringTokenizer(placesData,
									",");
							latitude = Double.parseDouble(tk.nextToken());
							longitude = Double.parseDouble(tk.nextToken());
							if (latitude != 0 && longitude != 0) {
								String address = getAddressFromLocation(
										latitude, longitude);
								if (address != null) {
									// The "$$$"-joined text is only built and logged. What is sent
									// is a LocationData made of the two coordinates and the
									// address line.
									locationText = address + "$$$" + latitude
											+ "$$$" + longitude;
									System.out.println("Address new 1"
											+ locationText);
									if (locationText != null) {
										LocationData locationData = new LocationData(latitude, longitude, address);
										chatSender.sendLocation(destinationNumber, locationData, false);


									} else {
										if (messageInput.getText().toString()
												.trim().length() < 1) {
											Toast toast = Toast
													.makeText(
															getApplicationContext(),
															"Please select correct location",
															Toast.LENGTH_SHORT);
											toast.show();
										} else {
											messageInput
													.setText(messageInput
															.getText()
															.toString());
										}
									}
								}
							} else {
								Toast toast = Toast
										.makeText(
												this,
												getString(R.string.chat_screen_no_location_message),
												Toast.LENGTH_SHORT);
								toast.show();

							}

						}
					}
				}
				break;

			// This code is the capture request code shared with the video option. The pending path
			// is sent as a video only when the camera returns RESULT_OK.
			case VIDEO_CAPTURE_REQUEST_CODE:
				Log.i(logTag, "return code " + resultCode);

				if (resultCode == Activity.RESULT_OK) {
						if (pendingFilePath.equals("")) {
							Toast.makeText(this, getString(R.string.chat_screen_no_image_message),
									Toast.LENGTH_SHORT).show();

						} else {
							chatSender.sendVideo(destinationNumber, pendingFilePath, false);

						}
				}
				break;
			case 999:

				if (data != null && data.getData() != null) {
					Uri imageUri = data.getData();
					String path = getPathFromUri(this, imageUri);
					// A path containing ".jpg", ".jpeg", ".png" or ".gif" anywhere opens the
					// preview dialog before sending. For example "/DCIM/a.png" is previewed, while
					// "/DCIM/a.mp4" is sent straight away as a video.
					if (path != null && path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".gif")) {
						showImagePreview(path);
					} else {
						chatSender.sendVideo(destinationNumber, path, false);
					}
				}

				break;


			// As in the video case, only RESULT_OK sends the pending path.
			case 221:
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				if (pendingFilePath.equals("")) {
					Toast.makeText(this, getString(R.string.chat_screen_no_image_message),
							Toast.LENGTH_SHORT).show();

				} else {
					chatSender.sendImage(destinationNumber, pendingFilePath, false);
				}
				break;
			case 998:
				if (data != null && data.getData() != null) {
					Log.i(logTag, "Sending document, FilePath: " + data.getData());

					try {
						// Any exception while handing over the document Uri shows the
						// wrong-document toast instead of the generic log.
						chatSender.sendDocument(destinationNumber,
								data.getData(), false);
					}catch (Exception e){
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.wrong_document),Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 6:
				if(data != null && data.getData() != null) {
					Uri audioUri = data.getData();
					Log.i(logTag, "Selected Audio URI: " + audioUri);
					// The audio Uri is turned into a file path through getPathFromUri, which can
					// be null for providers it does not recognise.
					String audioPath = getPathFromUri(getApplicationContext(), audioUri);
					chatSender.sendAudio(destinationNumber, audioPath, false);
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Picks the avatar in order: the stored profile picture found by the profile id, then the
	 * device contact's photo, then the default drawable.
	 */
	private void loadSenderImage() {
		try {
			Cursor userData = ContactStore.getProfilesByField("allsmobilenumber", destinationNumber);
			if (userData.getCount() > 0) {
				userData.moveToNext();
				String id = userData.getString(userData
						.getColumnIndexOrThrow("allsProfilePicId"));
				Bitmap bitmap = ContactStore.getBitmap(id);
				Log.i(logTag, "profile bit map " + bitmap);
				if (bitmap != null) {
					senderImage.setImageBitmap(bitmap);
				} else {
					Bitmap contactProfileImage = AppUtils
							.getContactPhoto(getApplicationContext(), destinationNumber);
					if (contactProfileImage != null) {
						senderImage.setImageBitmap(contactProfileImage);
					} else {
						senderImage.setImageResource(R.drawable.profile_details_avathar);
					}
				}
			} else {
				Bitmap contactProfileImage = AppUtils.getContactPhoto(
						getApplicationContext(), destinationNumber);
				if (contactProfileImage != null) {
					senderImage.setImageBitmap(contactProfileImage);
				} else {
					senderImage.setImageResource(R.drawable.profile_details_avathar);
				}
			}
			userData.close();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}


/**
 * Creates the folder tree if missing and returns a File for the name without creating the file
 * itself. If mkdirs fails, the File is still returned.
 */
public static File createFileInDir(String  pathDir,String fileName) {
	if (!new File(pathDir).exists())
		new File(pathDir).mkdirs();

	return new File(pathDir, fileName);
}


	/**
	 * Matches the authority of Android's external storage documents provider.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * Matches the authority of the downloads documents provider, whose ids getPathFromUri parses
	 * as numbers.
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * Matches the authority of the media documents provider, whose ids look like "type:id".
	 */
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	/**
	 * Shown only after a recording longer than one second. Send passes audioFilePath to sendAudio,
	 * and cancel deletes the file. While a dialog is already held in the static field, nothing new
	 * is built.
	 */
	private void showSendAudioDialog() {
		if (sendConfirmDialog == null) {
			try {
				sendConfirmDialog = new Dialog(this);
				sendConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sendConfirmDialog.setContentView(R.layout.alertdialog_close);
				// Not cancelable, so the recording is always either sent or deleted through a
				// button.
				sendConfirmDialog.setCancelable(false);
				sendConfirmDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				Button okButton = (Button) sendConfirmDialog.findViewById(R.id.btn_alert_ok);
				Button cancelButton = (Button) sendConfirmDialog
						.findViewById(R.id.btn_alert_cancel);
				okButton.setText(getString(R.string.chat_screen_alert_send));
				cancelButton.setText(getString(R.string.chat_screen_alert_cancel));
				TextView mTitle = (TextView) sendConfirmDialog.findViewById(R.id.tv_alert_title);
				TextView mMessage = (TextView) sendConfirmDialog
						.findViewById(R.id.tv_alert_message);

				mMessage.setText(getString(R.string.chat_screen_alert_message));

				Typeface mTypeface1 = AppUtils.getTitleTypeface(getApplicationContext());
				Typeface mTypeface2 = AppUtils.getPrimaryTypeface(getApplicationContext());

				mTitle.setTypeface(mTypeface1);
				mMessage.setTypeface(mTypeface2);
				okButton.setTypeface(mTypeface2);
				cancelButton.setTypeface(mTypeface2);

				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sendConfirmDialog != null)
							sendConfirmDialog.dismiss();
						sendConfirmDialog = null;
						try {
							if(audioFilePath != null)
								chatSender.sendAudio(destinationNumber, audioFilePath, false);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						isRecording = false;
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sendConfirmDialog != null)
							sendConfirmDialog.dismiss();
						sendConfirmDialog = null;
						try {
							File audioFile = new File(audioFilePath);
							audioFile.delete();
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				});
				if (sendConfirmDialog != null) {
					sendConfirmDialog.show();
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Does nothing if the menu is already hidden. From Lollipop the reveal runs in reverse,
	 * shrinking to radius 0 around (revealCard's left edge, 200dp), and the views are hidden when
	 * it ends. Below Lollipop the slide-down animation runs and onAnimationEnd hides them.
	 */
	private void hideAttachmentMenu() {
		Log.i(logTag, "hideAttachmentMenu called");
		if (attachmentMenuLayout.isShown()) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					float finalRadius = (float) Math.hypot(getWindowManager().getDefaultDisplay().getWidth(), getResources().getDimension(R.dimen._200dp));
					Animator anim = ViewAnimationUtils.createCircularReveal(revealCard, revealCard.getLeft(), (int) getResources().getDimension(R.dimen._200dp), finalRadius, 0);
					anim.setInterpolator(new AccelerateDecelerateInterpolator());
					anim.setDuration(300);
					anim.start();

				// Flips the cross icon back, matching the toggle done when the menu opened.
				attachmentsCross.toggle();

				// The listener is attached right after start. That is still in time, because the
				// end callback comes only after the 300 ms run.
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						attachmentMenuLayout.setVisibility(View.GONE);
						attachmentOverlay.setVisibility(View.GONE);

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				} else {
					attachmentsCross.toggle();
					attachmentMenuLayout.startAnimation(slideDownAnimation);
					}
			}
	}
}
