/*
 * Tests JapaneseBookLoader.INSTANCE, a single shared session holding a primary and a secondary
 * book loaded from one zip. Every test begins by loading constitution.zip, and ends by swapping
 * back if it swapped, because the singleton's state carries from one test to the next. The tests
 * cover the chapter index and titles, the licence, chapter data per locale with times and audio
 * cues, references, the bookmark round trip, the books' dictionaries, single-language zips,
 * seeking past entries with data descriptors, and a zip without bookinfo.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.priretec.book.Book;
import com.priretec.book.BookLocation;
import com.priretec.book.BookSettings;
import com.priretec.book.Chapter;
import com.priretec.book.Sentence;
import com.priretec.book.ZipEntryIndex;

import app.util.ZipHeader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The book session that the reader uses, on the books the app ships. */
@RunWith(RobolectricTestRunner.class)
public class JapaneseBookLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final JapaneseBookLoader loader = JapaneseBookLoader.INSTANCE;

    @Before
    public void openTheDefaultBook() throws Exception {
        loader.loadBook(context, new File("constitution.zip"));
    }

    @After
    public void showThePrimaryBookAgain() {
        // Undoing a swap keeps currentBook as the primary book for the next test, which reuses the
        // same singleton.
        if (loader.swapped) loader.toggleSwap();
    }

    private static String title(Book book, int chapter) {
        // Reads a chapter's title from the book's ZipEntryIndex by chapter index.
        return ((ZipEntryIndex) book.c).getEntry(chapter).title;
    }

    @Test
    public void loadBookGivesTwoBooksOfTheSameChapters() {
        Book primary = loader.primaryBook, secondary = loader.secondaryBook;
        assertEquals(3, primary.chapterCount());
        assertEquals(3, secondary.chapterCount());
        assertEquals(1, primary.a);
        assertEquals("第二章　国民の権利", title(primary, 1));
        assertEquals("CHAPTER II. RIGHTS OF THE PEOPLE", title(secondary, 1));
        // Each chapter row carries the other book's title as its label.
        assertEquals(title(secondary, 1), ((ZipEntryIndex) primary.c).getEntry(1).label);
        assertEquals(title(primary, 1), ((ZipEntryIndex) secondary.c).getEntry(1).label);
        // Asking past the last chapter gives null rather than an exception.
        assertNull(((ZipEntryIndex) primary.c).getEntry(3));
        assertEquals(Locale.JAPANESE, ((BookSettings) primary.b).locale);
        assertEquals(Locale.US, ((BookSettings) secondary.b).defaultLocale);
        assertEquals("How a Constitution Works", ((BookSettings) primary.b).altName);
        assertEquals("amendment", loader.wordList[0]);
        assertTrue(loader.currentBook() == primary);
    }

    @Test
    public void loadBookKeepsTheBooksLicence() {
        search.License license = (search.License) loader.licenses.get(0);
        assertEquals(search.License.Type.CC_BY_40, license.type);
        assertEquals("The authors of this app", license.author);
        assertEquals("Sample text written for this app.", license.description);
        assertNull(license.source);
    }

    @Test
    public void loadBookDataGivesEachParagraphInItsLocaleWithItsTimes() throws Exception {
        // Chapter index 0 is the first chapter; its data carries both languages, each with its own
        // times.
        Chapter chapter = loader.loadBookData(context, loader.currentBook(), 0);
        assertEquals(2, ((java.util.ArrayList) chapter.d).size());
        assertEquals("", chapter.a);
        Sentence japanese = chapter.p(1, Locale.JAPANESE);
        assertEquals("第二条　国の仕組みは、｜立法《りっぽう》、行政、司法の三つの部分から成る。", japanese.text);
        // The Japanese paragraph runs from 4000 to 8000, while the English one ends at 9000, so
        // times are kept per locale.
        assertEquals(4000, japanese.startTime);
        assertEquals(8000, japanese.endTime);
        Sentence english = chapter.p(1, Locale.US);
        assertTrue(english.text.startsWith("Article 2."));
        assertEquals(9000, english.endTime);
        // A locale the book does not have gives null.
        assertNull(chapter.p(1, Locale.GERMAN));
        assertNull(chapter.o(2));

        // The chapter with audio names its asset and gives the cues of its paragraphs.
        Chapter withAudio = loader.loadBookData(context, loader.currentBook(), 2);
        assertEquals("audio/constitution_03.wav", withAudio.a);
        // Chapter 3's second paragraph ends at 2000, and its second cue starts at 1000, which
        // matches the 2 s audio the player tests use.
        assertEquals(2000, withAudio.endTime(1));
        assertEquals(2, withAudio.cues(0, 1).length);
        assertEquals(1000, withAudio.cues(0, 1)[1].x);
        assertEquals(16044, context.getAssets().openFd("audio/constitution_03.wav").getLength());

        // Showing the English book loads its own files, whose <sentence> is English.
        loader.toggleSwap();
        Chapter swapped = loader.loadBookData(context, loader.currentBook(), 0);
        assertEquals(Locale.US, swapped.b);
        assertTrue(swapped.o(0).text.startsWith("Article 1."));
        assertTrue(swapped.p(0, Locale.JAPANESE).text.startsWith("第一条"));
    }

    @Test
    public void buildReferenceGivesBothLinesAndBothChapterTitles() {
        // Gives back the reference for chapter 0, verse 1. Its label holds both lines with the
        // ruby markup removed, so ｜立法《りっぽう》 becomes plain 立法, and its note holds both chapter
        // titles in bold.
        BookLocation reference = loader.buildReference(context, 1, 0, 1);
        assertEquals("第二条　国の仕組みは、立法、行政、司法の三つの部分から成る。\n"
                + "Article 2. The state is made of three parts: the legislature, the executive and the courts.\n",
                reference.label);
        assertEquals("<b>第一章　総則</b>\n<b>I. GENERAL PROVISIONS</b>\n", reference.note);
        assertEquals(0, reference.chapter);
        assertEquals(1, reference.verse);
    }

    @Test
    public void saveStateThenRestoreBookmarkGivesThePositionBack() throws Exception {
        loader.selectPosition(1, 2, 1);
        Bundle state = new Bundle();
        loader.saveState(context, state);
        // The saved bookmark is four comma-separated numbers, a leading 0 and then the three
        // numbers given to selectPosition.
        assertEquals("0,1,2,1", state.getString("bookmark"));

        // Moving elsewhere first proves that the restored position comes from the saved bookmark.
        loader.selectPosition(1, 0, 0);
        loader.restoreBookmark(context);
        BookLocation position = (BookLocation) loader.bookmark.content;
        assertEquals(1, position.bookId);
        assertEquals(2, position.chapter);
        assertEquals(1, position.verse);

        // Reopening the book restores it too; a malformed bookmark is only logged.
        loader.loadBook(context, new File("constitution.zip"));
        assertEquals(2, ((BookLocation) loader.bookmark.content).chapter);
        context.getSharedPreferences("document_manager", Context.MODE_PRIVATE).edit()
                .putString(loader.bookmarkKey(), "0,1,two,1").commit();
        // The check is only that loading returns normally when the bookmark's chapter is not a
        // number.
        loader.loadBook(context, new File("constitution.zip"));
    }

    @Test
    public void bookDictionariesRewriteTheTextOfTheirBook() {
        // The Japanese dictionary swaps 憲法 for its reading; after the swap the English dictionary
        // rewrites a whole phrase.
        assertEquals("第一条　このけんぽうは、", loader.lookupWord("第一条　この憲法は、", Locale.JAPANESE));
        loader.toggleSwap();
        assertEquals("It is the supreme law.", loader.lookupWord("It is the highest rule.", Locale.US));
    }

    /**
     * Writes alternating names and texts as UTF-8 entries into book.zip in the app's files folder,
     * replacing any earlier one.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File file = new File(context.getFilesDir(), "book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void aBookOfOneLanguageServesAsBothBooks() throws Exception {
        loader.loadBook(context, zip("wordlist.txt", "one\n", "bookinfo.xml",
                "<bookinfo><book id='1' name='Only' locale='en'><chapter name='Only chapter' url='c1'/></book></bookinfo>",
                "c1.xml", "<c><p><sentence><![CDATA[One.]]></sentence></p></c>"));
        // With one book declared, the secondary book is the same book, with the same chapter
        // titles and name.
        assertEquals("Only chapter", title(loader.secondaryBook, 0));
        assertEquals("Only", ((BookSettings) loader.secondaryBook.b).name);
        assertEquals("One.", loader.loadBookData(context, loader.currentBook(), 0).o(0).text);
    }

    @Test
    public void seekFindsTheEntryAfterOneWhoseDataEndsInP() throws Exception {
        // Each entry takes 52 bytes: a 30-byte local header, the 5-byte name, 1 byte of data and a
        // 16-byte descriptor. The flag 8 puts the sizes after the data, so the seek has to scan
        // for the next header.
        ByteBuffer zip = ByteBuffer.allocate(104).order(ByteOrder.LITTLE_ENDIAN);
        for (String name : new String[] {"a.txt", "b.txt"}) {
            // A local header with flag 8, the name, the data "P", then the data descriptor.
            zip.putInt(0x04034b50).putShort((short) 20).putShort((short) 8).putShort((short) 0).putLong(0).putLong(0)
                    .putShort((short) 5).putShort((short) 0).put(name.getBytes(StandardCharsets.US_ASCII))
                    .put((byte) 'P').putInt(0x08074b50).putInt(0).putInt(1).putInt(1);
        }
        ZipEntryIndex index = new ZipEntryIndex();
        index.entries = new ArrayList();
        index.seekToEntry(new ByteArrayInputStream(zip.array()), "b.txt");
        // Entry 1 is b.txt, and its header starts right after the first entry's 52 bytes.
        assertEquals(52, ((ZipHeader) index.entries.get(1)).byteOffset);
    }

    @Test
    public void aZipWithoutBookinfoFailsWithTheCodesOwnError() throws Exception {
        File book = zip("wordlist.txt", "one\n");
        // A zip without bookinfo.xml throws with the code's own message and shows a toast naming
        // the file.
        FileNotFoundException error = assertThrows(FileNotFoundException.class, () -> loader.loadBook(context, book));
        assertTrue(error.getMessage().startsWith("The requested book(bookinfo) was not found"));
        assertEquals("doesn't exist the bookinfo.xml in " + book, ShadowToast.getTextOfLatestToast());
        // The failed load does not record the new file as the session's book.
        assertFalse(loader.bookFile.equals(book));
    }
}
