/*
 * Shows the dictionary list on a screen framed by a toolbar. onViewCreated wires the toolbar's
 * menu and navigation clicks and registers a menu updater on the child fragment manager. It then
 * places the single DictionaryListFragment instance into the content area, and menu clicks are
 * offered to the child fragments in turn.
 */
package com.priretec.dictionary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.ui.ViewClickListener;

import com.priretec.constitution.R;

import common.NodeAccessBase;

import app.dictionary.DictionaryListFragment;
import app.dictionary.FragmentMenuUpdater;

import java.util.List;

import menu.MenuItemClickListener;

import app.reader2.BaseFragment;

public class DictionaryManagerFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener
{
	public final DictionaryListFragment contentFragment = new DictionaryListFragment();
	public Toolbar toolbar;
	public String searchText = "";

	@Override
	public final View onCreateView(LayoutInflater i, ViewGroup c, Bundle savedInstanceState)
	{
		return i.inflate(R.layout.fragment_dictionary_manager, c, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		toolbar = (Toolbar) view.findViewById(R.id.bookmarksToolbar);
		toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
		toolbar.setNavigationOnClickListener(new ViewClickListener(6, this));

		var fm = getChildFragmentManager();
		// Registered before showContent so the updater also sees the content fragment attach.
		fm.addFragmentOnAttachListener(new FragmentMenuUpdater(this));

		showContent();
	}
	public final void showContent()
	{
		// A new transaction is expected to have this flag clear. If it is set, showContent throws
		// before committing.
		// commit immediately
		getChildFragmentManager().beginTransaction().replace(R.id.contentLayout, contentFragment).commitNow();
		// toolbar is assigned in onViewCreated, so showContent must not run before it.
		toolbar.setTitle(R.string.dictionaries);
		toolbar.setSubtitle(R.string.dictionaries_subtitle);
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem)
	{
		if (NodeAccessBase.isClickAllowed())
		{
			// let the child fragments handle the item
			for (androidx.fragment.app.Fragment f : getChildFragmentManager().getFragments())
			{
				if (f.onOptionsItemSelected(menuItem))
				{
					return true;
				}
			}
			return false;
		}
		// While clicks are blocked, the item is reported as handled so nothing else acts on it.
		return true;
	}
}
