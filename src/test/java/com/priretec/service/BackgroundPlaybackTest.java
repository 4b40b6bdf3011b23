/*
 * Robolectric tests that start reading aloud, leave the app, and then run
 * BackgroundPlaybackService by hand from the start intent the app queued. They check the service's
 * foreground notification, that the service stops when the activity resumes, and that media
 * session callbacks reach the reader. The setup registers Japanese speech and the start sound's
 * media info. readThenLeave is the shared path: play, wait for speech, pause, take the queued
 * start intent, then call onCreate and onStartCommand. send reaches the platform session's
 * callback object by reflection.
 */
package com.priretec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.priretec.constitution.AppDriver;
import com.priretec.constitution.MyBookReaderFragment;
import com.priretec.constitution.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.tts.TextToSpeechManager;

/** Reading goes on in the background: the service, its notification and its media session. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlaybackTest {
    Application application = RuntimeEnvironment.getApplication();
    AppDriver app;
    MyBookReaderFragment reader;

    @Before
    public void start() {
        // Marks Japanese as available on the shadow speech engine, so the reader speaks the book
        // aloud here instead of falling back to anything else.
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
        app = new AppDriver();
        reader = app.reader();
        reader.hasChapter(0); // chapter 1, as the chapter list opens it (the session outlives a test)
        // The short sound that the service plays on each start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + application.getPackageName() + "/" + R.raw.subsplash_bg), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Reads aloud, then leaves the app: the system starts the service that onPause asked for. */
    BackgroundPlaybackService readThenLeave() {
        // Reading has to be going on before the pause, because onPause asks for the service only
        // while reading aloud.
        reader.headerView.findViewById(R.id.playPause).performClick();
        AppDriver.untilSpeechStarted();
        app.controller.pause();
        // Takes the oldest queued start intent; if pausing asked for no service, the assertion
        // below fails here rather than later.
        Intent started = shadowOf(application).getNextStartedService();
        assertNotNull(started);
        while (shadowOf(application).getNextStoppedService() != null) ; // those of the app's start
        // The system's part, by hand: its controller would run the looper dry, and the book with it.
        BackgroundPlaybackService service = Robolectric.buildService(BackgroundPlaybackService.class, started).get();
        // The same order the system uses: onCreate first, then onStartCommand with flags 0 and
        // start id 1, on the intent the app itself queued.
        service.onCreate();
        service.onStartCommand(started, 0, 1);
        return service;
    }

    /**
     * Lists every text the shadow engine was asked to speak, in order, so a growing size means a
     * new utterance has begun.
     */
    static List<String> spoken() {
        return shadowOf(TextToSpeechManager.instance.getEngine()).getSpokenTextList();
    }

    @Test
    public void leavingWhileReadingShowsTheMediaNotificationAndComingBackStopsTheService() {
        BackgroundPlaybackService service = readThenLeave();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(app.activity.getString(R.string.app_name),
                notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        List<String> actions = new ArrayList<>();
        // Collects the button titles in notification order, so the assertion checks their order as
        // well as their labels.
        for (Notification.Action action : notification.actions) actions.add(action.title.toString());
        assertEquals(List.of("Close", "Previous", "Pause", "Next"), actions);

        // Resuming the activity must stop the service; the stop intents from the app's start were
        // drained in readThenLeave, so this one comes from the resume.
        app.controller.resume();
        Intent stopped = shadowOf(application).getNextStoppedService();
        assertEquals(BackgroundPlaybackService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void aMediaButtonThatStartsTheServiceBringsItToTheForeground() {
        // A media button intent for play, as the system sends when a headset or Bluetooth button
        // starts the service with no activity asking for it.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        BackgroundPlaybackService service =
                Robolectric.buildService(BackgroundPlaybackService.class, button).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    /** A media action reaches the session as the system delivers a controller's or a button's. */
    static void send(BackgroundPlaybackService service, String action) {
        // mCbStub is the object that the platform MediaSession calls when a controller sends an
        // action. The action is looked up by name with a String and two int parameters, so it must
        // be one of the stub's callbacks of that shape, such as onPlay or onPause.
        Object fromSystem = ReflectionHelpers.getField(service.mediaSession.getMediaSession(), "mCbStub");
        ReflectionHelpers.callInstanceMethod(fromSystem, action, ClassParameter.from(String.class, "com.android.systemui"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1000));
    }

    @Test
    public void mediaActionsReachTheReader() {
        BackgroundPlaybackService service = readThenLeave();

        // Pausing stops the speech engine outright; only the first sentence has been spoken so
        // far.
        send(service, "onPause");
        AppDriver.stepUntil(() -> !reader.isPlaying());
        assertTrue(shadowOf(TextToSpeechManager.instance.getEngine()).isStopped());
        assertEquals(1, spoken().size());

        // Play speaks the current sentence again rather than the next one, so the spoken list
        // grows to 2 while the index stays 0.
        send(service, "onPlay");
        AppDriver.stepUntil(() -> spoken().size() == 2);
        assertTrue(reader.isPlaying());
        assertEquals(0, reader.book.currentIndex); // the same sentence again

        // Next and previous each move the current sentence by exactly one, from 0 to 1 and back.
        send(service, "onNext");
        AppDriver.stepUntil(() -> reader.book.currentIndex == 1);
        send(service, "onPrevious");
        AppDriver.stepUntil(() -> reader.book.currentIndex == 0);

        // Stop ends playback and also stops the service, which shows up as a stop intent for its
        // class.
        send(service, "onStop");
        AppDriver.stepUntil(() -> !reader.isPlaying());
        Intent stopped = shadowOf(application).getNextStoppedService();
        assertEquals(BackgroundPlaybackService.class.getName(), stopped.getComponent().getClassName());
    }
}
