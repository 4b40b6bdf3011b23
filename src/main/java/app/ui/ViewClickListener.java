/*
 * Handles clicks for several screens, choosing by mode and casting the owner to that mode's
 * fragment. Mode 5 gathers the dictionary dialog's fields into a Bundle and hands it to the list
 * fragment's applyEdit, either with a new dictionary or with the selected one. The list is
 * refreshed and the dialog closed only when that edit succeeds.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dictionary.Dictionary;
import app.dictionary.DictionaryDialogFragment;
import app.dictionary.DictionaryListFragment;
import app.dictionary.RegexTable;
import app.dictionary.TrieTable;
import app.reader.BookReaderFragment;
import app.reader2.ReaderFragmentBase;

import com.priretec.dictionary.DictionaryManagerFragment;

import java.util.Locale;

/**
 * Click handler chosen by mode: 4 opens or closes the help book's chapter drawer, 5 is the OK
 * button of the dictionary dialog, 6 takes the dictionary manager from the editor back to the
 * list, 7 opens the reader's language picker.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public ViewClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 4: {
                // Toggles the drawer that opens from the end edge, based on whether it is open
                // now.
                DrawerLayout drawer = ((BookReaderFragment) owner).drawerLayout;
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    drawer.openDrawer(GravityCompat.END);
                }
                break;
            }
            case 5: {
                DictionaryDialogFragment dialog = (DictionaryDialogFragment) owner;
                DictionaryListFragment list = dialog.listener;
                Bundle bundle = new Bundle();
                bundle.putString("name", dialog.nameEdit.getText().toString());
                // Spinner slot 0 is "not available", which means any language.
                int position = dialog.localeSpinner.getSelectedItemPosition();
                // Slot p maps to locales entry p - 1; for example slot 3 gives locales[2]. Slot 0,
                // and -1 when nothing is selected, give null.
                bundle.putSerializable("locale", position <= 0 ? null : (Locale) dialog.locales.get(position - 1));
                bundle.putBoolean("caseSensitive", dialog.caseCheck.isChecked());
                bundle.putBoolean("regex", dialog.regexCheck.isChecked());
                try {
                    // editMode holds the "mode" argument, which is true when creating.
                    if (dialog.editMode) {
                        // The type is chosen from the regex box: RegexTable when it is checked,
                        // TrieTable otherwise.
                        Dictionary dictionary = bundle.getBoolean("regex") ? new RegexTable() : new TrieTable();
                        // applyEdit runs before addDictionary, so an edit that throws skips the
                        // add and leaves the manager unchanged.
                        list.applyEdit(bundle, dictionary);
                        list.manager.addDictionary(dictionary);
                    } else {
                        list.applyEdit(bundle, list.selected);
                    }
                } catch (Exception e) {
                    // The dialog stays open so the entry can be corrected.
                    Toast.makeText(dialog.requireContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Reached only after applyEdit succeeds, so the list is redrawn and the dialog
                // closed only for a stored edit.
                list.refreshList();
                dialog.dismiss();
                break;
            }
            case 6:
                ((DictionaryManagerFragment) owner).showContent();
                break;
            // Every mode other than 4, 5 and 6 is taken here, so the owner must be a
            // ReaderFragmentBase.
            default:
                ((ReaderFragmentBase) owner).showLanguagePicker();
                break;
        }
    }
}
