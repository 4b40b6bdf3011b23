/*
 * Keeps an ordered list of dictionaries and saves it as a JSON array in
 * dictionaries/dictionaries.json under the app files directory, with dictionary files in
 * dictionaries/tts/. load must run first: it sets both paths, rebuilds dictionaries from the JSON
 * and adopts unlisted files from the directory. save requires both paths. Dictionaries are told
 * apart by their File. normalize runs text through the matching dictionaries in list order, so
 * reordering them changes the result.
 */
package app.dictionary;

import android.content.Context;

import app.util.FileUtils;
import app.util.Logger;
import app.util.TextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DictionaryManager {
    public static final DictionaryManager instance = new DictionaryManager();
    /**
     * A raw list of Dictionary objects. Its order is both the display order and the order
     * normalize applies them in.
     */
    public final ArrayList dictionaries = new ArrayList<>();
    /**
     * Null until load sets it. load treats a set value as already loaded, and save refuses to run
     * without it.
     */
    public File dictionaryDir;
    public File listFile;
    /**
     * When false, a TrieTable whose file name contains "classic" is used only for classical text,
     * and any other TrieTable only for non-classical text.
     */
    public boolean allowClassic = false;

    /**
     * The exact RegexTable class name in "class" builds a RegexTable; any other value builds a
     * TrieTable. A missing field throws JSONException.
     */
    public final void addFromJson(JSONObject json) throws JSONException {
        Dictionary dictionary = ((String) json.get("class")).equals(RegexTable.class.getName()) ?
                new RegexTable(json) : new TrieTable(json);
        addDictionary(dictionary);
    }

    /**
     * Drops dictionaries that have no file. A file that is already listed is not added twice, but
     * an empty dictionary is still loaded from the file of the same name in dictionaryDir. Load
     * errors are only logged.
     */
    public final void addDictionary(Dictionary dictionary) {
        if (dictionary.file == null) {
            return;
        }
        if (!containsFile(dictionary.file)) {
            dictionaries.add(dictionary);
        }
        if (dictionary.entries.isEmpty()) {
            try {
                dictionary.load(new File(dictionaryDir, dictionary.file.getName()));
            } catch (IOException e) {
                Logger.log(6, this, "Failed to load dictionary.\n" + e.getMessage());
            }
        }
    }

    /**
     * Installs a bundled asset dictionary, skipping it if a dictionary already uses the bare name
     * as its file. With a directory, the asset is copied there once and loaded from the copy.
     * Without one, it is read straight from the asset stream and given the bare name as its file.
     */
    public final void loadAsset(Dictionary dictionary, Context context, String name) throws IOException {
        if (containsFile(new File(name))) {
            return;
        }

        if (dictionaryDir != null) {
            File file = new File(dictionaryDir, name);
            // Copy the asset into the dictionary directory on first use
            if (!file.exists() && !file.isFile()) {
                try (InputStream input = context.getAssets().open(name);
                     OutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                } catch (Exception e) {
                    // A failed copy is logged and its file removed; the load below still runs.
                    Logger.logError(FileUtils.class.getSimpleName(), e.toString());
                    file.delete();
                }
            }
            dictionary.load(file);
            addDictionary(dictionary);
        } else {
            // No dictionary directory yet: read the asset directly
            try (InputStream stream = context.getAssets().open(name)) {
                dictionary.readFrom(stream);
                // The file is set after reading so that addDictionary, which drops dictionaries
                // without a file, accepts it.
                dictionary.file = new File(name);
                addDictionary(dictionary);
            }
        }
    }

    /**
     * Feeds the running text through each eligible dictionary's normalizeKey, so each dictionary
     * sees the previous one's output. Disabled dictionaries are skipped, as are those whose locale
     * differs from the given one by TextUtil.isSameLocale. With allowClassic false and isClassical
     * true, a TrieTable file classic.dic is used and main.dic is skipped; with isClassical false
     * it is the reverse.
     */
    public final String normalize(String text, Locale locale, boolean isClassical) {
        for (Dictionary dict : (ArrayList<Dictionary>) dictionaries) {
            if (!dict.enabled || (dict.locale != null && !TextUtil.isSameLocale(locale, dict.locale))) {
                continue;
            }
            if (dict instanceof TrieTable && !allowClassic
                                 && ((dict.file != null && dict.file.getName().contains("classic")) != isClassical)) {
                continue;
            }
            text = dict.normalizeKey(text);
        }
        return text;
    }

    /**
     * File.equals compares abstract paths, so a relative path and an absolute path to the same
     * file do not match.
     */
    public final boolean containsFile(File file) {
        for (Dictionary d : (ArrayList<Dictionary>) dictionaries) {
            if (d.file != null && d.file.equals(file)) {
                return true;
            }
        }
        return false;
    }

    public final int indexOf(Dictionary dictionary) {
        if (dictionary == null) return -1;
        for (int i = 0; i < dictionaries.size(); ++i) {
            File file0 = ((Dictionary) dictionaries.get(i)).file;
            File file1 = dictionary.file;
            if (file0 != null && file1 != null && file0.equals(file1)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs once: a set dictionaryDir makes every later call return at once. It reads the list file
     * into one string and adds each object in array order. A missing list file is only logged, and
     * malformed JSON throws JSONException.
     */
    public final void load(Context context) throws IOException, JSONException {
        if (dictionaryDir != null) {
            return;
        }
        listFile = new File(context.getFilesDir(), "dictionaries/dictionaries.json");
        File dir = new File(context.getFilesDir(), "dictionaries/tts/");
        // mkdirs returns false when the directory already exists, so isDirectory decides whether
        // this is an error.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Couldn't create the directory for tts dictionaries.\n" + dir.getPath());
        }
        // Set before the list is read, so addDictionary loads from this directory. If parsing then
        // fails, the store still counts as loaded.
        dictionaryDir = dir;
        BufferedReader reader = null;
        if (listFile.exists()) {
            try {
                StringBuilder text = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(listFile)));

                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
                JSONArray list = (JSONArray) (new JSONTokener(text.toString())).nextValue();
                for (int i = 0; i < list.length(); i++) {
                    addFromJson(list.getJSONObject(i));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } else {
            Logger.log(6, this, "This dictionary list doesn't exist: " + listFile.getAbsolutePath());
        }
        // Check if a stray file exists
        String[] files = dir.list();
        // The scan runs only when the counts differ: 3 listed with 4 files scans all 4 names.
        // Equal counts skip the scan even if the names differ.
        if (files != null && dictionaries.size() != files.length) {
            Logger.log(6, this, "stray dictionaries exist in " + dir.getAbsolutePath());
            for (String name : files) {
                File file = new File(dir, name);
                if (!containsFile(file)) {
                    Logger.log(6, this, "stray dictionary exists:" + file.getAbsolutePath());
                    TrieTable dictionary = new TrieTable();
                    dictionary.file = file;
                    addDictionary(dictionary);
                }
            }
        }
    }

    /**
     * Writes each dictionary's toJson, in list order, as one JSON array that replaces the list
     * file. Before load has set both paths it throws IllegalStateException, which persist catches.
     */
    public final void save() throws IOException, JSONException {
        if (listFile == null || dictionaryDir == null) {
            Logger.log(6, this, "the dictionary list file is null");
            throw new IllegalStateException("DictionaryManager is not initialized.");
        }
        if (!dictionaryDir.exists() && !dictionaryDir.mkdirs()) {
            throw new IOException("Couldn't make the dictionary directory: " + dictionaryDir.getAbsolutePath());
        }

        File fileToSave = listFile;
        JSONArray list = new JSONArray();
        for (int i = 0; i < dictionaries.size(); ++i) {
            list.put(((Dictionary) dictionaries.get(i)).toJson());
        }
        try (FileOutputStream output = new FileOutputStream(fileToSave)) {
            output.write(list.toString().getBytes());
        }
    }
}
