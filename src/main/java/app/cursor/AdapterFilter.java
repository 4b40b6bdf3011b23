/*
 * Filters list data in one of three ways chosen by kind. With kind 0 it returns a CursorAdapter's
 * current cursor as the result and swaps it in on publish. With kind 1 it matches a typed query,
 * in romaji or kana, against a VerseSource's entries and publishes the matching words. Any other
 * kind only tells a CandidateAdapter to refresh. performFiltering builds the FilterResults, and
 * publishResults applies them to the owner.
 */
package app.cursor;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.dictionary.CandidateAdapter;
import app.search.VerseSource;
import app.util.TextUtil;

/**
 * The cast applied to owner depends on kind: a CursorAdapter for 0, a VerseSource for 1, a
 * CandidateAdapter otherwise; any other object throws ClassCastException.
 */
public final class AdapterFilter extends Filter {

	public final int kind;

	public Object owner;

	public AdapterFilter(ArrayAdapter adapter, int kind) {
		super();
		this.kind = kind;
		this.owner = adapter;
	}

	/**
	 * Leaves owner null, so the caller must set it before filtering, as CursorAdapter.getFilter
	 * does.
	 */
	public AdapterFilter() {
		super();
		this.kind = 0;
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		switch (kind) {
			case 0: {
				// Kind 0 results are cursors, and the owner turns each one into text.
				Cursor cursor = (Cursor) resultValue;
				return ((CursorHost) owner).convertToString(cursor);
			}
			default:
				return super.convertResultToString(resultValue);
		}
	}

	@Override
	public final FilterResults performFiltering(CharSequence constraint) {
		switch (kind) {
			case 0: {
				CursorAdapter adapter = (CursorAdapter) (CursorHost) owner;
				String query = "";
				if (constraint != null) {
					query = constraint.toString();
				}
				Cursor cursor = null;
					try {
						// The adapter runs no query of its own, so its current cursor is the result.
						cursor = adapter.cursor;
						if (cursor != null) {
							// Calling getCount inside the try makes a failing cursor throw here,
							// where the failure is logged and treated as having no result.
							cursor.getCount();
						}
					} catch (RuntimeException e) {
						Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
						cursor = null;
					}
				FilterResults results = new FilterResults();
				if (cursor != null) {
					results.count = cursor.getCount();
					results.values = cursor;
				} else {
					// With no cursor, values stay null, so publishResults keeps the current
					// cursor.
					results.count = 0;
					results.values = null;
				}
				return results;
			}
			case 1: {
				FilterResults results = new FilterResults();
				if (constraint != null) {
					VerseSource adapter = (VerseSource) owner;
					adapter.meanings.clear();
					// Ideographic spaces become ASCII spaces so that they split words too.
					String constraintStr = constraint.toString().replace('\u3000', ' ');
					String spaceSeparated = constraintStr;
					String notSeparated = "";
					if (constraintStr.contains(" ")) {
						//Split off the last word; the text before it is kept as a prefix.
						int breaker = constraintStr.lastIndexOf(' ');
						notSeparated = constraintStr.substring(0, breaker + 1);
						spaceSeparated = constraintStr.substring(breaker + 1);
					}
					String normalizedSource = normalize(spaceSeparated);

					//Pattern for removing all space characters and hyphen.
					String patternStr = "[ \\-]";
					// For that example the joined, space-free form is "nihongo", so an entry
					// written as one word can match the whole query.
					String modifiedRoman = (normalize(notSeparated) + normalizedSource).replaceAll(patternStr, "");
					Locale locale = adapter.locale;
					String hiragana = "";
					String katakana;
					// Kana forms are built only when the locale is null or Japanese; otherwise
					// both stay empty, and the kana tests below never match or add anything.
					if (locale != null && !TextUtil.isSameLocale(locale, Locale.JAPANESE)) {
						katakana = "";
					} else {
						hiragana = getHiraganaConversion(normalizedSource);
						katakana = TextUtil.toKatakana(hiragana, true);
					}

					ArrayList<String> verses = new ArrayList<>();
					HashMap<String, Boolean> found = new HashMap<>(adapter.items.size());
					for (String vx : (ArrayList<String>) adapter.items) {
						//Normalize the entry and drop spaces and hyphens.
						char[] folded = new char[vx.length()];
						int length = 0;
						for (int i = 0; i < vx.length(); i++) {
							char ch = vx.charAt(i);
							if (ch != ' ' && ch != '-') {
								// Katakana U+30A1 to U+30F3 lies 96 code points above the matching
								// hiragana, so subtracting 96 folds it, as normalize does, while
								// spaces and hyphens are dropped.
								if (ch >= '\u30a1' && ch <= '\u30f3') {
									ch -= 96;
								} else if (TextUtil.isAsciiLetter(ch)) {
									ch = Character.toLowerCase(ch);
								}
								folded[length++] = ch;
							}
						}
						String modifiedVx = String.valueOf(folded);
						// The joined query is tried only when there was a prefix.
						boolean matchNotSeparated = !notSeparated.isEmpty() && modifiedVx.contains(modifiedRoman);
						// An entry is kept if its folded form contains the query, or if its raw
						// text contains the katakana or hiragana form; an empty kana form never
						// counts.
						if (!(matchNotSeparated || modifiedVx.contains(normalizedSource))
							&& (katakana.isEmpty() || !vx.contains(katakana))
							&& (hiragana.isEmpty() || !vx.contains(hiragana))) {
							continue;
						}
						String meaning;
						// "word\tmeaning" lists the word and stores the text after the first tab
						// as its meaning; without a tab the whole entry is both.
						if (vx.contains("\t")) {
							meaning = vx.substring(vx.indexOf("\t") + 1);
							vx = vx.substring(0, vx.indexOf("\t"));
						} else {
							meaning = vx;
						}
						// found is keyed by the word, so a later entry repeating a word is
						// skipped.
						if (found.containsKey(vx)) {
							continue;
						}
						// If the whole query matched, the entry replaces it; otherwise the prefix
						// is put back, so "nihon go" matching "gohan" gives "nihon gohan".
						String gvx = matchNotSeparated ? vx : (notSeparated + vx);
						verses.add(gvx);
						adapter.meanings.add(meaning);
						found.put(vx, true);
					}
					// The converted kana are offered last, unless an entry with exactly that word
					// is already listed.
					if (!katakana.isEmpty() && !found.containsKey(katakana)) {
						verses.add(notSeparated + katakana);
					}
					if (!hiragana.isEmpty() && !found.containsKey(hiragana)) {
						verses.add(notSeparated + hiragana);
					}
					results.values = verses;
					results.count = verses.size();
				}
				// A null constraint returns empty results with count 0.
				return results;
			}
			default:
				return new FilterResults();
		}
	}

	/*Turn katakana into hiragana and lower-case letters*/
	private static String normalize(String text) {
		// Characters map one to one, so the length is kept.
		char[] chars = new char[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch >= '\u30a1' && ch <= '\u30f3') {
				ch -= 96;
			} else if (TextUtil.isAsciiLetter(ch)) {
				ch = Character.toLowerCase(ch);
			}
			chars[i] = ch;
		}
		return String.valueOf(chars);
	}

	/*Convert romaji to hiragana*/
	private static String getHiraganaConversion(String romaji) {
		// The table is built once into the shared TextUtil.cache, and later calls reuse it.
		if (TextUtil.cache.isEmpty()) {
			String[] data = {
				"a", "あ", "i", "い", "u", "う", "e", "え", "o", "お",
				"ka", "か", "ki", "き", "ku", "く", "ke", "け", "ko", "こ",
				"sa", "さ", "si", "し", "su", "す", "se", "せ", "so", "そ",
				"ta", "た", "ti", "ち", "tu", "つ", "te", "て", "to", "と",
				"chi", "ち", "tsu", "つ",
				"na", "な", "ni", "に", "nu", "ぬ", "ne", "ね", "no", "の",
				"ha", "は", "hi", "ひ", "hu", "ふ", "he", "へ", "ho", "ほ",
				"fu", "ふ",
				"ma", "ま", "mi", "み", "mu", "む", "me", "め", "mo", "も",
				"ya", "や", "yi", "い", "yu", "ゆ", "ye", "いぇ", "yo", "よ",
				"ra", "ら", "ri", "り", "ru", "る", "re", "れ", "ro", "ろ",
				"wa", "わ", "wyi", "ゐ", "wu", "う", "wye", "ゑ", "wo", "を",
				"n", "ん", "nn", "ん",
				"ga", "が", "gi", "ぎ", "gu", "ぐ", "ge", "げ", "go", "ご",
				"za", "ざ", "zi", "じ", "zu", "ず", "ze", "ぜ", "zo", "ぞ",
				"ji", "じ",
				"da", "だ", "di", "ぢ", "du", "づ", "de", "で", "do", "ど",
				"ba", "ば", "bi", "び", "bu", "ぶ", "be", "べ", "bo", "ぼ",
				"pa", "ぱ", "pi", "ぴ", "pu", "ぷ", "pe", "ぺ", "po", "ぽ",
				"kya", "きゃ", "kyu", "きゅ", "kyo", "きょ",
				"sya", "しゃ", "syu", "しゅ", "syo", "しょ",
				"tya", "ちゃ", "tyi", "ちぃ", "tyu", "ちゅ", "tye", "ちぇ", "tyo", "ちょ",
				"cha", "ちゃ", "chu", "ちゅ", "che", "ちぇ", "cho", "ちょ",
				"nya", "にゃ", "nyi", "にぃ", "nyu", "にゅ", "nye", "にぇ", "nyo", "にょ",
				"hya", "ひゃ", "hyi", "ひぃ", "hyu", "ひゅ", "hye", "ひぇ", "hyo", "ひょ",
				"mya", "みゃ", "myi", "みぃ", "myu", "みゅ", "mye", "みぇ", "myo", "みょ",
				"rya", "りゃ", "ryi", "りぃ", "ryu", "りゅ", "rye", "りぇ", "ryo", "りょ",
				"gya", "ぎゃ", "gyi", "ぎぃ", "gyu", "ぎゅ", "gye", "ぎぇ", "gyo", "ぎょ",
				"zya", "じゃ", "zyi", "じぃ", "zyu", "じゅ", "zye", "じぇ", "zyo", "じょ",
				"ja", "じゃ", "ju", "じゅ", "je", "じぇ", "jo", "じょ",
				"jya", "じゃ", "jyi", "じぃ","jyu", "じゅ", "jye", "じぇ", "jyo", "じょ",
				"dya", "ぢゃ", "dyi", "ぢぃ", "dyu", "ぢゅ", "dye", "ぢぇ", "dyo", "ぢょ",
				"bya", "びゃ", "byi", "びぃ", "byu", "びゅ", "bye", "びぇ", "byo", "びょ",
				"pya", "ぴゃ", "pyi", "ぴぃ", "pyu", "ぴゅ", "pye", "ぴぇ", "pyo", "ぴょ",
				"fa", "ふぁ", "fi", "ふぃ", "fe", "ふぇ", "fo", "ふぉ",
				"fya", "ふゃ", "fyu", "ふゅ", "fyo", "ふょ",
				"xa", "ぁ", "xi", "ぃ", "xu", "ぅ", "xe", "ぇ", "xo", "ぉ",
				"la", "ぁ", "li", "ぃ", "lu", "ぅ", "le", "ぇ", "lo", "ぉ",
				"xya", "ゃ", "xyu", "ゅ", "xyo", "ょ",
				"xtu", "っ", "xtsu", "っ",
				"wi", "うぃ", "we", "うぇ",
				"va", "ヴぁ", "vi", "ヴぃ", "vu", "ヴ", "ve", "ヴぇ", "vo", "ヴぉ"
			};
			// data alternates romaji and kana, so element 2i is a key and 2i+1 is its value.
			for (int i = 0; i < data.length / 2; i++) {
				TextUtil.cache.put(data[2 * i], data[2 * i + 1]);
			}
		}

		//Longest match first, up to three characters.
		StringBuilder result = new StringBuilder(romaji.length());
		for (int i = 0; i < romaji.length(); i++) {
			boolean bMatched = false;
			// Only ASCII characters are looked up; any other character is copied unchanged.
			if (romaji.charAt(i) < 128) {
				String chars = romaji.substring(i, Math.min(i + 3, romaji.length()));
				// Tries three, then two, then one character. Example: "nihon" gives "に" from "ni",
				// "ほ" from "ho", then "ん" from "n".
				for (int j = chars.length(); j > 0; j--) {
					String frag = chars.substring(0, j);
					String ans = (String) TextUtil.cache.get(frag);
					if (ans != null) {
						result.append(ans);
						bMatched = true;
						// Together with the loop increment, this moves i past all j matched
						// characters.
						i += j - 1;
						break;
					}
				}
			}
			if (!bMatched) {
				// An ASCII character with no match, such as "q", is kept as it is.
				result.append(romaji.charAt(i));
			}
		}
		return result.toString();
	}

	@Override
	public final void publishResults(CharSequence constraint, FilterResults results) {
		switch (kind) {
			case 0: {
				CursorAdapter adapter = (CursorAdapter) (CursorHost) owner;
				Cursor oldCursor = adapter.cursor;
				// A null result keeps the current cursor. A different cursor is swapped in, and
				// swapCursor closes the old one.
				if (results.values != null) {
					if (results.values != oldCursor) {
						Cursor cursor = (Cursor) results.values;
						adapter.swapCursor(cursor);
					}
				}
				break;
			}
			case 1: {
				Objects.toString(constraint);
				VerseSource adapter = (VerseSource) owner;
				if (results != null) {
					if (results.values != null) {
						// filteredItems is replaced only when results carry a list.
						adapter.filteredItems = (ArrayList) results.values;
					}
					if (results.count > 0) {
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetInvalidated();
					}
				} else {
					adapter.notifyDataSetInvalidated();
				}
				break;
			}
			default: {
				// Only the count is used, to choose between the changed and invalidated
				// notifications.
				final int count = results.count;
				CandidateAdapter adapter = (CandidateAdapter) owner;
				if (count > 0) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetInvalidated();
				}
				break;
			}
		}
	}
}
