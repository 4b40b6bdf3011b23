package com.priretec.constitution;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.BackCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import click.DrawerToggleListener;

import core.BackDispatcher;
import core.CallbackEntry;
import core.ObserverWrapper;

import java.util.HashMap;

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
			emptyView.setOnClickListener(new DrawerToggleListener(7, this));
		}

		{   //// Register the callback, bound to the lifecycle of the fragment's view

			ComponentActivity activity = requireActivity();
			BackCallback onBackPressedCallback = new BackCallback(1, this);

			LifecycleOwner owner = getViewLifecycleOwner();
			BackDispatcher dispatcher = activity.dispatcher;
			Lifecycle lifecycle = owner.getLifecycle();
			// remove any existing entry of the callback before registering it again
			HashMap callbacks = (HashMap) dispatcher.callbacks;
			// An entry already stored for an equal callback is detached from its lifecycle before
			// being replaced, so repeated view creation leaves one observer.
			CallbackEntry previousEntry = (CallbackEntry) callbacks.remove(onBackPressedCallback);
			if (previousEntry != null) {
				previousEntry.lifecycle.removeObserver(previousEntry.observer);
				previousEntry.observer = null;
			}

			ObserverWrapper observerWrapper = new ObserverWrapper(dispatcher, onBackPressedCallback);
			callbacks.put(onBackPressedCallback, new CallbackEntry(lifecycle, observerWrapper));

			//// End of registering the callback
		}

	}

	@Override
	public final void onStop() {
		super.onStop();

		// The bookmark is restored before the current book is rebound, so the reader reflects it.
		bookSession.restoreBookmark(getContext());
		setBook(bookSession.currentBook());
	}
}
