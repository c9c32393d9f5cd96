package com.example.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.ca.signal.ReceiverNames;
import com.ca.signal.SignalNames;
import com.example.config.AppConfig;
import com.example.config.MediaUtils;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.net.TlsConnection;
import com.example.proto.CallTypes;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	ContactSyncManager payloadParser;
	public MyFirebaseMessagingService() {
		payloadParser = new ContactSyncManager();
	}
	@Override
	public void onMessageReceived(final RemoteMessage message) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				AppConfig.log.info("From: " + message.getFrom());
				try {
					// Set here since a push can arrive before CACommonService has created.
					CACommonService.appContext = getApplicationContext();
					TlsConnection tlsConnection = new TlsConnection();
					// Any push delays the idle disconnect alarm.
					tlsConnection.cancelAlarm();
					tlsConnection.scheduleAlarm();

					Cursor cur = AppDatabaseHelper.getSettings();
					if (cur.getCount() > 0) {
						if (AppDatabaseHelper.getSettingString("setings_isalreadysignedup").equals("1")) {
							AppConfig.isSignedUp = true;
						} else {
							AppConfig.isSignedUp = false;
						}
						AppConfig.currentUserId = AppDatabaseHelper.getSettingString("setings_phoneNumber");
					}
					cur.close();

                    // Called before any branch reads the database or starts calls.
                    MediaUtils.initialize();
					String id = message.getMessageId();
					String messageType = message.getData().get("text");
					String promotionalType = message.getData().get("promotionaltype");
					String promotionalMessage = message.getData().get("promotionalmessage");

					AppConfig.log.info("MESSAGE SIZE:" + message.getData().size());

					AppConfig.log.info("MESSAGE TYPE:" + messageType);
					if (messageType != null) {
						if (messageType.equals("253")) {

							// Only this branch maps null fields to empty strings before storing.
							if (id == null) {
								id = "";
							}
							if (messageType == null) {
								messageType = "";
							}
							if (promotionalType == null) {
								promotionalType = "";
							}
							if (promotionalMessage == null) {
								promotionalMessage = "";
							}
							AppConfig.log
									.info("promotionalmessageid" + id);
							AppConfig.log
									.info("promotionalmessageapi" + messageType);
							AppConfig.log.info("promotionalmessagetype"
									+ promotionalType);
							AppConfig.log.info("promotionalmessagemessage"
									+ promotionalMessage);
							AppConfig.log
									.info("promotionalmessageusernotified"
											+ "0");

							AppDatabaseHelper.savePromotional(
									id, messageType, promotionalType, promotionalMessage,
									"0");

						}else if (messageType.equals("55")) {
							String destinationnumber = message.getData()
									.get("smobnu");
							String uniquechatid = message.getData().get("uchatid");

							String filename = message.getData().get("sfilename");
							String sgroupid = message.getData().get("sgroupid");

							int stchattype = 1;
							try {
								stchattype = Integer.parseInt(message.getData()
										.get("stchattype"));
							} catch (Exception e) {

							}
							String msgData = message.getData().get("data");
							// A missing or non-numeric usendtime or ufilesize throws, and the
							// message is dropped.
							long utime = Long.parseLong(message.getData().get(
									"usendtime"));

							String thumbnail = message.getData().get("sthumbnailurl");
							String contenttype = message.getData().get(
									"scontenttype");
							long filelength = Long.parseLong(message.getData().get(
									"ufilesize"));

							AppConfig.log.info("destinationnumber:"
									+ destinationnumber);
							AppConfig.log.info("uchatid:" + uniquechatid);
							AppConfig.log.info("message:" + msgData);
							AppConfig.log.info("filename:" + filename);
							AppConfig.log
									.info("filelength:" + filelength);
							AppConfig.log
									.info("destinationnumber:" + destinationnumber);
							AppConfig.log.info("uchatid:" + uniquechatid);
							AppConfig.log.info("message:" + msgData);

							// pad short text messages with spaces
							if (msgData.length() < 24 && stchattype <= 2) {

								int l = msgData.length();

								for (int i = l; i <= 24; i++) {
									msgData = msgData + " ";
								}
							}

							// Stores the message as received from the group given by sgroupid.
							AppDatabaseHelper.saveChatMessage(
									uniquechatid, msgData, utime,
									2, 0, 1, destinationnumber,
									sgroupid, stchattype, "",thumbnail,contenttype,filename,filelength,false);

						}else if (messageType.equals("195")) {

							// The call id is recorded so later handling can see this call was
							// pushed.
							AppDatabaseHelper.saveAppNotification("avcalls", message.getData().get("scallid"), "", "", 0);

							AppConfig.log.info("TEST CALL FROM PUSH call active:"+Integer.parseInt(message.getData().get("scallactive")));
							AppConfig.log.info("TEST CALL FROM PUSH present time - call start time:"+(AppConfig.timeSync.now() - Long.parseLong(message.getData().get("sstarttime")))/1000);
							int callactive = 0;
							try {
								callactive = Integer.parseInt(message.getData().get("scallactive"));
								if (android.support.v4.content.ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
									TelephonyManager tm = (TelephonyManager) CACommonService.appContext.getSystemService(Context.TELEPHONY_SERVICE);

									// Drops the incoming call when the phone is already in a call.
									if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
										callactive = 0;
									}
								} else {
									// Without the phone-state permission the call is treated as
									// inactive, giving a missed call entry.
									callactive = 0;
								}

							} catch (Exception e) {
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}
							// Shows the call only while active and at most 50 seconds after its
							// start; for example a start 60000 ms ago gives 60 and logs a missed
							// call.
							if ((callactive == 1) && ((AppConfig.timeSync.now() - Long.parseLong(message.getData().get("sstarttime")))/1000) <= 50) {

								AppConfig.log.info("TEST CALL FROM PUSH1");
								Intent callIntent = new Intent(CACommonService.appContext,
										Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.callReceiver))).setAction(ReceiverNames.callReceiver);
								callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								int calltype = Integer.parseInt(message.getData().get("stcalltype"));

								if (calltype == CallTypes.CallType.E_VIDEOCALL.ordinal()) {
									callIntent.putExtra("callType", "video");
								} else {
									callIntent.putExtra("callType", "audio");
								}
								if (Integer.parseInt(message.getData().get("scallactive")) == 1) {
									callIntent.putExtra("callactive", 1);
								} else {
									callIntent.putExtra("callactive", 0);
								}

								callIntent.putExtra("callid", message.getData().get("scallid"));
								callIntent.putExtra("sDstMobNu", message.getData().get("sdstmobnu"));
								callIntent.putExtra("srcnumber", message.getData().get("smobnu"));
								callIntent.putExtra("callstarttime",Long.parseLong(message.getData().get("sstarttime")));

								AppConfig.log.info("TEST CALL FROM PUSH2");
								CACommonService.appContext.sendBroadcast(callIntent);
							}else{
								AppConfig.log.info("No call is not active");
								Cursor namecursor = AppDatabaseHelper.getContactByNumber(message.getData().get("smobnu"));
								String name = "";
								if (namecursor.getCount() > 0) {

									namecursor.moveToNext();

									name = namecursor
											.getString(namecursor
													.getColumnIndexOrThrow("contact_name"));

								}
								namecursor.close();
								// Callers not found in contacts appear as "Unknown" in the call
								// log.
								if (name.equals("")) {
									name = "Unknown";
								}
								long currenttime = AppConfig.timeSync.now();
								int calltype = Integer.parseInt(message.getData().get("stcalltype"));
								if (calltype == CallTypes.CallType.E_VIDEOCALL.ordinal()) {
									AppDatabaseHelper
											.saveCallLog(name,
													message.getData().get("smobnu"),
													"MISSED VIDEO CALL",
													currenttime, "0", "",
													message.getData().get("scallid"));

								} else {
									AppDatabaseHelper
											.saveCallLog(name,
													message.getData().get("smobnu"),
													"MISSED AUDIO CALL",
													currenttime, "0", "",
													message.getData().get("scallid"));

								}

								Intent intent = new Intent(SignalNames.callLogUpdated);
								LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

							}

						} else if (messageType.equals("199")) {

							AppConfig.log.info("TEST END CALL FROM PUSH");

							// The suffix "1" keeps the end record separate from the start record
							// for the same call.
							AppDatabaseHelper.saveAppNotification("avcalls", message.getData().get("scallid")+"1", "", "", 0);

							// The extra key "endReason " ends in a space, so readers must use that
							// exact key.
							Intent intent4 = new Intent("directAudioVideoCallEndReq");

							intent4.putExtra("dstmumber",
									AppConfig.currentUserId);
							intent4.putExtra("srcnumber",
									message.getData().get("smobnu"));
							intent4.putExtra("callid",
									message.getData().get("scallid"));
							intent4.putExtra(
									"endStatus",
									Integer.parseInt(message.getData().get(
											"uendstatus")));
							intent4.putExtra("endReason ",
									message.getData().get("sendreason"));

							LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent4);
							AppConfig.log.info("TEST END CALL FROM PUSH1");
							Intent intent = new Intent(SignalNames.callEnded);
							intent.putExtra("dstmumber",
									AppConfig.currentUserId);
							intent.putExtra("srcnumber",
									message.getData().get("smobnu"));
							intent.putExtra("callid",
									message.getData().get("scallid"));
							intent.putExtra(
									"endStatus",
									Integer.parseInt(message.getData().get(
											"uendstatus")));
							intent.putExtra("endReason",
									message.getData().get("sendreason"));
							LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);

							AppConfig.log.info("TEST END CALL FROM PUSH2");

							Cursor missedcallcur = AppDatabaseHelper.getCallLogsByField(
									"calllog_callid",
									message.getData().get("scallid"));

							// Adds a missed call only if no log entry for this call id exists, so
							// a call already logged by the start push is not repeated.
							if (missedcallcur.getCount() <= 0) {
								long currenttime = AppConfig.timeSync.now();
								Cursor namecursor = AppDatabaseHelper.getContactByNumber(message.getData().get("smobnu"));
								String name = "";
								if (namecursor.getCount() > 0) {

									namecursor.moveToNext();

									name = namecursor
											.getString(namecursor
													.getColumnIndexOrThrow("contact_name"));

								}
								namecursor.close();
								if (name.equals("")) {
									name = "Unknown";
								}
								AppConfig.log.info("TEST END CALL FROM PUSH3");

								int calltype = Integer.parseInt(message.getData().get("stcalltype"));
								if (calltype == CallTypes.CallType.E_VIDEOCALL.ordinal()) {
									AppDatabaseHelper
											.saveCallLog(name,
													message.getData().get("smobnu"),
													"MISSED VIDEO CALL",
													currenttime, "0", "",
													message.getData().get("scallid"));

								} else {
									AppDatabaseHelper
											.saveCallLog(name,
													message.getData().get("smobnu"),
													"MISSED AUDIO CALL",
													currenttime, "0", "",
													message.getData().get("scallid"));

								}

								Intent intent1 = new Intent(SignalNames.callLogUpdated);
								LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent1);

								AppConfig.log.info("TEST END CALL FROM PUSH4");
							}
							missedcallcur.close();

						}  else if (messageType.equals("5")) {

							AppConfig.log.info("TEST USER JOINED PUSH");

							// Records the joined number before telling the app's receiver.
							AppDatabaseHelper.saveAppNotification("userjoined", message.getData().get("sjoinedusermobnu"), "", "", 0);


							Intent intent = new Intent(CACommonService.appContext,
								Class.forName(AppDatabaseHelper.getEventClass(ReceiverNames.userJoined))).setAction(ReceiverNames.userJoined);

							intent.putExtra("number", message.getData().get("sjoinedusermobnu"));

							Cursor namecursor = AppDatabaseHelper.getContactByNumber(message.getData().get("sjoinedusermobnu"));
							String name = "";
							if (namecursor.getCount() > 0) {

								namecursor.moveToNext();

								name = namecursor
										.getString(namecursor
												.getColumnIndexOrThrow("contact_name"));

							}
							namecursor.close();
							intent.putExtra("name", name);

							CACommonService.appContext.sendBroadcast(intent);

						} else if (messageType
								.equals("9")
								|| messageType
										.equals("319")) {
							String destinationnumber = message.getData()
									.get("smobnu");
							String uniquechatid = message.getData().get("uchatid");
							String filename = message.getData().get("sfilename");
							int stchattype = 1;
							try {
								stchattype = Integer.parseInt(message.getData()
										.get("stchattype"));
							} catch (Exception e) {

							}
							String msgData = message.getData().get("data");
							long utime = Long.parseLong(message.getData().get(
									"usendtime"));

							String thumbnail = message.getData().get("sthumbnailurl");
							String contenttype = message.getData().get(
									"scontenttype");
							long filelength = Long.parseLong(message.getData().get(
									"ufilesize"));

							AppConfig.log.info("destinationnumber:"
									+ destinationnumber);
							AppConfig.log.info("uchatid:" + uniquechatid);
							AppConfig.log.info("filename:" + filename);
							AppConfig.log
									.info("filelength:" + filelength);
							AppConfig.log.info("message:" + msgData);
							AppConfig.log
									.info("destinationnumber:" + destinationnumber);
							AppConfig.log.info("uchatid:" + uniquechatid);
							AppConfig.log.info("message:" + msgData);

							// pad short text messages with spaces
							if (msgData.length() < 24 && stchattype <= 2) {

								int l = msgData.length();

								for (int i = l; i <= 24; i++) {
									msgData = msgData + " ";
								}
							}

							// Type 9 is stored as incoming and unread; 319 is stored with other
							// flags and a true last argument.
							if (messageType.equals("9")) {
								AppDatabaseHelper.saveChatMessage(
										uniquechatid, msgData, utime,
										2, 0, 0, destinationnumber,
										"", stchattype, "",thumbnail,contenttype,filename,filelength,false);
							} else {
								AppDatabaseHelper.saveChatMessage(
										uniquechatid, msgData, utime,
										1, 1, 0, destinationnumber,
										"", stchattype, "",thumbnail,contenttype,filename,filelength,true);
							}
						}
					}
				} catch (Exception e) {
					ContactSyncManager.logException(e);
				}

				// Runs after every push, including ones that failed to parse.
				ContactSyncManager.reconnectOnStart();
			}
		}).start();

	}
}
