/*
 * Builds the create or import dictionary dialog from its arguments. editMode picks the title and
 * whether the regex box can be changed, while the name, regex, case and locale arguments prefill
 * the controls. The locale spinner puts a not-available row first and then each locale from
 * TextToSpeechManager.supportedLocales(), so spinner position i+1 stands for locales.get(i).
 * Cancel only clears the name field's focus. The OK handler is attached on show by
 * DialogShowListener, which leaves validation and closing to that handler.
 */
package app.dictionary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.priretec.constitution.R;

import app.tts.TextToSpeechManager;
import app.ui.FocusChangeListener;
import app.util.FileNameFilter;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class DictionaryDialogFragment extends DialogFragment {
  public DictionaryListFragment listener;
  public boolean editMode = true;

  public CheckBox regexCheck;
  public CheckBox caseCheck;
  public EditText nameEdit;
  public Spinner localeSpinner;
  public ArrayList locales;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    // listener stays null unless it was set or the parent fragment is a DictionaryListFragment.
    if (listener == null) {
      androidx.fragment.app.Fragment parent = getParentFragment();
      if (parent instanceof DictionaryListFragment)
        listener = (DictionaryListFragment) parent;
    }
    LayoutInflater inflater = requireActivity().getLayoutInflater();
    @SuppressLint("InflateParams") View view = inflater.inflate(
      R.layout.create_dictionary_dialog, null);
    regexCheck = (CheckBox) view.findViewById(R.id.is_regex);
    caseCheck = (CheckBox) view.findViewById(R.id.case_sensitive);
    localeSpinner = (Spinner) view.findViewById(R.id.dictionary_locale);
    nameEdit = (EditText) view.findViewById(R.id.dictionary_name);
    // Every typed or pasted name character passes through FileNameFilter.
    nameEdit.setFilters(new InputFilter[] {
      new FileNameFilter()
    });
    nameEdit.setOnFocusChangeListener(
      new FocusChangeListener(2, this));

    // Arguments are required here: a fragment shown without them fails on the next line.
    Bundle args = getArguments();
    // A missing "mode" keeps the field's current value, which is true unless set earlier.
    editMode = args.getBoolean("mode", editMode);
    regexCheck.setEnabled(editMode);
    regexCheck.setChecked(args.getBoolean("regex", false));
    caseCheck.setChecked(args.getBoolean("caseSensitive", false));
    nameEdit.setText(args.getString("name", ""));
    Locale locale = (Locale) args.getSerializable("locale");
    String name = locale != null ? locale.toString() : "";

    ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
      android.R.layout.simple_list_item_1);
    adapter.add(getString(R.string.not_available));
    locales = new ArrayList(Arrays.asList(TextToSpeechManager.supportedLocales()));
    // The first pass compares locale strings ignoring case, so en_us matches en_US. It does not
    // break, so the last match wins.
    int currentIndex = 0;
    for (int i = 0; i < locales.size(); i++) {
      Locale l = (Locale) locales.get(i);
      adapter.add(l.getDisplayName());
      if (l.toString().equalsIgnoreCase(name))
        currentIndex = i + 1;
    }
    // The fallback runs only when the string match failed, and takes the first locale
    // TextUtil.isSameLocale accepts. With a null locale or no match, index 0 selects the
    // not-available row.
    if (currentIndex == 0 && locale != null)
      for (int i = 0; i < locales.size(); i++) {
        Locale l = (Locale) locales.get(i);
        if (TextUtil.isSameLocale(l, locale)) {
          currentIndex = i + 1;
          break;
        }
      }
    adapter.setDropDownViewResource(
      android.R.layout.simple_list_item_single_choice);
    localeSpinner.setAdapter(adapter);
    localeSpinner.setSelection(currentIndex);
    AlertDialog dialog = new AlertDialog.Builder(getContext())
      .setView(view)
      .setTitle(editMode ? R.string.create_dictionary : R.string.import_dictionary)
      .setPositiveButton(android.R.string.ok, null)
      .setNegativeButton(android.R.string.cancel,
        new DialogClickListener(0, this))
      .create();
    dialog.setOnShowListener(new DialogShowListener(this, dialog));
    return dialog;
  }
}
