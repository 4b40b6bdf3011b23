/*
 * Tests that the reader plays a chapter's recorded audio through AudioPlayer and moves the
 * highlight with its cues. They also check that starting audio stops running speech, and that HTTP
 * sources go through a loopback ProxyServer. The setup brings the reader to chapter 3 with two
 * goToLast clicks from chapter 1. The shadow MediaPlayer needs media info registered for each data
 * source, which chapterAudioLastsTwoSeconds provides. The player's tracking thread is a real
 * background thread, so waitFor and untilTracking poll in real time while idling the main looper.
 */
package player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;

import com.priretec.constitution.AppDriver;
import com.priretec.constitution.MyBookReaderFragment;
import com.priretec.constitution.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.tts.SpeechCompletionThread;
import app.tts.TextToSpeechManager;

/**
 * Chapter 3 of constitution.zip has recorded audio (two sentences, cues 0–1 s and 1–2 s). The text-to-
 * speech engine here speaks no Japanese, so the reader plays the recording.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterAudioTest {
    AppDriver app;
    MyBookReaderFragment reader;

    @Before
    public void start() {
        app = new AppDriver();
        reader = app.reader();
        reader.hasChapter(0); // chapter 1, as the chapter list opens it (the session outlives a test)
        // The two goToLast clicks from chapter 1 bring the reader to chapter 3, the chapter with
        // audio that these tests rely on.
        reader.headerView.findViewById(R.id.goToLast).performClick();
        reader.headerView.findViewById(R.id.goToLast).performClick();
    }

    String highlighted() {
        // While playing, the last script sent to the main page is the highlight call for the
        // current sentence.
        return shadowOf(reader.pageView.webView).getLastLoadedUrl();
    }

    /** The player's tracking thread posts from the background: wait for it, in real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so the
        // thread's posts run; the final assertion fails if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppDriver.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The tracking thread has taken its start position (on a device the clock runs meanwhile). */
    static void untilTracking(AudioPlayer audio) throws InterruptedException {
        // A queued message with what 2 on the player's handler shows that tracking has begun. It
        // polls up to 500 × 10 ms and never idles the looper, which would run that message before
        // it could be seen.
        for (int i = 0; i < 500 && !audio.handler.hasMessages(2); i++) Thread.sleep(10);
        assertTrue(audio.handler.hasMessages(2));
    }

    /** The player's source for chapter 3's audio asset lasts 2 s. */
    void chapterAudioLastsTwoSeconds() throws Exception {
        // Maps every file descriptor to "asset at " plus its offset, and registers 2000 ms of
        // duration and no preparation delay under the key for this asset's offset, so the shadow
        // player finds them.
        AssetFileDescriptor asset = app.activity.getAssets().openFd("audio/constitution_03.wav");
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset at " + asset.getStartOffset()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void theAudioPlaysFromItsAssetAndTheHighlightFollowsItsCues() throws Exception {
        chapterAudioLastsTwoSeconds();

        reader.headerView.findViewById(R.id.playPause).performClick();
        AppDriver.idle();
        AudioPlayer audio = reader.book.sentencePlayer;
        assertTrue(audio.mediaPlayer.isPlaying());
        // Playback begins on the chapter's first sentence, so the first highlight is sentence 0.
        assertEquals("javascript:highlightSentenceAt(0);", highlighted());

        // Waiting first lets the thread read its start position at 0, before the clock jumps.
        untilTracking(audio);
        // Moving the main looper's clock 1100 ms carries the shadow player past the first cue's
        // end at 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the first cue
        waitFor(() -> "javascript:highlightSentenceAt(1);".equals(highlighted()));
        waitFor(audio.mediaPlayer::isPlaying);
        // On reaching the second sentence, the player sits at that cue's start, 1000 ms.
        assertEquals(1000, audio.mediaPlayer.getCurrentPosition()); // the second cue starts at 1 s

        untilTracking(audio);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the last cue
        // Past 2 s the last cue has ended, playback stops, and the button's tag goes back to
        // "Play".
        waitFor(() -> "Play".equals(reader.playPauseButton.getTag()));
    }

    @Test
    public void theAudioStopsSpeechWhoseWatcherIsStillRunning() throws Exception {
        chapterAudioLastsTwoSeconds();
        // Speech is still being spoken, and the thread that awaits its end is running.
        TextToSpeechManager tts = reader.book.tts;
        // Speech is started by hand, and a SpeechCompletionThread is left running as if waiting
        // for it to finish.
        tts.speak("Article 1.");
        tts.speakThread = new SpeechCompletionThread(tts);
        tts.speakThread.start();

        reader.headerView.findViewById(R.id.playPause).performClick();
        AppDriver.idle();
        assertTrue(reader.book.sentencePlayer.mediaPlayer.isPlaying());
        // Starting the recording stopped the shadow engine, even with the completion thread still
        // alive.
        assertTrue(shadowOf(tts.getEngine()).isStopped());
        // Toggles playback off again so the media player is not left running.
        reader.book.togglePlayback();
    }

    @Test
    public void aSecondHttpSourceClosesTheFirstProxy() throws Exception {
        // Every source gets 2 s of media info, so any URL, including the proxy's, can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioPlayer audio = reader.book.sentencePlayer;
        audio.load(app.activity, "http://127.0.0.1:1/chapter3.wav");
        // Keeps the first proxy, because the next load replaces audio.proxy.
        ProxyServer first = audio.proxy;
        audio.load(app.activity, "http://127.0.0.1:1/chapter4.wav");
        // Gives the first proxy's thread up to 1 s to end after its socket is closed.
        first.thread.join(1000);
        assertTrue(first.serverSocket.isClosed());
        assertFalse(first.thread.isAlive());
        audio.load(app.activity, "audio/constitution_03.wav"); // a local source closes the second
    }

    @Test
    public void anHttpSourcePlaysThroughTheLoopbackProxy() throws Exception {
        byte[] audio;
        try (InputStream in = app.activity.getAssets().open("audio/constitution_03.wav")) {
            audio = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/chapter3.wav", exchange -> {
            // Sends the full asset with its exact length, so the proxied bytes can be compared one
            // for one.
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/chapter3.wav";
            reader.book.sentences.a = url; // the chapter's audio source, as a book on the web names it
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

            reader.headerView.findViewById(R.id.playPause).performClick();
            AppDriver.idle();
            MediaPlayer player = reader.book.sentencePlayer.mediaPlayer;
            String source = shadowOf(player).getSourceUri().toString();
            assertTrue(source, source.matches("http://127\\.0\\.0\\.1:\\d+/" + url));
            assertTrue(player.isPlaying());
            // What the media player reads from the proxy is the server's audio.
            try (InputStream in = new URL(source).openStream()) {
                assertArrayEquals(audio, in.readAllBytes());
            }
        } finally {
            // Stops playback before the server goes away, so the proxy and the player do not keep
            // reading from it.
            reader.book.togglePlayback();
            server.stop(0);
        }
    }
}
