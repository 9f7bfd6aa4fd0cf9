// Stand-in for a helper of the Hikvision VMS SDK's demo (not served by any registry reached here).
package com.util;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
