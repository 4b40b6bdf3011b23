/*
 * Checks that tapping the reader's empty view opens a language picker only once
 * AppSettings.advancedFunctionEnabled is set, and that choosing an item sets the reader's locale
 * and the speech engine's language. The languages come from ShadowTextToSpeech. The first item in
 * the list is the engine-unavailable message, so the languages start at index 1.
 */
package com.priretec.constitution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import app.settings.AppSettings;
import app.tts.TextToSpeechManager;

/** The reader's empty view opens the language picker only behind the advanced-function gate. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    /**
     * Both fields are static and outlive the test. Turning the gate off and dropping the cached
     * language list keeps them from leaking into later tests in the same process.
     */
    @After
    public void closeTheGate() {
        AppSettings.advancedFunctionEnabled = false;
        TextToSpeechManager.cachedItems = null;
    }

    @Test
    public void pickerStaysShutWhileTheGateIsOffAndOtherwiseSetsTheReadingLocale() {
        AppDriver app = new AppDriver();
        MyBookReaderFragment reader = app.reader();
        reader.emptyView.performClick();
        AppDriver.idle();
        // With the gate off, the tap must show no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppSettings.advancedFunctionEnabled = true;
        // The engine speaks these (a variant keeps the shadow's answer at LANG_COUNTRY_AVAILABLE).
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ja", "JP", "x"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "GB", "x"));
        reader.emptyView.performClick();
        AppDriver.idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the unavailable-message string, so the two languages the engine reports sit at
        // indexes 1 and 2.
        assertArrayEquals(new CharSequence[] {app.activity.getString(R.string.text_to_speech_engine_is_unavailable),
                "English (United Kingdom)", "Japanese (Japan)"}, shadowOf(picker).getItems());

        // Index 2 is "Japanese (Japan)". The locale that was added carries the variant "x", yet
        // the reader and the engine both end up with Locale.JAPAN.
        shadowOf(picker).clickOnItem(2);
        AppDriver.idle();
        assertEquals("Japanese (Japan)", reader.localeSpinner.getText().toString());
        assertEquals(Locale.JAPAN, reader.getSelectedLocale());
        assertEquals(Locale.JAPAN, shadowOf(TextToSpeechManager.instance.getEngine()).getCurrentLanguage());
    }
}
