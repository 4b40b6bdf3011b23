package com.priretec.constitution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListAdapter;

import androidx.browser.customtabs.CustomTabsIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.dialog.HtmlDialogFragment;
import app.reader.BookReaderFragment;

/** The help book from the toolbar menu, and the links of the About page and the help book. */
@RunWith(RobolectricTestRunner.class)
public class HelpBookTest {

    static BookReaderFragment openHelp(AppDriver app) {
        app.clickMenu(R.id.menu_help_book);
        return (BookReaderFragment) app.activity.getSupportFragmentManager().findFragmentByTag("help");
    }

    static String page(BookReaderFragment help) {
        return shadowOf(help.webView).getLastLoadDataWithBaseURL().data;
    }

    /** The WebView asks its client about a tapped link. */
    static void tap(WebView view, String url) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
        AppDriver.idle();
    }

    @Test
    public void helpOpensOnItsFirstChapterAndTheDrawerListsTheChapters() {
        AppDriver app = new AppDriver();
        BookReaderFragment help = openHelp(app);
        assertTrue(page(help).contains("<h2>Reading</h2>"));
        ListAdapter chapters = help.chapterList.getAdapter();
        assertEquals(3, chapters.getCount());
        assertEquals("2. Searching", chapters.getItem(1));

        help.chapterList.performItemClick(null, 1, 1);
        assertTrue(page(help).contains("<h2>Searching</h2>"));

        // Reopened, it shows the chapter read last.
        help.dismiss();
        AppDriver.idle();
        assertTrue(page(openHelp(app)).contains("<h2>Searching</h2>"));
    }

    @Test
    public void aboutPageLinksMailInPlaceOrInACustomTab() {
        AppDriver app = new AppDriver();
        app.activity.findViewById(R.id.menu_copy).performClick();
        AppDriver.idle();
        WebView about = ((HtmlDialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("about")).webView;

        tap(about, "mailto:someone@example.com");
        Intent mail = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:someone@example.com", mail.getDataString());

        tap(about, "file:///android_asset/about.html#top");
        assertEquals("file:///android_asset/about.html#top", shadowOf(about).getLastLoadedUrl());

        tap(about, "https://example.com/");
        Intent tab = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, tab.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1));

        // The help book hands every link to an outside viewer.
        BookReaderFragment help = openHelp(app);
        tap(help.webView, "https://example.com/help");
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());
    }
}
