/*
 * Strips ruby readings, then the ｜ markers, then angle-bracket tags, each with its own regular
 * expression.
 */
package markup;

public final class MarkupText {
    /** The text without ruby readings ({@code ｜base《reading》} gives base) and tags. */
    public static String toPlainText(String text) {
        return text.replaceAll("《[^》]*》", "").replace("｜", "").replaceAll("<[^>]*>", "");
    }
}
