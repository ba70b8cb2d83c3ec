package com.honeywell.plugins.ar;

import java.util.ArrayList;

/** Speech recognition events of Ears. */
interface EarsEventListener {
    void onBeginningOfSpeech();

    void onEndOfSpeech();

    /**
     * Implementations must keep this exact spelling to override it.
     */
    void onSpeachRecognition(ArrayList<String> texts);
}
