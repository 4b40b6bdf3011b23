/*
 * Holds one chapter after load reads its XML from a zip stream. load keeps the audio attribute and
 * builds a SubtitleParser for each child element, which fills that paragraph's sentence and
 * translation lists. The accessors read those lists by paragraph index and return null for missing
 * paragraphs or texts. b and c are the locales used to choose between the two texts. load does not
 * set them, so they keep their defaults unless swapLocales exchanges them.
 */
package com.priretec.book;

import android.graphics.Point;

import app.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A loaded chapter: its audio, the locales of its {@code <sentence>} and {@code <translation>}
 * texts, and one SubtitleParser per paragraph.
 */
public final class Chapter {
    /** The chapter's audio file, or "" to speak it with text-to-speech. */
    public Object a = "";
    /** The locale of the {@code <sentence>} texts. */
    public Object b = Locale.JAPANESE;
    /** The locale of the {@code <translation>} texts. */
    public Object c = Locale.US;
    /** One SubtitleParser per paragraph; the paragraph index is the verse index. */
    public Object d = new ArrayList<SubtitleParser>();

    /** Reads the chapter from the zip entry the stream stands at. */
    public void load(ZipInputStream in) throws IOException, ParserConfigurationException, SAXException {
        // Parses from the stream's current entry, so the caller must first position it on the
        // chapter entry.
        Element chapter = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        // A missing audio attribute gives the empty string, which the field comment reads as
        // text-to-speech.
        a = chapter.getAttribute("audio");
        ArrayList<SubtitleParser> paragraphs = new ArrayList<>();
        for (Node node = chapter.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Every child element becomes a paragraph whatever its name; text and comment nodes
            // are skipped, so paragraph indexes count elements only.
            if (node instanceof Element) {
                SubtitleParser parser = new SubtitleParser();
                parser.root = node;
                parser.sentences = new ArrayList();
                parser.translations = new ArrayList();
                // The lists are created before loadEntries because it adds into them.
                parser.loadEntries();
                paragraphs.add(parser);
            }
        }
        d = paragraphs;
    }

    private Sentence first(int i, boolean translation) {
        ArrayList<SubtitleParser> paragraphs = (ArrayList<SubtitleParser>) d;
        // Out-of-range indexes, negative ones included, give null instead of an exception.
        if (i < 0 || i >= paragraphs.size()) return null;
        ArrayList list = translation ? paragraphs.get(i).translations : paragraphs.get(i).sentences;
        return list.isEmpty() ? null : (Sentence) list.get(0);
    }

    /** The first {@code <sentence>} of paragraph i, or null. */
    public Sentence o(int i) {
        return first(i, false);
    }

    /** The first {@code <translation>} of paragraph i, or null. */
    public Sentence q(int i) {
        return first(i, true);
    }

    /** The text of paragraph i in the given locale, or null when neither text is in it. */
    public Sentence p(int i, Locale locale) {
        if (locale == null) return null;
        // The sentence locale is checked first, so if both locales match the sentence text wins.
        if (TextUtil.isSameLocale(locale, (Locale) b)) return o(i);
        if (TextUtil.isSameLocale(locale, (Locale) c)) return q(i);
        return null;
    }

    /** The end time in ms of paragraph i's sentence, -1 without one. */
    public int endTime(int i) {
        Sentence sentence = o(i);
        // Paragraphs without a sentence give -1 instead of failing.
        return sentence == null ? -1 : sentence.endTime;
    }

    /** The (start, end) times of the sentences of paragraphs s to e. */
    public Point[] cues(int s, int e) {
        ArrayList<Point> cues = new ArrayList<>();
        // Both ends are inclusive, and paragraphs without a sentence are skipped, so the array can
        // be shorter than e - s + 1; when s is greater than e it is empty.
        for (int i = s; i <= e; i++) {
            Sentence sentence = o(i);
            if (sentence != null) cues.add(new Point(sentence.startTime, sentence.endTime));
        }
        return cues.toArray(new Point[0]);
    }

    /** Swaps the two locales. */
    public void swapLocales() {
        // After the swap p looks up sentence texts under the old translation locale and
        // translation texts under the old sentence locale.
        Object locale = b;
        b = c;
        c = locale;
    }
}
