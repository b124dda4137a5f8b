/*
 * Wraps one static SpeechRecognizer that every instance shares, so any new SpeechManager()
 * controls the same recognizer. start creates it from ChatHelper's bound page on first use,
 * attaches the listener and begins free-form zh-CN dictation. setActive(false) cancels it, and
 * release destroys it so the next start builds a new one.
 */
package com.zenvito.iflytek;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.melvito.page.main.ChatHelper;
import com.melvito.page.main.chat.ChatController;

import java.util.ArrayList;

/**
 * Voice input through Android's SpeechRecognizer. The recognised text is sent as a chat line, and
 * any end of listening resets the chat status.
 */
public class SpeechManager {
    /**
     * Null before the first start and again after release.
     */
    private static SpeechRecognizer recognizer;

    //开始听写，识别器在首次使用时以聊天页面创建
    public void start() {
        if (recognizer == null) {
            // Uses the bound page as context, so ChatHelper must hold a page before the first
            // start.
            recognizer = SpeechRecognizer.createSpeechRecognizer(ChatHelper.getBaseActivity());
            recognizer.setRecognitionListener(new Listener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        // Each call starts a new session on the same recognizer and listener.
        recognizer.startListening(intent);
    }

    public void setActive(boolean active) {
        if (active) {
            start();
        } else if (recognizer != null) {
            recognizer.cancel();
        }
    }

    public void release() {
        if (recognizer != null) {
            recognizer.destroy();
            // Clearing the field lets the next start create a fresh recognizer; AppTestBase calls
            // release before each test.
            recognizer = null;
        }
    }

    private static class Listener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // The reset comes before sending, so listening is cleared even when no text came back.
            new ChatController().resetStatus();
            if (texts != null && !texts.isEmpty()) {
                // Only the first entry is sent; any others are ignored.
                new ChatController().send(ChatHelper.getBaseActivity(), texts.get(0));
            }
        }

        @Override
        public void onError(int error) {
            new ChatController().resetStatus();
        }

        /**
         * The remaining callbacks need no action.
         */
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
    }
}
