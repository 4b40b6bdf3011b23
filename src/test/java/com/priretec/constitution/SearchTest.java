/*
 * Exercises the search tab of the END drawer. Setup opens the tab from the toolbar, and AsyncTask
 * work runs inline so a search finishes inside the button click. find() reads hits from the list
 * adapter as BookLocation items, and row() renders one result row to read its text and the
 * coloured match. Together they check literal matching, the empty-query case, tapping a hit and
 * word suggestions.
 */
package com.priretec.constitution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.priretec.book.BookLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The search tab of the END drawer. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    AppDriver app;
    SearchFragment search;

    @Before
    public void openTheSearchTab() {
        // With Runnable::run as the executor, the search task runs on the calling thread, so
        // find() sees the results right after performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the search runs as it starts
        app = new AppDriver();
        app.activity.toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        // Lets the drawer finish opening before the fragment is used.
        app.settleDrawers();
        search = app.activity.searchFragment;
    }

    /** Types the query and taps the search button; returns "chapter:verse" of each hit. */
    List<String> find(String query) {
        search.searchField.setText(query);
        search.searchButton.performClick();
        AppDriver.idle();
        List<String> hits = new ArrayList<>();
        ListAdapter adapter = search.getListAdapter();
        // A null adapter, as before any search has produced results, gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            BookLocation hit = (BookLocation) adapter.getItem(i);
            hits.add(hit.chapter + ":" + hit.verse);
        }
        return hits;
    }

    /** The row as shown, and the text that is coloured in it. */
    static String row(ListView list, int position, StringBuilder highlighted) {
        // Each call builds a fresh row view and gathers the text of every ForegroundColorSpan in
        // it, in span order, into highlighted.
        Spanned text = (Spanned) ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(android.R.id.text1)).getText();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            highlighted.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return text.toString();
    }

    @Test
    public void aWordInTwoChaptersListsBothAndTheTappedHitMovesTheReader() {
        // The word occurs in chapter 0, verse 0 and chapter 1, verse 1.
        assertEquals(List.of("0:0", "1:1"), find("法律"));
        ListView list = search.getListView();
        StringBuilder highlighted = new StringBuilder();
        String second = row(list, 1, highlighted);
        assertTrue(second, second.contains("第二章　国民の権利"));
        assertTrue(second, second.contains("II. RIGHTS OF THE PEOPLE"));
        assertTrue(second, second.contains("第四条　権利の中身と限りは、法律で詳しく定める。"));
        assertTrue(second, second.contains("Article 4. What the rights hold"));
        // Only the query itself is coloured, not the rest of the row.
        assertEquals("法律", highlighted.toString());

        assertTrue(app.activity.drawerLayout.isDrawerOpen(GravityCompat.END));
        // Tapping the second hit must move the reader to chapter 1, verse 1 and close the END
        // drawer.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.settleDrawers();
        assertEquals(1, app.reader().getCurrentChapter());
        assertEquals(1, app.reader().book.currentIndex);
        assertFalse(app.activity.drawerLayout.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void queriesMatchLiterallyAndAnEmptyOneDoesNothing() {
        assertEquals(List.of(), find("宇宙"));
        assertEquals(List.of("1:0"), find("ly")); // "equally": the match follows a partial one
        // The leading parenthesis is matched as a plain character. Read as a regular expression,
        // it would open an unclosed group.
        assertEquals(List.of("1:1"), find("(their"));
        StringBuilder highlighted = new StringBuilder();
        row(search.getListView(), 0, highlighted);
        assertEquals("(their", highlighted.toString());

        ListAdapter before = search.getListAdapter();
        find("  ");
        // A query of spaces only keeps the same adapter object and never starts a search task.
        assertSame(before, search.getListAdapter());
        assertNull(search.searchTask);
    }

    @Test
    public void twoTypedLettersSuggestTheWordListEntriesThatStartWithThem() throws Exception {
        search.searchField.setText("co");
        ListAdapter suggestions = search.searchField.getAdapter();
        // The filter runs off the main thread, so the loop polls every 10 ms for up to 200 rounds,
        // about two seconds, until a suggestion appears.
        for (int wait = 0; wait < 200 && suggestions.getCount() == 0; wait++) {
            Thread.sleep(10); // the filter runs on its own thread
            AppDriver.idle();
        }
        List<String> words = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            words.add((String) suggestions.getItem(i));
        }
        assertTrue(words.toString(), words.contains("constitution"));
        // Only word-list entries that start with the typed "co" are offered, so "law" must be
        // absent.
        assertFalse(words.toString(), words.contains("law"));
    }
}
