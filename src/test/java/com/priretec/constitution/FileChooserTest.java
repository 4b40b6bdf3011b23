/*
 * Drives the FileChooserDialog activity in two ways: in open mode from the start drawer, and in
 * save-as mode on the app's Downloads folder. It checks the files the chooser lists, the dialogs
 * it raises and the result it returns. Before each test, a book zip from the assets and a one-byte
 * text file are written to that folder. The chooser is built from an Intent with Robolectric and
 * rows are picked by their index in its files list. Dialogs are confirmed with their positive
 * button, each followed by idle so that posted work runs.
 */
package com.priretec.constitution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.priretec.fragment.FileChooserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.reader2.ChooserMode;

/** The file chooser that the start drawer's "Open a book file" starts. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    File folder;
    File book;
    File other;

    @Before
    public void putABookInDownloads() throws Exception {
        // The app's own external Downloads directory. The save-as tests pass it as base_directory,
        // and the open test reaches it through the mn_download menu item.
        folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        book = new File(folder, "old.zip");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("meiji.zip")) {
            // Files.copy throws if the target already exists, so each test relies on starting from
            // a folder without old.zip.
            Files.copy(in, book.toPath());
        }
        other = new File(folder, "notes.txt");
        // A file of a type the chooser cannot open, for the refusal case.
        Files.write(other.toPath(), new byte[] {'a'});
    }

    static FileChooserDialog start(Intent intent) {
        FileChooserDialog chooser = Robolectric.buildActivity(FileChooserDialog.class, intent).setup().get();
        AppDriver.idle();
        return chooser;
    }

    static void clickRow(FileChooserDialog chooser, File file) {
        // Rows are found by the file's index in files, so files and the list's rows must share one
        // order.
        chooser.fileList.performItemClick(null, chooser.files.indexOf(file), 0);
        AppDriver.idle();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void aChosenBookZipOpensInTheReader() {
        AppDriver app = new AppDriver();
        app.activity.findViewById(R.id.menu_open_file).performClick();
        // The drawer item starts the chooser for a result. The started Intent is used again, both
        // to build the chooser activity and to match the result later.
        Intent started = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        FileChooserDialog chooser = start(started);
        ((NavigationView) chooser.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.mn_download, 0);
        clickRow(chooser, other);
        // The text file is refused with a toast, and the chooser stays open.
        assertEquals(chooser.getString(R.string.cannot_open_file_type), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        clickRow(chooser, book);

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Hands the chooser's result Intent back to the main activity as if the system had
        // delivered it. That opens the book, whose title then shows in the toolbar.
        shadowOf(app.activity).receiveResult(started, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        AppDriver.idle();
        assertEquals("旧き憲法のしくみ", app.activity.toolbar.getTitle().toString());
    }

    @Test
    public void newFolderDeleteAndOverwriteQuestion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserDialog.class)
                .putExtra("mode", ChooserMode.MODE_SAVE_AS).putExtra("base_directory", folder);
        FileChooserDialog chooser = start(intent);

        chooser.findViewById(R.id.New).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Notes");
        ok(ask);
        File notes = new File(folder, "Notes");
        assertTrue(notes.isDirectory());
        // The new folder is created on disk and added to the listing at once.
        assertTrue(chooser.files.contains(notes));

        // A long press on the row: its context menu offers "Delete...", which asks first.
        chooser.fileList.showContextMenuForChild(chooser.fileList.getChildAt(chooser.files.indexOf(notes)));
        AppDriver.idle();
        // Item 0 of the context-menu dialog is Delete.... It raises a confirmation, and the ok
        // that follows removes the folder from disk and from the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.idle();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(notes.exists());
        assertFalse(chooser.files.contains(notes));

        chooser.fileNameInput.setText("old.zip");
        // Saving under an existing name asks first, and the chooser stays open until that question
        // is answered.
        chooser.findViewById(R.id.Save).performClick();
        AppDriver.idle();
        AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(overwrite).getMessage().toString().contains("old.zip"));
        assertFalse(chooser.isFinishing());
        ok(overwrite);
        // Once the overwrite is confirmed, the result points at the existing file's path.
        assertEquals(book.getPath(), shadowOf(chooser).getResultIntent().getData().getPath());
    }

    /** A pasted folder name that holds a slash is refused, as a typed slash is. */
    @Test
    public void aFolderNameWithASlashIsRefused() {
        FileChooserDialog chooser = start(new Intent(RuntimeEnvironment.getApplication(), FileChooserDialog.class)
                .putExtra("mode", ChooserMode.MODE_SAVE_AS).putExtra("base_directory", folder));
        chooser.findViewById(R.id.New).performClick();
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The whole text is refused, not just the slash, so the field stays empty.
        name.setText("a/b");
        assertEquals("", name.getText().toString());
    }
}
