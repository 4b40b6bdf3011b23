/*
 * Word editor for one dictionary: a list of entries, a word field with a candidate dropdown and a
 * reading field. Typing in either field calls updateButtons through TextChangeListener, which
 * enables Add or Update and shows the kana button. Button clicks go to EditorClickListener, and
 * list clicks copy an entry into the fields. Candidates come from the "candidateText" argument or
 * from onSearchTextChanged, are split into words or single characters and are shown through a
 * CandidateAdapter. Speech follows attach and detach, and the dictionary is saved on every pause.
 */
package app.dictionary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import app.cursor.ChangeForwarder;
import app.list.EditorHolder;
import app.tts.TextToSpeechManager;
import app.ui.FocusChangeListener;
import app.util.DialogUtils;
import app.util.Logger;
import app.util.TextUtil;

import com.priretec.widget.ClearableEditText;
import com.priretec.constitution.R;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Edits the dictionary picked by the "dictionaryIndex" argument from
 * DictionaryStore.INSTANCE.dictionaries, and saves it in onPause.
 */
public class EditorFragment extends ListFragment implements dict.SearchTextListener {
  public Button kanaButton;
  public ClearableEditText wordEdit;
  public ClearableEditText readingEdit;
  public DictionaryAdapter adapter;
  public Button addButton;
  /**
   * Initialized in onAttach and released in onDetach.
   */
  public final TextToSpeechManager tts = new TextToSpeechManager();
  /**
   * With kind 0, every change in either field calls updateButtons.
   */
  public final TextChangeListener textWatcher = new TextChangeListener(this, 0);
  public final EditorHolder editListener = new EditorHolder(this);

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.entry_editor, parent, false);
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.editor_menu, menu);
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    getListView();
    ClearableEditText wordEdit = (ClearableEditText) view.findViewById(
      R.id.word_editor);
    this.wordEdit = wordEdit;
    ClearableEditText readingEdit = (ClearableEditText) view.findViewById(
      R.id.reading_editor);
    this.readingEdit = readingEdit;
    wordEdit.addTextChangedListener(textWatcher);
    wordEdit.setListener(editListener);
    readingEdit.addTextChangedListener(textWatcher);
    readingEdit.setListener(editListener);

    Button addButton = (Button) view.findViewById(R.id.add);
    this.addButton = addButton;
    // Add starts disabled and the kana button starts hidden until updateButtons runs after the
    // adapter is set or on a text change.
    addButton.setEnabled(false);
    addButton.setOnClickListener(new EditorClickListener(this, 0));

    Button kanaButton = (Button) view.findViewById(R.id.kana);
    this.kanaButton = kanaButton;
    kanaButton.setVisibility(View.INVISIBLE);
    kanaButton.setOnClickListener(new EditorClickListener(this, 1));

    if (getArguments() != null) {  // arguments
      // A missing index falls back to the first dictionary in the store.
      int index = getArguments().getInt("dictionaryIndex", 0);
      final Dictionary dictionary = (Dictionary) DictionaryStore.INSTANCE.dictionaries.get(index);
      if (getView() != null) {  // mView
        try {
          Locale locale = dictionary.locale;
          // An InvalidParameterException from setLanguage is logged and the editor still opens.
          if (locale != null)
            tts.setLanguage(locale);
        } catch (InvalidParameterException e) {
          Logger.log(6, this, e.toString());
        }
        // adapter stays null when getView() is null, and updateButtons and onPause then do nothing.
        adapter = new DictionaryAdapter(getView().getContext(), dictionary);
        adapter.registerDataSetObserver(new ChangeForwarder(2, this));
        setListAdapter(adapter);
        updateButtons();
      }
      // Runs even when no adapter was created, since showCandidates needs only wordEdit and
      // non-null text.
      showCandidates(getArguments().getString("candidateText"));
    }

    // A threshold of 1 lets the dropdown open after a single typed character.
    wordEdit.setThreshold(1);
    wordEdit.setOnFocusChangeListener(new FocusChangeListener(3, this));
    wordEdit.setOnClickListener(new EditorClickListener(this, 2));
  }

  @Override
  public final void onListItemClick(ListView list, View view, int position, long id) {
    view.setSelected(true);
    // Filling both fields fires the watcher twice. After the reading is set, the word is found
    // with an equal value, so the button reads Update and stays disabled.
    TextEntry entry = (TextEntry) adapter.dictionary.entries.get(position);
    wordEdit.setText(entry.key);
    readingEdit.setText(entry.value);
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    tts.init(context);
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    tts.release();
  }

  @Override
  public final void onPause() {
    super.onPause();
    // Saves on every pause, changed or not. A failure is logged and shown as a long toast, and the
    // keyboard is then not hidden because hideKeyboard comes after save.
    if (adapter != null)
      try {
        adapter.dictionary.save();
        DialogUtils.hideKeyboard(requireContext(), requireView());
      } catch (IOException e) {
        Logger.log(6, this, e.toString());
        Toast.makeText(requireContext(), e.getMessage(), Toast.LENGTH_LONG).show();
      }
  }

  /**
   * Returns early until the views and adapter exist, since the watcher can fire during setup.
   */
  public final void updateButtons() {
    if (wordEdit == null || readingEdit == null || addButton == null ||
      adapter == null)
      return;

    String word = wordEdit.getText().toString();
    String reading = readingEdit.getText().toString();
    // Any non-empty word enables Add. A stored word relabels it Update, and it is disabled again
    // when the stored reading equals the typed one.
    addButton.setEnabled(!word.isEmpty());
    addButton.setText(R.string.add);
    if (!word.isEmpty()) {
      int position = adapter.dictionary.indexOf(word);
      if (position != -1) {
        if (((TextEntry) adapter.dictionary.entries.get(position)).value.equals(reading))
          addButton.setEnabled(false);
        addButton.setText(R.string.update);
      }
    }
    // An empty reading is tested as char 0.
    char ch = reading.isEmpty() ? 0 : reading.charAt(0);
    if (TextUtil.isHiragana(ch)) {
      kanaButton.setVisibility(View.VISIBLE);
      // The label names the form that the convert action produces from the current reading.
      kanaButton.setText("カタカナ");
      kanaButton.setEnabled(true);
    } else if (TextUtil.isKatakana(ch)) {
      kanaButton.setVisibility(View.VISIBLE);
      kanaButton.setText("ひらがな");
      kanaButton.setEnabled(true);
    } else {
      kanaButton.setVisibility(View.INVISIBLE);
      kanaButton.setEnabled(false);
    }
  }

  /**
   * Splits text into candidates. Each run of ASCII letters adds the run and its lower-case form,
   * and every other kept character adds itself; kana, whitespace, control characters and the
   * listed punctuation are skipped. For example, "Go 東京!" yields Go, go, 東, 京 and !.
   */
  public final void showCandidates(String text) {
    if (wordEdit == null || text == null)
      return;
    char c;
    List values = new ArrayList();
    for (int i = 0; i < text.length(); i++) {
      c = text.charAt(i);
      // Skip kana, whitespace and punctuation
      if (!TextUtil.isHiragana(c) && !TextUtil.isKatakana(c) &&
        c != '\u3000' && c > ' ' &&
        c != '\u3001' && c != '\u3002' &&
        c != '?' && c != '.' &&
        c != ',' && c != ';') {
        if (TextUtil.isAsciiLetter(c)) {
          for (int j = i + 1; j <= text.length(); j++) {
            if (j == text.length() || !TextUtil.isAsciiLetter(text.charAt(j))) {
              values.add(text.substring(i, j));
              values.add(text.substring(i, j).toLowerCase());
              // Moves i to the run's last letter so the outer loop resumes after it. When j
              // reaches text.length(), the run ends at the end of the text.
              i = j - 1;
              break;
            }
          }
        } else
          values.add(String.valueOf((char) c));
      }
    }
    // With no candidates the dropdown adapter is removed altogether.
    if (values.isEmpty()) {
      wordEdit.setAdapter(null);
    } else {
      Context context = requireContext();
      // Duplicates are dropped while first-seen order is kept, so a word already in lower case
      // appears once.
      Set candidates = new LinkedHashSet(values);
      List allValues = new ArrayList(candidates);
      List items = new ArrayList();
      final CandidateAdapter adapter =
        new CandidateAdapter(context,
        android.R.layout.simple_dropdown_item_1line, items);
      adapter.fullList = (ArrayList) allValues;
      // Each dropdown row shows three candidates
      List filtered = new ArrayList();
      // The adapter's items are the first of each group of three, so the item count equals the row
      // count. For example, 7 candidates give items 0, 3 and 6, which make three rows.
      for (int i = 0; i < allValues.size(); i++)
        if (i % 3 == 0)
          filtered.add(allValues.get(i));
      adapter.addAll(filtered);
      adapter.textView = wordEdit;
      wordEdit.setAdapter(adapter);
    }
  }

  /** The sentence the reader is about to speak offers its words as candidates. */
  @Override
  public final void onSearchTextChanged(String text) {
    showCandidates(text);
  }
}
