/*
 * Wraps the platform SpeechRecognizer in a loop that starts recognition again after every result
 * or error while listening is wanted. It passes recognized text and speech start and end to one
 * EarsEventListener. startListening sets the keep-listening flag and may mute the system stream to
 * hide the recognizer's start tone. stopListening clears the flag and unmutes, and dispose also
 * stops and destroys the recognizer. A listener must be set before speech begins, because the
 * start and end callbacks call it without a null check.
 */
package com.honeywell.plugins.ar;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.honeywell.misc.HSMLog;

class Ears {

    private RecognitionListener recognitionListener;

    private AudioManager audioManager;
    private SpeechRecognizer recognizer;
    private Intent intent;

    private EarsEventListener listener;

    /**
     * Read by onResults and onError to decide whether to start another recognition round.
     */
    private boolean keepListening;
    private boolean enableListenBeep;
    /**
     * Records whether this object muted the system stream, so stopListening unmutes only what this
     * object changed.
     */
    private boolean systemMuted;

    public Ears(Context context)
    {
        keepListening = true;
        enableListenBeep = true;

        recognitionListener = new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                try {
                    if (listener != null)
                    {
                        // Up to five alternatives arrive, as EXTRA_MAX_RESULTS requests, and the
                        // listener chooses among them.
                        listener.onSpeachRecognition(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
                    }
                    if (keepListening) startListening();
                }catch (Exception e)
                {
                    HSMLog.e(e);
                }
            }

            @Override
            public void onError(int i) {
                // Every error code restarts recognition while listening is wanted, so a no-match
                // error simply begins a new round.
                if (keepListening) startListening();
            }

            @Override
            public void onReadyForSpeech(Bundle params) {}
            @Override
            public void onBeginningOfSpeech() {listener.onBeginningOfSpeech();}
            @Override
            public void onRmsChanged(float rmsdB) {}
            @Override
            public void onBufferReceived(byte[] buffer) {}
            @Override
            public void onEndOfSpeech() {listener.onEndOfSpeech();}
            @Override
            public void onPartialResults(Bundle partialResults) {}
            @Override
            public void onEvent(int eventType, Bundle params) {}
        };

        this.intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        this.intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        this.intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        this.intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

        this.recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        this.recognizer.setRecognitionListener(recognitionListener);

        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnEarsEventListener(EarsEventListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns false with no active network; otherwise it returns whether the device offers a
     * speech recognizer.
     */
    public static boolean IsAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni == null ? false : SpeechRecognizer.isRecognitionAvailable(context);
    }

    public void startListening()
    {
        try {

            this.keepListening = true;
            this.recognizer.startListening(this.intent);

            // Mute the system stream to suppress the listen beep unless it is enabled.
            if (systemMuted == enableListenBeep) {
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, !enableListenBeep);
                systemMuted = !enableListenBeep;
            }
        }catch (Exception e)
        {
            HSMLog.e(e);
        }
    }

    public void stopListening()
    {
        // The recognizer itself is not stopped, so the current round still ends with a result or
        // error, but no new round follows.
        this.keepListening = false;

        if (systemMuted) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            systemMuted = false;
        }
    }

    /**
     * Takes effect only at the next startListening.
     */
    public void enableListenBeep(boolean enableListenBeep) {this.enableListenBeep = enableListenBeep;}

    public void dispose()
    {
        try {
            // Clearing the flag first stops the callbacks from restarting recognition while the
            // recognizer is being torn down.
            stopListening();
            if (this.recognizer != null) {
                this.recognizer.stopListening();
                this.recognizer.destroy();
            }
        }catch (Exception e)
        {
            HSMLog.e(e);
        }
    }
}
