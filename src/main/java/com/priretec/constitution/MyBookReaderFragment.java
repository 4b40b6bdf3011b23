package com.priretec.constitution;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import host.MainMenuProvider;

import app.ui.ViewClickListener;

import host.HostActivity;

import ui.JapaneseBookLoader;

import app.reader2.ReaderFragment;

/* This class must have a public default constructor to be instantiated by the framework. */
public class MyBookReaderFragment extends ReaderFragment {

	/**
	 * Every instance shares the single JapaneseBookLoader session.
	 */
	public MyBookReaderFragment() {
		bookSession = JapaneseBookLoader.INSTANCE;
		retainOnExit = true;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyView = (TextView) view.findViewById(R.id.emptyView);

		if (emptyView != null) {
			// A null selected locale shows the unsupported-locale text instead of the empty hint.
			if (getSelectedLocale() == null) {
				emptyView.setText(getString(R.string.unsupportedLocale));
			}
			emptyView.setOnClickListener(new ViewClickListener(7, this));
		}

		{   //// Register the callback, bound to the lifecycle of the fragment's view

			((HostActivity) requireActivity()).addMenuProvider(new MainMenuProvider(this), getViewLifecycleOwner());

			//// End of registering the callback
		}

	}

	@Override
	public final void onStop() {
		super.onStop();

		// The bookmark is restored before the current book is rebound, so the reader reflects it.
		bookSession.restoreBookmark(getHostActivity());
		setBook(bookSession.currentBook());
	}

	/**
	 * A tap on the title bar's left button shows or hides the player's control panel.
	 */
	public final void onTitleClick() {
		refreshDisplay();
	}
}
