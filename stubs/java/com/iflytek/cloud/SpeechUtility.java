// Stand-in for the iFlytek speech SDK (not served by any registry reached here): the SDK's start-up; the stand-in needs no account.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static final SpeechUtility INSTANCE = new SpeechUtility();

    public static SpeechUtility createUtility(Context context, String params) {
        return INSTANCE;
    }
}
