/*
 * Puts a string on the system clipboard as a plain-text clip with no label, replacing the current
 * primary clip.
 */
package app.cache;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    /**
     * 复制内容到剪切板
     */
    public static void copyToClipboard(Context context, String copyContent) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, copyContent);
        clipboardManager.setPrimaryClip(clipData);
    }
}
