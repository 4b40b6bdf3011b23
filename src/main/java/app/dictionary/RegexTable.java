/*
 * Holds regex rewrite rules loaded from tab-separated UTF-16 text and applies the enabled ones in
 * list order to rewrite a string, each rule seeing the output of the rules before it.
 */
package app.dictionary;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegexTable extends Dictionary {

    @Override
    public final String normalizeKey(String s) {
        // Every entry must be a FlaggedTextEntry or the cast throws. The key is the regex and the
        // value is the replacement, so $ references in it name groups.
        for (TextEntry e : entries) {
            if (((FlaggedTextEntry) e).flagged) {
                s = s.replaceAll(e.key, e.value);
            }
        }
        return s;
    }

    @Override
    public final int indexOf(String s) {
        // Linear exact match on the raw key, returning the first index or -1.
        for (int i = 0, size = entries.size(); i < size; i++) {
            if (entries.get(i).key.equals(s)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void readFrom(InputStream in) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_16));
        String line;
        // Entries are appended after any already present, and lines with fewer than two fields are
        // skipped. The second field becomes the key and the first the value.
        while ((line = bufferedReader.readLine()) != null) {
            String[] words = line.split("\t");
            if (words.length < 2) {
                continue;
            }
            String key = words[1];
            String value = words[0];
            boolean enabled = true;
            // A third field enables the rule only when it is exactly 1; with no third field, the
            // rule is enabled.
            if (words.length >= 3) {
                try {
                    enabled = words[2].equals("1");
                } catch (Exception e) {
                    Logger.warn("w", e.toString());
                }
            }
            FlaggedTextEntry e = new FlaggedTextEntry(key, value);
            e.flagged = enabled;
            insertEntry(entries.size(), e);
        }
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject data = super.toJson();
        data.put("class", RegexTable.class.getName());
        return data;
    }

    public RegexTable() {
    }

    public RegexTable(JSONObject in) {
        super(in);
    }
}
