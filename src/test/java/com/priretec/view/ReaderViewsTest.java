/*
 * Robolectric tests of the reader's own widgets: the split bar, the start drawer, the font size
 * range picker, the split's orientation, and DocumentView's WebView. Each is driven by real
 * touches, clicks or WebViewClient calls on the activity that AppDriver builds. Results are read
 * back from view geometry, from the reader's displaySettings and book, and from the last URL
 * loaded into a page's WebView, because DocumentView pushes every change as a javascript: URL.
 * touch, swipe, openSettings and request only build those inputs.
 */
package com.priretec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.core.view.GravityCompat;

import com.priretec.constitution.AppDriver;
import com.priretec.constitution.MyBookReaderFragment;
import com.priretec.constitution.R;
import com.priretec.widget.DrawerLayout;
import com.priretec.widget.SplitLayout;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.SettingsFragment;
import views.ValueChangedListener;

/** The reader's own views, driven as the reader and its users drive them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own AppDriver and activity.
     */
    private final AppDriver app = new AppDriver();

    /**
     * Builds a single-pointer event at x, y in the view's own coordinates, with down time and
     * event time both now and no meta keys. It dispatches the event and then returns it to the
     * event pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * DocumentView sends its page and settings as javascript: URLs, so the WebView's last loaded
     * URL is the last call the view made.
     */
    private static String lastScript(DocumentView view) {
        return shadowOf(view.webView).getLastLoadedUrl();
    }

    @Test
    public void draggingTheSplitBarMovesTheSplitWhichIsKeptAcrossARestart() {
        SplitTitleView bar = app.reader().splitPane;
        SplitLayout split = (SplitLayout) bar.getParent();
        int height = split.getHeight();
        // A height of 0 would mean no layout has run yet, and every percentage below would be
        // meaningless.
        assertTrue(height > 0);
        // Drag the bar's middle to just past 53 % of the height.
        float x = bar.getWidth() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, 5);
        // The target is 53.5 % of the split's height, turned into the bar's own coordinates:
        // subtract the bar's top, and subtract half its height so the bar's middle lands there.
        // For example, with height 1000, top 400 and bar height 40 this is 535 − 400 − 20 = 115.
        // Aiming past 53 % keeps the reported percentage at 53 and not 52.
        touch(bar, MotionEvent.ACTION_MOVE, x, height * 0.535f - bar.getTop() - bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, 0);
        AppDriver.idle();
        assertEquals(53, bar.getSplitterPositionPercent());
        // The bar's bottom edge sits at 53 % of the split's height, within one pixel for rounding.
        assertEquals((int) (height * 0.53f), bar.getBottom(), 1);

        // Pausing, stopping and destroying gives the activity its chance to keep the split; the
        // new AppDriver then builds a fresh activity that must lay the bar out at the same place.
        app.controller.pause().stop().destroy();
        SplitTitleView restored = new AppDriver().reader().splitPane;
        assertEquals(53, restored.getSplitterPositionPercent());
        assertEquals(bar.getTop(), restored.getTop());
    }

    /** A swipe from the left edge opens the start drawer, unless it starts on the split bar. */
    @Test
    public void aSwipeThatStartsOnAnExcludedViewDoesNotOpenTheDrawer() {
        DrawerLayout drawer = app.activity.drawerLayout;
        SplitTitleView bar = app.reader().splitPane;
        // Fills at[0] and at[1] with the bar's window x and y; the swipes below use that y as the
        // drawer's y.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // A swipe across the bar's middle is one the drawer must ignore, so the drawer stays
        // hidden.
        swipe(drawer, at[1] + bar.getHeight() / 2f);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        // The same swipe 100 px above the bar is outside the excluded area, so it opens the
        // drawer.
        swipe(drawer, at[1] - 100);
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
    }

    /**
     * Puts the finger down 2 px from the left edge, then moves it right in 20 px steps to x 200,
     * ten moves at a fixed y. The idle lets the drawer settle. No up event is sent, so the check
     * is that the drawer is visible, not that it is fully open.
     */
    private static void swipe(DrawerLayout drawer, float y) {
        touch(drawer, MotionEvent.ACTION_DOWN, 2, y);
        for (int x = 20; x <= 200; x += 20) {
            touch(drawer, MotionEvent.ACTION_MOVE, x, y);
        }
        AppDriver.idle();
    }

    private SettingsFragment openSettings() {
        // Picks the settings menu item as the toolbar would; the idle lets the fragment
        // transaction commit before the dialog is looked up by its "settings" tag.
        app.activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        AppDriver.idle();
        return (SettingsFragment) app.activity.getSupportFragmentManager().findFragmentByTag("settings");
    }

    /** The font size picker of the settings dialog: − and + step by one, a pick jumps there. */
    @Test
    public void theRangePickerStepsAndPicksTheReadersFontSize() {
        MyBookReaderFragment reader = app.reader();
        RangePickerView picker = openSettings().requireView().findViewById(R.id.spnFontSize);
        // The picker opens on the reader's current font size, 16.
        assertEquals("16", picker.textView.getText().toString());

        picker.findViewById(R.id.range_picker_decrement).performClick();
        // displaySettings.startPosition follows the picker. The same step also sends setFontSize
        // to the main page's WebView.
        assertEquals(15, reader.displaySettings.startPosition);
        assertEquals("javascript:setFontSize(15);", lastScript(reader.pageView));
        picker.findViewById(R.id.range_picker_increment).performClick();
        picker.findViewById(R.id.range_picker_increment).performClick();
        // Two increments from 15 give 17: each press moves exactly one step.
        assertEquals(17, reader.displaySettings.startPosition);

        picker.findViewById(R.id.button_layout).performClick();
        // The list dialog's entry index is the size minus 8, so item 12 is size 20.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20 - 8);
        assertEquals("20", picker.textView.getText().toString());
        assertEquals(20, reader.displaySettings.startPosition);
        // The secondary page view receives the same font script, so both panes keep the same size.
        assertEquals("javascript:setFontSize(20);", lastScript(reader.secondaryPageView));
    }

    /** A picker of other entries tells its own listener the picked entry. */
    @Test
    public void theRangePickerTellsItsListenerThePickedEntry() {
        // With no attribute set, the picker keeps its own default entries; its items list can be
        // changed, so index 3 can hold a non-numeric entry.
        RangePickerView picker = new RangePickerView(app.activity, null);
        picker.items.set(3, "three");
        String[] picked = new String[1];
        picker.setOnValueChangedListener(new ValueChangedListener() {
            public void onValueChanged(String value) { picked[0] = value; }
        });
        // Setting the position tells the listener the entry text at that position, here "three".
        picker.setCurrentPosition(3);
        assertEquals("three", picked[0]);
    }

    /** Turned side by side, the split lays its panes out again across its width. */
    @Test
    public void theSplitLaysItsPanesOutAgainWhenItsOrientationChanges() {
        SplitLayout split = (SplitLayout) app.reader().splitPane.getParent();
        // Orientation 0 puts the panes side by side; the idle gives the split a layout pass.
        split.setOrientation(0);
        AppDriver.idle();
        assertEquals(split.getHeight(), split.getChildAt(0).getHeight());
        // Side by side, the first pane takes the full height and a width of splitterRatio times
        // the split's width, cut to an int.
        assertEquals((int) (split.getWidth() * split.splitterRatio), split.getChildAt(0).getWidth());
    }

    /** The ruby switch re-sends the page; ruby spacing and the colours follow as script calls. */
    @Test
    public void theDocumentViewSendsItsPageAndSettingsAsScriptCalls() {
        MyBookReaderFragment reader = app.reader();
        reader.hasChapter(0);
        View settings = openSettings().requireView();
        ((CheckBox) settings.findViewById(R.id.chkRubySpacingEnabled)).setChecked(false);
        // Unchecking ruby spacing re-sends the whole page, so the last script is setMainDocument
        // carrying the chapter's markup.
        String page = lastScript(reader.pageView);
        // In the expected text, the backslash before each apostrophe is how the page's quotes
        // arrive escaped inside the JavaScript string argument.
        assertTrue(page, page.startsWith("javascript:setMainDocument(\"<span class=\\'verse_text\\' id=0"));
        assertTrue(page, page.contains("第一条　この憲法は"));

        ((SeekBar) settings.findViewById(R.id.sbRubySpacing)).setProgress(20);
        // The script carries the spacing switch, now false, and the value 120 for a seek bar
        // progress of 20.
        assertEquals("javascript:setRubySettings(false,120);", lastScript(reader.pageView));

        // Opening and then dismissing the colour theme dialog applies the colours; the red_letter
        // class colour is the last call sent to the secondary page.
        app.activity.showColorTheme();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.idle();
        assertEquals("javascript:setClassTextColor('red_letter', '#FF0000');", lastScript(reader.secondaryPageView));
    }

    /** A tap on a verse sends select://N, which selects verse N and shows its translation. */
    @Test
    public void aSelectLinkSelectsItsVerse() {
        MyBookReaderFragment reader = app.reader();
        reader.hasChapter(0);
        DocumentView page = reader.pageView;
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, request("select://1")));
        // Verse numbers are 0-based: 1 is the second article, whose highlight goes to the main
        // page and whose English text goes to the secondary page.
        assertEquals(1, reader.book.currentIndex);
        assertEquals("javascript:highlightSentenceAt(1);", lastScript(page));
        assertTrue(lastScript(reader.secondaryPageView).contains("Article 2."));
    }

    /**
     * A minimal main-frame GET with a user gesture; only getUrl carries anything the client reads
     * here.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }
}
