/*
 * Static helpers that copy plain text to the system clipboard and read it back. The code picks the
 * older text-only ClipboardManager below API 11 and the ClipData-based one from API 11 on, using a
 * runtime SDK check.
 */
package com.calvelix.chess;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public abstract class ClipboardUtils {
    /**
     * TargetApi(11) silences lint for the newer clipboard calls, which run only when the runtime
     * check allows them.
     */
    @TargetApi(11)
    public static void copyToClipboard(Context context, String label, String text) {

        // The older API has no label, so label is used only on API 11 and later.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            //noinspection deprecation
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
        }
    }

    @TargetApi(11)
    public static String getClipboardText(Context context) {
        // Stays null when the clipboard is empty, holds a non-plain-text clip, or its first item
        // has no text.
        String result = null;
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            //noinspection deprecation
            result = (String) clipboard.getText();
        } else {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = clipboard.getPrimaryClip();

            if (data != null) {
                ClipDescription desc = data.getDescription();

                // Only plain-text clips with at least one item are read, and only the first item
                // is used; for example, a clip with two text items yields just the first.
                if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) && (data.getItemCount() > 0)) {
                    CharSequence text = data.getItemAt(0).getText();
                    result = (text != null) ? text.toString() : null;
                }
            }
        }

        return result;
    }

}
