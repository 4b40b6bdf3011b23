/*
 * Lists a book's chapters and, when one is tapped, asks the host MainActivity to open that chapter
 * index and close its drawer. The host is captured as a ReaderListener in onAttach, and
 * setChapters fills the list from the book's zip entry index.
 */
package com.priretec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.priretec.book.Book;
import androidx.fragment.app.ListFragment;

import com.priretec.book.ZipEntryIndex;
import com.priretec.constitution.MainActivity;
import com.priretec.constitution.R;

import java.util.ArrayList;
import java.util.List;

import reader.ReaderListener;
import app.reader2.VerseListAdapter;

import app.util.Logger;

public class ChapterChooserFragment extends ListFragment
{
	public ReaderListener listener;

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		getListView().setScrollingCacheEnabled(false);
	}
	@Override
	public final void onListItemClick(ListView l, View v, int position, long id)
	{
		// The host must be a MainActivity for these casts; the tapped list position is passed on
		// as the chapter index.
		if (listener != null)
		{
			((MainActivity)listener).bookReaderFragment.hasChapter(position);
			((MainActivity)listener).closeDrawer();
		}
	}
	public final void setChapters(Book book)
	{
		// A null book gives an empty list, which clears the chapters shown. getListView needs this
		// fragment's view, so call this only after onCreateView.
		ArrayList chapterList = book == null ? new ArrayList<>() : ((ZipEntryIndex)book.c).entries;
		var verseListAdapter = new VerseListAdapter(getContext(), chapterList);
		getListView().setAdapter(verseListAdapter);
	}
	@Override
	public final void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			// If the context is not a ReaderListener, the error is logged and shown. listener
			// then keeps its old value, so taps may be ignored.
			listener = (ReaderListener) context;
		}
		catch (ClassCastException e)
		{
			Logger.log(Log.ERROR, this, e.toString());
			Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_chapter_chooser, container, false);
	}
}
