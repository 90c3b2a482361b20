// Stand-in for the speech-to-text part of the in-house speech engine SDK (not available): listens
// through the platform's android.speech.SpeechRecognizer in the language SpeechLanguageManager holds
// and hands back the best result, or "" when nothing was recognised.
package com.tormevex.etool.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class SpeechRecognizeManager {

    public interface ResultListener {
        void onResult(String text);
    }

    private SpeechRecognizer recognizer;

    /**
     * Starts listening; the listener gets one call, with the text or with "" on an error.
     */
    public void start(Context context, final ResultListener listener) {
        cancel();
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results == null ? null
                        : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                listener.onResult(texts == null || texts.isEmpty() ? "" : texts.get(0));
            }

            @Override
            public void onError(int error) {
                listener.onResult("");
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                "zh".equals(SpeechLanguageManager.getInstance().getLanguage()) ? "zh-CN" : "en-US");
        recognizer.startListening(intent);
    }

    /** Ends listening; the result follows through the listener. */
    public void stop() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    /** Drops the recognizer without a result. */
    public void cancel() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }
}
