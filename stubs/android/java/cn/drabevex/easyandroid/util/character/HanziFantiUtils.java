// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util.character;

import android.content.Context;
import android.icu.text.Transliterator;
import android.widget.TextView;

import cn.drabevex.easyandroid.util.system.LanguageUtils;

/** Shows Chinese text in traditional characters when the device language asks for them. */
public class HanziFantiUtils {
    public static String convert(Context context, String text) {
        if (text == null) {
            return "";
        }
        String language = LanguageUtils.getLanguage(context);
        boolean traditional = language.startsWith("zh") && (language.contains("Hant") || language.endsWith("TW") || language.endsWith("HK") || language.endsWith("MO"));
        return traditional ? Transliterator.getInstance("Hans-Hant").transliterate(text) : text;
    }

    public static void setTextFt(TextView textView, String text) {
        textView.setText(convert(textView.getContext(), text));
    }
}
