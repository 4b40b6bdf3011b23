/*
 * Drives reading aloud through the buttons in the reader's header. It checks what the shadow
 * text-to-speech engine was asked to speak and which sentence the page was told to highlight. Each
 * test builds a fresh AppDriver with Japanese marked as available, so the engine's language check
 * passes, and then opens chapter 1. Speech progress is advanced with AppDriver.stepUntil or
 * untilSpeechStarted, because reading keeps queuing work. The speed and volume tests read their
 * results back from the engine's private parameters and from the AudioManager.
 */
package app.reader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;

import com.priretec.constitution.AppDriver;
import com.priretec.constitution.MyBookReaderFragment;
import com.priretec.constitution.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import app.tts.SpeechCompletionThread;
import app.tts.TextToSpeechManager;

/** Reading aloud by text-to-speech, driven through the player in the reader's header. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    /**
     * The first sentence of chapter 1 of the book that is open at start, as it reaches the engine
     * after dictionary rewriting.
     */
    static final String CONSTITUTION_1_1 = "第一条　このけんぽうは、国の最高の決まりであり、すべての法律はこれに従う";

    AppDriver app;
    MyBookReaderFragment reader;

    @Before
    public void start() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
        app = new AppDriver();
        reader = app.reader();
        reader.hasChapter(0); // chapter 1, as the chapter list opens it (the session outlives a test)
    }

    void click(int id) {
        // performClick runs the listener at once. Anything the listener posts to the main looper
        // still needs idle or stepUntil to run.
        reader.headerView.findViewById(id).performClick();
    }

    static List<String> spoken() {
        // Every text passed to the engine's speak, in order, so a sentence spoken twice appears
        // twice.
        return shadowOf(TextToSpeechManager.instance.getEngine()).getSpokenTextList();
    }

    String highlighted() {
        // Highlighting reaches the page as a javascript: URL load, so the last loaded URL names
        // the index of the highlighted sentence.
        return shadowOf(reader.pageView.webView).getLastLoadedUrl();
    }

    @Test
    public void playSpeaksSentenceOneAsTheDictionariesRewroteItThenSentenceTwo() {
        // The old-style book (menu: help): only the built-in classical dictionary turns 此ノ into
        // この; it and the book's own dictionary turn 憲法 into けんぽう.
        app.activity.drawerLayout.findViewById(R.id.menu_help).performClick();
        AppDriver.idle();
        reader.hasChapter(0);
        // The first speak happens inside the click itself, which is why it is asserted before any
        // looper step.
        click(R.id.playPause);
        assertEquals(List.of("第一条　このけんぽうハ国ノ組織ト其ノ権能ノ大要ヲ定ム"), spoken());
        assertEquals("javascript:highlightSentenceAt(0);", highlighted());
        // The next sentence is queued only after the engine's progress callbacks run. So looper
        // tasks are run one at a time until a second text appears.
        AppDriver.stepUntil(() -> spoken().size() == 2);
        assertEquals("第二条　国ノ権能ハ立法行政司法ノ三部ニ分ル", spoken().get(1));
        assertEquals("javascript:highlightSentenceAt(1);", highlighted());
    }

    @Test
    public void pauseStopsAndPlayResumesAtTheSameSentence() {
        click(R.id.playPause);
        // Waits until the reader has handled the engine's start report, so the next click pauses
        // an utterance that is already running.
        AppDriver.untilSpeechStarted();
        click(R.id.playPause);
        AppDriver.idle();
        assertTrue(shadowOf(TextToSpeechManager.instance.getEngine()).isStopped());
        assertEquals("Play", reader.playPauseButton.getTag());
        // Pausing speaks nothing more: the list still holds the one sentence.
        assertEquals(List.of(CONSTITUTION_1_1), spoken());

        // Resuming speaks the paused sentence again from its start, and the sentence index stays
        // 0.
        click(R.id.playPause);
        assertEquals(List.of(CONSTITUTION_1_1, CONSTITUTION_1_1), spoken());
        assertEquals(0, reader.book.currentIndex);
    }

    @Test
    public void stopShowsTheStoppedMessage() {
        click(R.id.playPause);
        AppDriver.untilSpeechStarted();
        click(R.id.stop);
        // The toast and the engine's stop are both in place right after the click, with no looper
        // step.
        assertEquals(app.activity.getString(R.string.stopped), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(TextToSpeechManager.instance.getEngine()).isStopped());
        assertFalse(reader.isPlaying());
    }

    @Test
    public void sentenceAndChapterButtonsMoveAsTheirNamesSay() {
        // Two clicks from the chapter's start land on index 1, and the highlight follows the
        // index.
        click(R.id.playNext);
        click(R.id.playNext);
        assertEquals(1, reader.book.currentIndex);
        assertEquals("javascript:highlightSentenceAt(1);", highlighted());
        click(R.id.playNext); // past the chapter's last sentence: the next chapter's first
        assertEquals(1, reader.getCurrentChapter());
        assertEquals(0, reader.book.currentIndex);
        click(R.id.playPrevious); // before its first: the previous chapter's last
        assertEquals(0, reader.getCurrentChapter());
        assertEquals(1, reader.book.currentIndex);

        // goToLast moves one chapter on, not to the book's last chapter. From chapter 0 it reaches
        // 1, and RepeatModeTest needs two clicks to reach chapter 2.
        click(R.id.goToLast);
        assertEquals(1, reader.getCurrentChapter());
        click(R.id.goToFirst);
        assertEquals(0, reader.getCurrentChapter());
        click(R.id.goToFirst); // there is none before the first
        assertEquals(0, reader.getCurrentChapter());
    }

    @Test
    public void speedBarSetsTheSpeechRateAndIsRemembered() {
        SeekBar bar = reader.headerView.findViewById(R.id.seekBar);
        // setProgress fires the bar's change listener, which sets the engine's rate from the
        // progress value, so 200 gives 200.
        bar.setProgress(200);
        assertEquals(200, speechRate());

        // The activity is destroyed and a new AppDriver is built. The values checked next show
        // that the progress was stored and applied again to the engine on the next start.
        app.controller.pause().stop().destroy();
        app = new AppDriver();
        assertEquals(200, ((SeekBar) app.reader().headerView.findViewById(R.id.seekBar)).getProgress());
        assertEquals(200, speechRate());
    }

    /** The rate the engine speaks at, ×100, as setSpeechRate keeps it. */
    static int speechRate() {
        TextToSpeech engine = TextToSpeechManager.instance.getEngine();
        // There is no public getter for the rate, so the private mParams bundle is read by
        // reflection.
        return ReflectionHelpers.<android.os.Bundle>getField(engine, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE);
    }

    @Test
    public void aSpeechWatcherEndsQuietlyWhenItsEngineIsReleased() {
        // This is a manager of its own, apart from the shared instance, so releasing it leaves the
        // app's engine alone.
        TextToSpeechManager tts = new TextToSpeechManager();
        tts.init(app.activity);
        SpeechCompletionThread watcher = new SpeechCompletionThread(tts);
        // The engine is released before run is called, which is the case under test.
        tts.release();
        watcher.run(); // on a thread of its own, an exception here would end the app
    }

    @Test
    public void muteAndVolumeActOnTheMusicStream() {
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // The mute button toggles: a second click unmutes.
        click(R.id.mute);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        click(R.id.mute);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // The volume starts from a known 5 so that each one-step click shows: 5 + 1 = 6, then 6 -
        // 1 - 1 = 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(R.id.volInc);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.volDec);
        click(R.id.volDec);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
