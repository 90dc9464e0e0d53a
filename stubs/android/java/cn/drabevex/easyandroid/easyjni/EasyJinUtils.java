// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.easyjni;

public class EasyJinUtils {
    /** The code hides this string; the stand-in decodes nothing and hands the argument back. */
    public static String aesDecrypt(String text) {
        return text;
    }
}
