// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {
    public interface ClipboardListener<T> {
        /** state 1 when the clipboard now holds the text, else 0. */
        void onClipboard(int state, T text);
    }

    public static void copyToClipboard(Context context, String text, ClipboardListener<CharSequence> listener) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
        ClipData clip = manager.getPrimaryClip();
        CharSequence copied = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
        if (listener != null) {
            listener.onClipboard(TextUtils.equals(copied, text) ? 1 : 0, copied);
        }
    }
}
