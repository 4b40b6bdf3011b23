/*
 * Drives the verse search drawer. onViewCreated wires up the field and the buttons. search starts
 * a SearchTask, which calls the subclass's queryVerses off the UI thread and later installs the
 * returned adapter. A tapped result makes the main activity's reader jump to that location and
 * then closes the drawer. searchTask doubles as a busy flag: it is set when a search starts and
 * cleared by the task's onPostExecute. host must be set through onAttach for result taps to do
 * anything.
 */
package app.reader2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.priretec.book.Book;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import ui.BookListAdapter;
import app.util.Logger;
import app.search.VerseSource;
import app.dictionary.TextChangeListener;

import com.priretec.book.BookLocation;
import com.priretec.constitution.MainActivity;
import com.priretec.constitution.MyBookReaderFragment;
import com.priretec.constitution.R;

import reader.ReaderHost;

/**
 * Search panel. Subclasses supply the query and the verse source. Listeners are wired in onViewCreated, and
 * each search runs on a SearchTask.
 */
public abstract class SearchFragment extends ListFragment {

    public AutoCompleteTextView searchField;
    public ImageButton searchButton;
    public ImageButton clearButton;
    public AsyncTask searchTask;
    public ReaderHost host;

    public abstract BookListAdapter queryVerses(String query);

    public abstract VerseSource getVerseSource();

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.book_search_fragment, container, false);
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        searchField = (AutoCompleteTextView) view.findViewById(R.id.searchBox);
        searchField.setOnEditorActionListener(new EditorActionListener(this));
        // A threshold of 1 lets the field offer suggestions after a single typed character. Enter
        // and the IME search action arrive through EditorActionListener.
        searchField.setThreshold(1);
        searchField.addTextChangedListener(new TextChangeListener(this, 1));
        searchField.setOnItemClickListener(new SuggestionClickListener(this));
        searchButton = (ImageButton) view.findViewById(R.id.searchBoxButton);
        // Mode 0 makes the search button run a query, and mode 1 makes the clear button empty the
        // field.
        searchButton.setOnClickListener(new ButtonClickListener(this, 0));
        clearButton = (ImageButton) view.findViewById(R.id.searchBoxClearButton);
        clearButton.setOnClickListener(new ButtonClickListener(this, 1));
    }

    public final void search(String query) {
        // only one search at a time
        if (searchTask != null) {
            return;
        }
        String queryText;
        // The query is trimmed first, so '  law ' searches for 'law', and a blank entry does
        // nothing.
        if ((queryText = query.trim()).length() <= 0) {
            return;
        }
        // clear the previous results before the new search starts
        super.setListAdapter(null);
        searchTask = new SearchTask(this).execute(new String[]{queryText});
        // Scrolls the list back to the top while the new search runs.
        getListView().scrollTo(0, 0);
    }

    @Override public final void onListItemClick(ListView listView, View listLayoutView, int selectedIndex, long id) {
        ReaderHost host;
        if ((host = this.host) != null) {
            // The host is cast to MainActivity, and its reader fragment receives the jump. item
            // comes from the current adapter, so a tap targets the BookLocation at the tapped
            // position.
            MainActivity activity = (MainActivity) host;
            ArrayAdapter adapter = (BookListAdapter) getListAdapter();
            BookLocation item;
            if (adapter != null) {
                item = (BookLocation) adapter.getItem(selectedIndex);
            } else {
                item = null;
            }
            MyBookReaderFragment fragment = activity.bookReaderFragment;
            Book book = fragment.currentBook;
            if (book == null) {
                Logger.log(Log.ERROR, fragment, "Couldn't selectVerse because book is null.");
            } else {
                int bookId = item.bookId;
                if (bookId != book.a) {
                    Toast.makeText(fragment.requireContext(),
                            "SelectVerseException: Book ID is different.\nargs bookId =" + bookId + ", Selected book id="
                            + fragment.currentBook.a, 1).show();
                } else {
                    fragment.hasChapter(item.chapter);
                    fragment.onPageChanged(item.verse);
                }
            }
            // While a host is set, the drawer closes after every tap, whether or not the jump
            // happened.
            activity.closeDrawer();
        }
    }

    public final void hideKeyboard() {
        InputMethodManager inputMethodManager =
        (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding through the field's window token closes the keyboard now. The soft input mode
        // keeps it hidden when the window next receives focus.
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), /*flags*/0);
        requireActivity()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * The activity must implement ReaderHost. Otherwise the error is shown as a long toast and
     * host keeps its previous value.
     */
    @Override public final void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            host = (ReaderHost) activity;
            return;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            Toast.makeText(getContext(), ex.toString(), 1).show();
        }
    }

    /**
     * A child fragment that implements ReaderHost replaces the activity as host. Any other child
     * shows the cast error as a long toast, and host keeps its previous value.
     */
    @Override public final void onAttachFragment(Fragment fragment) {
        try {
            host = (ReaderHost) fragment;
            return;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            Toast.makeText(getContext(), ex.toString(), 1).show();
        }
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keeps this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override public final void onDestroy() {
        // Requests a garbage collection before the normal teardown.
        System.gc();
        super.onDestroy();
    }
}
