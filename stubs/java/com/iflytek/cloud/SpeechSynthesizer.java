// Stand-in for the iFlytek speech SDK (not served by any registry reached here): speaks through Android's own TextToSpeech, with the speed and
// volume set as 0 to 100 (50 normal).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

public class SpeechSynthesizer {
    private final TextToSpeech tts;
    private final Bundle params = new Bundle();

    private SpeechSynthesizer(Context context, final InitListener listener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (listener != null) {
                    listener.onInit(status);
                }
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.SPEED.equals(key)) {
            tts.setSpeechRate(Integer.parseInt(value) / 50f);
        } else if (SpeechConstant.VOLUME.equals(key)) {
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(value) / 100f);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        // The listener is ignored here, so it hears nothing, unlike iFlytek's synthesizer, which
        // reports progress and completion to it.
        return tts.speak(text, TextToSpeech.QUEUE_ADD, params, null);
    }
}
