/*
 * Hosts the book reader together with a start drawer menu, an end drawer switched by bottom
 * navigation, dictionaries and background speech playback. onCreate loads the dictionary data,
 * wires the toolbar, drawers, switches and bottom navigation to the reader fragment, and registers
 * itself as the playback service's controller. The full screen flag lives in DisplayState, is
 * saved to preferences in onPause and brought back through toggleFullScreen in onResume. While the
 * reader plays, pausing starts the service; resuming, creating and destroying stop it. isResumed,
 * kept by setPaused and setResumed, blocks key and touch input while paused.
 */
package com.priretec.constitution;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SettingsFragment;
import app.reader.BookReaderFragment;
import com.priretec.book.ColorAdapter;
import com.priretec.book.ColorTheme;
import com.priretec.book.ThemeRegistry;

import androidx.appcompat.app.ActionBarDrawerToggle;
import host.HostActivity;

import com.priretec.book.BookSpeechReader;
import com.priretec.dictionary.DictionaryManagerFragment;
import com.priretec.fragment.ChapterChooserFragment;
import com.priretec.service.BackgroundPlaybackService;
import com.priretec.view.SplitTitleView;
import com.priretec.widget.DrawerLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;

import app.dictionary.Dictionary;
import app.dictionary.DictionaryManager;
import app.dictionary.DictionaryStore;
import dict.SearchTextListener;
import app.dictionary.TrieTable;

import display.DisplayState;
import display.SystemUiListener;

import ui.DrawerStateListener;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import ui.BookListAdapter;
import ui.MenuClickListener;

import navigation.BottomNavigationListener;

import org.xml.sax.SAXException;

import app.playback.PlaybackController;

import app.reader2.PlaybackState;
import reader.ReaderHost;
import reader.ReaderListener;

import app.listener.SplitTitleViewClickListener;

import app.listeners.MultiListener;

import app.util.Logger;

public class MainActivity extends HostActivity implements ReaderListener, PlaybackState, ReaderHost, PlaybackController, Toolbar.OnMenuItemClickListener {
	public boolean isResumed = true;
	public DrawerLayout drawerLayout;
	public MyBookReaderFragment bookReaderFragment;
	public ImageButton menuButton;
	public ChapterChooserFragment chapterChooserFragment;
	public SearchFragment searchFragment;
	public DictionaryManagerFragment dictionaryManagerFragment;
	public Toolbar toolbar;
	public SwitchCompat fullScreenSwitch;
	public BottomNavigationView bottomNavigationView;

    /**
     * Pairs the super lifecycle call with clearing isResumed; onPause reaches super.onPause only
     * through here, as its last step.
     */
    public final void setPaused() {
        super.onPause();
        isResumed = false;
    }

    /**
     * onResume calls this first, so input is accepted again before the service is stopped and full
     * screen restored.
     */
    public final void setResumed() {
        super.onResume();
        isResumed = true;
    }

    @Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		// Returning false while paused drops the event without passing it to any view.
		if (!isResumed) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean dispatchTouchEvent(final MotionEvent event) {
		// determine whether event handling is to be stopped or not
		if (!isResumed) {
			return false;
		}
		return super.dispatchTouchEvent(event);
	}

	public static final int INITIAL_FLAGS;

	static {
		INITIAL_FLAGS = 0;
	}

	@Override
	public final void onWindowFocusChanged(final boolean enter) {
		super.onWindowFocusChanged(enter);

		// Skipped until the reader fragment is attached, since its context is null before that.
		if (bookReaderFragment != null && bookReaderFragment.getContext() != null) {
			final Window window = getWindow();

			// Only a gain of focus with full screen on reapplies the flags; losing focus or
			// windowed mode leaves the decor view unchanged.
			if (enter && DisplayState.fullScreen) {
				// immersive sticky full screen flags
				window.getDecorView().setSystemUiVisibility(5894);
				DisplayState.fullScreen = true;
			}
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature() must be called before adding content
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_book_reader);

		try {
			// A failing dictionary store is reported in a toast, and the activity still starts.
			DictionaryStore.INSTANCE.load(this);
		} catch (final Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		// Both bundled dictionaries share one try, so an IOException from the Japanese asset also
		// skips the English one; each locale is set only after its load succeeds.
		try {
			{
				final Dictionary dictionaryInMemory = new TrieTable();
				DictionaryManager.instance.loadAsset(dictionaryInMemory, this, "dictionary/simple_dict_classical_ja.txt");
				dictionaryInMemory.locale = Locale.JAPANESE;
			}

			{
				final Dictionary dictionaryInMemory = new TrieTable();
				DictionaryManager.instance.loadAsset(dictionaryInMemory, this, "dictionary/simple_dict_en.txt");
				dictionaryInMemory.locale = Locale.ENGLISH;
			}
		} catch (final IOException e1) {
			// Should we show the error message to the user?
			e1.printStackTrace();
		}

		// The service reads these static fields: the activity class to return to, and this
		// instance as controller until onDestroy clears it.
		BackgroundPlaybackService.contentActivity = getClass();

		// Stops any service still running from an earlier instance before this one becomes the
		// controller.
		stopBackgroundPlayback();

		BackgroundPlaybackService.controller = this;

		{
			toolbar = findViewById(R.id.toolbar);

			toolbar.setOnMenuItemClickListener(this);
			// Index 0 for the navigation icon; the start drawer items below use 1, 2, 3 and 5, and
			// the full screen switch uses 4.
			toolbar.setNavigationOnClickListener(new MenuClickListener(this, 0));

			setSupportActionBar(toolbar);
		}

		final FragmentManager fragmentManager = getSupportFragmentManager();

		bookReaderFragment = (MyBookReaderFragment) fragmentManager.findFragmentById(R.id.BookReaderFragment);

		menuButton = findViewById(R.id.menuButton);

		searchFragment = (SearchFragment) fragmentManager.findFragmentById(R.id.search_fragment);

		chapterChooserFragment = (ChapterChooserFragment) fragmentManager.findFragmentById(R.id.chapter_chooser_fragment);

		dictionaryManagerFragment = (DictionaryManagerFragment) fragmentManager.findFragmentById(R.id.dictionaryManagerFragment);

		drawerLayout = findViewById(R.id.main_drawer_layout);
		// The toggle ties the toolbar's navigation icon to the drawer; syncState after registering
		// it matches the icon to the drawer's current state.
		final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.cancel);

		// Set the drawer toggle as the DrawerListener
		drawerLayout.addDrawerListener(drawerToggle);

		drawerToggle.syncState();

		drawerLayout.addDrawerListener(new DrawerStateListener(this, 1));

		final FrameLayout drawerView = findViewById(R.id.main_drawer_view);

		drawerLayout.findViewById(R.id.menu_copy).setOnClickListener(new MenuClickListener(this, 1));
		drawerLayout.findViewById(R.id.menu_text_size).setOnClickListener(new MenuClickListener(this, 2));
		drawerLayout.findViewById(R.id.menu_help).setOnClickListener(new MenuClickListener(this, 3));
		drawerLayout.findViewById(R.id.menu_open_file).setOnClickListener(new MenuClickListener(this, 5));

		fullScreenSwitch = drawerView.findViewById(R.id.fullScreenSwitch);
		fullScreenSwitch.setChecked(DisplayState.fullScreen);
		// The switch starts from the static full screen flag; toggleFullScreen keeps it in step
		// afterwards.
		fullScreenSwitch.setOnClickListener(new MenuClickListener(this, 4));

		final SwitchCompat pausedSwitch = drawerView.findViewById(R.id.onPauseSwitch);
		pausedSwitch.setOnCheckedChangeListener(new MultiListener(1, this));

		{
			// Both edges start unlocked, so either drawer can be swiped open.
			drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
			drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
		}

		// The reader fragment is used without a null check from here on, so the layout must
		// contain it; only its split pane may be null.
		drawerLayout.addExcludedView(bookReaderFragment.headerView);

		drawerLayout.addExcludedView(bookReaderFragment.splitPane);

		final SplitTitleViewClickListener speechSettings = new SplitTitleViewClickListener(this);
		bookReaderFragment.speechSettings = speechSettings;
		final SplitTitleView splitPane = bookReaderFragment.splitPane;
		if (splitPane != null) {
			splitPane.setSplitTitleViewClickListener(speechSettings);
		}

		bottomNavigationView = findViewById(R.id.bottomNavigationView);

		// set the initial selection.
		final BottomNavigationListener navigationItemSelectedListener = new BottomNavigationListener(this);

		bottomNavigationView.setOnItemSelectedListener(navigationItemSelectedListener);
		// The listener is set first, so the initial chapter tab selection goes through it.
		bottomNavigationView.setSelectedItemId(R.id.navigation_chapter);

		// A null listener removes any inset handling set on the bottom navigation.
		ViewCompat.setOnApplyWindowInsetsListener(bottomNavigationView, null);
	}

	/**
	 * Saves the current book's state, loads the new file, then moves the reader to the loaded
	 * book. A parse or read failure shows a toast, closes the drawer and returns without storing
	 * the path. On success the path is saved under "constitution.zip" and the old book's search
	 * results are cleared.
	 */
	public final void openBook(final String filePath) {
		final MyBookReaderFragment fragment = bookReaderFragment;
		final File file = new File(filePath);
		try {
			fragment.bookSession.saveState(fragment.requireContext(), null);
			fragment.bookSession.loadBook(this, file);
			fragment.selectVerse(fragment.bookSession.currentBook());
		} catch (final ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
			Toast.makeText(fragment.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			closeDrawer();
			return;
		}
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("constitution.zip", filePath);
		editor.apply();
		final BookListAdapter adapter = (BookListAdapter) searchFragment.getListAdapter();
		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		closeDrawer();
	}

    /**
     * Returns true only when a drawer was open and got closed, which lets onKeyDown consume Back.
     */
    public final boolean closeDrawer() {
        final DrawerLayout drawerLayout1 = drawerLayout;
        final boolean open = drawerLayout1.isDrawerOpen(8388611) || drawerLayout1.isDrawerOpen(8388613);
		if (open) {
            drawerLayout1.closeDrawers();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void onDestroy() {
		// Clears the static controller so the service no longer refers to this destroyed activity.
		stopBackgroundPlayback();
		BackgroundPlaybackService.controller = null;
		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
		// Back first closes an open drawer and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && closeDrawer()) {
			return true;
		}

		final MyBookReaderFragment bookReader = bookReaderFragment;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bookReader.book != null) {
				// When speech is neither ready nor playing, the engine is stopped and playback
				// toggled, and Back still falls through to the default handler.
				if (!bookReader.book.isTtsReady() && !bookReader.book.isPlaying()) {
					final BookSpeechReader book = bookReader.book;
					if (book.tts != null) {
						if (book.tts.speakThread != null && book.tts.speakThread.isAlive()) {
							book.tts.getEngine().stop();
						}
						book.tts.stopSpeaking();
					}
					book.togglePlayback();
					Logger.logAt(Log.ERROR, bookReader, "forceToStop");
				} else if (bookReader.pausePlayback()) { // if the playback is succeeded to pause
					if (!bookReader.isHidden()) {
						final String string = bookReader.getResources().getString(R.string.paused);
						Toast.makeText(bookReader.getContext(), string, Toast.LENGTH_SHORT).show();
						return true;
					}
					Logger.logAt(Log.ERROR, bookReader, "the current fragment state is hidden, so onBackPressed returns false.");
				}
			}
		}

		// let the default handler process the event.
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		// Toolbar items go through the same switch as the options menu.
		return onOptionsItemSelected(item);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			// The three drawer items close any open drawer, select their bottom tab, then open the
			// end drawer; this one first refreshes the chapter list from the current book. Without
			// a drawer layout they still report the item as handled.
			case R.id.menu_chapter: {
				/* Update the chapters. */
				chapterChooserFragment.setChapters(bookReaderFragment.currentBook);

				if (drawerLayout != null) {
					closeDrawer();
					bottomNavigationView.setSelectedItemId(R.id.navigation_chapter);
					drawerLayout.openDrawer(GravityCompat.END);
				}
				return true;
			}
			case R.id.menu_search: {
				if (drawerLayout != null) {
					closeDrawer();
					bottomNavigationView.setSelectedItemId(R.id.navigation_search);
					drawerLayout.openDrawer(GravityCompat.END);
				}
				return true;
			}
			case R.id.menu_dictionary: {
				if (drawerLayout != null) {
					closeDrawer();
					bottomNavigationView.setSelectedItemId(R.id.navigation_dictionary);
					drawerLayout.openDrawer(GravityCompat.END);
				}
				return true;
			}
			case R.id.menu_settings: {
				// Settings open as a dialog bound to the reader, with ruby spacing enabled.
				final SettingsFragment settingsFragment = new SettingsFragment();
				settingsFragment.reader = bookReaderFragment;
				final Bundle args = new Bundle();
				args.putBoolean("rubySpacingEnabled", true);
				settingsFragment.setArguments(args);
				settingsFragment.show(getSupportFragmentManager(), "settings");
				return true;
			}
			case R.id.menu_colors: {
				showColorTheme();
				return true;
			}
			case R.id.menu_help_book: {
				// Help opens in a separate reader fragment dialog over the bundled "help.zip".
				final BookReaderFragment helpFragment = new BookReaderFragment();
				final Bundle args = new Bundle();
				args.putString("html_file", "help.zip");
				helpFragment.setArguments(args);
				helpFragment.show(getSupportFragmentManager(), "help");
				return true;
			}
			default:
		}

		// Unhandled ids return false, leaving the item to other handlers.
		return false;
	}

	/**
	 * Lists the current colour theme; the colours picked there go to both pages when the list
	 * closes.
	 */
	public final void showColorTheme() {
		// Only the first registered theme is listed; the dismiss listener applies the colours on
		// any dismissal, such as Back, not only on OK.
		final ColorTheme theme = (ColorTheme) ThemeRegistry.instance.themes.get(0);
		final RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(new ColorAdapter(theme));
		new AlertDialog.Builder(this)
				.setTitle(R.string.color_theme)
				.setView(list)
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(dialog -> {
					bookReaderFragment.pageView.setColorSettings(theme);
					bookReaderFragment.secondaryPageView.setColorSettings(theme);
				})
				.show();
	}

	/**
	 * The file chooser started from the start drawer returns the picked book zip.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with an OK result and a returned URI opens a book, using the URI's
		// path as the file path.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			openBook(data.getData().getPath());
		}
	}

	public final String searchDictionary(final String text, final Locale locale) {
		final DictionaryManagerFragment fragment = dictionaryManagerFragment;
		fragment.searchText = text; // populate the word to the search word

		// Each child of the dictionary manager that listens for search text receives the new word.
		for (final Fragment child : fragment.getChildFragmentManager().getFragments()) {
			if (child instanceof SearchTextListener) {
				((SearchTextListener) child).onSearchTextChanged(fragment.searchText);
			}
		}

		// The result is the store's normalized form of text for the locale, logged before being
		// returned.
		final String meaning = DictionaryStore.INSTANCE.normalize(text, locale, false);

		Logger.logAt(Log.ERROR, this, "2:" + meaning);

		return meaning;
	}

	@Override
	public final void onPause() {
		// Playback passes to the service only while the reader is playing; idle is set before the
		// start.
		if (bookReaderFragment != null && bookReaderFragment.isPlaying()) {

			final Intent intent = new Intent(this, BackgroundPlaybackService.class);

			BackgroundPlaybackService.idle = true;
			intent.putExtra("title", getString(R.string.app_name));
			intent.putExtra("iconId", R.drawable.header);

			intent.putExtra("smallIconId", R.drawable.ic_notification);

			// From API 26 a service started while the app goes to the background must be started
			// as a foreground service, so ContextCompat.startForegroundService is used there.
			if (Build.VERSION.SDK_INT < 26) {
				startService(intent);
			} else {
				ContextCompat.startForegroundService(this, intent);
			}

		}

		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		final SharedPreferences.Editor editor = preferences.edit();
		// Saved before setPaused, so onResume can restore it.
		editor.putBoolean("fullScreenMode", DisplayState.fullScreen);
		editor.apply();
		setPaused();
	}

	@Override
	public final void onResume() {
		setResumed();

		stopBackgroundPlayback();
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// A missing key reads as windowed. toggleFullScreen flips the flag, so it runs only on a
		// mismatch: stored true with DisplayState false turns full screen on.
		final boolean bd = preferences.getBoolean("fullScreenMode", false);
		if (DisplayState.fullScreen != bd) {
			toggleFullScreen();
		}
	}

	/**
	 * Stop playback.
	 */
	public final void stopBackgroundPlayback() {
		// idle is set before stopService, as in onPause.
		BackgroundPlaybackService.idle = true;
		final Intent intent = new Intent(this, BackgroundPlaybackService.class);
		stopService(intent);
	}

	/**
	 * Toggles the immersive full screen mode.
	 */
	public final void toggleFullScreen() {
		final Window window = getWindow();

		// Flips DisplayState.fullScreen and the decor view flags together.
		if (DisplayState.fullScreen) {
			final View decorView = window.getDecorView();
			DisplayState.fullScreen = false;
			// layout stable only
			decorView.setSystemUiVisibility(256);
		} else {
			// immersive sticky full screen flags
			window.getDecorView().setSystemUiVisibility(5894);
			DisplayState.fullScreen = true;
		}

		// The switch and the system UI listener are updated only once onCreate has found the
		// switch; full screen installs a SystemUiListener, and windowed mode removes it.
		if (fullScreenSwitch != null) {
			fullScreenSwitch.setChecked(DisplayState.fullScreen);

			final Window currentWindow = getWindow();
			final boolean fullScreen = DisplayState.fullScreen;
			final View decorView = currentWindow.getDecorView();
			if (!fullScreen) {
				decorView.setOnSystemUiVisibilityChangeListener(null);
			} else {
				decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(currentWindow));
			}
		}
	}

	/**
	 * A double tap on the reader's title bar toggles the full screen mode.
	 */
	public final void onTitleDoubleTap() {
		// Takes the same path as the drawer switch and the restore in onResume.
		toggleFullScreen();
	}
}
