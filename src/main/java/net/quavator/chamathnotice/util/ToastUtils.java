/*
 * Shows short toasts from either a message string or a string resource id. A resource id is
 * resolved through the given context and then passed to the string overload.
 */
package net.quavator.chamathnotice.util;

import android.content.Context;

public class ToastUtils {

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void Toast(Context context, int resId) {
        Toast(context, context.getString(resId));
    }
}
