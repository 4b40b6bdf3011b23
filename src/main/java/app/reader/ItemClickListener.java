/*
 * Handles list taps for two owners, chosen by kind. Kind 0 treats the target as the
 * BookReaderFragment and opens the tapped chapter. Any other kind treats it as a
 * FileChooserDialog: a directory is entered, save-as mode copies the file name into the input, and
 * a zip prompts for extraction when viewZip is set. Other files are opened.
 */
package app.reader;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.reader2.ChooserMode;
import app.reader2.CreateDirClickListener;

import com.priretec.fragment.FileChooserDialog;

import java.io.File;
import java.util.Locale;

import app.util.FileUtils;
import app.util.TextUtil;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Picks the type target is cast to; a mismatched pair fails at that cast with
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Object target = this.target;
        switch (kind) {
            case 0:
                BookReaderFragment fragment = (BookReaderFragment) target;
                // position is 0-based and showPage takes 1-based numbers, so a tap on position 2
                // shows entry 3.
                fragment.showPage(position + 1);
                fragment.drawerLayout.closeDrawers();
                return;
            default:
                FileChooserDialog fileChooserDialog = (FileChooserDialog) target;
                // Relies on files having the same order as the adapter positions.
                File file = (File) fileChooserDialog.files.get(position);
                if (file.isDirectory()) {
                    fileChooserDialog.navigateTo(file.getAbsolutePath());
                    return;
                }
                // In save-as mode a tapped file is never opened; only its name is copied.
                if (fileChooserDialog.mode == ChooserMode.MODE_SAVE_AS) {
                    fileChooserDialog.fileNameInput.setText(file.getName());
                    return;
                }
                if (fileChooserDialog.viewZip) {
                    String fileExtension = FileUtils.getFileExtension(file.getName());
                    // The match ignores case, so "Book.ZIP" counts; a null extension falls through
                    // to openFile.
                    if (fileExtension != null && fileExtension.equalsIgnoreCase("zip")) {
                        File parentFile = file.getParentFile();
                        // An archive with no parent directory cannot get a folder next to it, so
                        // the tap is ignored.
                        if (parentFile == null) {
                            return;
                        }
                        // Ask before extracting the archive into a folder next to it
                        File targetDir = new File(parentFile, FileUtils.getFileNameWithoutExtension(file.getName()));
                        StringBuilder sb = new StringBuilder();
                        // An existing folder adds a red warning line built from the format string
                        // and the folder's name.
                        if (targetDir.exists()) {
                            sb.append("<font color='red'>");
                            sb.append(String.format(Locale.US, fileChooserDialog.getString(2131820763), targetDir.getName()));
                            sb.append("</font><br>");
                        }
                        sb.append(targetDir.getPath());
                        sb.append("<br>------------<br>");
                        sb.append(FileChooserDialog.buildFileDescription(fileChooserDialog, file));
                        String title = fileChooserDialog.getString(2131820918);
                        String positiveLabel = fileChooserDialog.getString(2131820917);
                        // The confirm button gets the target folder and the archive; cancel only
                        // closes the prompt.
                        CreateDirClickListener createDirClickListener = new CreateDirClickListener(fileChooserDialog, targetDir, fileChooserDialog, file);
                        AlertDialog.Builder builder = new AlertDialog.Builder(fileChooserDialog);
                        builder.setTitle(title).setMessage(TextUtil.toSpanned(sb.toString())).setPositiveButton(positiveLabel, createDirClickListener).setNegativeButton(fileChooserDialog.getString(android.R.string.cancel), null).setCancelable(true).create().show();
                        return;
                    }
                }
                fileChooserDialog.openFile(file);
                return;
        }
    }
}
