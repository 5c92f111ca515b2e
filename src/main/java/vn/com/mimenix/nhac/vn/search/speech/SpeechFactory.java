/*
 * Eagerly created singleton that hands out speech launchers by mode.
 */
package vn.com.mimenix.nhac.vn.search.speech;

import android.content.Context;

public class SpeechFactory {
    private static SpeechFactory instance = new SpeechFactory();

    public static SpeechFactory getInstance() {
        return instance;
    }

    public enum SpeechMode {
        TEXT_TO_SPEECH,SPEECH_TO_TEXT
    }

    private SpeechFactory() {
    }

    public SpeechLauncher createRecognizer(SpeechMode mode, SpeechCallback callback, Context context) {
        SpeechLauncher s = null;
        // Only SPEECH_TO_TEXT builds a launcher; TEXT_TO_SPEECH falls through and returns null, so
        // callers must check the result.
        switch (mode) {
            case SPEECH_TO_TEXT:
                s = new VoiceSearchRecognizer(callback ,context);
                break;
        }
        return s;
    }
}
