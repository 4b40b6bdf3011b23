package com.priretec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.D;
import androidx.fragment.app.S_2;

import com.priretec.book.ZipEntryIndex;
import com.priretec.constitution.MainActivity;
import com.priretec.constitution.R;

import java.util.ArrayList;
import java.util.List;

import reader.ChapterListener;
import app.reader2.VerseListAdapter;

import app.util.Logger;

public class ChapterChooserFragment extends S_2
{
	public ChapterListener listener;

	@Override
	public final void J(View view, Bundle savedInstanceState)
	{
		R();
		this.Z.setScrollingCacheEnabled(false);
	}
	@Override
	public final void S(View v, int position)
	{
		// listener is assumed to be a MainActivity, otherwise the cast throws. position is passed
		// directly as the chapter index.
		if (listener != null)
		{
			((MainActivity)listener).bookReaderFragment.showChapter(position);
			((MainActivity)listener).closeDrawer();
		}
	}
	public final void setChapters(D book)
	{
		// A null book yields an empty list, which clears the chapter list.
		List chapterList = book == null ? new ArrayList<>() : ((ZipEntryIndex)book.c).entries;
		var verseListAdapter = new VerseListAdapter(i(), chapterList);
		R();
		this.Z.setAdapter(verseListAdapter);
	}
	@Override
	public final void u(Context context)
	{
		super.u(context);
		try
		{
			// If the context is not a ChapterListener, the error is logged and shown. listener
			// then keeps its old value, so taps may be ignored.
			listener = (ChapterListener) context;
		}
		catch (ClassCastException e)
		{
			Logger.log(Log.ERROR, this, e.toString());
			Toast.makeText(i(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public final View y(LayoutInflater i, ViewGroup c)
	{
		return i.inflate(R.layout.fragment_chapter_chooser, c, true);
	}
}
