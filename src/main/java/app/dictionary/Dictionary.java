/*
 * Base for a word list of TextEntry rows. Entries are loaded through a subclass's readFrom and
 * saved one line per entry, and the settings (file, locale, enabled, case sensitivity) round-trip
 * through JSON. indexOf binary-searches entries with comparator, so entries must stay sorted by
 * it; the editor re-sorts after inserting into plain dictionaries. insertEntry and removeEntry set
 * modified, which getTitle shows as a leading asterisk, and load and save clear it.
 */
package app.dictionary;

import app.sorting.LengthComparator;

import app.util.FileUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Dictionary {
  public boolean enabled = true;
  public boolean caseSensitive = true;
  public File file;
  public Locale locale;
  public abstract String normalizeKey(String text);
  public abstract void readFrom(InputStream in) throws java.io.IOException;
  public final LengthComparator comparator = new LengthComparator(3);
  public final ArrayList<TextEntry> entries = new ArrayList<>();
  public boolean modified = false;
  /**
   * Hook that DeleteClickListener calls after a removal. It does nothing unless a subclass
   * overrides it.
   */
  public void onEntriesChanged() {}

  public void insertEntry(int location, TextEntry entry) {
    entries.add(location, entry);
    modified = true;
  }

  public void removeEntry(int position) {
    entries.remove(position);
    modified = true;
  }

  public int indexOf(String what) {
    int index = Collections.binarySearch(entries, new TextEntry(what, ""), comparator);
    // A miss from binarySearch is negative (minus the insertion point, minus one). All misses are
    // reported as -1, which callers test.
    if (index < 0 || index >= entries.size())
      return -1;
    return index;
  }

  public void setCaseSensitive(boolean value) {
    caseSensitive = value;
  }

  public static Locale parseLocale(String text) {
    if (text == null || text.isEmpty())
      return null;
    Logger.print(Dictionary.class.getSimpleName(), "locale:" + text);
    // Splits on underscore or hyphen, so "en_US" and "en-US" both give language en and country US.
    // Four or more subtags fall through to null.
    String[] subtags = text.split("[_\\-]");
    switch (subtags.length) {
      case 1: return new Locale(subtags[0]);
      case 2: return new Locale(subtags[0], subtags[1]);
      case 3: return new Locale(subtags[0], subtags[1], subtags[2]);
    }
    Logger.print(Dictionary.class.getSimpleName(), "invalid locale:" + text);
    return null;
  }

  // Constructors

  public Dictionary() {}

  /**
   * The first missing or mistyped key stops the rest, and later fields keep their defaults. For
   * example, a missing "locale" leaves enabled and case sensitivity at true.
   */
  public Dictionary(JSONObject json) {
    try {
      file = new File(json.getString("file"));
      locale = parseLocale(json.getString("locale"));
      enabled = json.getBoolean("enabled");
      setCaseSensitive(json.getBoolean("case_sensitive"));
    } catch (JSONException e) {
      Logger.log(6, this, e.getMessage());
    }
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("file", file.getPath());
    // A null locale is written as an empty string, which parseLocale reads back as null.
    json.put("locale", locale != null ? locale.toString() : "");
    json.put("case_sensitive", caseSensitive);
    json.put("enabled", enabled);
    return json;
  }

  /**
   * file and modified change only when readFrom returns normally. On failure the exception
   * propagates and the previous file stays.
   */
  public final void load(File file) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      readFrom(in);
      this.file = file;
    }
    modified = false;
  }

  public final void save() throws IOException {
    if (file == null)
      throw new IOException("Couldn't save the dictionary because its file " +
        "name is null");
    // Writes UTF-16 with one toLine per entry, each followed by a newline. load reads it back only
    // if the subclass's readFrom accepts that format.
    OutputStreamWriter out = new OutputStreamWriter(
      new FileOutputStream(file), "UTF-16");
    try {
      Iterator it = entries.iterator();
      while (it.hasNext())
        out.write(((TextEntry) it.next()).toLine() + "\n");
    } finally {
      // The nested finally makes close run even if flush throws. If writing fails, modified stays
      // set.
      try {
        out.flush();
      } finally {
        out.close();
      }
    }
    modified = false;
  }

  public final String getTitle() {
    StringBuilder sb = new StringBuilder();
    if (modified)
      sb.append('*');
    // The asterisk goes in before the extension is stripped, so it prefixes the base name. A null
    // file gives only the asterisk or an empty title.
    sb.append(file == null ? "" : file.getName());
    return FileUtils.getFileNameWithoutExtension(sb.toString());
  }

  @Override
  public final String toString() {
    // Produces the title, then the entry count in parentheses, then the locale's display name on a
    // second line when a locale is set.
    String text = " (" + entries.size() + ")";
    StringBuilder sb = new StringBuilder();
    sb.append(getTitle()).append(text);
    if (locale != null)
      sb.append('\n').append(locale.getDisplayName());
    return sb.toString();
  }
}
