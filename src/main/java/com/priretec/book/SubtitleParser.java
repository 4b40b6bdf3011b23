package com.priretec.book;

import java.util.ArrayList;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses subtitle XML content whose {@code <sentence>} and
 * {@code <translation>} elements carry CDATA text and time attributes.
 */
public final class SubtitleParser {
    public Node root;
    public ArrayList sentences;
    public ArrayList translations;

    /**
     * Parses a time string of the form {@code MM:SS:CC} (minutes, seconds, hundredths).
     *
     * @param str the time string
     * @return total milliseconds, or {@code -1} if the string does not have three parts
     */
    public static int parseTimestamp(String str) {
        String[] parts = str.split(":");
        // A missing attribute reads as "", which splits into one part and yields -1.
        if (parts.length != 3) return -1;
        // For example "01:02:50" gives 60000 + 2000 + 500 = 62500. Non-numeric parts throw
        // NumberFormatException.
        return (Integer.parseInt(parts[2]) * 10)
                + (Integer.parseInt(parts[1]) * 1000)
                + (Integer.parseInt(parts[0]) * 60000);
    }

    /**
     * Loads {@link Sentence} objects from the children of {@link #root} into
     * {@link #sentences} and {@link #translations}.
     */
    public final void loadEntries() {
        // Both lists must be non-null. Clearing first means repeated calls replace the entries
        // instead of appending.
        this.sentences.clear();
        this.translations.clear();

        Element contentElement = (Element) this.root;
        if (contentElement == null) return;

        NodeList entryNodes = contentElement.getChildNodes();
        int index = 0;
        while (true) {
            if (index >= entryNodes.getLength()) {
                return;
            }
            Node currentNode = entryNodes.item(index);
            Node childNode = currentNode.getFirstChild();
            // Only the first CDATA child is used. Entries without one are skipped.
            for (; childNode != null; childNode = childNode.getNextSibling()) {
                if (childNode instanceof CDATASection) {
                    break;
                }
            }
            if (childNode != null) {
                String text = ((CDATASection) childNode).getData();
                String nodeName;
                Sentence sentence = new Sentence();
                sentence.text = text;
                nodeName = currentNode.getNodeName();
                // Elements with other names are ignored.
                switch (nodeName) {
                    case "sentence":
                        sentence.startTime = parseTimestamp(((Element) currentNode).getAttribute("startTime"));
                        sentence.endTime = parseTimestamp(((Element) currentNode).getAttribute("endTime"));
                        this.sentences.add(sentence);
                        break;
                    case "translation":
                        sentence.startTime = parseTimestamp(((Element) currentNode).getAttribute("startTime"));
                        sentence.endTime = parseTimestamp(((Element) currentNode).getAttribute("endTime"));
                        this.translations.add(sentence);
                        break;
                }
            }
            ++index;
        }
    }
}
