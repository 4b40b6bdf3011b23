/*
 * Drives MainActivity through AppDriver to check the toolbar's menu, the chapter list and how the
 * reader's position is kept. The page is updated by javascript: URLs sent to a WebView, so
 * lastScript reads the newest one from the shadow to see what the page was told. The restart test
 * destroys one activity and builds a fresh AppDriver, which must restore the same chapter and
 * verse.
 */
package com.priretec.constitution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.fragment.ChapterChooserFragment;
import com.priretec.view.DocumentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The toolbar, the chapter list and the verse the reader comes back to. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String lastScript(DocumentView view) {
        // Scripts reach the page as loadUrl calls, so the last loaded URL is the last script sent.
        return shadowOf(view.webView).getLastLoadedUrl();
    }

    @Test
    public void toolbarChaptersListEveryChapterAndTheTappedOneShows() {
        AppDriver app = new AppDriver();
        Menu menu = app.activity.toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.menu_search));
        assertNotNull(menu.findItem(R.id.menu_dictionary));
        menu.performIdentifierAction(R.id.menu_chapter, 0);
        AppDriver.idle();

        ListView list = app.activity.chapterChooserFragment.getListView();
        // The bundled book has three chapters, indexes 0 to 2.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第二章　国民の権利", ((TextView) row.findViewById(R.id.verseTitle)).getText().toString());
        assertEquals("CHAPTER II. RIGHTS OF THE PEOPLE", ((TextView) row.findViewById(R.id.verseSubtitle)).getText().toString());

        // The row passed in is a freshly built view. Position and id are both 2, which selects the
        // third chapter.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AppDriver.idle();
        MyBookReaderFragment reader = app.reader();
        assertEquals(2, reader.getCurrentChapter());
        assertEquals("第三章　改正", reader.splitPane.getTitle());
        // Inside the script string the single quotes of the page markup are escaped as \'. The
        // first verse has id 0.
        assertTrue(lastScript(reader.pageView).startsWith("javascript:setMainDocument(\"<span class=\\'verse_text\\' id=0"));
    }

    @Test
    public void aTappedVerseIsHighlightedAndComesBackAfterARestart() {
        AppDriver app = new AppDriver();
        app.reader().hasChapter(1);
        WebView page = app.reader().pageView.webView;
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "select://1");
        AppDriver.idle();
        assertEquals("javascript:highlightSentenceAt(1);", lastScript(app.reader().pageView));

        // Tearing down the whole lifecycle ensures the new activity below starts from whatever the
        // first one persisted.
        app.controller.pause().stop().destroy();
        AppDriver again = new AppDriver();
        MyBookReaderFragment reader = again.reader();
        assertEquals(1, reader.getCurrentChapter());
        assertEquals(1, reader.book.currentIndex);
        assertEquals("javascript:highlightSentenceAt(1);", lastScript(reader.pageView));
        // The subtitle is one-based: chapter index 1 of 3 shows "2/ 3", and verse index 1 of the
        // chapter's two verses shows "2/ 2".
        assertEquals("2/ 3: 2/ 2", reader.splitPane.subTitleView.getText().toString());
    }

    /** The chapter list also shows when added in code to a container of its own. */
    @Test
    public void theChapterListShowsInAContainerOfItsOwn() {
        AppDriver app = new AppDriver();
        ChapterChooserFragment chapters = new ChapterChooserFragment();
        // commitNow attaches the fragment synchronously, so its list view exists before the
        // assertion.
        app.activity.getSupportFragmentManager().beginTransaction().add(R.id.main_drawer_view, chapters).commitNow();
        assertEquals(app.activity.findViewById(R.id.main_drawer_view), chapters.getListView().getParent());
    }
}
