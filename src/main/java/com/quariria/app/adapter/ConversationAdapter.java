/*
 * Binds a list of chat messages to rows of one chat layout, showing each as sent or received text,
 * location, image, video, audio or document, with the transfer controls that the message's state
 * calls for. getView reuses a ViewHolder for each row, hides every optional sub-view, then shows
 * only the views chosen by the sender flag, message type and file extension. It also attaches
 * listeners that pause or resume transfers through the message manager, open files through a
 * FileProvider, or drive one shared MediaPlayer. Playback state lives in adapter fields: the
 * seekBar and durationView fields must be set before startPlayback, and progressUpdater reposts
 * itself while a player exists. A long press opens one dialog at a time, held in a static field,
 * to copy or delete a message.
 */
package com.quariria.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.quariria.app.R;
import com.quariria.app.model.ChatMessage;
import com.ca.location.LocationData;
import com.ca.messaging.ContactStore;
import com.ca.messaging.MessageManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quariria.app.utils.AppConfig;
import com.quariria.app.utils.AppUtils;
import com.quariria.app.utils.BackgroundTask;
import com.quariria.app.utils.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Adapter to load chat thread's into list
 */

public class ConversationAdapter extends BaseAdapter {
	private String logTag = "ConversationAdapter";
	private Activity activity;
	/**
	 * Static, so the latest constructor call overwrites it for every instance; the download click
	 * handlers use it to query stored chats and then read the cursor row at the clicked list
	 * position.
	 */
	static String destinationNumber = "";
	MessageManager messageStore;
	LayoutInflater inflater = null;

	ArrayList<ChatMessage> messages;
    private SeekBar seekBar;
    /**
     * Non-null while a message menu is showing; showMessageMenu builds nothing while it is set,
     * and dismiss, copy and delete each reset it to null so the next long press can open a new
     * menu.
     */
    public static Dialog popupDialog = null;
    Typeface typeface;
	/**
	 * One player shared by all audio rows; it is null whenever nothing is loaded, and
	 * progressUpdater, togglePlayback and the release methods all test for that.
	 */
	public MediaPlayer mediaPlayer;

	/**
	 * Player position in milliseconds, refreshed by progressUpdater; startOffset is subtracted
	 * from it for the elapsed-time text and keeps its initial 0 in the code shown.
	 */
	private double currentPosition = 0;
	private double startOffset = 0;
	private double progressPercent;
	private Handler handler = new Handler();
	/**
	 * Path of the audio now loaded into mediaPlayer, or null. The click handlers compare it with a
	 * row's path to choose between resetting the player and starting or toggling playback.
	 */
	private String currentPath = null;
	/**
	 * Set once startPlayback has been called for the current path and cleared by resetPlayer and
	 * onPlaybackCompleted, so a second tap on the same clip toggles instead of preparing a new
	 * player.
	 */
	private boolean playing;
	/**
	 * Executor that runs the VideoThumbnailTask jobs queued by getView, keeping thumbnail
	 * extraction off the UI thread.
	 */
	private final TaskExecutor threadPool = new TaskExecutor(1, 2, 10);
	/**
	 * Number of messages at the end of the list that count as unread; getView puts the unread
	 * banner above the first of them.
	 */
	private int unreadCount = 0;
	/**
	 * Elapsed-time label of the row that is playing; a click handler assigns it together with
	 * seekBar before playback, and progressUpdater writes to it.
	 */
	private TextView durationView;

	public ConversationAdapter(Activity activity, ArrayList<ChatMessage> messages,
							   MessageManager messageStore, int unreadCount, String destNo) {
		this.activity = activity;
		// The caller's list is kept by reference, so the delete action in the message menu removes
		// entries from the caller's own list.
		this.messages = messages;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = AppUtils.getDefaultTypeface(activity);
		this.unreadCount = unreadCount;
		this.messageStore = messageStore;
		destinationNumber = destNo;

	}

	/**
	 * Pauses or resumes the loaded player and sets the label to the next action: Play after
	 * pausing, Pause after starting. Because startPlayback only prepares, the first toggle after
	 * it is the call that actually starts audio. With no player it does nothing.
	 */
	private void togglePlayback(TextView tvPlay) {
		if (mediaPlayer!=null) {
			if(mediaPlayer.isPlaying()) {
				Log.i(logTag, "Audio Called textview1111 isPlaying");
				mediaPlayer.pause();
				tvPlay.setText(activity.getResources().getString(R.string.chat_play));

			} else {

				mediaPlayer.start();
				Log.i(logTag, "Audio Called textview1111 start");
				tvPlay.setText(activity.getResources().getString(R.string.chat_pause));

			}
		}
	}


	/**
	 * Builds and shows the long-press menu only when no menu is open. The popup layout's invite
	 * row is reused as Copy and its details row as Delete. Copy is offered only when menu is true,
	 * which the callers pass for type-1 messages only. Any exception while building is printed and
	 * nothing is shown.
	 */
	private void showMessageMenu(final String text, final String chatId, boolean menu, final RelativeLayout messageLayout){
		try {
			if(popupDialog==null){
				popupDialog = new Dialog(activity);
				popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				popupDialog.setContentView(R.layout.contacts_popup);
				LinearLayout llCopy = (LinearLayout) popupDialog.findViewById(R.id.ll_contact_invite);
				LinearLayout llDelete = (LinearLayout) popupDialog.findViewById(R.id.ll_contact_details);

				TextView deleteView = (TextView) popupDialog.findViewById(R.id.tv_contacts_details);
				TextView copyView = (TextView) popupDialog.findViewById(R.id.tv_contacts_invite);
				TextView tvDelete = (TextView) popupDialog.findViewById(R.id.tv_contact_details);
				TextView tvCopy = (TextView) popupDialog.findViewById(R.id.tv_contact_invite);
				if (!menu) {
					llCopy.setVisibility(View.GONE);
				} else {
					llCopy.setVisibility(View.VISIBLE);
				}
				tvDelete.setText("Delete Message");
				tvCopy.setText("Copy Message");
				Typeface typefaceMedium = AppUtils.getMediumTypeface(activity);
				tvDelete.setTypeface(typefaceMedium);
				tvCopy.setTypeface(typefaceMedium);
				Typeface typefaceRegular = AppUtils.getRegularTypeface(activity);
				deleteView.setTypeface(typefaceRegular);
				copyView.setTypeface(typefaceRegular);
				copyView.setText(activity.getResources().getString(R.string.chat_copy_text));
				deleteView.setText(activity.getResources().getString(R.string.recents_delete));

				// Dismissal by back press or an outside tap also clears the static dialog and
				// deselects the highlighted row, so the next long press can build a fresh menu.
				popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						popupDialog = null;
						messageLayout.setSelected(false);

					}
				});

				llCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							// Before Honeycomb only the text ClipboardManager exists. Later
							// versions use ClipData, which carries a label taken from a string
							// resource along with the copied text.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								android.text.ClipboardManager clipboard =
										(android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(text);
							} else {
								android.content.ClipboardManager clipboard =
										(android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
								android.content.ClipData clip = android.content.ClipData
										.newPlainText(activity.getString(R.string.chat_screen_copy_text_message), text);
								clipboard.setPrimaryClip(clip);
							}
						}catch (Exception e){
							ThrowableExtension.printStackTrace(e);
						}
						messageLayout.setSelected(false);
						popupDialog.dismiss();
						popupDialog = null;
					}
				});

				llDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes every stored message with this chat_id, then removes each
						// matching entry from the list. The i-- makes the loop look again at the
						// entry that shifted into the removed slot; with ids [a, b, b, c] and b
						// deleted, both b entries go and [a, c] remains.
						MessageManager mManager = new MessageManager();
						mManager.deleteMessages("chat_id", chatId);
						for (int i = 0; i < messages.size(); i++) {
							if (messages.get(i).getChatId().equals(chatId)) {
								messages.remove(i--);
							}
						}
						// The refresh must follow the list removal, because getCount and getView
						// read the same list.
						notifyDataSetChanged();
						messageLayout.setSelected(false);
						popupDialog.dismiss();
						popupDialog = null;
					}
				});

				if(popupDialog !=null){
					popupDialog.show();
				}
			}
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A new row inflates chat_item, caches every sub-view in a holder, and sets fonts and
		// default labels once. A recycled row takes its holder from the view tag and keeps those
		// settings.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.chat_item, null);

			holder.position = position;

			holder.senderLayout = (LinearLayout) convertView.findViewById(R.id.sender_layout);
			holder.sendText = (TextView) convertView.findViewById(R.id.chat_send_text);
			holder.sendTime = (TextView) convertView.findViewById(R.id.chat_send_time);
			holder.senderVideoPlayIcon = (ImageView) convertView.findViewById(R.id.sender_video_play_icon);
			holder.senderStopIcon = (ImageView) convertView.findViewById(R.id.sender_stop_icon);
			holder.senderFile = (TextView) convertView.findViewById(R.id.tv_sender_file);
			holder.sendForward = (TextView) convertView.findViewById(R.id.tv_sender_forward);
			holder.senderLocationIcon = (ImageView) convertView.findViewById(R.id.iv_sender_location_name);
			holder.senderLocationLayout = (LinearLayout) convertView.findViewById(R.id.ll_sender_location_name);
			holder.sendTextFile = (TextView) convertView.findViewById(R.id.chat_send_text_file);
			holder.deliveredIcon = (ImageView) convertView.findViewById(R.id.delivered_icon);
			holder.senderFileImageLayout = (LinearLayout) convertView.findViewById(R.id.ll_sender_file_image);
			holder.shareImageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_share_image_layout);
			holder.shareImage = (ImageView) convertView.findViewById(R.id.iv_share_picture);
			holder.shareImageProgress = (ProgressBar) convertView.findViewById(R.id.pb_share_picture);
			holder.senderUploadFailed = (ImageView) convertView.findViewById(R.id.sender_upload_failed);
			holder.senderFileUploadProgress = (ProgressBar) convertView.findViewById(R.id.sender_file_upload_progress);
			holder.documentSendStop = (ImageView)convertView.findViewById(R.id.document_send_stop);
			holder.documentSendFailed = (ImageView)convertView.findViewById(R.id.document_send_failed);
			holder.unreadMessageView = (TextView) convertView.findViewById(R.id.unReadMessageView);
			holder.progressBarLayout = (RelativeLayout) convertView.findViewById(R.id.progress_bar_layout);
			holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.conversation_parent_layout);


			holder.receiveLayout = (LinearLayout) convertView.findViewById(R.id.receive_layout);
			holder.receiveText = (TextView) convertView.findViewById(R.id.chat_receive_text);
			holder.receiveTime = (TextView) convertView.findViewById(R.id.chat_receive_time);
			holder.receiverFile = (TextView) convertView.findViewById(R.id.tv_receiver_file);
			holder.receiverFileDownloadStop = (ImageView) convertView.findViewById(R.id.receiver_file_download_stop);
			holder.receiverVideoPlayIcon = (ImageView) convertView.findViewById(R.id.receiver_video_play_icon);
			holder.receiverLocationIcon = (ImageView) convertView.findViewById(R.id.iv_receiver_location_name);
			holder.receiverLocationLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_location_name);
			holder.receiverFileImage = (TextView) convertView.findViewById(R.id.tv_receiver_file_image);
			holder.receiverFileImageLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_file_image);
			holder.receiverImageLayout = (RelativeLayout) convertView.findViewById(R.id.receiver_image_layout);
			holder.receiverDownloadStop = (ImageView) convertView.findViewById(R.id.receiver_download_stop_icon);
			holder.receiverMediaImage = (ImageView) convertView.findViewById(R.id.receiver_media_image_view);
			holder.receiverFileDownload = (TextView) convertView.findViewById(R.id.tv_receiver_file_download);
			holder.receiverDuration = (TextView) convertView.findViewById(R.id.receiverDuration);
			holder.receiverSeekBar = (SeekBar) convertView.findViewById(R.id.recieverSeekBar);
			holder.senderDuration = (TextView) convertView.findViewById(R.id.duration);
			holder.senderSeekBar = (SeekBar) convertView.findViewById(R.id.seekBar);
			holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
			holder.receiverImageProgress = (ProgressBar) convertView.findViewById(R.id.receiver_image_progress_bar);
			holder.receiverFileProgress = (ProgressBar) convertView.findViewById(R.id.receiver_file_download_progress);

			Typeface typefaceRegular = AppUtils.getRegularTypeface(activity);
			holder.senderFile.setTypeface(typefaceRegular);
			holder.receiverFile.setTypeface(typefaceRegular);
			holder.receiverFileDownload.setTypeface(typefaceRegular);
			holder.sendForward.setTypeface(typefaceRegular);
			holder.senderFile.setText(activity.getResources().getString(R.string.chat_file_transfer));
			holder.receiverFile.setText(activity.getResources().getString(R.string.chat_file_transfer));
			holder.receiverFileDownload.setText(activity.getResources().getString(R.string.download));
			holder.sendText.setTypeface(typeface);
			holder.receiveText.setTypeface(typeface);
			holder.sendTime.setTypeface(typeface);
			holder.receiveTime.setTypeface(typeface);
			holder.sendTextFile.setTypeface(typeface);
			holder.receiverFileImage.setTypeface(typeface);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Refreshed on every bind so an ImageLoaderTask started for an earlier message sees the
		// change and drops its bitmap.
		holder.position = position;

		// A recycled row may still show views from its previous message, so each optional view is
		// hidden first and the branches below turn back on only what the current message needs.
		holder.senderLayout.setVisibility(View.GONE);
		holder.sendText.setVisibility(View.GONE);
		holder.senderVideoPlayIcon.setVisibility(View.GONE);
		holder.senderStopIcon.setVisibility(View.GONE);
		holder.deliveredIcon.setVisibility(View.GONE);
		holder.shareImageProgress.setVisibility(View.GONE);
		holder.senderUploadFailed.setVisibility(View.GONE);
		holder.senderLocationLayout.setVisibility(View.GONE);
		holder.shareImageLayout.setVisibility(View.GONE);
		holder.senderFileImageLayout.setVisibility(View.GONE);
		holder.senderDuration.setVisibility(View.GONE);
		holder.senderSeekBar.setVisibility(View.GONE);
		holder.receiverFileDownloadStop.setVisibility(View.GONE);
		holder.sendTextFile.setVisibility(View.GONE);
		holder.senderFile.setVisibility(View.GONE);
		holder.senderFileUploadProgress.setVisibility(View.GONE);
		holder.documentSendStop.setVisibility(View.GONE);
		holder.documentSendFailed.setVisibility(View.GONE);
		holder.receiveLayout.setVisibility(View.GONE);
		holder.receiveText.setVisibility(View.GONE);
		holder.receiverLocationLayout.setVisibility(View.GONE);
		holder.receiverImageLayout.setVisibility(View.GONE);
		holder.receiverFileImageLayout.setVisibility(View.GONE);
		holder.receiverVideoPlayIcon.setVisibility(View.GONE);
		holder.receiverFileImage.setVisibility(View.GONE);
		holder.receiverSeekBar.setVisibility(View.GONE);
		holder.receiverDuration.setVisibility(View.GONE);
		holder.receiverImageProgress.setVisibility(View.GONE);
		holder.receiverFileDownload.setVisibility(View.GONE);
		holder.receiverDownloadStop.setVisibility(View.GONE);
		holder.receiverFileProgress.setVisibility(View.GONE);
		holder.receiverFile.setVisibility(View.GONE);
		// Clears the last picture so a recycled row does not show another message's image while
		// Picasso or a thumbnail task loads.
		holder.shareImage.setImageDrawable(null);

		// The banner goes on the first unread message. With 10 messages and unreadCount 3 it
		// appears at position 7, the first of the last three rows.
		if ((unreadCount > 0 && messages.size() - unreadCount == position)) {
			holder.unreadMessageView.setText(unreadCount + " Unread Messages");
			holder.unreadMessageView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadMessageView.setVisibility(View.GONE);
		}

		// Cancels the thumbnail job left from this row's previous binding, if it is still pending,
		// before a new one may be queued below.
		if (holder.thumbnailTask != null && !holder.thumbnailTask.isCancelled()) {
			holder.thumbnailTask.cancel(true);
		}

		ChatMessage message = messages.get(position);
		int msgType = message.getMessageType();
		final String chatId = message.getChatId();
		final String msgText = message.getMessageText();
		String filePath = message.getFilePath();
		Long date = message.getDate();
		// Dates are day keys in dd-MM-yyyy form. A header shows only when a message's day differs
		// from the previous message's day, so messages at 23:50 and at 00:10 the next day give two
		// headers. It reads Today, Yesterday, or the date key.
		String currentDate = formatDate(date);
		String currentTime = formatTime(date);
		String previousDate = null;
		if (position > 0) {
			previousDate = formatDate(messages.get(position - 1).getDate());
		}
		if (previousDate != null && previousDate.equals(currentDate)) {
			holder.dateView.setVisibility(View.GONE);
		} else {
			holder.dateView.setVisibility(View.VISIBLE);

			if (DateUtils.isToday(date)) {
				holder.dateView.setText(activity.getString(R.string.chat_screen_today_message));
			} else if (isYesterday(date)) {
				holder.dateView.setText(activity.getString(R.string.chat_screen_yesterday_message));
			} else {
				holder.dateView.setText(currentDate);
			}
		}

		Log.i(logTag, "IsSender: " + message.getIsSender()+" , message Type: "+message.getMessageType());

		// For sender
		if (message.getIsSender() == 1) {
			holder.senderLayout.setVisibility(View.VISIBLE);
			Log.i(logTag, "message text: " + msgText);
			holder.sendTime.setText(currentTime);
			// Status picks the tick drawable: 0 pending, 1 sent, 4 delivered, 5 sent-read. Any
			// other status leaves the icon hidden by the reset above.
			if (message.getStatus() == 0) {
				holder.deliveredIcon.setVisibility(View.VISIBLE);
				holder.deliveredIcon.setBackgroundResource(R.drawable.chat_notif_pending);
			} else if (message.getStatus() == 1) {
				holder.deliveredIcon.setBackgroundResource(R.drawable.chat_notif_sent);
				holder.deliveredIcon.setVisibility(View.VISIBLE);

			} else if (message.getStatus() == 4) {
				holder.deliveredIcon.setBackgroundResource(R.drawable.chat_notif_delivered);

				holder.deliveredIcon.setVisibility(View.VISIBLE);
			} else if (message.getStatus() == 5) {
				holder.deliveredIcon.setBackgroundResource(R.drawable.chat_notif_sent_read);

				holder.deliveredIcon.setVisibility(View.VISIBLE);
			}

			// for message type text
			if (msgType == 1 || msgType == 6) {
				holder.sendText.setVisibility(View.VISIBLE);
				holder.sendText.setText(msgText.trim());
			}

			// video type
			else if (msgType == 5 ||
					message.getMessageText().contains(".3gp") ||
					message.getMessageText().contains(".mpg") ||
					message.getMessageText().contains(".mpeg") ||
					message.getMessageText().contains(".mpe") ||
					message.getMessageText().contains(".mp4") ||
					message.getMessageText().contains(".avi")) {
				holder.shareImageLayout.setVisibility(View.VISIBLE);
				holder.shareImage.setVisibility(View.VISIBLE);
				if (message.getFilePath() != null && message.getFilePath().length() > 0) {
					holder.thumbnailTask = new VideoThumbnailTask(message.getFilePath(), holder.shareImage);
					threadPool.execute(holder.thumbnailTask);
				}
				Log.i(logTag, "Video is uploading: " + message.isTransferring());
				// Stop icon and spinner show only for an unsent (status 0) transfer that is online
				// and not paused. Otherwise that transfer shows the retry icon, and a finished
				// video shows the play icon.
				if (message.isTransferring() && message.getStatus() == 0) {
					if (AppUtils.isNetworkAvailable(activity) && !message.isPaused()) {
						holder.senderStopIcon.setVisibility(View.VISIBLE);
						holder.shareImageProgress.setVisibility(View.VISIBLE);
					} else {
						holder.senderUploadFailed.setVisibility(View.VISIBLE);
					}

				} else {
					holder.senderVideoPlayIcon.setVisibility(View.VISIBLE);
				}
			}
			//for Location Message
			else if (msgType == 3) {
				holder.sendText.setVisibility(View.VISIBLE);
				holder.senderLocationLayout.setVisibility(View.VISIBLE);
				// The address and coordinates come from the message store by chat id. A non-empty
				// thumbnail key loads the map preview through ImageLoaderTask in non-video mode.
				final LocationData locationData = messageStore.loadLocation(message.getChatId());
				String address = locationData.getAddress();
				holder.sendText.setText(address);
				if (message.getThumbnailKey() != null && !message.getThumbnailKey().equals("")) {
					new ImageLoaderTask(holder.position, holder, holder.senderLocationIcon, message.getThumbnailKey(), false).execute(new String[0]);
				}
			} else {
				msgText.trim();
				if (filePath != null) {
					// Sent images are detected by extension in the trimmed text. Every other sent
					// file, audio included, takes the document branch.
					if (msgText.trim().contains(".jpg") ||
							msgText.trim().contains(".jpeg") ||
							msgText.trim().contains(".png") ||
							msgText.trim().contains(".gif")) {

						holder.shareImageLayout.setVisibility(View.VISIBLE);

						if (filePath != null && filePath.length() > 0) {
							//Load Image With the help of picasso for sender.
							Picasso picasso = Picasso.with(activity);
							picasso.setIndicatorsEnabled(true);
							picasso.load(new File(filePath))
									.config(Bitmap.Config.RGB_565).fit().centerCrop()
									.into(holder.shareImage);
						}

						// Unlike the video branch, this transfer check does not look at status.
						// Stop and spinner show when online and not paused, otherwise the retry
						// icon.
						if (message.isTransferring()) {
							if (AppUtils.isNetworkAvailable(activity) && !message.isPaused()) {
								holder.senderStopIcon.setVisibility(View.VISIBLE);
								holder.shareImageProgress.setVisibility(View.VISIBLE);
							} else {
								holder.senderUploadFailed.setVisibility(View.VISIBLE);
							}

						}

					} else {
						// Documents and audio share one card. While a transfer runs it shows the
						// progress area with either stop or retry; once done, it shows the action
						// label.
						String filetextPath = filePath.toString();
						holder.senderFileImageLayout.setVisibility(View.VISIBLE);
						holder.progressBarLayout.setVisibility(View.VISIBLE);
						if(message.isTransferring()) {
							if (AppUtils.isNetworkAvailable(activity) && !message.isPaused()) {
								holder.documentSendStop.setVisibility(View.VISIBLE);
								holder.senderFileUploadProgress.setVisibility(View.VISIBLE);
							} else {
								holder.documentSendFailed.setVisibility(View.VISIBLE);
							}
						}
						else {
							holder.progressBarLayout.setVisibility(View.GONE);
							holder.senderFile.setVisibility(View.VISIBLE);
						}

						Log.i(logTag, "File Name " + message.getFilePath());
						// Non-audio files show their name without the last extension, so
						// report.final.pdf becomes report.final. A name whose only dot is at index
						// 0, such as .env, is shown unchanged. Audio files instead show their
						// duration, the seek bar, and a Play label.
						if (!filetextPath.contains(".wav") &&
								!filetextPath.contains(".aac") &&
								!filetextPath.contains(".mp3") &&
								!filetextPath.contains(".ogg") &&
								!filetextPath.contains(".mid") &&
								!filetextPath.contains(".midi") &&
								!filetextPath.contains(".amr")) {
							holder.senderFile.setText(activity.getResources().getString(R.string.chat_file_transfer));
							holder.sendTextFile.setVisibility(View.VISIBLE);
							String filename = message.getFileName();
							if(filename.indexOf(".")>0) {
								filename = filename.substring(0, filename.lastIndexOf("."));
							}
							holder.sendTextFile.setText(filename);
						} else {
							holder.senderDuration.setVisibility(View.VISIBLE);
							holder.senderSeekBar.setVisibility(View.VISIBLE);
							holder.senderDuration.setText(getAudioDuration(filetextPath));
							holder.senderFile.setText(activity.getResources().getString(R.string.chat_play));
						}
					}
				}
			}
		}

		// For receiver
		else {
			// Every bind of a received message whose status is not 5 asks the store to mark it
			// read, so scrolling over unread rows marks them.
			holder.receiveLayout.setVisibility(View.VISIBLE);
			holder.receiveTime.setText(currentTime);

			if (message.getStatus() != 5) {
				messageStore.markMessageRead(message.getChatId());
			}

			// Rich handling applies when the text has the $$$ marker or the type is not 1 or 6.
			// Anything else is plain received text.
			if (message.getMessageText().contains("$$$") || !(msgType == 1 || msgType == 6)) {
				if (msgType == 5 ||
						message.getMessageText().contains(".3gp") ||
						message.getMessageText().contains(".mpg") ||
						message.getMessageText().contains(".mpeg") ||
						message.getMessageText().contains(".mpe") ||
						message.getMessageText().contains(".mp4") ||
						message.getMessageText().contains(".avi")) {
					holder.receiverMediaImage.setVisibility(View.VISIBLE);
					holder.receiverImageLayout.setVisibility(View.VISIBLE);
					// Received media is looked up under external storage plus the app root folder,
					// with the trimmed message text as the relative name. filePath is reassigned
					// here, so the click handlers below use this download location.
					String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
					String rootPath = externalStorageDirectory + AppConfig.rootFolder;
					filePath = rootPath + (msgText.trim());
					File file = new File(filePath.trim());
					// A file already on disk gets a local thumbnail and a play icon. Otherwise a
					// download button shows, and a stored thumbnail key is fetched only when
					// thumbnailState is 1.
					if (filePath != null && filePath.length() > 0 && file.exists()) {
						holder.thumbnailTask = new VideoThumbnailTask(filePath, holder.receiverMediaImage);
						threadPool.execute(holder.thumbnailTask);
						holder.receiverVideoPlayIcon.setVisibility(View.VISIBLE);
					} else {
						holder.receiverFileDownload.setVisibility(View.VISIBLE);
						if (message.getThumbnailKey() != null && !message.getThumbnailKey().equals("") && message.getThumbnailState()==1) {
							new ImageLoaderTask(holder.position, holder, holder.receiverMediaImage, message.getThumbnailKey(), false).execute(new String[0]);
						}
					}
					// An active transfer hides the play icon; the row shows spinner and stop when
					// online and not paused, otherwise the download button to retry.
					if (message.isTransferring()) {
						holder.receiverVideoPlayIcon.setVisibility(View.GONE);
						if (AppUtils.isNetworkAvailable(activity) && !message.isPaused()) {
							holder.receiverImageProgress.setVisibility(View.VISIBLE);
							holder.receiverDownloadStop.setVisibility(View.VISIBLE);
						} else {
							holder.receiverFileDownload.setVisibility(View.VISIBLE);
						}
					}
				}
				// Check for location

				else if (msgType == 3 || message.getMessageText().contains("$$$")) {
					// Reached by type 3 or by the $$$ marker when no video match came first. The
					// address and preview come from the stored location, as on the sending side.
					holder.receiveText.setVisibility(View.VISIBLE);
					holder.receiverLocationLayout.setVisibility(View.VISIBLE);
					final LocationData locationData = messageStore.loadLocation(message.getChatId());
					String address = locationData.getAddress();
					holder.receiveText.setText(address);
					if (message.getThumbnailKey() != null && !message.getThumbnailKey().equals("")) {
						new ImageLoaderTask(holder.position, holder, holder.receiverLocationIcon, message.getThumbnailKey(), false).execute(new String[0]);
					}
				}
				else {
					String filename = msgText.trim().substring(msgText.trim().lastIndexOf("/") + 1);
					String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
					String rootPath = externalStorageDirectory + AppConfig.rootFolder;
					filePath = rootPath + (msgText.trim());
					File file = new File(filePath.trim());
					String updatedTextMsg = msgText.trim();
					Log.i(logTag, "Filename: " + message.getFileName());
					// Received images show a spinner and stop while downloading, or the download
					// button when offline or paused. Once the file exists locally, Picasso decodes
					// it at reduced size.
					if (msgText.trim().contains(".jpg") ||
							msgText.trim().contains(".jpeg") ||
							msgText.trim().contains(".png") ||
							msgText.trim().contains(".gif")) {
						holder.receiverMediaImage.setVisibility(View.VISIBLE);
						holder.receiverImageLayout.setVisibility(View.VISIBLE);
						Log.i(logTag, "file Path: " + filePath);

						if (message.isTransferring()) {
							if (AppUtils.isNetworkAvailable(activity) && !message.isPaused()) {
								holder.receiverImageProgress.setVisibility(View.VISIBLE);
								holder.receiverDownloadStop.setVisibility(View.VISIBLE);
							} else {
								holder.receiverFileDownload.setVisibility(View.VISIBLE);
							}
						}
						if (filePath != null && filePath.length() > 0 && file.exists()) {
							// create scaled down bitmap
							Picasso picasso = Picasso.with(activity);
							picasso.setIndicatorsEnabled(true);
							picasso.load(new File(filePath))
									.config(Bitmap.Config.RGB_565).fit().centerCrop()
									.into(holder.receiverMediaImage);

						} else {
							holder.receiverFileDownload.setVisibility(View.VISIBLE);
							if (message.getThumbnailKey() != null && !message.getThumbnailKey().equals("") && message.getThumbnailState()==1) {
								new ImageLoaderTask(holder.position, holder, holder.receiverMediaImage, message.getThumbnailKey(), false).execute(new String[0]);
							}
						}

					} else {
						// Received documents and audio are labelled with the stored file name
						// minus its last extension. The state of the file on disk decides what the
						// action label says.
						holder.receiverFileImageLayout.setVisibility(View.VISIBLE);
						String fName = message.getFileName();
						if(fName.indexOf(".")>0) {
							fName = fName.substring(0, fName.lastIndexOf("."));
						}
						holder.receiverFileImage.setText(fName);
						Log.i(logTag, "isFileDownloading " + message.isTransferring());
						// A downloaded audio file shows its duration, seek bar and Play label; any
						// other downloaded file shows its name and an open label. A missing file
						// shows a download label, and audio also shows an empty seek bar.
						if (file != null && file.exists()) {
							holder.receiverFile.setVisibility(View.VISIBLE);
							if(updatedTextMsg.contains(".wav") ||
									updatedTextMsg.contains(".aac") ||
									updatedTextMsg.contains(".mp3") ||
									updatedTextMsg.contains(".ogg") ||
									updatedTextMsg.contains(".mid") ||
									updatedTextMsg.contains(".midi") ||
									updatedTextMsg.contains(".amr")) {

								holder.receiverDuration.setVisibility(View.VISIBLE);
								holder.receiverSeekBar.setVisibility(View.VISIBLE);
								holder.receiverDuration.setText(getAudioDuration(filePath));
								holder.receiverFile.setText(activity.getResources().getString(R.string.chat_play));
							}
							else {
								holder.receiverFile.setText(activity.getResources().getString(R.string.chat_file_transfer));
								holder.receiverFileImage.setVisibility(View.VISIBLE);

							}
						}
						else {
							holder.receiverFile.setVisibility(View.VISIBLE);
							holder.receiverFile.setText(activity.getResources().getString(R.string.audio_download));
							if(updatedTextMsg.contains(".wav") ||
									updatedTextMsg.contains(".aac") ||
									updatedTextMsg.contains(".mp3") ||
									updatedTextMsg.contains(".ogg") ||
									updatedTextMsg.contains(".mid") ||
									updatedTextMsg.contains(".midi") ||
									updatedTextMsg.contains(".amr")) {
								holder.receiverSeekBar.setVisibility(View.VISIBLE);

							} else {
								holder.receiverFileImage.setVisibility(View.VISIBLE);

							}
						}

						// An active transfer overrides the labels set above: online and not paused
						// shows spinner and stop and hides the label, otherwise the label returns
						// to download.
						if (message.isTransferring()) {

							if (AppUtils.isNetworkAvailable(activity) && !message.isPaused()) {
								holder.receiverFileProgress.setVisibility(View.VISIBLE);
								holder.receiverFileDownloadStop.setVisibility(View.VISIBLE);
								holder.receiverFile.setVisibility(View.GONE);
							} else {
								holder.receiverFile.setText(activity.getResources().getString(R.string.audio_download));
							}
						}
					}
				}
			} else {
				holder.receiveText.setVisibility(View.VISIBLE);
				holder.receiveText.setText(msgText.trim());
			}
			if (message.getStatus() == 2) {
			} else if (message.getStatus() == 3) {

			}
		}
		// Listeners are reattached on every bind, so each one acts on this row's current message,
		// holder and path. For received media, finalPath is the storage path built above;
		// otherwise it is the message's own file path.
		final ViewHolder capturedHolder = holder;
		final String finalPath = filePath;

		// Pausing also flags the message object, so the next bind and the next download click take
		// the resume path rather than starting a new download.
		holder.receiverFileDownloadStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageStore.pauseTransfer(message.getChatId());
				capturedHolder.receiverFileDownloadStop.setVisibility(View.GONE);
				capturedHolder.receiverFileProgress.setVisibility(View.GONE);
				capturedHolder.receiverFile.setVisibility(View.VISIBLE);
				capturedHolder.receiverFile.setText(activity.getResources().getString(R.string.audio_download));
				message.setPaused(true);
			}
		});
		holder.receiverDownloadStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageStore.pauseTransfer(message.getChatId());
				capturedHolder.receiverDownloadStop.setVisibility(View.GONE);
				capturedHolder.receiverImageProgress.setVisibility(View.GONE);
				capturedHolder.receiverFileDownload.setVisibility(View.VISIBLE);
				message.setPaused(true);
			}
		});
		// Pause and resume for sent documents form a pair: stop swaps in the retry icon and flags
		// the message paused, and retry resumes the transfer and restores stop and spinner.
		holder.documentSendStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageStore.pauseTransfer(message.getChatId());
				capturedHolder.documentSendStop.setVisibility(View.GONE);
				capturedHolder.senderFileUploadProgress.setVisibility(View.GONE);
				capturedHolder.documentSendFailed.setVisibility(View.VISIBLE);
				message.setPaused(true);
			}
		});
		holder.documentSendFailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageStore.resumeTransfer(message.getChatId());
				capturedHolder.documentSendStop.setVisibility(View.VISIBLE);
				capturedHolder.senderFileUploadProgress.setVisibility(View.VISIBLE);
				capturedHolder.documentSendFailed.setVisibility(View.GONE);
				message.setPaused(false);
			}
		});
		// The same pause and resume pair for sent images and videos, using the media overlay icons
		// and spinner.
		holder.senderStopIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageStore.pauseTransfer(message.getChatId());
				capturedHolder.senderStopIcon.setVisibility(View.GONE);
				capturedHolder.shareImageProgress.setVisibility(View.GONE);
				capturedHolder.senderUploadFailed.setVisibility(View.VISIBLE);
				message.setPaused(true);
			}
		});
		holder.senderUploadFailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageStore.resumeTransfer(message.getChatId());
				capturedHolder.senderStopIcon.setVisibility(View.VISIBLE);
				capturedHolder.shareImageProgress.setVisibility(View.VISIBLE);
				capturedHolder.senderUploadFailed.setVisibility(View.GONE);
				message.setPaused(false);
			}
		});
		// Copy is offered only for type 1. The long-pressed row stays highlighted until the menu
		// closes. Returning false reports the long press as not consumed.
		holder.senderLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean menu = false;
				if (msgType == 1) {
					menu = true;
				} else {
					menu = false;
				}
				capturedHolder.parentLayout.setSelected(true);
				showMessageMenu(msgText.trim(), chatId, menu, capturedHolder.parentLayout);
				return false;
			}
		});

		// Longclick for share image view
		holder.shareImageLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean menu = false;
				if (msgType == 1) {
					menu = true;
				} else {
					menu = false;
				}
				capturedHolder.parentLayout.setSelected(true);
				showMessageMenu(msgText.trim(), chatId, menu, capturedHolder.parentLayout);
				return false;
			}
		});
		// Opens the stored coordinates in a map app only when the GPS or network provider is on;
		// otherwise a toast asks the user to enable location. NEW_TASK lets the viewer start as
		// its own task.
		holder.senderLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean locationPermit = isLocationEnabled(activity);
				if (locationPermit) {
					LocationData sendCurrentLocation = null;
					sendCurrentLocation = messageStore.loadLocation(message.getChatId());
					Double lattitude = sendCurrentLocation.getLatitude();
					Double longitude = sendCurrentLocation.getLongitude();
					String urlString = "http://maps.google.com/maps?" + "q=" + "loc:" + lattitude + "," + longitude + "&zoom=14&markers=color:blue%7C" + lattitude + "," + longitude;
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
					mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(mapIntent);
				}
				else{
					Toast.makeText(activity,activity.getString(R.string.chat_screen_enable_location),Toast.LENGTH_SHORT).show();
				}
			}

		});
		// Non-audio files open in an external viewer. For audio, when a different clip is loaded
		// the tap only stops it, and a further tap starts this one. Otherwise the seek bar and
		// label targets move to this row, the player is prepared once, and each later tap toggles
		// play and pause.
		holder.senderFileImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(logTag, "Audio Called Linear");

				if (!(finalPath.contains(".wav") ||
						finalPath.contains(".aac") ||
						finalPath.contains(".mp3") ||
						finalPath.contains(".ogg") ||
						finalPath.contains(".mid") ||
						finalPath.contains(".midi") ||
						finalPath.contains(".amr"))) {

					openFile(finalPath);
				} else {
					if (currentPath != null && (currentPath == null || !currentPath.equalsIgnoreCase(finalPath))) {
						resetPlayer();
					} else {
						// These fields must be set before startPlayback, which configures the
						// seekBar field and ignores its own SeekBar argument.
						seekBar = capturedHolder.senderSeekBar;
						durationView = capturedHolder.senderDuration;
						if (!playing) {
							startPlayback(finalPath, capturedHolder.senderSeekBar);
							playing = true;
						}
						currentPath = finalPath;
						togglePlayback(capturedHolder.senderFile);
					}
				}
			}
		});
		holder.senderFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(logTag, "Audio Called textview previous" + currentPath);
				Log.i(logTag, "Audio Called textview messageText" + msgText);
				if (!(finalPath.contains(".wav") ||
						finalPath.contains(".aac") ||
						finalPath.contains(".mp3") ||
						finalPath.contains(".ogg") ||
						finalPath.contains(".mid") ||
						finalPath.contains(".midi") ||
						finalPath.contains(".amr"))) {

					openFile(finalPath);
				} else {
					if (currentPath != null && (currentPath == null || !currentPath.equalsIgnoreCase(finalPath))) {
						resetPlayer();
					} else {
						seekBar = capturedHolder.senderSeekBar;
						durationView = capturedHolder.senderDuration;
						if (!playing) {
							startPlayback(finalPath, capturedHolder.senderSeekBar);
							playing = true;
						}
						currentPath = finalPath;
						togglePlayback(capturedHolder.senderFile);
					}
				}
			}
		});

		// Tapping a sent image or video opens the local file through openFile, which shows a toast
		// if it is missing.
		holder.shareImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(logTag, "image File Path: " + finalPath);
				openFile(finalPath);
			}
		});
		// Longclick for receiver layout
		holder.receiveLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean menu = false;
				if (msgType == 1) {
					menu = true;
				} else {
					menu = false;
				}
				capturedHolder.parentLayout.setSelected(true);
				showMessageMenu(msgText.trim(), chatId, menu, capturedHolder.parentLayout);
				return false;
			}
		});
		// Longclick for image in receiver Message
		holder.receiverMediaImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean menu = false;
				if (msgType == 1) {
					menu = true;
				} else {
					menu = false;
				}
				capturedHolder.parentLayout.setSelected(true);
				showMessageMenu(msgText.trim(), chatId, menu, capturedHolder.parentLayout);
				return false;
			}
		});
		// Longclick for download button in receiver Message
		holder.receiverFileDownload.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean menu = false;
				if (msgType == 1) {
					menu = true;
				} else {
					menu = false;
				}
				capturedHolder.parentLayout.setSelected(true);
				showMessageMenu(msgText.trim(), chatId, menu, capturedHolder.parentLayout);
				return false;
			}
		});
		// Longclick for text in sender Message
		holder.sendText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean menu = false;
				if (msgType == 1) {
					menu = true;
				} else {
					menu = false;
				}
				capturedHolder.parentLayout.setSelected(true);
				showMessageMenu(msgText.trim(), chatId, menu, capturedHolder.parentLayout);
				return false;
			}
		});
		// Longclick for text in receiver Message
		holder.receiveText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean menu = false;
				if (msgType == 1) {
					menu = true;
				} else {
					menu = false;
				}
				capturedHolder.parentLayout.setSelected(true);
				showMessageMenu(msgText.trim(), chatId, menu, capturedHolder.parentLayout);
				return false;
			}
		});
		holder.receiverLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean locationPermit = isLocationEnabled(activity);
				if (locationPermit) {
					LocationData receiveCurrentLocation = null;
					receiveCurrentLocation = messageStore.loadLocation(message.getChatId());
					Double lattitude = receiveCurrentLocation.getLatitude();
					Double longitude = receiveCurrentLocation.getLongitude();
					String urlString = "http://maps.google.com/maps?" + "q=" + "loc:" + lattitude + "," + longitude + "&zoom=14&markers=color:blue%7C" + lattitude + "," + longitude;
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
					mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(mapIntent);
				}
				else{
					Toast.makeText(activity,activity.getString(R.string.chat_screen_enable_location),Toast.LENGTH_SHORT).show();
				}
			}
		});
		// A received image or video opens only once its file exists on disk; before that a tap
		// does nothing.
		holder.receiverMediaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File f = new File(finalPath.trim());
				if (f != null && f.exists()) {
					openFile(finalPath);
				}
			}
		});
		// Same play and open flow as the sender card, but progress and elapsed time go to the
		// receiver seek bar and duration label.
		holder.receiverFileImageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(finalPath.contains(".wav") ||
						finalPath.contains(".aac") ||
						finalPath.contains(".mp3") ||
						finalPath.contains(".ogg") ||
						finalPath.contains(".mid") ||
						finalPath.contains(".midi") ||
						finalPath.contains(".amr"))) {

					openFile(finalPath);
				} else {
					if (currentPath != null && (currentPath == null || !currentPath.equalsIgnoreCase(finalPath))) {
						resetPlayer();
					} else {
						seekBar = capturedHolder.receiverSeekBar;
						durationView = capturedHolder.receiverDuration;
						if (!playing) {
							startPlayback(finalPath, null);
							playing = true;
						}
						currentPath = finalPath;
						togglePlayback(capturedHolder.receiverFile);
					}
				}
			}
		});
		holder.receiverFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File f = new File(finalPath.trim());

				// Only a finished transfer with an existing file is opened or played. Otherwise
				// the tap is treated as a download request.
				if (!message.isTransferring() && f != null && f.exists()) {
					if (!(finalPath.contains(".wav") ||
							finalPath.contains(".aac") ||
							finalPath.contains(".mp3") ||
							finalPath.contains(".ogg") ||
							finalPath.contains(".mid") ||
							finalPath.contains(".midi") ||
							finalPath.contains(".amr"))) {

						openFile(finalPath);
					} else {
						if (currentPath != null && (currentPath == null || !currentPath.equalsIgnoreCase(finalPath))) {
							resetPlayer();
						} else {
							seekBar = capturedHolder.receiverSeekBar;
							durationView = capturedHolder.receiverDuration;
							if (!playing) {
								startPlayback(finalPath, null);
								playing = true;
							}
							currentPath = finalPath;
							togglePlayback(capturedHolder.receiverFile);
						}
					}
				} else {
					try {
						if (AppUtils.isNetworkAvailable(activity)) {
							// A paused transfer is resumed through resumeTransfer. A transfer that
							// was never paused starts a new download from the stored message name.
							if (!message.isPaused()) {
								String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
								String rootPath = externalStorageDirectory + AppConfig.rootFolder;
								// The cursor row is picked by the adapter position, so this relies
								// on the query returning chats in the same order as the adapter
								// list.
								Cursor c = ContactStore.getChatsByField("destination_number", destinationNumber);
								c.moveToPosition(position);
								String imageName = c.getString(c.getColumnIndexOrThrow("message"));
								String chatId = c.getString(c.getColumnIndexOrThrow("chat_id"));
								c.close();
								// The download runs only when the canonical target lies inside the
								// root folder. A stored name such as ../x resolves outside it and
								// is skipped without a message.
								if (isInsideFolder(rootPath, rootPath + imageName)) {
									messageStore.downloadFile(chatId,rootPath+imageName);
								}
							} else {
								messageStore.resumeTransfer(message.getChatId());
								capturedHolder.receiverFileDownloadStop.setVisibility(View.VISIBLE);
								capturedHolder.receiverFileProgress.setVisibility(View.VISIBLE);
								capturedHolder.receiverFile.setVisibility(View.GONE);
								message.setPaused(false);
							}
						} else {
							Toast.makeText(activity, activity.getString(R.string.network_unavail_message), Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		});
		// Download button for received images and videos: a first tap starts a download by the
		// stored name, and a tap on a paused transfer resumes it. Offline shows a toast.
		holder.receiverFileDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (AppUtils.isNetworkAvailable(activity)) {
						if (!message.isPaused()) {
							String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
							String rootPath = externalStorageDirectory + AppConfig.rootFolder;
							Cursor c = ContactStore.getChatsByField("destination_number", destinationNumber);
							c.moveToPosition(position);
							String imageName = c.getString(c.getColumnIndexOrThrow("message"));
							String chatId = c.getString(c.getColumnIndexOrThrow("chat_id"));
							c.close();
							if (isInsideFolder(rootPath, rootPath + imageName)) {
								messageStore.downloadFile(chatId,rootPath+imageName);
							}
						} else {
							messageStore.resumeTransfer(message.getChatId());
							capturedHolder.receiverDownloadStop.setVisibility(View.VISIBLE);
							capturedHolder.receiverImageProgress.setVisibility(View.VISIBLE);
							capturedHolder.receiverFileDownload.setVisibility(View.GONE);
							message.setPaused(false);
						}
					} else {
						Toast.makeText(activity, activity.getString(R.string.network_unavail_message), Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					ThrowableExtension.printStackTrace(e);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's sub-views so rebinding does not repeat findViewById. thumbnailTask holds the
	 * pending video thumbnail job so the next bind of the row can cancel it.
	 */
	public class ViewHolder {
		BackgroundTask<Void, Void, Void> thumbnailTask;
		LinearLayout senderLayout, receiveLayout;
		ImageView  deliveredIcon, senderVideoPlayIcon, receiverVideoPlayIcon,
				receiverMediaImage, receiverDownloadStop, senderStopIcon,
				receiverFileDownloadStop,senderLocationIcon,receiverLocationIcon;
		TextView sendText, receiveText, sendTime, receiveTime, senderFile,receiverFile,
				receiverFileDownload,receiverFileImage,sendTextFile,sendForward,unreadMessageView;
		RelativeLayout shareImageLayout,receiverImageLayout,progressBarLayout,parentLayout;
		LinearLayout receiverLocationLayout,senderLocationLayout,receiverFileImageLayout,senderFileImageLayout;
		ImageView shareImage,documentSendStop,documentSendFailed,senderUploadFailed;
		ProgressBar receiverImageProgress, shareImageProgress, receiverFileProgress,senderFileUploadProgress;
		TextView dateView, senderDuration, receiverDuration;
		SeekBar senderSeekBar, receiverSeekBar;
		/**
		 * Set to the row's current position on every getView call.
		 */
		int position;
	}

	/*
   * ImageLoaderTask
   */
	class ImageLoaderTask extends AsyncTask {
		ViewHolder holder;
		private int position;
		private String filePath;
		/**
		 * A weak reference, so a running task does not keep the row's view from being collected.
		 */
		private final WeakReference<ImageView> imageViewRef;
		boolean isVideo;

		public ImageLoaderTask(int position, ViewHolder holder, ImageView imageView, String path, boolean isVideo) {
			this.position = position;
			this.filePath = path;
			this.holder = holder;
			imageViewRef = new WeakReference<ImageView>(imageView);
			this.isVideo = isVideo;
		}

		protected Bitmap loadBitmap(String... params) {
			Bitmap bitmap = null;
			try {
				Log.i(logTag, "ImageDownloaderTask, File path: " + filePath);

				if (isVideo) {
					bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
				} else {
					bitmap = ContactStore.getBitmap(filePath);
				}

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			return bitmap;
		}

		/**
		 * The bitmap is applied only if the task was not cancelled, the view still exists, and the
		 * holder is still bound to the position captured at creation. This keeps a recycled row
		 * from showing another message's picture.
		 */
		protected void onBitmapLoaded(Bitmap bm) {
			if (isCancelled()) {
				bm = null;
			}
			if (imageViewRef != null) {
				ImageView img = imageViewRef.get();
				if (img != null && bm != null && holder.position == position) {
					img.setImageBitmap(bm);
				}
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// getView calls execute with a String array, so the cast of the varargs array holds.
			return loadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onBitmapLoaded((Bitmap) result);
		}

	}

	/*
         * Opens a local file in an external viewer
         */
	private void openFile(final String filePath) {
		try {
			Log.i("ChatMethodHelper", "File Path: " + filePath);
			File file = new File(filePath);
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				Uri fUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
				intent.setDataAndType(fUri, mimeType);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.media_not_available), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			Toast.makeText(activity, activity.getResources().getString(R.string.media_player_nt_available), Toast.LENGTH_SHORT).show();
		}
	}

	/*
          * Updates the seek bar and the elapsed time every second
          */

	private Runnable progressUpdater = new Runnable() {
		public void run() {
			try {
				if (mediaPlayer != null) {
					currentPosition = mediaPlayer.getCurrentPosition();

					progressPercent = (mediaPlayer.getCurrentPosition() * 100) / mediaPlayer.getDuration();
					seekBar.setProgress((int) currentPosition);
					double current = currentPosition - startOffset;

					durationView.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) current),
							TimeUnit.MILLISECONDS.toSeconds((long) current) -
									TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) current))));
					handler.postDelayed(this, 1000);
				}
			}catch (Exception e){
				ThrowableExtension.printStackTrace(e);
			}
		}

	};

	/*
          * Video thumbnail creator
          */

	class VideoThumbnailTask extends BackgroundTask<Void, Void, Void> {
		String videoPath;
		ImageView imageView;
		Bitmap thumbnail;

		VideoThumbnailTask(String path, ImageView imageView) {
			this.videoPath = path;
			this.imageView = imageView;
		}

		@Override
		public Void doInBackground(Void... voids) {
			try {
				thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
						MediaStore.Video.Thumbnails.MICRO_KIND);
			} catch (OutOfMemoryError e) {
				ThrowableExtension.printStackTrace(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (thumbnail != null)
				imageView.setImageBitmap(thumbnail);
		}

	}

	/*
         * Stops audio playback and resets the player state
         */


	private void resetPlayer() {
			if (mediaPlayer!=null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			seekBar.setProgress(0);
			currentPath = null;
			playing = false;
			notifyDataSetChanged();


	}



	/**
	 * Canonical paths resolve .. segments and symbolic links before comparing. The separator added
	 * to the base keeps a sibling such as /root/app2 from matching the base /root/app. An
	 * IOException propagates to the caller's catch.
	 */
	private static boolean isInsideFolder(String basePath, String targetPath) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(targetPath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Uses the pattern supplied by AppUtils for the time label; a failing pattern yields an empty
	 * label rather than an exception.
	 */
	private String formatTime(long date) {
		String time = "";
		try {
			String pattern = AppUtils.getTimeFormat(activity);
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			time = sdf.format(date);

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return time;
	}

	/**
	 * Formats in the device's default time zone; the result is the day key compared between
	 * neighbouring rows for the date headers.
	 */
	private String formatDate(long date) {
		String time = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			time = sdf.format(date);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return time;
	}

	/**
	 * Moves the current time back one day and compares year, month and day. Calendar handles
	 * rollover, so on 1 March the comparison day is the last day of February.
	 */
	public static boolean isYesterday(long date) {
		Calendar now = Calendar.getInstance();
		Calendar cdate = Calendar.getInstance();
		cdate.setTimeInMillis(date);
		now.add(Calendar.DATE, -1);
		return now.get(Calendar.YEAR) == cdate.get(Calendar.YEAR)
				&& now.get(Calendar.MONTH) == cdate.get(Calendar.MONTH)
				&& now.get(Calendar.DATE) == cdate.get(Calendar.DATE);
	}

    /**
     * True when either the GPS or the network provider is on. Each check has its own try, so a
     * failure in one check does not stop the other.
     */
    public static boolean isLocationEnabled(Activity activity){
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
        return  gps_enabled || network_enabled;
    }

	/**
	 * Reads the duration metadata in milliseconds and formats it as mm:ss, so 185000 gives 03:05;
	 * minutes are not capped, so 100 minutes shows as 100:00. Missing or unparsable metadata makes
	 * parseInt throw, and the label is then empty.
	 */
	public String getAudioDuration(String filetextPath) {
		String duration = "";
		try {
			Log.i(logTag, "Audio local path: " + filetextPath);
			Uri fileUri = Uri.parse(filetextPath);
			MediaMetadataRetriever mediaMetadata = new MediaMetadataRetriever();
			mediaMetadata.setDataSource(activity, fileUri);
			//get audio duration
			String durationBefore = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int PlayTimeInMiliSeconds = Integer.parseInt(durationBefore);
			duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(PlayTimeInMiliSeconds),
					TimeUnit.MILLISECONDS.toSeconds(PlayTimeInMiliSeconds) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(PlayTimeInMiliSeconds)));
			Log.i(logTag, "audio duration: " + duration);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return duration;
	}

	/**
	 * Runs from the completion listener set in startPlayback. It releases the player like
	 * resetPlayer does, but tolerates a null seek bar. The refresh rebinds audio rows to their
	 * Play label.
	 */
	public void onPlaybackCompleted() {
		Log.i(logTag, "Audio completed listener");
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(seekBar!=null){
			seekBar.setProgress(0);
		}
		playing = false;
		notifyDataSetChanged();
		currentPath = null;
	}

	// Plays on the current seekBar field; the SeekBar argument is not used
	public void startPlayback(String playPath, final SeekBar sb) {
		Uri filePlayUri = Uri.parse(playPath);
		try {
			Log.i(logTag, "Looper Called 2");
			Log.i(logTag, "Chat Screen8");
			// Prepares synchronously on the calling thread and does not start playback;
			// togglePlayback does that. The seek bar maximum is the duration in milliseconds,
			// matching the positions progressUpdater writes.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(activity, filePlayUri);
			mediaPlayer.prepare();
			seekBar.setMax(mediaPlayer.getDuration());
			seekBar.setClickable(false);
			currentPosition = mediaPlayer.getCurrentPosition();
			seekBar.setProgress((int) progressPercent);
			Log.i(logTag, "Chat Screen9");
			//set seekbar on change listener
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Seeks only on user drags, so the progress that progressUpdater sets does not
				// feed back into the player.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (mediaPlayer != null && fromUser) {
						mediaPlayer.seekTo(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}


			});

			// set progressbar update
			handler.postDelayed(progressUpdater, 1000);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onPlaybackCompleted();
				}
			});
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
