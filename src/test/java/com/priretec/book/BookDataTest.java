/*
 * Plain JUnit tests, with no Android runner, for bookmark serialization and for how the subtitle
 * parser reads sentence and translation entries. The parser is handed a DOM root and two empty
 * lists directly, so only loadEntries is exercised.
 */
package com.priretec.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class BookDataTest {

    @Test
    public void bookmarkSerializesAndParsesBack() throws Exception {
        // serialize writes four comma-separated numbers: a leading bits field, 0 here, then the
        // three constructor arguments 1, 3 and 12 in order.
        Bookmark bookmark = new Bookmark(1, 3, 12);
        assertEquals("0,1,3,12", bookmark.serialize());
        Bookmark back = Bookmark.parse(bookmark.serialize());
        BookLocation location = (BookLocation) back.content;
        assertEquals(1, location.bookId);
        assertEquals(3, location.chapter);
        assertEquals(12, location.verse);
        // A string of only two fields is refused with InvalidParameterSpecException.
        assertThrows(InvalidParameterSpecException.class, () -> Bookmark.parse("1,2"));
        bookmark.setBit(2);
        // setBit(2) sets bit 2, so after a round trip the bits field reads back as 1 << 2 = 4.
        assertEquals(4, Bookmark.parse(bookmark.serialize()).bits);
    }

    @Test
    public void paragraphGivesItsSentenceAndTranslationWithTimes() throws Exception {
        String xml = "<p><sentence startTime=\"00:01:50\" endTime=\"01:02:50\"><![CDATA[text]]></sentence>"
                + "<translation startTime=\"00:00:00\" endTime=\"\"><![CDATA[translated]]></translation>"
                + "<sentence>not in CDATA</sentence></p>";
        SubtitleParser parser = new SubtitleParser();
        parser.root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        parser.sentences = new ArrayList();
        parser.translations = new ArrayList();
        parser.loadEntries();

        assertEquals(1, parser.sentences.size());
        Sentence sentence = (Sentence) parser.sentences.get(0);
        assertEquals("text", sentence.text);
        // Times are read as minutes:seconds:hundredths into milliseconds. So 00:01:50 is 1000 +
        // 500 = 1500, and 01:02:50 is 60000 + 2000 + 500 = 62500.
        assertEquals(1500, sentence.startTime);
        assertEquals(62500, sentence.endTime);
        Sentence translation = (Sentence) parser.translations.get(0);
        assertEquals("translated", translation.text);
        // An empty endTime gives -1.
        assertEquals(-1, translation.endTime);
    }
}
