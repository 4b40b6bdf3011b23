/*
 * Starts MainActivity through a Robolectric ActivityController and supplies the callbacks a device
 * would. These are the page-finished events for the reader's two page views and the text-to-speech
 * engine's init result. The constructor fires them in a fixed order after a first idle, so every
 * test starts from a reader whose pages are loaded and whose engine is ready. The static helpers
 * run the main looper, either fully (idle) or one task at a time until a condition holds
 * (stepUntil). Tests that build their own activities use them too.
 */
package com.priretec.constitution;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.priretec.view.DocumentView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import app.tts.TextToSpeechManager;

/**
 * Starts MainActivity in Robolectric as a device would, and plays the device's part: each page view
 * finishes loading its page (Robolectric's WebView never does), and the text-to-speech engine
 * answers its init.
 */
public final class AppDriver {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppDriver() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the tasks queued during setup run first, so the page views' loads and the engine's
        // creation are in place before they are answered.
        idle();
        MyBookReaderFragment reader = reader();
        finishLoading(reader.secondaryPageView);
        finishLoading(reader.pageView);
        answerTextToSpeechInit();
    }

    public MyBookReaderFragment reader() {
        return activity.bookReaderFragment;
    }

    /** The page view's client hears that its page finished loading, once. */
    public static void finishLoading(DocumentView view) {
        ShadowWebView web = shadowOf(view.webView);
        // The shadow keeps the WebViewClient the app set. It is called directly with the last
        // loaded URL, as a device would once the load completed.
        web.getWebViewClient().onPageFinished(view.webView, web.getLastLoadedUrl());
        idle();
    }

    public static void answerTextToSpeechInit() {
        TextToSpeech engine = TextToSpeechManager.instance.getEngine();
        // No engine exists until the app creates one, so there may be nothing to answer.
        if (engine != null) {
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        idle();
    }

    /** A tap on an item of the toolbar's menu. */
    public void clickMenu(int itemId) {
        activity.toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** An animated drawer open or close moves only as the screen is drawn: draw until it settles. */
    public void settleDrawers() {
        // Thirty frames of 20 ms move the clock 600 ms. Each frame is followed by computeScroll
        // and an idle, so the drawer's scroller moves and its callbacks run.
        for (int frame = 0; frame < 30; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            activity.drawerLayout.computeScroll();
            idle();
        }
    }

    /**
     * Runs the main looper's tasks one at a time until done holds: reading aloud in a repeat mode
     * never lets the looper go idle.
     */
    public static void stepUntil(BooleanSupplier done) {
        // Five hundred tasks bound the wait. done is checked before each task, so a state that is
        // already reached runs no task at all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the awaited state never came");
        }
    }

    /** The engine has reported that the utterance started, and the reader has heard it. */
    public static void untilSpeechStarted() {
        Handler handler = TextToSpeechManager.instance.handler;
        // Message code 10 on the manager's handler must first appear and then be consumed, so the
        // reader has handled it before this returns.
        stepUntil(() -> handler.hasMessages(10));
        stepUntil(() -> !handler.hasMessages(10));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
