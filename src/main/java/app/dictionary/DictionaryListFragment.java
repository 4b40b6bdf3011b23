/*
 * Shows the shared dictionary store in a RecyclerView and handles the toolbar menu for adding,
 * editing, deleting and selecting dictionaries. onCreateView builds the list and a drag helper,
 * onViewCreated loads the store from disk and installs the adapter, and onPause saves the store
 * back. showEditor fills the editor dialog's arguments, and applyEdit turns the returned bundle
 * into a new or renamed .dic file. Inside DictionaryManagerFragment, selecting an entry swaps the
 * parent's content pane for an editor and keeps the toolbar subtitle in step.
 */
package app.dictionary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reader2.BaseFragment;
import app.tts.TextToSpeechManager;
import app.util.FileUtils;
import app.util.Logger;

import com.priretec.dictionary.DictionaryManagerFragment;
import com.priretec.constitution.R;

import androidx.recyclerview.widget.ItemTouchHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class DictionaryListFragment extends BaseFragment {
    /**
     * Every instance of this fragment works on the same store object.
     */
    public final DictionaryStore manager = DictionaryStore.INSTANCE;
    public ItemTouchHelper touchHelper;
    /**
     * Non-null while the selection action mode runs; ActionModeCallback sets it back to null when
     * the mode ends.
     */
    public ActionMode actionMode;
    public RecyclerView recyclerView;
    /**
     * The current dictionary, or null. selectAt sets it, and the edit and delete menu items act on
     * it.
     */
    public Dictionary selected;

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_addDictionary) {
            showEditor(null);
        } else if (id == R.id.menu_deleteDictionary) {
            // Deletion needs a selection. The confirm dialog shows the file name, or an empty
            // string when the dictionary has no file.
            Dictionary dict = selected;
            if (dict == null) {
                Toast.makeText(requireContext(), "No dictionary is selected", Toast.LENGTH_LONG).show();
            } else {
                String message =
                        getString(R.string.message_confirmDeleteDictionary);
                File file = dict.file;
                Logger.showConfirmDialog(getActivity(), message, file == null ? "" : file.getName(), new FragmentDialogClickListener(this, dict, 0));
            }
        } else if (id == R.id.menu_selectDictionary) {
            DictionaryListAdapter listAdapter = (DictionaryListAdapter) recyclerView.getAdapter();
            // With no adapter the view is not set up yet, so the item is consumed and no mode
            // starts.
            if (listAdapter == null) {
                return true;
            }
            listAdapter.notifyDataSetChanged();
            actionMode = recyclerView.startActionMode(new ActionModeCallback(this, listAdapter));
            actionMode.setTitle(R.string.select);
        } else if (id == R.id.menu_editDictionary) {
            // With nothing selected this passes null, so the dialog opens as a new-dictionary
            // editor.
            showEditor(selected);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public final void onPause() {
        persist();
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        DictionaryManager manager = this.manager;
        // A load failure is only shown as a toast; the adapter is still attached over whatever
        // dictionaries are in memory.
        try {
            manager.load(requireContext());
        } catch (IOException | JSONException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        recyclerView.setAdapter(new DictionaryListAdapter(manager.dictionaries, this, touchHelper));
        updateSubtitle();
    }

    /**
     * Applies the editor dialog's result to dict, adding a .dic suffix: the name legal becomes
     * legal.dic in the dictionary directory. A dictionary with no file gets a new empty file. A
     * renamed one is saved into the new file first, and the old file is deleted only after that
     * save succeeds. An unchanged name touches no files. Locale and case sensitivity are set only
     * after the file step succeeds, and any failure propagates unchecked.
     */
    public final void applyEdit(Bundle bundle, Dictionary dict) {
        try {
            String name = bundle.getString("name", "");
            if (name.isEmpty()) {
                throw new IllegalArgumentException(getString(R.string.error_emptyName));
            }

            name = name.concat(".dic");

            File file = new File(manager.dictionaryDir, name);
            File oldFile = dict.file;
            String oldName = oldFile == null ? "" : oldFile.getName();
            if (oldFile == null) {
                if (file.exists()) {
                    throw new Exception(getString(R.string.error_dictionaryAlreadyExists));
                }
                if (!file.createNewFile()) {
                    throw new Exception("Couldn't create the dictionary.\n" + file.getAbsolutePath());
                }
                dict.file = file;
            } else if (!oldName.equals(name)) {
                if (file.exists()) {
                    throw new Exception(getString(R.string.error_dictionaryAlreadyExists));
                }
                if (!file.createNewFile()) {
                    throw new Exception("Couldn't create the dictionary.\n" + file.getAbsolutePath());
                }
                dict.file = file;
                // If saving into the new file fails, the new file is deleted and the old reference
                // is restored, so dict still points to its old file.
                try {
                    dict.save();
                } catch (Exception e) {
                    file.delete();
                    dict.file = oldFile;
                    throw e;
                }
                // A failed delete of the old file is only logged; the rename still stands.
                if (!oldFile.delete()) {
                    Logger.log(6, this, "Couldn't delete dict: exists:" + oldFile.exists());
                }
            }

            // A missing locale key gives null, and normalize treats a dictionary with no locale as
            // matching every locale.
            dict.locale = (Locale) bundle.getSerializable("locale");
            dict.setCaseSensitive(bundle.getBoolean("caseSensitive"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Packs a dictionary's settings into arguments for DictionaryDialogFragment and shows it as a
     * child dialog tagged "edit". For an existing dictionary, name is the file name without its
     * extension (legal.dic gives legal), and regex is true for a RegexTable. For null, the TTS
     * manager's current locale is used and mode is true.
     */
    public final void showEditor(Dictionary dictionary) {
        Bundle argument = new Bundle();
        argument.putBoolean("regex", false);
        if (dictionary != null) {
            argument.putSerializable("locale", dictionary.locale);
            File file = dictionary.file;
            argument.putString("name", FileUtils.getFileNameWithoutExtension(file == null ? "" : file.getName()));
            argument.putBoolean("regex", dictionary instanceof RegexTable);
            argument.putBoolean("caseSensitive", dictionary.caseSensitive);
        } else {
            argument.putSerializable("locale", TextToSpeechManager.instance.locale);
        }
        argument.putBoolean("mode", dictionary == null);
        DictionaryDialogFragment dialogFragment = new DictionaryDialogFragment();
        dialogFragment.setArguments(argument);
        dialogFragment.show(getChildFragmentManager(), "edit");
    }

    /**
     * Saves the store and shows I/O or JSON errors as a toast. An IllegalStateException means save
     * ran before the store was initialized, so the store is loaded from disk and then saved again.
     */
    public final void persist() {
        try {
            manager.save();
        } catch (IOException | JSONException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            try {
                manager.load(requireContext());
                manager.save();
            } catch (IOException | JSONException x) {
                Toast.makeText(getActivity(), x.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Selects a dictionary and, inside the manager screen, opens its editor. When nothing is
     * selected, the content pane is reset unless contentFragment.isAdded() is true.
     */
    public final void selectIndex(int index) {
        selectAt(index);
        Dictionary selected = this.selected;
        androidx.fragment.app.Fragment parent = getParentFragment();
        if (parent instanceof DictionaryManagerFragment) {
            DictionaryManagerFragment managerFragment = (DictionaryManagerFragment) parent;
            // The position is looked up by file, so a dictionary without a file gives -1 and is
            // treated as unselected.
            int i = DictionaryStore.INSTANCE.indexOf(selected);
            if (i == -1) {
                if (!managerFragment.contentFragment.isAdded()) {
                    managerFragment.showContent();
                }
            } else {
                // The editor gets the store index and the parent's current search text. commitNow
                // attaches it at once, before the toolbar title is set.
                Bundle argument = new Bundle();
                argument.putInt("dictionaryIndex", i);
                argument.putString("candidateText", managerFragment.searchText);
                androidx.fragment.app.Fragment fragment = new EditorFragment();
                fragment.setArguments(argument);
                managerFragment.getChildFragmentManager().beginTransaction().replace(R.id.contentLayout, fragment).commitNow();

                // The subtitle is the title followed by the locale's display name in parentheses;
                // with no locale it is the title alone.
                String str = selected.getTitle() + (selected.locale == null ? "" : " (" + selected.locale.getDisplayName() + ')');
                managerFragment.toolbar.setTitle(managerFragment.getString(R.string.menu_title_editor));
                managerFragment.toolbar.setSubtitle(str);
            }
        }
        updateSubtitle();
    }

    /**
     * Clamps only from above: with 3 dictionaries, index 7 selects index 2. A negative index, or
     * any index on an empty list (5 with 0 dictionaries gives -1), clears the selection.
     */
    public final void selectAt(int index) {
        DictionaryManager dictionaries = manager;
        if (index >= dictionaries.dictionaries.size()) {
            index = dictionaries.dictionaries.size() - 1;
        }
        selected = index >= 0 ? (Dictionary) dictionaries.dictionaries.get(index) : null;
    }

    /**
     * Redraws all rows, saves the list and refreshes the subtitle. DictionaryTouchCallback calls
     * this at the end of each drag, so a new order is saved at once.
     */
    public final void refreshList() {
        DictionaryListAdapter adapter = (DictionaryListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        persist();
        updateSubtitle();
    }

    /**
     * Acts only inside DictionaryManagerFragment. An empty store clears the subtitle with null;
     * otherwise the manager title is shown.
     */
    public final void updateSubtitle() {
        androidx.fragment.app.Fragment parent = getParentFragment();
        if (parent instanceof DictionaryManagerFragment) {
            String title = manager.dictionaries.isEmpty() ? null : getString(R.string.menu_title_dictionaryManager);
            DictionaryManagerFragment managerFragment = (DictionaryManagerFragment) parent;
            managerFragment.toolbar.setSubtitle(title);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // FragmentMenuUpdater also calls this with the parent toolbar's menu when this fragment
        // attaches.
        menuInflater.inflate(R.menu.dictionary_list, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_dictionary_list, container, false);
        recyclerView = layoutView.findViewById(R.id.recycler_view);

        Context context = recyclerView.getContext();
        // This LinearLayoutManager is built only to read its default orientation for the divider;
        // it is never installed on the list.
        int orientation = new LinearLayoutManager(context).getOrientation();
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(context, orientation));
        DictionaryTouchCallback touch = new DictionaryTouchCallback(this);
        ItemTouchHelper touch2 = new ItemTouchHelper(touch);
        touchHelper = touch2;

        // Attach the touch helper to the list, detaching it from any previous one
        // Nothing happens when the helper is already attached to this list.
            // Everything tied to the previous list is released before switching to the new one.
            // A null list leaves the helper detached.
                // Dimensions and touch slop are read from the new list's resources and context.
                // A new gesture detector is built on every attach, bound to the new list's
                // context.
        touch2.attachToRecyclerView(recyclerView);

        return layoutView;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged
        // while callers need no throws clause.
        throw (T) thrown;
    }
}
