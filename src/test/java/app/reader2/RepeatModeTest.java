/*
 * Checks what reading aloud does at a chapter's end under each repeat mode, on a book of three
 * chapters with two sentences each. playPastTheChapterEnd starts playing and steps the main looper
 * until a third text is spoken. That text must be the first sentence of whatever the mode chose
 * next. Each test starts in normal mode and clicks the repeat button a fixed number of times from
 * there. goToLast is clicked twice to reach chapter index 2.
 */
package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.priretec.constitution.AppDriver;
import com.priretec.constitution.MyBookReaderFragment;
import com.priretec.constitution.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;

import app.tts.TextToSpeechManager;

/** At a chapter's end, the repeat mode (cycled by the repeat button) decides what is read next. */
@RunWith(RobolectricTestRunner.class)
public class RepeatModeTest {
    // The first sentences of chapters 1 and 2 as spoken (constitution.zip: 3 chapters of 2).
    static final String CHAPTER_1 = "第一条　このけんぽうは、国の最高の決まりであり、すべての法律はこれに従う";
    /**
     * Chapter 2 opens with its own article number, so this text can only come from the next
     * chapter.
     */
    static final String CHAPTER_2 = "第三条　こくみんは、このけんぽうの定める権利を等しく持つ";

    MyBookReaderFragment reader;

    @Before
    public void start() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
        reader = new AppDriver().reader();
        reader.hasChapter(0); // chapter 1, as the chapter list opens it (the session outlives a test)
    }

    void click(int id, int times) {
        for (int i = 0; i < times; i++) reader.headerView.findViewById(id).performClick();
    }

    static List<String> spoken() {
        return shadowOf(TextToSpeechManager.instance.getEngine()).getSpokenTextList();
    }

    /** Plays from the current chapter's start until its two sentences and one more were spoken. */
    String playPastTheChapterEnd() {
        click(R.id.playPause, 1);
        // stepUntil gives up after 500 tasks, so a mode that never speaks a third text fails
        // rather than hangs.
        AppDriver.stepUntil(() -> spoken().size() == 3);
        return spoken().get(2);
    }

    @Test
    public void normalGoesOnToTheNextChapter() {
        assertEquals(CHAPTER_2, playPastTheChapterEnd());
        assertEquals(1, reader.getCurrentChapter());
    }

    @Test
    public void normalStopsAtTheBooksEnd() {
        click(R.id.goToLast, 2);
        click(R.id.playPause, 1);
        // idle is enough here: in normal mode, reading ends at the book's last sentence and stops
        // posting work.
        AppDriver.idle();
        // Only the last chapter's two sentences are spoken, the button is back to Play, and the
        // chapter stays 2.
        assertEquals(2, spoken().size());
        assertEquals("Play", reader.playPauseButton.getTag());
        assertEquals(2, reader.getCurrentChapter());
    }

    @Test
    public void chapterStartsTheChapterAgain() {
        click(R.id.repeat, 2); // normal → book → chapter
        assertEquals(CHAPTER_1, playPastTheChapterEnd());
        assertEquals(0, reader.getCurrentChapter());
        // Index 0 shows that reading restarted at the chapter's first sentence, not just in the
        // same chapter.
        assertEquals(0, reader.book.currentIndex);
    }

    @Test
    public void bookGoesOnFromTheLastChapterToTheFirst() {
        click(R.id.repeat, 1); // normal → book
        click(R.id.goToLast, 2);
        assertEquals(CHAPTER_1, playPastTheChapterEnd());
        assertEquals(0, reader.getCurrentChapter());
    }
}
