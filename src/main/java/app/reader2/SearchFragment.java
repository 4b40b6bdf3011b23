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

import androidx.appcompat.widget.D;
import androidx.fragment.app.I_2;
import androidx.fragment.app.Q_2;
import androidx.fragment.app.S_2;
import androidx.fragment.app.r_2;

import app.adapter.SearchResultAdapter;
import app.util.Logger;
import app.source.VerseSource;
import app.strictmode.Policy;
import app.strictmode.PolicyChecker;
import app.strictmode.RetainInstanceViolation;
import app.dictionary.TextChangeListener;

import com.priretec.book.BookLocation;
import com.priretec.constitution.MainActivity;
import com.priretec.constitution.MyBookReaderFragment;
import com.priretec.constitution.R;

/**
 * Search panel. Subclasses supply the query and the verse source. Listeners are wired in J, and
 * each search runs on a SearchTask.
 */
public abstract class SearchFragment extends S_2 {

    public AutoCompleteTextView searchField;
    public ImageButton searchButton;
    public ImageButton clearButton;
    public AsyncTask searchTask;
    public HostActivity host;

    public abstract SearchResultAdapter queryVerses(String query);

    public abstract VerseSource getVerseSource();

    @Override public final View y(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.book_search_fragment, container, false);
    }

    @Override public final void J(View view, Bundle savedInstanceState) {
        searchField = (AutoCompleteTextView) view.findViewById(R.id.searchBox);
        searchField.setOnEditorActionListener(new EditorActionListener(this));
        // Suggestions appear after the first typed character.
        searchField.setThreshold(1);
        searchField.addTextChangedListener(new TextChangeListener(this, 1));
        searchField.setOnItemClickListener(new Q_2(2, this));
        searchButton = (ImageButton) view.findViewById(R.id.searchBoxButton);
        searchButton.setOnClickListener(new ButtonClickListener(this, 0));
        clearButton = (ImageButton) view.findViewById(R.id.searchBoxClearButton);
        clearButton.setOnClickListener(new ButtonClickListener(this, 1));
    }

    /**
     * query must be non-null. Blank input, after trimming, starts nothing.
     */
    public final void search(String query) {
        // only one search at a time
        if (searchTask != null) {
            // searchTask is cleared in SearchTask.onPostExecute, so a new search can start only
            // after the previous one has finished.
            return;
        }
        String queryText;
        if ((queryText = query.trim()).length() <= 0) {
            return;
        }
        // clear the previous results before the new search starts
        super.T(null);
        // The trimmed text is the task's only argument; the task reads index 0.
        searchTask = new SearchTask(this).execute(new String[]{queryText});
        R();
        Z.scrollTo(0, 0);
    }

    /**
     * Runs when a search result is picked. The row becomes a BookLocation and the reader jumps to
     * its chapter and verse. If the book id differs, a long toast is shown and the reader does not
     * move. The drawer closes either way, but only when a host is attached.
     */
    @Override public final void S(View listLayoutView, int selectedIndex) {
        HostActivity host;
        if ((host = this.host) != null) {
            MainActivity activity = (MainActivity) host;
            ArrayAdapter adapter = (SearchResultAdapter) activity.searchFragment.Y;
            BookLocation item;
            if (adapter != null) {
                item = (BookLocation) adapter.getItem(selectedIndex);
            } else {
                item = null;
            }
            MyBookReaderFragment fragment = activity.bookReaderFragment;
            D book = fragment.popupMenu;
            if (book == null) {
                Logger.log(Log.ERROR, fragment, "Couldn't selectVerse because book is null.");
            } else {
                int bookId = item.bookId;
                if (bookId != book.a) {
                    Toast.makeText(fragment.N(),
                            "SelectVerseException: Book ID is different.\nargs bookId =" + bookId + ", Selected book id="
                            + fragment.popupMenu.a, 1).show();
                } else {
                    // The chapter is set before the verse, so the verse index applies to the new
                    // chapter.
                    fragment.hasChapter(item.chapterIndex);
                    fragment.onPageChanged(item.verseIndex);
                }
            }
            activity.closeDrawer();
        }
    }

    /**
     * Besides hiding the keyboard, the window's soft input state is set to hidden, so it stays
     * hidden when the window regains focus.
     */
    public final void hideKeyboard() {
        InputMethodManager inputMethodManager =
        (InputMethodManager) M().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), /*flags*/0);
        M()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * The activity must implement HostActivity. Otherwise the error is shown as a long toast and
     * host keeps its previous value.
     */
    @Override public final void u(Context activity) {
        super.u(activity);
        try {
            host = (HostActivity) activity;
            return;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            Toast.makeText(i(), ex.toString(), 1).show();
        }
    }

    @Override public final void v(r_2 fragment) {
        try {
            host = (HostActivity) fragment;
            return;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            Toast.makeText(i(), ex.toString(), 1).show();
        }
    }

    @Override public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        // keeps this fragment across configuration changes, reporting it to the strict-mode policy first
        Policy policy = PolicyChecker.defaultPolicy;
        PolicyChecker.report(new RetainInstanceViolation(this, "Attempting to set retain instance for fragment " + this));
        PolicyChecker.policyFor(this);
        A_3 = true;
        I_2 manager = this.r;
        // Without a manager yet, the request is only flagged and applied later.
        if (manager != null) {
            manager.L.b(this);
        } else {
            B = true;
        }
    }

    @Override public final void z() {
        System.gc();
        E = true;
    }
}
