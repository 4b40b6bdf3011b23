/*
 * Checks the help book opened from the toolbar menu, the reading of help chapters from a zip, and
 * where link taps in the About page and the help book lead. The help is a BookReaderFragment found
 * by its tag. Its page HTML comes from the last loadDataWithBaseURL, and its links are pulled out
 * with a regular expression. Taps are simulated by calling the WebView client's
 * shouldOverrideUrlLoading with a hand-built request. The Intent each tap starts is then read from
 * the activity's shadow.
 */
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.dialog.HtmlDialogFragment;
import app.reader.BookReaderFragment;

/** The help book from the toolbar menu, and the links of the About page and the help book. */
@RunWith(RobolectricTestRunner.class)
public class HelpBookTest {

    static BookReaderFragment openHelp(AppDriver app) {
        app.clickMenu(R.id.menu_help_book);
        // Looked up by the "help" tag. findFragmentByTag gives null if no fragment has that tag.
        return (BookReaderFragment) app.activity.getSupportFragmentManager().findFragmentByTag("help");
    }

    static String page(BookReaderFragment help) {
        // Chapters are loaded as HTML data rather than from a URL, so the page text comes from
        // loadDataWithBaseURL.
        return shadowOf(help.webView).getLastLoadDataWithBaseURL().data;
    }

    /** The targets of the page's links, in their order. */
    static List<String> links(String html) {
        List<String> links = new ArrayList<>();
        // Only a double-quoted href that comes right after "<a " is matched. Anchors written any
        // other way are not counted.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\"").matcher(html);
        while (link.find()) {
            links.add(link.group(1));
        }
        return links;
    }

    /** The WebView asks its client about a tapped link. */
    static void tap(WebView view, String url) {
        // The WebResourceRequest overload is called with a main-frame GET made by a user gesture
        // and no headers. The client's decision shows only in what it then loads or starts.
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
        // Chapter titles carry a number starting from 1, so index 1 is shown as "2. Searching".
        assertEquals("2. Searching", chapters.getItem(1));

        // Picking a chapter in the drawer loads it at once.
        help.chapterList.performItemClick(null, 1, 1);
        assertTrue(page(help).contains("<h2>Searching</h2>"));

        // Reopened, it shows the chapter read last.
        help.dismiss();
        AppDriver.idle();
        // After dismiss, opening the help again shows Searching, so the chapter read last is kept
        // across the dismissal.
        assertTrue(page(openHelp(app)).contains("<h2>Searching</h2>"));
    }

    /** A zip written by a stream: its entries compressed, with their sizes after the data. */
    static byte[] streamedZip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ZipOutputStream compresses by default. An entry with no size or CRC set has them written
        // in a data descriptor after its data, so a reader cannot take the sizes from the local
        // header.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void aHelpZipWrittenAsAStreamIsReadToo() throws Exception {
        AppDriver app = new AppDriver();
        // Entry "01" holds the chapter at index 1. readBookText(1, ...) must return it exactly,
        // newline included.
        byte[] help = streamedZip(Map.of("00", "Reading\n".getBytes(StandardCharsets.UTF_8),
                "01", "<h2>Reading</h2>\n".getBytes(StandardCharsets.UTF_8)));
        // A package whose assets hold that zip joins the app's assets.
        File apk = File.createTempFile("streamed", ".apk");
        // The outer zip is laid out like a package, with the help zip under assets/. Adding it as
        // an asset path makes streamed.zip readable as an asset.
        Files.write(apk.toPath(), streamedZip(Map.of("assets/streamed.zip", help)));
        // addAssetPath is not public API, so it is called by reflection on the activity's
        // AssetManager.
        ReflectionHelpers.callInstanceMethod(app.activity.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        assertEquals("<h2>Reading</h2>\n", BookReaderFragment.readBookText(1, app.activity, "streamed.zip"));
    }

    @Test
    public void aboutPageLinksMailInPlaceOrInACustomTab() throws Exception {
        AppDriver app = new AppDriver();
        app.activity.findViewById(R.id.menu_copy).performClick();
        AppDriver.idle();
        WebView about = ((HtmlDialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("about")).webView;

        String page = shadowOf(about).getLastLoadedUrl();
        List<String> aboutLinks;
        try (InputStream in = app.activity.getAssets().open(page.substring("file:///android_asset/".length()))) {
            aboutLinks = links(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The About page has exactly two links, the web one first and the mailto second, and the
        // test depends on that order.
        assertEquals(2, aboutLinks.size());
        String web = aboutLinks.get(0), mailto = aboutLinks.get(1);
        assertTrue(mailto.startsWith("mailto:"));

        tap(about, mailto);
        Intent mail = shadowOf(app.activity).getNextStartedActivity();
        // A mailto link becomes an ACTION_SENDTO Intent that carries the same URI.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(mailto, mail.getDataString());

        tap(about, "file:///android_asset/about.html#top");
        // A link into the asset page itself is loaded in the WebView.
        assertEquals("file:///android_asset/about.html#top", shadowOf(about).getLastLoadedUrl());

        tap(about, web);
        Intent tab = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(web, tab.getDataString());
        // A custom tab shows in its session extra and in the title-visibility extra set to
        // SHOW_PAGE_TITLE.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, tab.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1));

        // The help book hands every link to an outside viewer.
        BookReaderFragment help = openHelp(app);
        // Chapter 0 is picked explicitly, rather than relying on whichever chapter the help
        // reopens on.
        help.chapterList.performItemClick(null, 0, 0);
        List<String> helpLinks = links(page(help));
        assertEquals(1, helpLinks.size());
        tap(help.webView, helpLinks.get(0));
        // Unlike the About page, a help link leads to a plain ACTION_VIEW Intent for the same URI.
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(helpLinks.get(0), view.getDataString());
    }
}
