package ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.HtmlDialogFragment;
import app.reader2.ChooserMode;
import com.priretec.fragment.FileChooserDialog;
import com.priretec.constitution.MainActivity;
import com.priretec.constitution.R;

/**
 * Handles the clicks of the main screen's menu entries.
 */
public final class MenuClickListener implements View.OnClickListener {

    public final int action;

    public final MainActivity activity;

    /**
     * action picks the branch in onClick: 0 to 3 and 5 select a fixed entry, any other value toggles
     * full screen.
     */
    public MenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final MainActivity activity = this.activity;
        switch (this.action) {

            case 0:
                // Move the menu drawer at the start edge.
                activity.drawerLayout.openDrawer(Gravity.START); break;
            case 1:
                // This dereferences bookReaderFragment, so it must be set before this entry is
                // clicked.
                FragmentManager fm = activity.bookReaderFragment.getParentFragmentManager();
                Bundle args = new Bundle();
                args.putString("html_file", activity.getString(R.string.about_file));
                HtmlDialogFragment dialog = new HtmlDialogFragment();
                // The arguments are attached before the dialog is shown under the tag "about".
                dialog.setArguments(args);
                dialog.show(fm, "about");
                break; // About dialog
            case 2:
                // Open the current constitution.
                activity.openBook("constitution.zip"); break;
            case 3:
                // Open the Meiji constitution.
                activity.openBook("meiji.zip"); break;
            case 5:
                // Pick a book zip; MainActivity.onActivityResult opens it.
                Intent intent = new Intent(activity, FileChooserDialog.class);
                intent.putExtra("mode", ChooserMode.MODE_CHOOSE_FILE);
                intent.putExtra("file_type", "zip");
                activity.startActivityForResult(intent, 1);
                break;
            default:
                activity.toggleFullScreen(); break;
        }
    }
}
