/*
 * Holds one static TextToSpeech engine and its ready flag, both shared by every instance. speak
 * reads at once when the engine is ready. Otherwise it keeps the text in pending, creates the
 * engine on first use, and onInit sets the language and reads pending. stop shuts the engine down
 * and resets all three fields, so the next speak starts a new engine.
 */
package com.zenvito.iflytek;

import android.speech.tts.TextToSpeech;

import com.melvito.page.main.ChatHelper;

import java.util.Locale;

/**
 * Reads robot replies aloud through Android's TextToSpeech, made on the first reply. Whether a
 * reply is read is ChatConfig.audioEnabled, checked by the caller.
 */
public class TtsManager {
    private static TextToSpeech tts;
    private static boolean ready = false;
    // The first reply waits here until the engine has started.
    private static String pending;

    //朗读文字
    public void speak(String text) {
        if (ready) {
            // QUEUE_FLUSH drops whatever is being read, so a newer reply cuts off the previous
            // one.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "reply");
            return;
        }
        // Each call before init completes overwrites this, so only the latest waiting text is
        // read.
        pending = text;
        if (tts == null) {
            // Built with the application context, and ChatHelper must already hold a bound page.
            tts = new TextToSpeech(ChatHelper.getBaseActivity().getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            // A stop before init finishes leaves tts null, so the late callback
                            // does nothing. A failed init keeps ready false, so later calls only
                            // overwrite pending and never build a second engine.
                            if (status != TextToSpeech.SUCCESS || tts == null) return;
                            ready = true;
                            tts.setLanguage(Locale.CHINA);
                            // ready is already true, so this call reads straight away instead of
                            // waiting again.
                            if (pending != null) speak(pending);
                            pending = null;
                        }
                    });
        }
    }

    /**
     * false stops what is being read; later replies are still read.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) return;
        pending = null;
        if (ready) tts.stop();
    }

    public void stop() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        tts = null;
        ready = false;
        pending = null;
    }
}
