/*
 * Runs one Android speech-to-text session at a time and passes its outcome to a SpeechCallback.
 * startRecognition builds a free-form recognition intent, discards any previous recognizer and
 * starts a new one bound to a fresh listener. That listener ends the session on either a result or
 * an error. It destroys the recognizer, then hands the first candidate or a readable error message
 * to the callback. It also logs the outcome as an analytics event, using the context given to the
 * constructor.
 */
package vn.com.mimenix.nhac.vn.search.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;

public class VoiceSearchRecognizer implements SpeechLauncher {

    private SpeechCallback callback;
    private Context context;

    private SpeechRecognizer recognizer;

    /**
     * Nulling the field after destroy makes repeated calls do nothing once the recognizer is gone.
     */
    private void releaseRecognizer() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public SpeechLauncher start(String prompt, Activity context) {
        // The keyword argument from the interface is shown as the prompt on the recognition
        // request.
        return startRecognition(prompt, context);
    }

    public VoiceSearchRecognizer(SpeechCallback callback, Context context) {
        this.callback = callback;
        // This context is used for strings and analytics; the recognizer itself is created from
        // the activity given to startRecognition.
        this.context = context;
    }

    public VoiceSearchRecognizer startRecognition(String prompt, Activity context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognition language follows the device's default locale, passed as a BCP 47
        // language tag.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        // Up to five candidates may come back; only the first is used in onResults.
        intent.putExtra(
            RecognizerIntent.EXTRA_MAX_RESULTS,
            5);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
            context.getPackageName());

        VoiceResultListener listener = new VoiceResultListener();
        // Any earlier recognizer is destroyed first, so a second start replaces the first session
        // rather than overlapping it.
        releaseRecognizer();
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(listener);
        recognizer.startListening(intent);
        return this;
    }

    /**
     * Keeps the candidate list from the latest successful result.
     */
    private ArrayList results;

    class VoiceResultListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d("RecognitionListener", "onReadyForSpeech");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d("RecognitionListener", "onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Log.d("RecognitionListener", "onRmsChanged");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.d("RecognitionListener", "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d("RecognitionListener", "onEndofSpeech");
        }

        @Override
        public void onError(int error) {
            Log.e("RecognitionListener", "error " + error);
            // The session is over after an error, so the recognizer is destroyed before the
            // callback runs.
            releaseRecognizer();
            String errorString = SpeechErrorMessages.getErrorMessage(error);
            // The callback gets the mapped message, not the raw code; for example, code 6 arrives
            // as "No speech input".
            callback.onError(errorString);
            AnalyticsTracker.getInstance(context)
                .logEvent(context.getString(R.string.search_category), context
                    .getString(R.string.search_action_by_voice), "14 - " + context.getString
                    (R.string.search_action_by_voice_error) + errorString);
        }

        @Override
        public void onResults(Bundle results) {
            new String();
            Log.d("RecognitionListener", "onResults " + results);
            releaseRecognizer();
            VoiceSearchRecognizer.this.results = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // If the bundle holds no recognition list, neither the callback nor analytics is
            // called.
            if (VoiceSearchRecognizer.this.results != null) {
                String value = VoiceSearchRecognizer.this.results.get(0).toString();
                callback.onResult2(value);
                AnalyticsTracker.getInstance(context).logEvent
                    (context.getString(R.string.search_category), context.getString
                        (R.string.search_action_by_voice), "14 - " + context.getString
                        (R.string.search_action_by_voice_success) + value);
                Log.d("RecognitionListener", "onResults=>result=" + value);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d("RecognitionListener", "onPartialResults");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d("RecognitionListener", "onEvent " + eventType);
        }
    }
}
