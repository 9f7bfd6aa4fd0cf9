// Stand-in for a helper of the Hikvision VMS SDK's demo (not served by any registry reached here).
package com.util;

import android.util.Log;

public class DebugLog {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
