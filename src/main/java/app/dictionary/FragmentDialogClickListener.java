/*
 * Handles a tap in one of two dialogs, chosen by the action given at construction. Action 0
 * deletes a dictionary's file and its list entry, then toasts the result and refreshes the list.
 * Any other action treats item as the dialog's row labels, copies the tapped label into the
 * reader's locale spinner and reruns onSetup so that language takes effect.
 */
package app.dictionary;

import android.content.DialogInterface;
import android.widget.Toast;

import com.priretec.constitution.R;

import app.reader2.BaseFragment;
import app.reader2.ReaderFragmentBase;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog handler shared by two screens: action 0 confirms deleting a dictionary, and any other
 * action picks an entry from a list for the reader.
 */
public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Cast to DictionaryListFragment for action 0 and to ReaderFragmentBase otherwise, so the
     * fragment must match the action.
     */
    public final BaseFragment fragment;
    public final Object item;
    public final int action;

    public FragmentDialogClickListener(BaseFragment fragment, Object item, int action) {
        this.action = action;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                DictionaryListFragment listFragment = (DictionaryListFragment) fragment;
                Dictionary dictionary = (Dictionary) item;
                DictionaryManager manager = listFragment.manager;
                String message;
                // Looks the dictionary up by its file, so an equal but separate instance still
                // matches; -1 goes straight to the failure toast.
                int i = manager.indexOf(dictionary);
                if (i >= 0) {
                    File file = ((Dictionary) manager.dictionaries.get(i)).file;
                    // With no file, the logged message ends in the text null and the failure toast
                    // follows.
                    if (file == null) {
                        message = "Couldn't delete the dictionary. " + null;
                    } else if (!file.exists() || file.delete()) {
                        manager.dictionaries.remove(i);
                        Toast.makeText(listFragment.getActivity(), listFragment.getString(R.string.dictionaryDeleted), Toast.LENGTH_SHORT).show();
                        // Clears the selection, then refreshes, which also saves the shortened
                        // list.
                        listFragment.selectIndex(-1);
                        listFragment.refreshList();
                        return;
                    } else {
                        message = "Couldn't delete the dictionary. " + file.getAbsolutePath();
                    }
                    // Both failure paths log at level 6 and fall through to the same toast as a
                    // dictionary that wasn't found.
                    Logger.log(6, manager, message);
                }
                Toast.makeText(listFragment.getActivity(), listFragment.getString(R.string.errorFailedDeleteDictionary), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                ReaderFragmentBase reader = (ReaderFragmentBase) fragment;
                ArrayList items = (ArrayList) item;
                // which is the index of the tapped row and must lie within items.
                reader.localeSpinner.setText((CharSequence) items.get(which));
                // Choosing row 0, the engine-unavailable label, matches no cached locale, so
                // onSetup falls back to the chapter's locales.
                reader.onSetup();
                dialog.dismiss();
                break;
            }
        }
    }
}
