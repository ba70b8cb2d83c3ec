package com.belsaro.mdc.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.belsaro.mdc.android.log.Logger;

/**
 * Plays short tones, the system notification sound and vibrations, dropping calls that arrive
 * while the previous tone or vibration is still running.
 */
public class BeepUtil {

    public enum BeepType {
        OK,
        ERROR,
        NOTIFICATION,
        ALERT,
        BEEP
    }

    /**
     * Extra gap in ms added to the last duration before a new tone or vibration is allowed.
     */
    private final static int STATIC_DELAY = 50;

    private Context mContext;
    private AudioManager mAm;
    private Vibrator mVibrator;

    private int mLastBeepDuration = 0;
    private long mLastBeep = 0;
    private int mLastVibrateDuration = 0;
    private long mLastVibrate = 0;


    /**
     * Initialize objects
     *
     * @param context
     */
    public BeepUtil(Context context) {
        // The application context is kept so that a passed Activity is not held by this object.
        mContext = context.getApplicationContext();
        mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }



    /**
     * Make a beep with default value (force=false, vibrationTimeMs=0)
     *
     * @param beepType
     */
    public void beep(BeepType beepType) {
        beep(beepType, 0);
    }

    /**
     * Make a beep with default value (force=false)
     *
     * @param beepType
     * @param vibrationTimeMs
     */
    synchronized public void beep(BeepType beepType, int vibrationTimeMs) {
        // Shares the lock with the three-argument overload, so the throttling timestamps are read
        // and written by one thread at a time.
        beep(beepType, vibrationTimeMs, false);
    }


    /**
     * Synchronized manage beep calls
     * @param beepType          Type of beep
     * @param vibrationTimeMs   Duration of vibration
     * @param force             Force to set the volume at maximum during beep
     */
    synchronized public void beep(BeepType beepType, int vibrationTimeMs, boolean force) {
        try {
            int originalVolume = -1;

            // With force, the music stream volume is saved first and then set to a fixed level;
            // the saved value is put back at the end of the method, or after an accepted tone ends.
            if (force) {
                originalVolume = mAm.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAm.setStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
            }

            // NOTIFICATION uses the system sound and bypasses both throttling and vibration, so
            // vibrationTimeMs is ignored for this type.
            if (beepType == BeepType.NOTIFICATION) {
                // System notification
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(mContext, uri);
                r.play();

            } else {
                // Programmatic beep
                int tone = 0;
                int ms = 0;

                switch (beepType) {
                    case OK:
                        tone = ToneGenerator.TONE_PROP_ACK;
                        ms = 200;
                        break;

                    case ERROR:
                        tone = ToneGenerator.TONE_PROP_NACK;
                        ms = 500;
                        break;

                    case ALERT:
                        tone = ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK;
                        ms = 200;
                        break;

                    case BEEP:
                        tone = ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK;
                        ms = 500;
                        break;
                }


                // Skip the new beep if the previous one is still playing
                long now = System.currentTimeMillis();
                // Example: after an OK tone of 200 ms, a new tone is accepted only once more than
                // 250 ms have passed.
                if ((now - mLastBeep) > (mLastBeepDuration + STATIC_DELAY)) {
                    mLastBeepDuration = ms;
                    mLastBeep = now;
                    // A new ToneGenerator is created for every accepted beep. It is released on
                    // the main thread 25 ms after the tone length, so the tone can finish first.
                    final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                    final int restoreVolume = originalVolume;
                    tg.startTone(tone, ms);
                    originalVolume = -1;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tg.release();
                            if (restoreVolume >= 0) {
                                mAm.setStreamVolume(AudioManager.STREAM_MUSIC, restoreVolume, 0);
                            }
                        }
                    }, ms + 25);
                }

                // Skip the new vibration if the previous one is still running
                if (vibrationTimeMs > 0 && (now - mLastVibrate) > (mLastVibrateDuration + STATIC_DELAY)) {
                    mLastVibrateDuration = vibrationTimeMs;
                    mLastVibrate = now;
                    vibrate(vibrationTimeMs);
                }

            }

            // originalVolume stays -1 when force is false, so the volume is restored only when it
            // was changed.
            if (force && originalVolume >= 0) {
                mAm.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            }

        } catch (Exception e) {
            Logger.e(e);
        }
    }


    /**
     * Make a vibration for vibrationTime milliseconds
     *
     * @param vibrationTimeMs
     */
    public void vibrate(int vibrationTimeMs) {
        // Zero or negative durations do nothing, and vibrator errors are dropped silently.
        if (vibrationTimeMs > 0) {
            try {
                mVibrator.vibrate(vibrationTimeMs);
            } catch (Exception e) {
            }
        }
    }

}
