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

import androidx.appcompat.widget.X0_2;
import androidx.fragment.app.I_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reader2.BaseFragment;
import app.tts.TextToSpeechManager;
import app.util.FileUtils;
import app.util.Logger;

import com.priretec.dictionary.DictionaryManagerFragment;
import com.priretec.constitution.R;

import e0.t_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

/**
 * Lists the dictionaries of the shared table and handles the add, delete, select and edit menu
 * items.
 */
public class DictionaryListFragment extends BaseFragment implements X0_2 {
    public final CaseInsensitiveTable manager = CaseInsensitiveTable.INSTANCE;
    public t_2 touchHelper;
    public ActionMode actionMode;
    public RecyclerView recyclerView;
    public Dictionary selected;

    @Override
    public final boolean D(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_addDictionary) {
            // null opens the editor in create mode.
            showEditor(null);
        } else if (id == R.id.menu_deleteDictionary) {
            Dictionary dict = selected;
            if (dict == null) {
                Toast.makeText(N(), "No dictionary is selected", Toast.LENGTH_LONG).show();
            } else {
                String message =
                        m(R.string.message_confirmDeleteDictionary);
                File file = dict.file;
                // The confirm dialog shows the file name, or an empty name when the dictionary has
                // no file.
                Logger.showConfirmDialog(g(), message, file == null ? "" : file.getName(), new DialogClickListener2(this, dict, 0));
            }
        } else if (id == R.id.menu_selectDictionary) {
            DictionaryAdapter2 listAdapter = (DictionaryAdapter2) recyclerView.getAdapter();
            // With no adapter there are no rows to select, but the item still counts as handled.
            if (listAdapter == null) {
                return true;
            }
            listAdapter.a.b();
            // The mode is kept so ActionModeCallback can clear it on exit.
            actionMode = recyclerView.startActionMode(new ActionModeCallback(this, listAdapter));
            actionMode.setTitle(R.string.select);
        } else if (id == R.id.menu_editDictionary) {
            showEditor(selected);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public final void E() {
        // Saves before the flag is set; persist reports failures with a toast instead of throwing.
        persist();
        E = true;
    }

    @Override
    public final void J(View view, Bundle bundle) {
        DictionaryManager manager = this.manager;
        // A load error is only shown, and the adapter is still attached, so the list shows
        // whatever did load.
        try {
            manager.load(N());
        } catch (IOException | JSONException e) {
            Toast.makeText(g(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The adapter keeps the manager's own list rather than a copy, so changes to
        // manager.dictionaries appear once the rows are refreshed.
        recyclerView.setAdapter(new DictionaryAdapter2(manager.dictionaries, this, touchHelper));
        updateSubtitle();
    }

    /**
     * Applies the editor's results to dict. An empty name is rejected. A dictionary without a file
     * gets a new .dic file, and a rename creates the new file, saves into it and then deletes the
     * old one. Checked exceptions are rethrown unchecked.
     */
    public final void applyEdit(Bundle bundle, Dictionary dict) {
        try {
            String name = bundle.getString("name", "");
            if (name.isEmpty()) {
                throw new IllegalArgumentException(m(R.string.error_emptyName));
            }

            // For example "names" becomes "names.dic"; the comparison below is with the stored
            // file name, extension included.
            name = name.concat(".dic");

            File file = new File(manager.dictionaryDir, name);
            File oldFile = dict.file;
            String oldName = oldFile == null ? "" : oldFile.getName();
            if (oldFile == null) {
                if (file.exists()) {
                    throw new Exception(m(R.string.error_dictionaryAlreadyExists));
                }
                if (!file.createNewFile()) {
                    throw new Exception("Couldn't create the dictionary.\n" + file.getAbsolutePath());
                }
                dict.file = file;
            } else if (!oldName.equals(name)) {
                if (file.exists()) {
                    throw new Exception(m(R.string.error_dictionaryAlreadyExists));
                }
                if (!file.createNewFile()) {
                    throw new Exception("Couldn't create the dictionary.\n" + file.getAbsolutePath());
                }
                dict.file = file;
                // If saving into the new file fails, dict points back at the old file before the
                // exception is rethrown.
                try {
                    dict.save();
                } catch (Exception e) {
                    dict.file = oldFile;
                    throw e;
                }
                // A failed delete of the old file is only logged; the rename still counts.
                if (!oldFile.delete()) {
                    Logger.log(6, this, "Couldn't delete dict: exists:" + oldFile.exists());
                }
            }

            // Set only after the file steps succeed, so a failed create or rename leaves locale
            // and case sensitivity unchanged.
            dict.locale = (Locale) bundle.getSerializable("locale");
            dict.setCaseSensitive(bundle.getBoolean("caseSensitive"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void showEditor(Dictionary dictionary) {
        Bundle argument = new Bundle();
        // Defaults to a plain dictionary; this is overwritten below when editing a regex table.
        argument.putBoolean("regex", false);
        if (dictionary != null) {
            argument.putSerializable("locale", dictionary.locale);
            File file = dictionary.file;
            // The editor gets the bare name, and applyEdit adds ".dic" back.
            argument.putString("name", FileUtils.getFileNameWithoutExtension(file == null ? "" : file.getName()));
            argument.putBoolean("regex", dictionary instanceof RegexTable);
            argument.putBoolean("caseSensitive", dictionary.caseSensitive);
        } else {
            // New dictionaries default to the text-to-speech locale.
            argument.putSerializable("locale", TextToSpeechManager.instance.locale);
        }
        // true means create, false means edit.
        argument.putBoolean("mode", dictionary == null);
        DictionaryDialogFragment dialogFragment = new DictionaryDialogFragment();
        dialogFragment.Q(argument);
        dialogFragment.T(h(), "edit");
    }

    public final void persist() {
        try {
            manager.save();
        } catch (IOException | JSONException e) {
            Toast.makeText(g(), e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            try {
                manager.load(N());
                manager.save();
            } catch (IOException | JSONException x) {
                Toast.makeText(g(), x.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Selects a dictionary and, inside the manager screen, opens its editor. When nothing is
     * selected, the content pane is reset unless contentFragment.p() is true.
     */
    public final void selectIndex(int index) {
        selectAt(index);
        Dictionary selected = this.selected;
        androidx.fragment.app.r_2 parent = u;
        if (parent instanceof DictionaryManagerFragment) {
            DictionaryManagerFragment managerFragment = (DictionaryManagerFragment) parent;
            // The same table as manager, so a null selection gives -1.
            int i = CaseInsensitiveTable.INSTANCE.indexOf(selected);
            if (i == -1) {
                if (!managerFragment.contentFragment.p()) {
                    managerFragment.resetContent();
                }
            } else {
                Bundle argument = new Bundle();
                // The editor gets an index rather than the dictionary, so the index must match the
                // list order at this point.
                argument.putInt("dictionaryIndex", i);
                argument.putString("candidateText", managerFragment.searchText);
                androidx.fragment.app.r_2 fragment = new EditorFragment();
                fragment.Q(argument);
                I_2 fragmentManager = managerFragment.h();
                fragmentManager.getClass();
                androidx.fragment.app.a_2 backStackRecord =
                        new androidx.fragment.app.a_2(fragmentManager);
                backStackRecord.e(R.id.content_frame, fragment, null, 2);
                if (backStackRecord.g) {
                    throw new IllegalStateException("This transaction is already being added to the back stack");
                }
                backStackRecord.p.z(backStackRecord, false);

                // For example "Names (English)", or just the title when no locale is set.
                String str = selected.getTitle() + (selected.locale == null ? "" : " (" + selected.locale.getDisplayName() + ')');
                managerFragment.toolbar.setTitle(managerFragment.m(R.string.menu_title_editor));
                managerFragment.toolbar.setSubtitle(str);
            }
        }
        updateSubtitle();
    }

    /**
     * An index past the end selects the last dictionary, e.g. 5 with three dictionaries selects
     * index 2. A negative index, or an empty list, leaves nothing selected.
     */
    public final void selectAt(int index) {
        DictionaryManager dictionaries = manager;
        if (index >= dictionaries.dictionaries.size()) {
            index = dictionaries.dictionaries.size() - 1;
        }
        selected = index >= 0 ? (Dictionary) dictionaries.dictionaries.get(index) : null;
    }

    public final void refreshList() {
        // Refreshes the rows, saves the list and updates the subtitle.
        DictionaryAdapter2 adapter = (DictionaryAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.a.b();
        }
        persist();
        updateSubtitle();
    }

    public final void updateSubtitle() {
        androidx.fragment.app.r_2 parent = u;
        if (parent instanceof DictionaryManagerFragment) {
            // The subtitle is cleared when there are no dictionaries.
            String title = manager.dictionaries.isEmpty() ? null : m(R.string.menu_title_dictionaryManager);
            DictionaryManagerFragment managerFragment = (DictionaryManagerFragment) parent;
            managerFragment.toolbar.setSubtitle(title);
        }
    }

    @Override
    public final void x(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.dictionary_list, menu);
    }

    @Override
    public final View y(LayoutInflater inflater, ViewGroup container) {
        View layoutView = inflater.inflate(R.layout.fragment_dictionary_list, container, false);
        recyclerView = layoutView.findViewById(R.id.recycler_view);

        Context context = recyclerView.getContext();
        int orientation = new LinearLayoutManager(1).p;
        recyclerView.i(new e0.j_2(context, orientation));
        DictionaryTouchCallback touch = new DictionaryTouchCallback(this);
        t_2 touch2 = new t_2(touch);
        touchHelper = touch2;

        // Attach the touch helper to the list, detaching it from any previous one
        RecyclerView attached = touch2.r;
        // Nothing happens when the helper is already attached to this list.
        if (attached != recyclerView) {
            e0.p_2 itemTouchListener = touch2.z;
            // Everything tied to the previous list is released before switching to the new one.
            if (attached != null) {
                attached.f0(touch2);
                RecyclerView previous = touch2.r;
                previous.q_3.remove(itemTouchListener);
                if (previous.r == itemTouchListener) {
                    previous.r = null;
                }
                ArrayList list = touch2.r.C;
                if (list != null) {
                    list.remove(touch2);
                }
                ArrayList animations = touch2.p;
                for (int i = animations.size() - 1; i >= 0; i--) {
                    e0.q_2 animation = (e0.q_2) animations.get(0);
                    animation.g.cancel();
                    e0.r_2.a(animation.e);
                }
                animations.clear();
                touch2.w = null;
                VelocityTracker tracker = touch2.t;
                if (tracker != null) {
                    tracker.recycle();
                    touch2.t = null;
                }
                e0.s_2 gestureListener = touch2.y;
                if (gestureListener != null) {
                    gestureListener.a = false;
                    touch2.y = null;
                }
                if (touch2.x != null) {
                    touch2.x = null;
                }
            }
            // A null list leaves the helper detached.
            touch2.r = recyclerView;
            if (recyclerView != null) {
                Resources resources = recyclerView.getResources();
                // Dimensions and touch slop are read from the new list's resources and context.
                touch2.f = resources.getDimension(2131099816);
                touch2.g = resources.getDimension(2131099815);
                touch2.q = ViewConfiguration.get(touch2.r.getContext()).getScaledTouchSlop();
                touch2.r.i(touch2);
                touch2.r.q_3.add(itemTouchListener);
                RecyclerView current = touch2.r;
                if (current.C == null) {
                    current.C = new ArrayList<>();
                }
                current.C.add(touch2);
                touch2.y = new e0.s_2(touch2);
                // A new gesture detector is built on every attach, bound to the new list's
                // context.
                touch2.x = new GestureDetector(touch2.r.getContext(), touch2.y);
            }
        }

        return layoutView;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
