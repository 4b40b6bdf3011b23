/*
 * Replaces substrings of a text with dictionary values, choosing the longest key that matches at
 * each position. Per-length key counts, the first characters of keys and the longest key length
 * let normalizeKey skip positions and lengths that cannot match. It then binary-searches the
 * sorted entries for the slice held in a SearchState. Length counts and the longest length are
 * rebuilt from the entries when those change, and readFrom loads tab-separated UTF-16 lines and
 * sorts them.
 */
package app.dictionary;

import app.sorting.LengthComparator;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrieTable extends Dictionary {
    /**
     * Count of keys per first character, boxed as Character; normalizeKey only tests membership.
     */
    public final HashMap firstCharCounts = new HashMap();
    /**
     * Number of keys per length, indexed by length, so a key must be shorter than the array;
     * insertEntry drops longer ones.
     */
    public final int[] lengthCounts = new int[256];
    public Comparator searchComparator = new LengthComparator(4);
    /**
     * Never below 1, even when there are no entries.
     */
    public int maxKeyLength = 1;

    @Override
    public final void insertEntry(int pos, TextEntry e) {
        String key = e.key;
        int keyLength = key.length();
        // Empty keys are logged and dropped before charAt(0) could throw.
        if (keyLength <= 0) {
            Logger.log(6, this, "key is empty > " + e.describe());
            return;
        }
        if (keyLength >= lengthCounts.length) {
            Logger.log(6, this, "key is too long > " + key);
            return;
        }
        // Only accepted keys reach the list and counters; the entry is not put in sorted order
        // here.
        super.insertEntry(pos, e);
        maxKeyLength = Math.max(maxKeyLength, keyLength);
        lengthCounts[keyLength]++;
        Character key2 = key.charAt(0);
        Integer count = (Integer) firstCharCounts.get(key2);
        int count2 = 1;
        if (count != null) {
            count2 = 1 + count.intValue();
        }
        firstCharCounts.put(key.charAt(0), count2);
    }

    @Override
    public final void onEntriesChanged() {
        updateMaxLength();
        // Restores the sorted order that the binary search in normalizeKey depends on.
        Collections.sort(entries, comparator);
    }

    @Override
    public final String normalizeKey(String text) {
        StringBuilder dst = new StringBuilder(text.length());
        SearchState state = new SearchState(text);
        int len = text.length();
        int i = 0;
        while (i < len) {
            char char_ = text.charAt(i);
            int end;
            // The ternary binds looser than ||, so the case-insensitive test checks either case
            // form. Without a matching first character, end stays at i, the inner loop does not
            // run and the character is copied unchanged.
            if (caseSensitive ? firstCharCounts.containsKey(char_) : firstCharCounts.containsKey(Character.toUpperCase(char_)) || firstCharCounts.containsKey(Character.toLowerCase(char_))) {
                end = Math.min(i + maxKeyLength, len);
            } else {
                end = i;
            }
            // try the longest possible key first
            boolean found = false;
            // Lengths are tried from longest down, and only lengths with at least one key are
            // searched; for example, with maxKeyLength 3 at position 0 of abcd, it tries abc, then
            // ab, then a.
            while (end > i) {
                int keyLength = end - i;
                if (lengthCounts[keyLength] > 0) {
                    state.start = i;
                    state.end = end;
                    int pos = Collections.binarySearch(entries, state, searchComparator);
                    if (pos >= 0) {
                        dst.append(entries.get(pos).value);
                        // Set to end - 1 so the i++ below resumes right after the matched key.
                        i = end - 1;
                        found = true;
                        break;
                    }
                }
                end--;
            }
            if (!found) {
                dst.append(char_);
            }
            i++;
        }
        return dst.toString();
    }

    @Override
    public final void readFrom(InputStream in) throws IOException {
        // Loading replaces the entries. A key seen again keeps its first list position but takes
        // the later value.
        entries.clear();
        HashMap map = new HashMap();
        // noinspection CharsetObjectCanBeUsed
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-16"));
        String line;
        while (true) {
            line = bufferedReader.readLine();
            if (line == null) {
                break;
            }
            String[] words = line.split("\t");
            if (words.length < 2) {
                continue;
            }
            String key = words[1];
            String value = words[0];
            if (words.length == 3) {
                String word2 = words[2];
            }
            TextEntry entry = (TextEntry) map.get(key);
            if (entry != null) {
                if (value.equals(entry.value)) {
                    Logger.log(6, this, "Key duplicated: " + key + " before:" + entry.value + " after:" + value);
                }
                entry.value = value;
            } else {
                TextEntry entry2 = new TextEntry(key, value);
                insertEntry(entries.size(), entry2);
                map.put(key, entry2);
            }
        }
        // Sorted once after all inserts rather than on each one.
        Collections.sort(entries, comparator);
    }

    @Override
    public final void removeEntry(int pos) {
        // Fetched before removal, since the list shifts after super.removeEntry.
        TextEntry e = entries.get(pos);
        super.removeEntry(pos);
        int keyLength = e.key.length();
        lengthCounts[keyLength]--;
        // When the last key of the longest length goes, maxKeyLength and all counts are recomputed
        // from the remaining entries.
        if (lengthCounts[keyLength] <= 0) {
            lengthCounts[keyLength] = 0;
            if (keyLength == maxKeyLength) {
                updateMaxLength();
            }
        }
    }

    @Override
    public final void setCaseSensitive(boolean value) {
        caseSensitive = value;
        // Chooses the comparator variant for the case mode; the binary search in normalizeKey uses
        // it.
        searchComparator = value ? new LengthComparator(4) : new LengthComparator(5);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject data = super.toJson();
        data.put("class", TrieTable.class.getName());
        return data;
    }

    /**
     * Zeroes every length count and recounts from the current entries, so counts match the list
     * even after direct list edits.
     */
    public final void updateMaxLength() {
        maxKeyLength = 1;
        for (int i = 0; i < lengthCounts.length; i++) {
            lengthCounts[i] = 0;
        }
        for (TextEntry entry : entries) {
            String key = entry.key;
            int keyLength = key.length();
            maxKeyLength = Math.max(maxKeyLength, keyLength);
            lengthCounts[keyLength]++;
        }
    }

    public TrieTable(JSONObject in) {
        super(in);
        // The field initializers ran after super set the case, so the comparator follows it now.
        setCaseSensitive(caseSensitive);
    }

    public TrieTable() {
    }
}
