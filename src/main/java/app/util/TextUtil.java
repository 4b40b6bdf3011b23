/*
 * Text helpers for converting HTML to styled text, converting hiragana to katakana, testing kana
 * ranges, comparing locales and formatting RGB hex colors.
 */
package app.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import java.util.HashMap;
import java.util.Locale;

public abstract class TextUtil {

    public static Spanned toSpanned(String htmlString) {
        // Null input gives null rather than empty styled text.
        if (htmlString == null) return null;

        // API 24 and later use HtmlCompat in legacy mode; older devices use the one-argument
        // Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            return HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(htmlString);
    }

    public static String toKatakana(String s, boolean deleteOthers) {
        StringBuilder sb = new StringBuilder(s);

        for (int i = 0; i < sb.length(); i++) {
            if (isHiragana(sb.charAt(i))) {

                // The katakana block mirrors the hiragana block at a fixed offset.
                sb.setCharAt(i, (char) (sb.charAt(i) + 'ァ' - 'ぁ'));
            } else if (deleteOthers && sb.charAt(i) < 128) {
                // With deleteOthers set, only ASCII characters are removed; kanji and other
                // characters stay. Stepping i back re-checks the character that moved into this
                // slot, so "aか1" becomes "カ".
                sb.deleteCharAt(i);
                i--;
            }
        }
        return sb.toString();
    }

    public static boolean isAsciiLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    public static boolean isHiragana(char ch) {

        return (ch >= 'ぁ' && ch <= 'ん');
    }

    public static boolean isKatakana(char ch) {

        return (ch >= 'ァ' && ch <= 'ン');
    }

    public static boolean isSameLocale(Locale locale, Locale loc) {
        if (loc == null) return false;
        // Display names are compared in the default locale's language, so two locales sharing a
        // language match whatever their countries are.
        if (locale.getDisplayLanguage().equals(loc.getDisplayLanguage())) return true;

        return !locale.getISO3Country().isEmpty() &&
                !loc.getISO3Country().isEmpty() &&
                locale.getISO3Country().equals(loc.getISO3Country());
    }

    public static String toHexColor(int color) {
        // Alpha is dropped: 0xFF3366CC gives "#3366CC".
        return String.format(Locale.US, "#%02X%02X%02X",
                (color >> 16) & 0xFF,
                (color >> 8) & 0xFF,
                color & 0xFF
        );
    }

    public static final HashMap cache = new HashMap<>();
}
