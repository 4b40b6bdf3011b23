package com.priretec.book;

import org.w3c.dom.Element;

/**
 * A table-of-contents entry built from an element's name/title and
 * content/url attributes.
 */
public final class TocEntry {
    public String content;
    public String label;
    public String title;

    /**
     * Strips common chapter/article prefixes from a label.
     */
    public static String stripChapterPrefix(String label) {
        // "Articles " is removed before "Article " so that a plural prefix does not leave a stray
        // "s ".
        return label
                .replace("CHAPTER ", "")
                .replace("Chapter ", "")
                .replace("Articles ", "")
                .replace("Article ", "");
    }

    /** The text as shown in lists, without ruby readings and tags. */
    public static String toDisplayText(String text) {
        return markup.MarkupText.toPlainText(text);
    }

    public TocEntry() {
    }

    public TocEntry(Element element) {
        // getAttribute returns "" for an absent attribute, so name falls back to title and content
        // falls back to url.
        this.label = "";
        this.title = element.getAttribute("name");
        this.content = element.getAttribute("content");
        if (this.title.isEmpty()) {
            this.title = element.getAttribute("title");
        }
        if (this.content.isEmpty()) {
            this.content = element.getAttribute("url");
        }
    }
}
