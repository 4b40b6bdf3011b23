/*
 * Checks that display settings and colour-theme choices reach the reader's page as javascript: URL
 * loads, and that settings survive destroying and rebuilding the app. A custom WebView shadow
 * records every loaded URL, because one change can load several scripts and the stock shadow keeps
 * only the last. Settings are changed through the SettingsFragment's views and the colour dialog's
 * controls. They are then read back from the recorded URLs and, after a restart, from the settings
 * views. The shared theme registry is filled again after each test, so colour changes do not carry
 * into the next test.
 */
package com.priretec.constitution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priretec.book.ThemeRegistry;
import com.priretec.view.DocumentView;
import com.priretec.widget.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SettingsFragment;

/** The display settings and the colour theme, opened from the toolbar menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplaySettingsTest.ScriptLog.class)
public class DisplaySettingsTest {

    /** Keeps every URL a page view loads, not only the last. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Robolectric makes one shadow per WebView, so each page view has its own list.
         */
        public final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The stock implementation still runs, so getLastLoadedUrl keeps working alongside the
            // full list.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    static List<String> scripts(DocumentView view) {
        // Shadow.extract returns this class because the test's @Config puts it in place for every
        // WebView.
        return ((ScriptLog) Shadow.extract(view.webView)).urls;
    }

    @After
    public void resetThemes() {
        // ThemeRegistry.instance is static and outlives a test, so colour changes are undone here.
        ThemeRegistry.instance.populateThemes();
    }

    @Test
    public void settingsReachThePageAndOutliveARestart() {
        AppDriver app = new AppDriver();
        MyBookReaderFragment reader = app.reader();
        app.clickMenu(R.id.menu_settings);
        View view = ((SettingsFragment) app.activity.getSupportFragmentManager().findFragmentByTag("settings")).getView();

        // One press of increment leads the page to font size 17.
        view.findViewById(R.id.range_picker_increment).performClick();
        assertEquals("javascript:setFontSize(17);", shadowOf(reader.pageView.webView).getLastLoadedUrl());
        view.findViewById(R.id.chkNightMode).performClick();
        assertEquals("javascript:setNightModeEnabled(true);", shadowOf(reader.pageView.webView).getLastLoadedUrl());
        view.findViewById(R.id.chkRubySpacingEnabled).performClick();
        // The ruby script is looked for in the full list, since other scripts may be loaded after
        // it.
        assertTrue(scripts(reader.pageView).contains("javascript:setRubySettings(false,130);"));

        // Destroying the activity and building a fresh AppDriver stands for a restart. The new
        // page must be told the stored values as it loads.
        app.controller.pause().stop().destroy();
        app = new AppDriver();
        reader = app.reader();
        List<String> page = scripts(reader.pageView);
        // On load, the size arrives together with the font family in setFont rather than through
        // setFontSize. The list is passed as the failure message.
        assertTrue(page.toString(), page.contains("javascript:setFont('serif', 17);"));
        assertTrue(page.contains("javascript:setNightModeEnabled(true);"));
        assertTrue(page.contains("javascript:setRubySettings(false,130);"));
        app.clickMenu(R.id.menu_settings);
        view = ((SettingsFragment) app.activity.getSupportFragmentManager().findFragmentByTag("settings")).getView();
        // The settings views must show the stored values too, not only the page.
        assertEquals("17", ((TextView) view.findViewById(R.id.rangepicker_text)).getText().toString());
        assertTrue(((CheckBox) view.findViewById(R.id.chkNightMode)).isChecked());
        assertFalse(((CheckBox) view.findViewById(R.id.chkRubySpacingEnabled)).isChecked());
    }

    @Test
    public void colourThemePickerColoursThePageAndItsMenuResetsThem() {
        AppDriver app = new AppDriver();
        DocumentView page = app.reader().pageView;
        app.clickMenu(R.id.menu_colors);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.color_second_swatch).performClick();
        ColorPickerView picker = dialog.findViewById(R.id.color_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The channel values 0x20, 0x30 and 0x40 make the second colour #203040, as the expected
        // setColors call shows.
        picker.redSeekBar.setProgress(0x20);
        picker.greenSeekBar.setProgress(0x30);
        picker.blueSeekBar.setProgress(0x40);
        // android.R.id.button1 is the dialog's positive button, and the colours are applied after
        // it.
        dialog.findViewById(android.R.id.button1).performClick();
        AppDriver.idle();
        assertTrue(scripts(page).toString(), scripts(page).contains("javascript:setColors('#101010','#203040','#AFD2EB');"));

        app.clickMenu(R.id.menu_colors);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.menu_button).performClick();
        AppDriver.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        // Item 0 of the dialog's popup menu puts the second colour back to #FFFFFF, while the
        // first and third stay as they were.
        items.performItemClick(null, 0, 0);
        dialog.findViewById(android.R.id.button1).performClick();
        AppDriver.idle();
        List<String> urls = scripts(page);
        // The setColors call is looked for just before the last verse-number colour script. That
        // makes it the one from this last apply, not the earlier #203040 one.
        assertEquals("javascript:setColors('#101010','#FFFFFF','#AFD2EB');",
                urls.get(urls.lastIndexOf("javascript:setClassTextColor('verse_no', '#707070');") - 1));
    }
}
