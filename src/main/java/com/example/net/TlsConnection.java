/*
 * Keeps one process-wide TLS socket to a server whose host and port come from stored settings.
 * connect() reads those settings, opens or reuses the socket, starts a reader thread and sends a
 * login packet once the user is signed up. Each send runs on its own thread, while a single read
 * loop passes incoming chunks to the response handler. The static socket is shared by all these
 * threads, and each send, receive or connect failure nulls it and broadcasts a network-error
 * intent to NWMonitor, so the next connect() opens a new one. The alarm helpers schedule or cancel
 * a one-shot broadcast to MyReceiver.
 */
package com.example.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.example.config.AppConfig;
import com.example.db.AppDatabaseHelper;
import com.example.messaging.ContactSyncManager;
import com.example.messaging.ResponseHandler;
import com.example.proto.PacketBuilder;
import com.example.receivers.MyReceiver;
import com.example.receivers.NWMonitor;
import com.example.services.CACommonService;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class TlsConnection {


    /**
     * Shared by every instance and thread; null means there is no usable connection, and the
     * failure paths reset it to null.
     */
    static SSLSocket socket;
    /**
     * Host and port from the previous connect(); connect() compares them with freshly read
     * settings to decide whether to reopen the socket.
     */
    public static String host = "";
    public static int port = 0;
    Intent alarmIntent;
    ResponseHandler responseHandler = new ResponseHandler();
    PacketBuilder requestBuilder = new PacketBuilder();
    /**
     *
     * @return true if everything went
     * fine, false otherwise
     */

    public boolean closeSocket(){
        // The connected flag is cleared before closing, so it is false even if close throws; with
        // a null socket the call throws inside the try, is caught and returns false.
        boolean closed=false;
        try {
            AppConfig.socketConnected = false;
            socket.close();
            socket = null;
            closed=true;
        }catch (Exception ex){
            AppConfig.log.info("exception in tlsStopListening");
        }
        return closed;
    }




    /**
     * Writes the request to the socket on a background thread.
     *
     * @param request the encoded request
     * @return always true
     */


    public boolean sendRequest(final ByteArrayOutputStream request){

        // Each call starts its own thread, so the returned true says nothing about delivery; a
        // failure shows up only as a SendFailed broadcast.
        Thread write = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // With no socket, the request is dropped silently and no error broadcast is
                    // sent.
                    if(socket != null) {
                        int length=request.size();
                        // Requests over 16383 bytes are logged and dropped; for example, a
                        // 16384-byte request is never written.
                        if(length <= 16383) {
                            AppConfig.log.info("sendRequest:"+length);
                            request.writeTo(socket.getOutputStream());
                            request.flush();
                            request.close();
                            AppConfig.log.info("sendRequest completed");
                        }
                        else {
                            AppConfig.log.info("IGNORED SENDING MESSAGE");
                        }

                    }

                } catch (Exception ex) {
                    // Nulling the shared socket makes the next connect() take the branch that
                    // opens a new socket.
                    socket = null;
                    ContactSyncManager.logException(ex);
                    Intent intent = new Intent(CACommonService.appContext, NWMonitor.class).setAction("com.ca.iamlivenetworkerror");
                    intent.putExtra("error", "SendFailed");
                    CACommonService.appContext.sendBroadcast(intent);

                }

            }

        });

        write.start();
        return true;

    }

    /**
     * @return always true
     */


    public synchronized boolean connect() {

        try {

            // On devices whose manufacturer is "xiaomi" in any letter case, the contacts-read
            // setting is reset to "0" on every connect.
            if("xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
            {
                AppDatabaseHelper.updateSettingField("setings_contactsread","0");
            }

            String lastHost = host;
            int lastport = port;
            host = AppDatabaseHelper.getSettingString("setings_server");
            try {
               // A missing or non-numeric port setting falls back to 8050.
               port = Integer.parseInt(AppDatabaseHelper.getSettingString("setings_serverport"));
            } catch (Exception ex) {
                System.out.print("PUSH TEST1");
                ContactSyncManager.logException(ex);
                port = 8050;
            }
            // An empty server setting skips everything below, including the sign-up check and
            // login.
            if (!host.equals("")) {
                AppConfig.log.info("tlsconnecting to:" + host +":" +port);

                // Three cases: the endpoint changed (reopen), there is no socket (open), or the
                // socket exists for the same endpoint (reuse).
                if (socket != null  && (lastport != port || !lastHost.equals(host))) {
                    // runs whenever port or host has changed
                    AppConfig.log.info("TEST PLACE1");
                    // The old socket is closed first, and startReceiving() then starts a reader
                    // thread for the new one.
                    closeSocket();
                    socket = openSocket(host, port);
                    // The connected flag is set only after openSocket returns; if it throws, the
                    // outer catch nulls the socket and broadcasts ConnectFailed.
                    AppConfig.socketConnected = true;
                    startReceiving();
                } else if (socket == null) {
                    // the usual case is here
                    AppConfig.log.info("TEST PLACE2");
                    socket = openSocket(host, port);
                    AppConfig.socketConnected = true;
                    startReceiving();
                } else {
                    // The existing socket and its reader thread are kept, and the init-done
                    // broadcast goes out only if no thread has sent it yet.
                    AppConfig.log.info("TEST PLACE3");
                    AppConfig.socketConnected = true;
                    if(!AppConfig.initDoneSent) {
                        AppConfig.log.info("sending callbacks");
                        AppConfig.initDoneSent = true;
                        Intent intent = new Intent("initialinitilizationdone");
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                    }
                }


                // isSignedUp is updated only when the settings cursor has rows; otherwise it keeps
                // its previous value.
                Cursor setings = AppDatabaseHelper.getSettings();
                if (setings.getCount() > 0) {

                    if (AppDatabaseHelper.getSettingString("setings_isalreadysignedup").equals("1")) {
                        AppConfig.isSignedUp=true;
                        AppConfig.currentUserId = AppDatabaseHelper.getSettingString("setings_phoneNumber");
                    }else{
                        AppConfig.isSignedUp=false;
                    }

                }
                setings.close();

                if(AppConfig.isSignedUp){
                    String brandpin=AppDatabaseHelper.getSettingString("setings_brandpin");
                    String randomid=AppDatabaseHelper.getSettingString("setings_randomid");
                    String phonenumber=AppDatabaseHelper.getSettingString("setings_phoneNumber");
                    String fcmid = AppDatabaseHelper.getSettingString("setings_fcmid");
                    // Login needs brand pin, random id and phone number to be non-empty; the FCM
                    // id may be empty. The socket is already assigned, so the write thread uses
                    // the current connection.
                    if(!brandpin.equals("") && !randomid.equals("") && !phonenumber.equals("") ){
                        sendRequest(requestBuilder.login(randomid, phonenumber, fcmid, brandpin));
                    }
                }



            }



        } catch (Exception ex) {
            socket = null;
            Intent intent = new Intent(CACommonService.appContext, NWMonitor.class).setAction("com.ca.iamlivenetworkerror");
            intent.putExtra("error", "ConnectFailed");
            CACommonService.appContext.sendBroadcast(intent);
            ContactSyncManager.logException(ex);

        }

        // Returns true on failure too; callers learn of errors only through the ConnectFailed
        // broadcast.
        return true;
    }


    /**
     * Null managers make init use the platform default key and trust managers. The handshake is
     * started explicitly so its session can be checked with the default hostname verifier, because
     * an SSLSocket does not match the hostname by itself. On a mismatch the socket is closed and
     * an exception is thrown.
     */
    private static SSLSocket openSocket(String host, int port) throws Exception {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        sslcontext.init(null, null, new SecureRandom());
        SSLSocket sslSocket = (SSLSocket) sslcontext.getSocketFactory().createSocket(host, port);
        sslSocket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Hostname not verified: " + host);
        }
        return sslSocket;
    }

    /**
     * Each call starts another reader thread on the shared socket; the loop runs until a read
     * fails or the stream ends.
     */
    public void startReceiving(){

        Thread socketReceive = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    while (true) {
                        // A new buffer is made for every read, so the array passed to onPacket is
                        // never overwritten by the next read.
                        byte[] buf = new byte[16 * 1024];
                        // Sends the init-done broadcast once, before the first blocking read.
                        if(!AppConfig.initDoneSent){
                            AppConfig.log.info("sending callbacks");
                            AppConfig.initDoneSent = true;
                            Intent intent = new Intent("initialinitilizationdone");
                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
                        }
                        AppConfig.log.info("waiting for incoming data:"+ Thread.currentThread().getId());
                        // Blocks until data arrives; one read may return part of a server message
                        // or several messages, and the chunk goes to the handler as read.
                        int bytesRead=socket.getInputStream().read(buf);
                        AppConfig.log.info("hae6:"+bytesRead);
                        // -1 means the peer closed the stream; throwing sends it through the same
                        // ReceiveFailed path as any other error.
                        if (bytesRead == -1) {

                            socket = null;
                            throw new IllegalStateException("socket closed");
                        }
                        // Reads of up to 16383 bytes go to the handler; a read that fills the
                        // whole 16384-byte buffer is logged and dropped.
                        if(bytesRead<= 16 * 1024 - 1) {
                            responseHandler.onPacket(buf, bytesRead);
                        }
                        else {
                            AppConfig.log.info("IGNORED INCOMING MESSAGE");
                        }


                    }


                } catch (Exception ex) {
                    // Ends the loop, since the catch is outside while(true), and reports
                    // ReceiveFailed.
                    socket = null;
                    Intent intent = new Intent(CACommonService.appContext, NWMonitor.class).setAction("com.ca.iamlivenetworkerror");
                    intent.putExtra("error", "ReceiveFailed");
                    CACommonService.appContext.sendBroadcast(intent);
                    ContactSyncManager.logException(ex);

                }

            }
        });

        socketReceive.start();

    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm at the current time plus 300000 ms. The PendingIntent
     * always targets MyReceiver with request code 0, so a new call replaces any alarm still
     * pending. Errors are swallowed.
     */
    public void scheduleAlarm() {

        try {
            AppConfig.log.info("schudulealarm is called");
            alarmIntent = new Intent(CACommonService.appContext, MyReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(CACommonService.appContext, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) CACommonService.appContext.getSystemService(Context.ALARM_SERVICE);

            // fires once, 5 minutes from now
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+5 * 60 * 1000, pendingIntent);

        }catch (Exception ex){

        }
    }

    /**
     * Builds a PendingIntent equal to the one from scheduleAlarm (same receiver, request code 0),
     * so the cancel matches the pending alarm.
     */
    public void cancelAlarm() {

        try {
            AppConfig.log.info("cancelalarm is called");
            alarmIntent = new Intent(CACommonService.appContext, MyReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(CACommonService.appContext, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) CACommonService.appContext.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pendingIntent);
        }catch (Exception ex){

        }
    }


}
