package com.quariria.app.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dial tone player helper.
 */
public class DialTonePlayer {

    /** Whether key tones are played. */
    private boolean isPlaying;
    /** Hold this object while doing something with toneGenerator. */
    private Object toneLock;
    /** Do key feedback tones and dial tone here. */
    private ToneGenerator toneGenerator;
    /** Timer used to stop tone playback. */
    private Timer toneTimer;
    private int ringerMode;
    private boolean isVibrating;
    private Vibrator vibrator;
    private int streamType;
    private boolean useVoiceCallStream;
    static PreferenceProvider audioHelper;
    private Activity activity;

    /** Create a new dial tone player for the given activity. */
    public DialTonePlayer(Activity activity, boolean useVoiceCallStream) {
        toneGenerator = null;
        toneLock = new Object();
        vibrator = null;
        toneTimer = null;
        isPlaying = false;
        isVibrating = false;

        this.activity = activity;
        this.useVoiceCallStream = useVoiceCallStream;
        // The voice-call stream follows in-call volume; otherwise tones play on the music stream.
        streamType = useVoiceCallStream ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;

        // This is assigned to a static field, so each new player replaces the helper shared by all
        // instances.
        audioHelper = new PreferenceProvider(activity);
    }

    /** Start dial tone playback. */
    public void startDialtone() {
        isPlaying = true;
        // isPlaying was set true just above, so only this branch runs.
        if (isPlaying) {
            synchronized (toneLock) {
                if (toneTimer == null)
                    toneTimer = new Timer("Dialtone-timer");
                if (toneGenerator == null)
                    try {
                        // Volume 100 is the maximum ToneGenerator accepts; creation can fail with
                        // a RuntimeException, and the player then stays silent instead of
                        // crashing.
                        toneGenerator = new ToneGenerator(streamType, 100);
                        // Volume keys are pointed at the music stream only when not using the
                        // voice-call stream.
                        if (!useVoiceCallStream)
                            activity.setVolumeControlStream(streamType);
                    } catch (RuntimeException e) {
                        toneGenerator = null;
                    }
            }
        } else {
            toneGenerator = null;
            toneTimer = null;
        }

        // Determine the ringer mode of the device.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode is read once here, so later changes are not seen until startDialtone
        // runs again.
        ringerMode = audioManager.getRingerMode();
    }

    /** Stop dial tone playback: release the tone generator and end its timer thread. */
    public void stopDialtone() {
        synchronized (toneLock) {
            if (toneGenerator != null)
                toneGenerator.release();
            toneGenerator = null;
            if (toneTimer != null)
                toneTimer.cancel();
            toneTimer = null;
        }
    }

    /** Play key feedback for the given tone. */
    public void playKeyFeedback(int keyCode) {
        // Silent mode falls into default and gives no feedback; tones play only in normal mode.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                // isVibrating is never set true in this class and vibrator stays null, so this
                // branch does not vibrate.
                if (isVibrating)
                    vibrator.vibrate(50);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (isVibrating)
                    vibrator.vibrate(50);
                if (isPlaying)
                    new ToneStartThread(keyCode).start();
                break;
            default:
                break;
        }
    }

    /**
     * Plays the given tone briefly.
     */
    class ToneStartThread extends Thread {
        private final int tone;

        ToneStartThread(int tone) {
            this.tone = tone;
        }

        @Override
        public void run() {
            synchronized (toneLock) {
                if (toneGenerator != null) {
                    // Stopping first cuts off a tone still sounding from an earlier key press.
                    toneGenerator.stopTone();
                    toneGenerator.startTone(tone);

                    // Set timer to stop tone playback.
                    toneTimer.schedule(new StopToneTask(), 150);
                }
            }
        }
    }

    /**
     * Timer callback to stop the tone
     */
    class StopToneTask extends TimerTask {
        @Override
        public void run() {
            // Shares the lock with tone start so a stop cannot interleave with a restart.
            synchronized (toneLock) {
                if (toneGenerator != null)
                    toneGenerator.stopTone();
            }
        }
    }
}
