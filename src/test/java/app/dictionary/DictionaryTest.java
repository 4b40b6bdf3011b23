/*
 * Feeds small dictionary files built in memory to the trie and regex tables and to the dictionary
 * manager, then checks the rewritten strings. The tests cover longest-key matching, case folding,
 * rule order and enabled flags, and what a saved dictionary list reloads as. They also cover how
 * the built-in assets are picked by locale and by normalize's last argument.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that text rewriting rests on: the tables, their order and case, and their lists. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A dictionary file: UTF-16 with a byte-order mark, one "value TAB key" a line. */
    private static ByteArrayInputStream file(String... lines) {
        // Java's UTF_16 charset writes a big-endian byte-order mark before the text.
        return new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_16));
    }

    @Test
    public void trieTableReplacesTheLongestKeyFirst() throws Exception {
        TrieTable table = new TrieTable();
        // The test expects the line without a tab to neither fail reading nor affect the output.
        table.readFrom(file("X\tab", "Y\tabc", "no tab here", "Z\tb"));
        // In abcd the longer key abc beats ab, giving Y plus the unmatched d; the lone ab then
        // gives X and b gives Z.
        assertEquals("Yd X Z", table.normalizeKey("abcd ab b"));
    }

    @Test
    public void everyKeyIsFoundInEitherCaseMode() throws Exception {
        String[] keys = {"b", "B", "a", "A", "ab", "aB", "Ab", "AB", "ba", "a1", "A1"};
        StringBuilder lines = new StringBuilder();
        // Each key's value is its index, so every match shows as a digit. The trailing newline
        // leaves an empty last line, which must be tolerated.
        for (int i = 0; i < keys.length; i++) lines.append(i).append('\t').append(keys[i]).append('\n');
        TrieTable table = new TrieTable();
        table.readFrom(file(lines.toString()));
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], String.valueOf(i), table.normalizeKey(keys[i]));
        }
        // From here on, keys that differ only in case fold together, such as b and B, or the four
        // spellings of ab at indexes 4 to 7.
        table.setCaseSensitive(false);
        // Ignoring case, "aB" matches one of the keys that differ from it only in case.
        assertTrue(table.normalizeKey("aB").matches("[4-7]"));
        // Ba folds to ba, the only key with those letters, whose value is 8.
        assertEquals("8", table.normalizeKey("Ba"));
        assertEquals("x", table.normalizeKey("x"));
    }

    @Test
    public void regexTableAppliesItsEnabledRulesInOrder() throws Exception {
        RegexTable table = new RegexTable();
        // The fields are value, pattern and an optional enabled flag: 1 means on, 0 means off, and
        // a missing flag counts as on, as the result shows.
        table.readFrom(file("Article $1\tArt\\. (\\d+)\t1", "Section\tArticle\t0", "No. $1\tArticle (\\d)"));
        // Rule 1 turns Art. 5 into Article 5. The disabled rule 2 would have turned both words
        // into Section. Rule 3 then matches both Articles, giving No. 5 and No. 6.
        assertEquals("No. 5 and No. 6", table.normalizeKey("Art. 5 and Article 6"));
    }

    @Test
    public void aDictionarySavedAsNotCaseSensitiveComesBackSoAndStrayFilesAreListedOnce() throws Exception {
        DictionaryManager manager = new DictionaryManager();
        manager.load(context);
        File dir = new File(context.getFilesDir(), "dictionaries/tts");
        // load has created the dictionaries/tts folder under the app's files dir.
        assertTrue(dir.isDirectory());
        TrieTable names = new TrieTable();
        names.file = new File(dir, "names.dic");
        names.locale = Locale.JAPANESE;
        names.setCaseSensitive(false);
        names.readFrom(file("たろう\tTaro"));
        names.save();
        manager.addDictionary(names);
        manager.save();
        // An empty .dic file that was never added to the manager's saved list.
        new FileOutputStream(new File(dir, "stray.dic")).close();

        DictionaryManager reloaded = new DictionaryManager();
        reloaded.load(context);
        // names.dic is listed once even though it is both in the saved list and on disk, and the
        // stray file follows it.
        assertEquals(2, reloaded.dictionaries.size());
        Dictionary back = (Dictionary) reloaded.dictionaries.get(0);
        assertFalse(back.caseSensitive);
        assertEquals(Locale.JAPANESE, back.locale);
        // The key Taro was stored case-insensitively, so TARO still maps to たろう after the reload.
        assertEquals("たろう", reloaded.normalize("TARO", Locale.JAPANESE, false));
        assertEquals("stray.dic", ((Dictionary) reloaded.dictionaries.get(1)).file.getName());
    }

    @Test
    public void theBuiltInJapaneseDictionaryServesClassicalBooksOnly() throws Exception {
        DictionaryManager manager = new DictionaryManager();
        manager.loadAsset(new TrieTable(), context, "dictionary/simple_dict_classical_ja.txt");
        manager.loadAsset(new TrieTable(), context, "dictionary/simple_dict_en.txt");
        String sentence = "第一条　この憲法は、";
        // With true, the classical table rewrites 憲法 into kana; with false, the same sentence
        // passes unchanged.
        assertEquals("第一条　このけんぽうは、", manager.normalize(sentence, Locale.JAPANESE, true));
        assertEquals(sentence, manager.normalize(sentence, Locale.JAPANESE, false));
        // The English table applies under Locale.US even with false.
        assertEquals("Article 5", manager.normalize("Art. 5", Locale.US, false));
    }
}
