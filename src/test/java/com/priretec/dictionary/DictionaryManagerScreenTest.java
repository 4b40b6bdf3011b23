/*
 * Uses the END drawer's dictionary tab as a user would: the toolbar menu, the create/edit dialog,
 * row taps and long presses, the entry editor, drag-to-reorder and delete. Results are checked
 * through row titles, the .dic files under dictionaries/tts and MainActivity.searchDictionary.
 * DictionaryStore.INSTANCE holds state shared across activities, so it is cleared before and after
 * each test and on a simulated restart. Each menu action first moves the clock forward a second,
 * and rows() lays out the RecyclerView so view holders exist before row() looks them up.
 */
package com.priretec.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.priretec.constitution.AppDriver;
import com.priretec.constitution.R;
import com.priretec.widget.ClearableEditText;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.dictionary.CandidateAdapter;
import app.dictionary.DictionaryStore;
import app.dictionary.CheckedItemHolder;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryDialogFragment;
import app.dictionary.DictionaryListFragment;
import app.dictionary.DictionaryManager;
import app.dictionary.DictionaryTouchCallback;
import app.dictionary.EditorFragment;
import app.tts.TextToSpeechManager;

/** The END drawer's dictionary tab, used as a user would: create, fill, edit, reorder, delete. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerScreenTest {
    private AppDriver app;

    /** The shared table outlives an activity only within one process: start each run afresh. */
    private static void forgetSharedTable() {
        DictionaryStore table = DictionaryStore.INSTANCE;
        // Clears the list and both paths so the next activity rebuilds them from its own files.
        table.dictionaries.clear();
        table.dictionaryDir = null;
        table.listFile = null;
    }

    @Before
    public void start() {
        forgetSharedTable();
        // Half of Long.MIN_VALUE puts the last click far in the past while leaving room to
        // subtract it from a current time without overflow. The current time minus it stays below
        // Long.MAX_VALUE.
        common.NodeAccessBase.lastClickTime = Long.MIN_VALUE / 2;
        app = openTab();
    }

    @After
    public void end() {
        // The activity goes through the whole lifecycle before the shared table is cleared, so
        // anything it writes on the way down lands in that run's state and is then forgotten.
        app.controller.pause().stop().destroy();
        AppDriver.idle();
        forgetSharedTable();
    }

    private static AppDriver openTab() {
        AppDriver app = new AppDriver();
        // The dictionary tab is selected first, so the drawer opens on the dictionary page.
        app.activity.bottomNavigationView.setSelectedItemId(R.id.navigation_dictionary);
        app.activity.drawerLayout.openDrawer(GravityCompat.END, false);
        AppDriver.idle();
        return app;
    }

    private DictionaryManagerFragment manager() {
        return app.activity.dictionaryManagerFragment;
    }

    private DictionaryListFragment list() {
        return manager().contentFragment;
    }

    private void menu(int id) {
        // Moving the clock on a second before each action keeps successive menu actions spaced
        // apart in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performIdentifierAction returns true only when something handled the item, so a missing
        // or ignored item fails here.
        assertTrue(manager().toolbar.getMenu().performIdentifierAction(id, 0));
        AppDriver.idle();
    }

    /** The create/edit dialog: fills it and presses OK. */
    private void fillDialog(String name, Locale locale) {
        DictionaryDialogFragment dialog =
                (DictionaryDialogFragment) list().getChildFragmentManager().findFragmentByTag("edit");
        assertNotNull(dialog);
        dialog.nameEdit.setText(name);
        // Position 0 of the spinner is not one of the locales, so the list index is shifted by
        // one. For example, a locale at index 0 is selected at position 1.
        dialog.localeSpinner.setSelection(dialog.locales.indexOf(locale) + 1);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private RecyclerView rows() {
        RecyclerView rows = list().recyclerView;
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 1200);
        return rows;
    }

    private CheckedItemHolder row(int position) {
        return (CheckedItemHolder) rows().findViewHolderForAdapterPosition(position);
    }

    private String rowTitle(int position) {
        return row(position).nameView.getText().toString();
    }

    private void createDictionary(String name) {
        menu(R.id.menu_addDictionary);
        fillDialog(name, new Locale("ja", "JP"));
    }

    /** A tap on a row opens its entries in the editor. */
    private EditorFragment openEntries(int position) {
        row(position).itemView.performClick();
        AppDriver.idle();
        return (EditorFragment) manager().getChildFragmentManager().findFragmentById(R.id.contentLayout);
    }

    private void addEntries(int position, String... wordsAndReadings) {
        EditorFragment editor = openEntries(position);
        // The arguments alternate word and reading. An odd count would read past the end of the
        // array on the last pair.
        for (int i = 0; i < wordsAndReadings.length; i += 2) {
            editor.wordEdit.setText(wordsAndReadings[i]);
            editor.readingEdit.setText(wordsAndReadings[i + 1]);
            editor.addButton.performClick();
        }
        // The editor's back button returns to the list.
        Toolbar toolbar = manager().toolbar;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button has no id, so it is found as the ImageButton whose drawable is
            // the toolbar's navigation icon.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        AppDriver.idle();
    }

    @Test
    public void aNewDictionaryKeepsItsEntriesAcrossARestart() {
        createDictionary("names");
        // The number in parentheses is the entry count.
        assertEquals("(0) names", rowTitle(0));
        addEntries(0, "太郎", "たろう", "花子", "はなこ");
        assertEquals("(2) names", rowTitle(0));
        assertEquals(Locale.JAPAN.getDisplayName(), row(0).pathView.getText().toString());

        app.controller.pause().stop().destroy();
        forgetSharedTable();
        app = openTab();
        // Each dictionary is stored as its title plus ".dic".
        File dir = new File(app.activity.getFilesDir(), "dictionaries/tts");
        assertEquals(Arrays.asList("names.dic"), Arrays.asList(dir.list()));
        assertEquals("(2) names", rowTitle(0));
        // Both entries are applied in one pass, so each word is replaced by its reading.
        assertEquals("たろうとはなこ", app.activity.searchDictionary("太郎と花子", Locale.JAPANESE));
    }

    @Test
    public void anEmptyNameIsRefused() {
        createDictionary("");
        assertEquals(app.activity.getString(R.string.error_emptyName), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().recyclerView.getAdapter().getItemCount());
        // The refused name leaves no row and no file behind.
        assertEquals(0, new File(app.activity.getFilesDir(), "dictionaries/tts").list().length);
    }

    /** What the user's dictionaries make of a Japanese sentence. */
    private String lookUp(String text) {
        return app.activity.searchDictionary(text, Locale.JAPANESE);
    }

    @Test
    public void aDictionaryIsEditedSwitchedReorderedAndDeleted() throws Exception {
        createDictionary("names");
        addEntries(0, "太郎", "たろう");
        createDictionary("places");
        addEntries(1, "太", "ふと");
        // "names" is consulted first and matches 太郎 whole, before the single 太 from "places" can
        // apply.
        assertEquals("たろう", lookUp("太郎"));

        // Properties: a long press selects the row for Edit, which renames the file.
        row(1).itemView.performLongClick();
        menu(R.id.menu_editDictionary);
        DictionaryDialogFragment dialog =
                (DictionaryDialogFragment) list().getChildFragmentManager().findFragmentByTag("edit");
        assertEquals("places", dialog.nameEdit.getText().toString());
        dialog.caseCheck.setChecked(true);
        fillDialog("towns", new Locale("ja", "JP"));
        File dir = new File(app.activity.getFilesDir(), "dictionaries/tts");
        assertFalse(new File(dir, "places.dic").exists());
        assertTrue(new File(dir, "towns.dic").exists());
        assertEquals("(1) towns", rowTitle(1));
        assertEquals(View.VISIBLE, row(1).localeView.getVisibility());

        // Off and on again.
        row(0).checkBox.performClick();
        // With "names" switched off, only "places" applies: 太 becomes ふと and 郎 is left as it is.
        assertEquals("ふと郎", lookUp("太郎"));
        row(0).checkBox.performClick();
        assertEquals("たろう", lookUp("太郎"));

        // Dragged above "names", "towns" is looked up first, and the order is saved.
        DictionaryTouchCallback drag = new DictionaryTouchCallback(list());
        RecyclerView rows = rows();
        // onMove swaps the rows in the list, and clearView ends the drag. The order is then
        // written out, as the fresh DictionaryManager that loads from the files shows.
        assertTrue(drag.onMove(rows, row(1), row(0)));
        drag.clearView(rows, row(0));
        assertEquals("(1) towns", rowTitle(0));
        assertEquals("ふと郎", lookUp("太郎"));
        DictionaryManager saved = new DictionaryManager();
        saved.load(app.activity);
        assertEquals("towns", ((Dictionary) saved.dictionaries.get(0)).getTitle());

        // Delete "towns" after confirming.
        row(0).itemView.performLongClick();
        menu(R.id.menu_deleteDictionary);
        // Deleting asks for confirmation; pressing the positive button removes both the file and
        // the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(Arrays.asList("names.dic"), Arrays.asList(dir.list()));
        assertEquals(1, rows().getAdapter().getItemCount());
        assertEquals("(1) names", rowTitle(0));
    }

    /**
     * The reader's text pass: the user's dictionary turns 決まり into 憲法, which the book's own
     * dictionary then reads as けんぽう.
     */
    @Test
    public void theSpokenSentenceGoesThroughTheUserDictionaryThenTheBooks() {
        createDictionary("names");
        addEntries(0, "決まり", "憲法");
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
        // Makes the shadow engine report that initialisation finished, so the reader can speak.
        AppDriver.answerTextToSpeechInit();
        app.reader().hasChapter(0);
        app.reader().playPauseButton.performClick();
        // Running one queued main-thread task lets the play click reach the engine.
        shadowOf(Looper.getMainLooper()).runOneTask();
        String spoken = shadowOf(TextToSpeechManager.instance.getEngine()).getSpokenTextList().get(0);
        assertEquals("第一条　このけんぽうは、国の最高のけんぽうであり、すべての法律はこれに従う", spoken);
    }

    /** The editor's word field offers the sentence about to be spoken, and its icon clears it. */
    @Test
    public void theWordFieldOffersTheSpokenWordsAndClears() {
        createDictionary("names");
        ClearableEditText word = openEntries(0).wordEdit;

        // Looking up a sentence also records the words offered in the editor's word field. Here
        // these are "Taro", its lower-case form, and the kanji 花 and 子, while と is not offered.
        app.activity.searchDictionary("Taro と 花子", Locale.JAPANESE);
        word.performClick();
        assertTrue(word.isPopupShowing());
        CandidateAdapter candidates = (CandidateAdapter) word.getAdapter();
        assertEquals(Arrays.asList("Taro", "taro", "花", "子"), candidates.fullList);
        // Tapping a row's top view puts that row's word in the field, and a non-empty field shows
        // the clear icon as the right compound drawable.
        candidates.getView(1, null, new FrameLayout(app.activity)).findViewById(R.id.top).performClick();
        assertEquals("子", word.getText().toString());
        assertNotNull(word.getCompoundDrawables()[2]);

        // The clear icon sits at the right end.
        touchAt(word, MotionEvent.ACTION_DOWN, word.getWidth() - 2, word.getHeight() / 2);
        touchAt(word, MotionEvent.ACTION_UP, word.getWidth() - 2, word.getHeight() / 2);
        assertEquals("", word.getText().toString());
        assertNull(word.getCompoundDrawables()[2]);

        // Once hidden, the icon's place is the field's own again.
        boolean[] touched = {false};
        // The listener records any touch that reaches the field's own handling.
        word.setOnTouchListener((v, e) -> touched[0] = true);
        touchAt(word, MotionEvent.ACTION_UP, word.getWidth() - 2, word.getHeight() / 2);
        assertTrue(touched[0]);
    }

    /** A letter run is offered whole at the sentence's end too, and so is the character after it. */
    @Test
    public void letterRunsAndTheCharacterAfterThemAreOfferedWhole() {
        createDictionary("names");
        ClearableEditText word = openEntries(0).wordEdit;
        app.activity.searchDictionary("Taro花 Jiro", Locale.JAPANESE);
        // A letter run is offered whole together with its lower-case form, both mid-sentence
        // ("Taro") and at the end ("Jiro").
        assertEquals(Arrays.asList("Taro", "taro", "花", "Jiro", "jiro"), ((CandidateAdapter) word.getAdapter()).fullList);
        app.activity.searchDictionary("花 J", Locale.JAPANESE);
        // A single letter at the end is also offered whole, as "J" and "j".
        assertEquals(Arrays.asList("花", "J", "j"), ((CandidateAdapter) word.getAdapter()).fullList);
    }

    private static void touchAt(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same moment, and the event is recycled once it has
        // been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
