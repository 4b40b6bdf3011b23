package ui;

import android.content.Context;

import com.priretec.book.Book;
import com.priretec.book.Chapter;

import app.util.TextUtil;

import com.priretec.book.BookSession;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Loader that adjusts the loaded data when the default locale is Japanese.
 */
public final class JapaneseBookLoader extends BookSession {

    /**
     * The singleton instance of the loader.
     */
    public static final JapaneseBookLoader INSTANCE;
    static {
        // Built once when the class loads, and the locale is read only then, so a later change of
        // the default locale does not change swapped.
        JapaneseBookLoader loader = new JapaneseBookLoader();

        // Determine if the application is using Japanese locale.
        loader.swapped = TextUtil.isSameLocale(Locale.JAPANESE, Locale.getDefault());

        // If the app is using Japanese locale, switch the book data as well.
        if (loader.swapped) loader.bookData.swapLocales();

        INSTANCE = loader;
    }

    /**
     * {@inheritDoc}
     * If the Japanese locale is being used, the loaded data is switched too.
     */
    @Override
    public final Chapter loadBookData(Context context, Book book, int chapter) throws IOException, ParserConfigurationException, SAXException {
        // Each loaded chapter gets the same swapLocales() call as the shared bookData, so both follow
        // swapped.
        Chapter chapterData = super.loadBookData(context, book, chapter);

        // If the Japanese locale is being used, switch the loaded data.
        if (this.swapped) chapterData.swapLocales();
        return chapterData;
    }
}
