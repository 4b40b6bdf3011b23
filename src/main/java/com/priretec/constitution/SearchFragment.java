/*
 * Searches every chapter of the current book for verses containing the query, ignoring case, and
 * wraps the hits in a list adapter. For each chapter index it loads that chapter's data and reads
 * each verse's text in a locale picked from the query. It then scans the text while stepping over
 * markup and bracketed spans. A chapter that throws is logged and skipped, and the search goes on
 * with the next one.
 */
package com.priretec.constitution;

import android.content.Context;
import android.util.Log;

import com.priretec.book.BookLocation;
import com.priretec.book.Sentence;

import java.util.ArrayList;
import java.util.Locale;

import app.search.VerseSource;

import ui.BookListAdapter;
import ui.JapaneseBookLoader;

import app.util.Logger;

public class SearchFragment extends app.reader2.SearchFragment
{
	@Override
	public final BookListAdapter queryVerses(String inputStr)
	{
		var loader = JapaneseBookLoader.INSTANCE;
		Context context = getContext();
		var result = new ArrayList<BookLocation>();

		var bookInfo = loader.currentBook();
		if (inputStr != null && !inputStr.isEmpty())
		{
			// A first character up to 128 selects Locale.US and anything higher selects Japanese;
			// book.p uses this locale when fetching each verse.
			Locale locale = inputStr.charAt(0) <= 128 ? Locale.US : Locale.JAPANESE;
			for (int bookIndex = 0; bookIndex < bookInfo.chapterCount(); bookIndex++)
			{
				try
				{
					var book = loader.loadBookData(context, bookInfo, bookIndex);
					for (int verseIndex = 0; verseIndex < ((ArrayList) book.d).size(); verseIndex++)
					{
						Sentence verse = book.p(verseIndex, locale);
						if (verse != null)
						{
							String text = verse.text;
							final int verseLength = text.length();
							if (!inputStr.isEmpty())
							{
								// all utf8 single code character assumed
								int compareIdx = 0;
								int matchStart = 0;
								// Worked case: the query "ab" in "aab" matches 'a' at 0, then
								// fails 'a' against 'b' at 1. It rewinds to 0 so the increment
								// resumes at 1, then matches 'a' at 1 and 'b' at 2. Skipped markup
								// does not reset compareIdx, so a match may span it.
								for (int charIdx = 0; charIdx < verseLength && charIdx != -1; charIdx++)
								{
									char c = text.charAt(charIdx);
									// skip markup and ruby sections
									if (c == '<')
										charIdx = text.indexOf('>', charIdx);
									else if (c == '\u300A')
										charIdx = text.indexOf('\u300B', charIdx);
									else if (c == '\uFF5C') // stop annotation chars
										continue;
									else
									{
										char d = inputStr.charAt(compareIdx);
										if (Character.toLowerCase(c) == Character.toLowerCase(d))
										{
											if (compareIdx == 0)
												matchStart = charIdx;
											compareIdx++;
											if (inputStr.length() == compareIdx)
											{
												// add it
												BookLocation bl = new BookLocation("", bookInfo.a, bookIndex, verseIndex);
												result.add(bl);
												// Stop at the first hit so each verse is listed at
												// most once.
												break;
											}
										}
										else
										{ // a partial match restarts one character after its start
											if (compareIdx > 0)
												charIdx = matchStart;
											compareIdx = 0;
										}
									}
									if (charIdx == -1)
										break;
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					Logger.log(Log.ERROR, loader, e.toString());
				}
			}
		}

		var verseListAdapter = new BookListAdapter(getContext(), result);
		verseListAdapter.query = inputStr;
		verseListAdapter.caseSensitive = false;
		return verseListAdapter;
	}
	@Override
	public final VerseSource getVerseSource()
	{
		String[] fields = JapaneseBookLoader.INSTANCE.wordList;

		VerseSource verseSource = new VerseSource(requireContext(), fields);
		verseSource.listener = null;
		return verseSource;
	}
}
