/*
 * Opens the START drawer on a fresh AppDriver and checks what its items and the full-screen switch
 * do, and that the Back key closes the drawer rather than the activity. Items are clicked by view
 * id, and the effects are read from the toolbar title, the chapter list, the started intents,
 * toasts and the decor view's system UI flags. DisplayState.fullScreen is static, so the
 * full-screen test resets it to mimic a new process, and @After clears it again.
 */
package com.priretec.constitution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import app.dialog.HtmlDialogFragment;
import display.DisplayState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start drawer's items and switch, and the Back key with a drawer open. */
@RunWith(RobolectricTestRunner.class)
public class StartDrawerTest {

    @After
    public void leaveFullScreen() {
        // The field is static, so a value left set here would carry into later tests.
        DisplayState.fullScreen = false;
    }

    static AppDriver withDrawerOpen() {
        AppDriver app = new AppDriver();
        // Opening without animation, then idling the looper, leaves the drawer fully open before
        // any click.
        app.activity.drawerLayout.openDrawer(GravityCompat.START, false);
        AppDriver.idle();
        return app;
    }

    static void click(AppDriver app, int id) {
        app.activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    static String chapterTitle(AppDriver app, int position) {
        ListView list = app.activity.chapterChooserFragment.getListView();
        // Builds the row at the position afresh and reads its title view.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.verseTitle)).getText().toString();
    }

    @Test
    public void aboutOpensTheAboutPage() {
        AppDriver app = withDrawerOpen();
        click(app, R.id.menu_copy);
        HtmlDialogFragment about = (HtmlDialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag("about");
        assertNotNull(about);
        // The dialog is found by its "about" tag and shows the about page from the app's assets.
        assertEquals("file:///android_asset/about.html", shadowOf(about.webView).getLastLoadedUrl());
    }

    @Test
    public void constitutionAndMeijiOpenTheirBooksAndAMissingBookShowsTheError() {
        AppDriver app = withDrawerOpen();
        // After the book switch, the toolbar title, the chapter list and the reader's heading all
        // reflect the other book.
        click(app, R.id.menu_help);
        assertEquals("旧き憲法のしくみ", app.activity.toolbar.getTitle().toString());
        assertEquals("第二章　国民ノ権利", chapterTitle(app, 1));
        assertEquals("第一章　総則", app.reader().splitPane.getTitle());

        click(app, R.id.menu_text_size);
        assertEquals("憲法のしくみ", app.activity.toolbar.getTitle().toString());
        assertEquals("第二章　国民の権利", chapterTitle(app, 1));

        // The drawer is settled and opened again before the next item is clicked.
        app.settleDrawers();
        app.activity.drawerLayout.openDrawer(GravityCompat.START, false);
        click(app, R.id.menu_open_file);
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        // While the file chooser is out, the drawer stays open.
        assertTrue(app.activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        ShadowToast.reset();
        // Returning a file that does not exist must raise a toast, close the drawer and keep the
        // book that was showing.
        shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/nowhere/missing.zip"))));
        app.settleDrawers();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("憲法のしくみ", app.activity.toolbar.getTitle().toString());
    }

    @Test
    public void fullScreenSwitchTogglesAndSurvivesPauseAndResume() {
        AppDriver app = withDrawerOpen();
        click(app, R.id.fullScreenSwitch);
        assertEquals(5894, app.activity.getWindow().getDecorView().getSystemUiVisibility());

        // The activity is fully torn down before a new one is built in the same process.
        app.controller.pause().stop().destroy();
        DisplayState.fullScreen = false; // as a new process starts
        AppDriver again = new AppDriver();
        View decor = again.activity.getWindow().getDecorView();
        // The static field was cleared, yet the new activity applies the same flags and shows the
        // switch on, so the state must come from what was persisted.
        assertEquals(5894, decor.getSystemUiVisibility());
        assertTrue(again.activity.fullScreenSwitch.isChecked());

        click(again, R.id.fullScreenSwitch);
        assertEquals(256, decor.getSystemUiVisibility());
        // Turning the switch off clears the static field as well as the window flags.
        assertFalse(DisplayState.fullScreen);
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        AppDriver app = withDrawerOpen();
        // The key-down and key-up events are both dispatched, as a device sends them.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.settleDrawers();
        assertFalse(app.activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer; the activity keeps running.
        assertFalse(app.activity.isFinishing());
    }
}
