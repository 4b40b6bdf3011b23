/*
 * Keeps the state of a two-sided book read from a zip. loadBook first reads the sorted word list.
 * parseBookInfo then builds primaryBook and secondaryBook, the licenses and one dictionary manager
 * per side from the bookinfo entry, and records bookFile. Last, restoreBookmark applies the stored
 * swap flag and position. Every entry is reached through openBookZip, including the chapter reads
 * of loadBookData and buildReference. The swapped flag picks the side that currentBook, lookupWord
 * and selectPosition act on, and saveState writes the flag and bookmark back under a key derived
 * from bookFile.
 */
package com.priretec.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.dictionary.DictionaryManager;
import app.dictionary.RegexTable;
import app.dictionary.TrieTable;
import markup.MarkupText;
import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the state of the primary and the secondary document of a book:
 * the book data, the dictionaries, the licenses and the bookmark.
 */
public class BookSession
{

    /**
     * An object to hold the source data for currently used book.
     */
    public Chapter bookData;
    /**
     * An object holding the data about the book belonging to the display
     * document.
     */
    public Book primaryBook;
    /**
     * An object holding the data about the book belonging to the reference
     * document.
     */
    public Book secondaryBook;
    /**
     * An instance of dictionary manager that holds a reference to the
     * dictionaries for use by the main document view.
     */
    public final DictionaryManager primaryDictionaries;
    /**
     * An instance of dictionary manager that holds a reference to the
     * dictionaries for use by the reference document view.
     */
    public final DictionaryManager secondaryDictionaries;
    /**
     * All words listed in the book zip.
     */
    public String[] wordList;
    /**
     * An array of licenses for the book.
     */
    public final ArrayList licenses;
    /**
     * The file object of the zip file for the currently loaded book.
     */
    public File bookFile = new File("");
    /**
     * Whether the secondary book is the current one.
     */
    public boolean swapped;
    /**
     * An object to hold the current default position in the book.
     */
    public final Bookmark bookmark;


    /**
     * Default constructor, creates a new instance.
     */
    public BookSession()
    {
        // The initial position is the 0, 0, -1 triple. restoreBookmark and selectPosition later
        // change it in place through setPosition, so the field can stay final.
        bookmark = new Bookmark(0, 0, -1);
        bookData = new Chapter();
        swapped = false;
        this.licenses = new ArrayList<>();
        // Each side owns its own manager; parseBookInfo clears and refills both from the
        // dictionary elements of its book node.
        primaryDictionaries = new DictionaryManager();
        secondaryDictionaries = new DictionaryManager();
    }


    /**
     * Looks up a word with the dictionaries of the current document.
     *
     * @param word   Word to be looked up.
     * @param locale Locale to use for the lookup.
     *
     * @return The result of the lookup.
     */
    public final String lookupWord(String word, Locale locale)
    {
        // This is an identity comparison: the primary dictionaries and the primary book's
        // classical setting are used unless swapped makes the secondary book current. Both books
        // must already exist, so parseBookInfo has to have run.
        if (currentBook() == primaryBook)
        {
            return primaryDictionaries.normalize(word, locale, ((BookSettings) primaryBook.b).classical);
        } else
        {
            return secondaryDictionaries.normalize(word, locale, ((BookSettings) secondaryBook.b).classical);
        }
    }


    /**
     * Opens the book zip and positions it at the first entry whose name
     * starts with the given prefix.
     */
    public static ZipInputStream openBookZip(Context context, File bookFile, String partial) throws IOException
    {
        // The caller owns the returned stream, which is positioned at the start of the matched
        // entry's data. On failure every stream opened here is closed before the exception is
        // rethrown.
        InputStream is = null;
        ZipInputStream zis = null;
        try
        {
            // A path that exists on disk is read as a file, and any other path is taken as an
            // asset path. For example, a bookFile of books/a.zip with no such file opens the asset
            // books/a.zip.
            if (bookFile.exists())
            {
                is = new FileInputStream(bookFile);
            }
            else // It's in the APK assets instead.
            {
                is = context.getResources().getAssets().open(bookFile.getPath(), AssetManager.ACCESS_RANDOM);
            }

            // seekToEntry is only a shortcut. If it throws, the stream is rewound to its start so
            // the linear scan below still sees every entry.
            final ZipEntryIndex entryIndex = new ZipEntryIndex();
            entryIndex.entries = new ArrayList<>();
            try
            {
                entryIndex.seekToEntry(is, partial);
            }
            catch (Exception e)
            {
                Logger.debug(BookSession.class.getSimpleName(), e.toString());
                if (is instanceof FileInputStream)
                {
                    ((FileInputStream) is).getChannel().position(0);
                }
                else
                {
                    // Asset streams have no channel, so they are rewound with reset instead.
                    is.reset();
                }
            }

            zis = new ZipInputStream(is);
            ZipEntry entry;
            // getNextEntry returns null after the last entry, so entry is null exactly when no
            // name began with partial. Matching is by prefix and takes the first hit, e.g. partial
            // bookinfo matches bookinfo.xml.
            while ((entry = zis.getNextEntry()) != null)
            {
                if (entry.getName().startsWith(partial))
                {
                    break;
                }
            }
            if (entry == null)
            {
                throw new FileNotFoundException("The requested book(" + partial + ") was not found in " + bookFile.getPath() + ".");
            }
            return zis;
        }
        catch (Exception e)
        {
            // Closing the ZipInputStream also closes the stream it wraps, so only one of the two
            // is closed.
            if (is != null)
            {
                if (zis != null)
                {
                    zis.close();
                } else
                {
                    is.close();
                }
            }
            throw e;
        }
    }


    /**
     * Loads the contents of the specified chapter of the specified document.
     *
     * @return The book data object.
     *
     * @throws ParserConfigurationException Thrown when parsing the book XML
     *                                      resource fails.
     * @throws SAXException                 Thrown when parsing the book XML
     *                                      resource fails.
     * @throws IOException                  Thrown if loading the book data
     *                                      fails.
     */
    public Chapter loadBookData(Context context, Book document, int chapter) throws IOException, ParserConfigurationException, SAXException
    {
        final Chapter data = new Chapter();
        // The entry name comes from the chapter's index entry in the given document.
        // try-with-resources closes the zip once the chapter has been loaded.
        try (ZipInputStream zipStream = openBookZip(context, bookFile, ((ZipEntryIndex) document.c).getEntry(chapter).content))
        {
            data.load(zipStream);

            // Both locales are read from the books' settings whichever side is current, so
            // primaryBook and secondaryBook must already be set. A null locale leaves the field as
            // data.load left it.
            final Locale newLocale1 = (Locale) ((BookSettings) primaryBook.b).locale;
            // Only update the locale if there is actually a defined locale.
            if (newLocale1 != null)
            {
                data.b = newLocale1;
            }
            final Locale newLocale2 = (Locale) ((BookSettings) secondaryBook.b).locale;
            if (newLocale2 != null)
            {
                data.c = newLocale2;
            }
        }
        return data;
    }


    /**
     * Derives the preferences key from the book file name with its extension cut off, so novel.zip
     * gives bookmark-novel. A dot at index 0 or 1 is not treated as an extension, so a.zip gives
     * bookmark-a.zip.
     */
    public final String bookmarkKey()
    {
        int index = bookFile.getName().lastIndexOf(".");
        if (index > 1)
            return "bookmark-" + bookFile.getName().substring(0, index);
        return "bookmark-" + bookFile.getName();
    }


    /**
     * Retrieves the currently selected document.
     *
     * @return The currently selected document. If swapped is <code>true</code>,
     * this returns secondaryBook, otherwise primaryBook is returned.
     */
    public final Book currentBook()
    {
        // Select the book to open based on swapped flag.
        if (swapped)
        {
            return secondaryBook;
        } else
        {
            return primaryBook;
        }
    }


    /**
     * Generates a text representation of the specified verse.
     *
     * @param context  Context to use.
     * @param tag      ID or tag number of verse.
     * @param chapter  Chapter number of verse.
     * @param location Position of the verse in the chapter.
     *
     * @return A location holding the contents of the specified verse.
     */
    public final BookLocation buildReference(Context context, int tag, int chapter, int location)
    {
        try
        {
            // The chapter is loaded from the current book, and both the Japanese and the US
            // sentence at location come from that one chapter. If either is missing the text stays
            // empty rather than showing a single line.
            final Chapter loadedContent = loadBookData(context, currentBook(), chapter);

            // Japanese line followed by the English line.
            final StringBuilder textBuffer = new StringBuilder();

            final Sentence primarySentence = loadedContent.p(location, Locale.JAPANESE);
            final Sentence secondarySentence = loadedContent.p(location, Locale.US);
            if (primarySentence != null && secondarySentence != null)
            {
                // Only the Japanese line passes through MarkupText.toPlainText; the US line is
                // only trimmed.
                textBuffer.append(MarkupText.toPlainText(primarySentence.text).trim()).append('\n');
                textBuffer.append(secondarySentence.text.trim()).append('\n');
            }

            final BookLocation bookLocation = new BookLocation(textBuffer.toString(), tag, chapter, location);
            // The note pairs the chapter titles from both books' indexes in bold, one per line,
            // whatever swapped is. CHAPTER is removed from the secondary title only.
            bookLocation.note = "<b>" + TocEntry.stripChapterPrefix(((ZipEntryIndex) primaryBook.c).getEntry(chapter).title) +
                    "</b>\n<b>" + TocEntry.stripChapterPrefix(((ZipEntryIndex) secondaryBook.c).getEntry(chapter).title).replace("CHAPTER", "") +
                    "</b>\n";
            return bookLocation;
        }
        catch (Exception e)
        {
            // Any failure, such as a missing entry or an out of range chapter, is logged and
            // turned into a location whose text is Empty, so callers always get a result.
            Logger.log(Log.ERROR, this, e.toString());
            return new BookLocation("Empty", tag, chapter, location);
        }
    }


    /**
     * Loads data for the specified file.
     *
     * @param context  Context to use.
     * @param bookFile The file object of the zip file to open.
     *
     * @throws IOException                  Thrown if loading the book data
     *                                      fails.
     * @throws ParserConfigurationException Thrown when parsing the book XML
     *                                      resource fails.
     * @throws SAXException                 Thrown when parsing the book XML
     *                                      resource fails.
     */
    public final void loadBook(Context context, File bookFile) throws IOException, ParserConfigurationException, SAXException
    {
        // The word list is optional here. An IOException while reading it does not stop loading,
        // and wordList keeps its earlier contents.
        try
        {
            loadWordList(context, bookFile);
        } catch (IOException e)
        {
            Objects.toString(bookFile);
        }

        // Reparse the book info .
        try
        {
            // A missing bookinfo entry is fatal: it is logged, shown as a toast and rethrown.
            // restoreBookmark must come after this step, because bookmarkKey reads the bookFile
            // recorded here and selectPosition needs a current book.
            parseBookInfo(context, bookFile);
        } catch (IOException e)
        {
            Logger.log(Log.ERROR, this, "doesn't exist the bookinfo.xml in " + bookFile);
            Toast.makeText(context, "doesn't exist the bookinfo.xml in " + bookFile, Toast.LENGTH_LONG).show();
            throw e;
        }

        // This call now determines the correct view of the book.
        restoreBookmark(context);
    }


    /**
     * Rebuilds both books, the license list and both dictionary managers from the bookinfo entry.
     * bookFile is set only after the book nodes parse, so a failed parse leaves the key and
     * chapter reads on the previous file.
     */
    public final void parseBookInfo(Context context, File bookFile) throws IOException, ParserConfigurationException, SAXException
    {
        final ZipInputStream zipStream = openBookZip(context, bookFile, "bookinfo");

        // Load book info from the bookinfo.xml in the zip file.
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

        final Document xmlDoc;
        // try (zipStream) closes the stream right after parsing; the DOM stays in memory for the
        // rest of the method.
        try (zipStream)
        {
            xmlDoc = documentBuilder.parse(zipStream);
        }
        final NodeList bookNodes = xmlDoc.getElementsByTagName("book");
        // Only the first two book elements are used. item returns null past the end, so zero
        // elements lead to the exception below and extra elements are ignored.
        Element primaryBookNode = (Element) bookNodes.item(0);
        Element secondaryBookNode = (Element) bookNodes.item(1);

        if (bookNodes.getLength() == 1)
        {
            // With a single book element the secondary side is a deep copy of the primary, so both
            // sides get the same settings, chapters and dictionaries.
            secondaryBookNode = (Element) primaryBookNode.cloneNode(true);
        }
        if (primaryBookNode == null || secondaryBookNode == null)
        {
            throw new ParserConfigurationException("the node count(" + bookNodes.getLength() + ") of the book in the book file.xml is not supported.");
        }
        primaryBook = new Book(primaryBookNode);
        secondaryBook = new Book(secondaryBookNode);

        // Set the alt name on both books.
        ((BookSettings) primaryBook.b).altName = (String) ((BookSettings) secondaryBook.b).name;
        ((BookSettings) secondaryBook.b).altName = (String) ((BookSettings) primaryBook.b).name;

        // Configure TOC labels.
        if (primaryBook.chapterCount() == secondaryBook.chapterCount())
        {
            // Each chapter's label is the title of the same-index chapter of the other book, e.g.
            // chapter 3 of the primary shows the secondary's chapter 3 title. When the chapter
            // counts differ, the labels are left as Book set them because the indexes would not
            // line up.
            for (int i = 0; i < primaryBook.chapterCount(); ++i)
            {
                ((ZipEntryIndex) primaryBook.c).getEntry(i).label = ((ZipEntryIndex) secondaryBook.c).getEntry(i).title;
                ((ZipEntryIndex) secondaryBook.c).getEntry(i).label = ((ZipEntryIndex) primaryBook.c).getEntry(i).title;
            }
        }

        // Recorded here, after both books were built, because bookmarkKey, loadBookData and
        // buildReference all read this field.
        this.bookFile = bookFile; // We found it in this file.
        // Load licenses associated with the book.
        licenses.clear();
        // Licenses are searched in the whole document, not per book. The list was cleared above,
        // so reparsing does not pile up entries.
        final NodeList licenseList = xmlDoc.getElementsByTagName("license");
        for (int i = 0; i < licenseList.getLength(); ++i)
        {
            final Element licenseNode = (Element) licenseList.item(i);
            final search.License license = new search.License();
            license.src = licenseNode.getAttribute("src");
            String licenseType = licenseNode.getAttribute("type");
            if (licenseType == null)
            {
                throw new NullPointerException("Name is null");
            }
            // Only these nine type names are accepted. Any other value throws and ends the whole
            // parse, leaving the licenses read so far in the list.
            if (!(licenseType.equals("NONE") || licenseType.equals("CC_BY_20") || licenseType.equals("CC_BY_25") || licenseType.equals("CC_BY_30")
                    || licenseType.equals("CC_BY_40") || licenseType.equals("CC_BY_SA_20") || licenseType.equals("CC_BY_SA_25") || licenseType
                    .equals("CC_BY_SA_30") || licenseType.equals("CC_BY_SA_40")))
            {
                throw new IllegalArgumentException("No enum constant com.priretec.util.License.Type." + licenseType);
            }
            license.type = search.License.Type.valueOf(licenseType);

            // The author is the first CDATA child of the first author element; whitespace text
            // nodes before it are skipped, and without CDATA the author stays unset. Every license
            // needs an author and a description element, because item(0) is used without a check.
            Node x = licenseNode.getElementsByTagName("author").item(0).getFirstChild();
            while (x != null && ! (x instanceof CDATASection))
            {
                x = x.getNextSibling();
            }
            if (x != null)
            {
                final CDATASection contactsNode = (CDATASection) x;
                license.author = contactsNode.getData();
            }
            x = licenseNode.getElementsByTagName("description").item(0).getFirstChild();
            while (x != null && ! (x instanceof CDATASection))
            {
                x = x.getNextSibling();
            }
            if (x != null)
            {
                final CDATASection descriptionNode = (CDATASection) x;
                license.description = descriptionNode.getData();
            }

            final NodeList sources = licenseNode.getElementsByTagName("source");
            // source and modification are optional; only the first element's text content is kept.
            if (sources != null && sources.getLength() >= 1)
            {
                license.source = sources.item(0).getTextContent();
            }

            final NodeList modifications = licenseNode.getElementsByTagName("modification");
            if (modifications != null && modifications.getLength() >= 1)
            {
                license.modification = modifications.item(0).getTextContent();
            }

            licenses.add(license);
        }

        // Enumerate dictionaries for primary book.
        primaryDictionaries.dictionaries.clear();
        // getElementsByTagName searches all descendants of the book element, so dictionaries are
        // per side. A file name containing regex gets a RegexTable and any other gets a TrieTable;
        // the path goes to loadAsset.
        final NodeList pdNodes = primaryBookNode.getElementsByTagName("dictionary");
        for (int i = 0; i < pdNodes.getLength(); ++i)
        {
            final Element dictionaryNode = (Element) pdNodes.item(i);
            final String filename = dictionaryNode.getAttribute("file");
            final File dictFile = new File(filename);
            primaryDictionaries.loadAsset(dictFile.getName().contains("regex") ? new RegexTable() : new TrieTable(), context, dictFile.getPath());
        }

        // Enumerate dictionaries for secondary book.
        secondaryDictionaries.dictionaries.clear();
        // The list was cleared first, so reparsing replaces entries rather than appending. A
        // cloned secondary node loads the same files again into this manager.
        final NodeList sdNodes = secondaryBookNode.getElementsByTagName("dictionary");
        for (int i = 0; i < sdNodes.getLength(); ++i)
        {
            final Element dictionaryNode = (Element) sdNodes.item(i);
            final String filename = dictionaryNode.getAttribute("file");
            final File dictFile = new File(filename);
            secondaryDictionaries.loadAsset(dictFile.getName().contains("regex") ? new RegexTable() : new TrieTable(), context, dictFile.getPath());
        }
    }


    public final void loadWordList(Context context, File bookFile) throws IOException
    {
        // Reads the whole wordlist entry into memory in 1024-byte chunks. The finally block closes
        // both streams even when a read fails.
        final InputStream zipStream = openBookZip(context, bookFile, "wordlist");
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            final byte[] buffer = new byte[1024]; // to hold file chunks
            int count = 0; // to indicate EOF or number of bytes
            while ((count = zipStream.read(buffer)) != -1)
            {
                stream.write(buffer, 0, count);
            }
        }
        finally
        {
            stream.close();
            zipStream.close();
        }
        // toString decodes with the platform default charset. split drops trailing empty strings,
        // so a final newline adds no empty word: b\na\n becomes [b, a], and sorting gives [a, b].
        final String wordlist = stream.toString();
        this.wordList = wordlist.split("\n");
        Arrays.sort(wordList);
    }


    public final void restoreBookmark(Context context)
    {
        // Load last bookmark, if any.
        final String prefName = "document_manager";
        // These preferences are private to the app and shared by all books; only the bookmark key
        // is per book file.
        final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // The stored swap flag wins. toggleSwap is used rather than plain assignment so the
        // chapter locales swap along with the flag. With no stored value the current flag is kept.
        final boolean commonSwap = pref.getBoolean("swap_documents", swapped);
        if (swapped != commonSwap)
        {
            toggleSwap();
        }
        try
        {
            // When nothing is stored under this book's key, parse returns a position with book id
            // 1, chapter 0 and verse -1. A malformed string throws.
            Bookmark bookmark2 = Bookmark.parse(pref.getString(bookmarkKey(), null));
            int key = ((BookLocation)bookmark2.content).bookId;
            if (key == 0)
            {
                pref.edit().remove("bookmark").apply();
                Logger.log(Log.ERROR, this, "bookmark pref:" + bookmarkKey() + " " + this.bookmark.toString());//debug
            }
            else
            {
                bookmark2 = Bookmark.parse(pref.getString(bookmarkKey(), null));
                Logger.log(Log.ERROR, this, "bookmark:" + bookmarkKey() + " " + this.bookmark.toString());//debug
            }
            final BookLocation loc = (BookLocation)bookmark2.content;
            // A negative book id drops the stored chapter and verse and passes 0 and -1 instead.
            if (loc.bookId < 0)
            {
                selectPosition(loc.bookId, 0, -1);
            }
            else
            {
                selectPosition(loc.bookId, loc.chapter, loc.verse);
                Logger.log(Log.ERROR, this, "setBookmark:" + ((BookLocation)bookmark2.content).bookId + " " + bookmark2);//debug
            }
        } catch (InvalidParameterSpecException | IllegalStateException | NumberFormatException ex)
        {
            // A malformed stored string, a non-number in it or a missing current book is only
            // logged, and the bookmark is left as it was.
            Logger.log(Log.ERROR, this, ex.toString());//debug
        }
    }


    public final void saveState(Context context, Bundle outOptions)
    {
        // Stash state in shared preferences, and a provided bundle if there is one.
        final String prefName = "document_manager";
        final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Nothing is written to preferences until a book is loaded, so an empty session never
        // overwrites a stored bookmark.
        if (currentBook() != null)
        {
            final SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("swap_documents", swapped);
            // The bookmark goes under the per-file key, while the bundle uses the fixed key
            // bookmark. Both hold the bits,bookId,chapter,verse string from serialize.
            editor.putString(bookmarkKey(), this.bookmark.serialize());
            editor.apply();
        }
        if (outOptions != null)
        {
            outOptions.putBoolean("swap_documents", swapped);
            outOptions.putString("bookmark", this.bookmark.serialize());
        }
    }


    /**
     * The three arguments become the bookmark's book id, chapter and verse, in that order.
     */
    public final void selectPosition(int chapter, int section, int level)
    {
        final Book currentDocument = currentBook();
        if (currentDocument == null)
        {
            throw new IllegalStateException("Couldn't select the book because book is null.");
        }

        // An out of range section resets to section 0 with level -1, e.g. section 12 of a
        // 10-chapter book becomes 0. Negative sections pass through unchanged.
        if (section >= currentDocument.chapterCount())
        {
            Logger.log(Log.ERROR, this, "Ignore: Chapter index is out of bounds exception." + section + " >= " + currentDocument.chapterCount());
            section = 0;
            level = -1;
        }
        // When the first argument differs from currentDocument.a it is replaced by that value. The
        // mismatch is only logged when the argument is above 1.
        if (chapter != currentDocument.a)
        {
            if ( chapter > 1)
            {
                Logger.log(Log.ERROR, this, (String) ((BookSettings)currentDocument.b).name + " book id is different." + chapter + " != " + currentDocument.a);//debug
            }
            chapter = currentDocument.a;
        }
        this.bookmark.setPosition(chapter, section, level);
    }


    /**
     * lookupWord, currentBook and the locales of bookData all follow swapped, so the flag and the
     * locales must change together. Calling this twice restores the original state.
     */
    public final void toggleSwap()
    {
        // Swap dictionaries now, as well as flags and titles.
        swapped ^= true;
        if (bookData != null)
        {
            // swap locale
            bookData.swapLocales();
            Logger.log(Log.ERROR, this, ((Locale) bookData.b).toString());
            Logger.log(Log.ERROR, this, ((Locale) bookData.c).toString());
        }
    }
}
