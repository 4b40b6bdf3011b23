/*
 * Base reader screen that shows a book chapter in two page views and reads its sentences aloud,
 * with text-to-speech or, when speech is off, with a sentence timer. It restores zoom, speed,
 * repeat, night mode, font and splitter settings from the activity's private preferences in
 * onResume and writes them back in onPause. onPause also releases the shared BookSpeechReader
 * unless playback should go on, and onResume then rewires it. hasChapter loads a chapter into
 * bookSession and points the reader at its sentences; renderPage then turns one sentence into
 * speech text through ruby markup, dictionary and word lookups. The speech language is the locale
 * spinner's choice, whose list showLanguagePicker fills and which onSetup applies.
 */
package app.reader2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.book.Book;
import com.priretec.book.Chapter;

import app.dictionary.FragmentDialogClickListener;
import app.dictionary.DictionaryManager;
import app.listener.SplitTitleViewClickListener;
import app.listener.ViewState;
import app.playback.PlayModes;
import player.AudioPlayer;
import app.settings.AppSettings;
import app.sorting.SortComparator;
import ui.ReaderController;
import app.tts.TextToSpeechManager;
import ui.UiRunnable;
import androidx.appcompat.app.ActionBar;
import app.util.Logger;
import app.util.TextUtil;

import com.priretec.book.BookSession;
import com.priretec.book.BookLocation;
import com.priretec.book.BookSettings;
import com.priretec.book.BookSpeechReader;
import com.priretec.book.ZipEntryIndex;
import com.priretec.book.Sentence;
import com.priretec.book.TocEntry;
import com.priretec.constitution.MainActivity;
import com.priretec.constitution.R;
import com.priretec.view.SplitTitleView;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public abstract class ReaderFragmentBase extends BookPlayerBase {

    /**
     * Both indexes start at -1.
     */
    public int selectedChapterIndex;
    public int selectedPageIndex;

    public LinearLayout controlPanel;
    public LinearLayout backgroundView;
    public View headerView;

    public ViewGroup container;

    public TextView localeSpinner;
    public TextView emptyView;

    /**
     * Holds the font settings in ViewState fields: title is the font family, startPosition the
     * font size, endPosition the line spacing, currentPosition the ruby spacing and visible
     * whether ruby shows; onPause and onResume store them under those preference keys.
     */
    public ViewState displaySettings;
    public BookSession bookSession;

    public SplitTitleViewClickListener speechSettings;

    /**
     * When false, renderPage only runs the sentence timer instead of speaking.
     */
    public boolean ttsEnabled;
    /**
     * When true, onPause keeps the speech reader alive while it is still playing, unless the
     * activity is finishing; MultiListener mode 1 sets it.
     */
    public boolean retainOnExit;
    public SplitTitleView splitPane;

    public ReaderFragmentBase() {
        // Defaults apply until onResume loads preferences: serif font, size 0 (saved as 16), line
        // spacing 150, ruby spacing 130, ruby shown.
        ViewState displaySettings = new ViewState();
        displaySettings.title = "serif";
        displaySettings.startPosition = 0;
        displaySettings.endPosition = 150;
        displaySettings.currentPosition = 130;
        displaySettings.visible = true;
        this.displaySettings = displaySettings;

        this.ttsEnabled = true;
        this.retainOnExit = false;
        this.bookSession = new BookSession();
        this.selectedChapterIndex = -1;
        this.selectedPageIndex = -1;
    }

    public abstract void refreshChapter();

    public abstract ReaderController createTtsController();

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must implement PlaybackState; if it doesn't, the error is toasted and
            // playbackListener keeps its old value, while renderPage and setBook later cast it to
            // MainActivity.
            this.playbackListener = (PlaybackState) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            Toast.makeText(getHostActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onPause() {

        // Settings are written only once the page view exists; the secondary page view, seek bar,
        // mute button and split pane read here must then be non-null as well.
        if (pageView != null) {
            SharedPreferences.Editor sharedPreferenceEditor1 = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            sharedPreferenceEditor1.putInt("audioSpeed", seekBar.getProgress());
            sharedPreferenceEditor1.putInt("mainViewZooming", pageView.getScale());
            sharedPreferenceEditor1.putInt("subViewZooming", secondaryPageView.getScale());
            sharedPreferenceEditor1.putBoolean("scalable", pageView.pinchToZoomEnabled);
            sharedPreferenceEditor1.putInt("pinchToZoomType", pageView.getPinchToZoomType());
            sharedPreferenceEditor1.putBoolean("nightMode", nightMode);
            // Repeat mode is stored 0-based, e.g. CHAPTER 2 is saved as 1, and onResume maps it
            // back.
            sharedPreferenceEditor1.putInt("playMode", PlayModes.ordinal(repeatMode));
            sharedPreferenceEditor1.putBoolean("ttsNotInstalledNeverAskAgain", wasPlaying);
            sharedPreferenceEditor1.putBoolean("nightMode", nightMode);
            sharedPreferenceEditor1.putBoolean("fullScreenMode", display.DisplayState.fullScreen);
            sharedPreferenceEditor1.putInt("audioSpeed", seekBar.getProgress());
            // The mute button's tag must hold a Boolean; any other value, or none, throws when
            // unboxed.
            sharedPreferenceEditor1.putBoolean("audioMuted", (Boolean) muteButton.getTag());
            sharedPreferenceEditor1.apply();

            SharedPreferences ttsSharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = ttsSharedPreferences.edit();
            editor.putInt("screenOrientation", getActivity().getRequestedOrientation());
            editor.putBoolean("ttsEnabled", ttsEnabled);
            editor.putInt("splitPanePosition", splitPane.getSplitterPositionPercent());

            ViewState vs = displaySettings;
            SharedPreferences.Editor fontEditor = ttsSharedPreferences.edit();
            fontEditor.putString("fontFamily", vs.title);
            // A size of 0 or less is saved as 16, so the constructor's size 0 is stored as 16.
            fontEditor.putInt("fontSize", vs.startPosition > 0 ? vs.startPosition : 16);
            fontEditor.putInt("lineSpacing", vs.endPosition);
            fontEditor.putInt("rubySpacing", vs.currentPosition);
            fontEditor.putBoolean("rubyVisible", vs.visible);
            fontEditor.apply();

            bookSession.saveState(getHostActivity(), null);
            editor.apply();
        }
        // Muting is switched off on every pause; audioMuted above already holds the earlier state,
        // which onResume restores.
        setMuted(false);
        boolean finishing = getActivity().isFinishing();
        // The reader is released unless retainOnExit is set, playback is running and the activity
        // isn't finishing; e.g. retainOnExit true while playing on a screen switch keeps speech
        // going.
        if (!retainOnExit || finishing || retainOnExit && !isPlaying()) {
            pausePlayback();
            BookSpeechReader reader = book;
            if (reader != null) {
                // detach the listener and release the reader
                reader.view = null;
                reader.release();
            }
        }
        if (finishing) {
            pausePlayback();
            BookSpeechReader reader = book;
            if (reader != null) {
                reader.view = null;
                reader.release();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Missing keys fall back to pinch type 1, zoom off and each view's current scale, so a
        // first run keeps the layout's values.
        int pinchToZoom = sharedPreferences.getInt("pinchToZoomType", 1);
        if (pageView != null) {
            pageView.setPinchToZoom(pinchToZoom, sharedPreferences.getBoolean("scalable", false));
            pageView.setScale(sharedPreferences.getInt("mainViewZooming", pageView.getScale()));
        }
        if (secondaryPageView != null) {
            secondaryPageView.setPinchToZoom(pinchToZoom, sharedPreferences.getBoolean("scalable", false));
            secondaryPageView.setScale(sharedPreferences.getInt("subViewZooming", secondaryPageView.getScale()));
        }
        nightMode = sharedPreferences.getBoolean("nightMode", false);

        if (seekBar != null) {
            // Speed defaults to 100 when nothing was saved.
            seekBar.setProgress(sharedPreferences.getInt("audioSpeed", 100));
        }
        int playMode = sharedPreferences.getInt("playMode", 0);
        // Maps the stored 0-based index back to a mode: 1 gives CHAPTER 2, 2 gives BOOK 3, and 0
        // or any other value gives NORMAL 1.
        switch (playMode) {
            case 1: setRepeatMode(2); break;
            case 2: setRepeatMode(3); break;
            default: setRepeatMode(1); break;
        }
        // Only the field is set here; setNightMode is not called, so a later call with the same
        // value updates the page views but skips repainting the background.
        nightMode = sharedPreferences.getBoolean("nightMode", false);
        wasPlaying = sharedPreferences.getBoolean("ttsNotInstalledNeverAskAgain", false);
        setMuted(sharedPreferences.getBoolean("audioMuted", false));

        SharedPreferences ttsSharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        ViewState displaySettings = this.displaySettings;
        displaySettings.title = ttsSharedPreferences.getString("fontFamily", "serif");
        // A stored size of 0 or less is ignored, keeping the current size.
        int fontSize = ttsSharedPreferences.getInt("fontSize", displaySettings.startPosition > 0 ? displaySettings.startPosition : 16);
        if (fontSize > 0) {
            displaySettings.startPosition = fontSize;
        }
        displaySettings.endPosition = ttsSharedPreferences.getInt("lineSpacing", displaySettings.endPosition);
        displaySettings.currentPosition = ttsSharedPreferences.getInt("rubySpacing", displaySettings.currentPosition);
        displaySettings.visible = ttsSharedPreferences.getBoolean("rubyVisible", displaySettings.visible);

        // The splitter defaults to 70 percent.
        splitPane.setSplitterPositionPercent(ttsSharedPreferences.getInt("splitPanePosition", 70));

        // book must be non-null here; a null view means the reader was released on pause or never
        // set up, so the controller and speech engine are wired again.
        if (book.view == null) {
            book.view = createTtsController();
            try {
                BookSpeechReader reader = book;
                Context context = getHostActivity();
                // The reader is released before the engine is rewired and initialized with the
                // application context, which outlives this activity.
                reader.release();
                TextToSpeechManager tts = reader.tts;
                if (tts != null) {
                    tts.speakListener = reader;
                    tts.handler.reader = reader;
                    tts.init(context.getApplicationContext());
                }
                // The sentence player is created once and reused afterwards.
                if (reader.sentencePlayer == null) {
                    reader.sentencePlayer = new AudioPlayer();
                    reader.sentencePlayer.a = reader;
                }
                reader.pacer.a = reader;
            } catch (Exception e) {
                // Any failure while rewiring is reported as a toast and not rethrown.
                Toast.makeText(getHostActivity(), "An error occurs in onResume()\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (bookSession != null) {
            // saveState gets the outgoing Bundle here, while onPause passes null instead.
            bookSession.saveState(getHostActivity(), outState);
            Logger.log(Log.ERROR, this, "onSaveInstanceState");
        }
    }

    /**
     * Reports the page change first, then plays the sentence: with speech off, a timer started
     * from the sentence text; with speech on, through playRange if it takes the range, otherwise
     * by building speech text and speaking it or passing it to SearchTask.
     */
    @Override
    public final synchronized void renderPage(int sentenceIndex) {
        onPageChanged(sentenceIndex);

        if (!ttsEnabled) {
            // without TTS only the sentence timer runs
            if (isPlaying()) {
                Sentence sentence = book.sentences.o(sentenceIndex);
                // The timer text is the sentence after ruby markup for the sentence locale, with
                // the Japanese flag, and with spaces removed; a missing sentence uses the text
                // test.
                String utterance = sentence != null ?
                        BookSpeechReader.applyRubyMarkup(sentence.text, (Locale) book.sentences.b, TextUtil.isSameLocale((Locale) book.sentences.b, Locale.JAPANESE), null).replace(" ", "") :
                        "test";
                book.startSentenceTimer(utterance);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            BookSpeechReader bookData = book;
            // playRange is skipped while a Japanese book's engine is changing locale, so that case
            // always builds speech text below.
            if (!(TextUtil.isSameLocale((Locale) bookData.sentences.b, Locale.JAPANESE) && book.tts != null && book.tts.localeChanging)) {
                // While playing, the range runs to the last sentence, e.g. index 5 of 40 gives 5
                // to 39; otherwise only that sentence is asked for. A true result means playRange
                // took over.
                int endIndex = isPlaying() ? book.getSentenceCount() - 1 : sentenceIndex;
                if (book.playRange(getHostActivity(), sentenceIndex, endIndex)) {
                    return;
                }
            }
            String speechText = "";
            try {
                Locale lang = getSelectedLocale();
                Sentence pageText = book.sentences.p(sentenceIndex, lang);
                // The selected locale's text is kept only when found while the engine is changing
                // locale; otherwise the book's default locale is tried.
                if (pageText == null || !(book.tts != null && book.tts.localeChanging)) {
                    lang = (Locale) ((BookSettings) bookSession.currentBook().b).defaultLocale;
                    pageText = book.sentences.p(sentenceIndex, lang);
                }
                if (pageText == null) {
                    // Last fallback: q gives the sentence text in the locale held in sentences.c.
                    pageText = book.sentences.q(sentenceIndex);
                    lang = (Locale) book.sentences.c;
                }
                if (pageText == null) {
                    String errorMsg = "Selected lang is not supported!" + lang;
                    Logger.log(Log.ERROR, this, errorMsg);
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    pausePlayback();
                    return;
                }
                speechText = pageText.text;
                // The steps run in a fixed order, each on the previous output: ruby markup,
                // dictionary search through the activity, normalization using the book's ruby
                // flag, the session's word lookup, then cleanup.
                SparseArray<CharSequence> replaces = new SparseArray<>();
                speechText = BookSpeechReader.applyRubyMarkup(speechText, lang, false, replaces);
                speechText = ((MainActivity) playbackListener).searchDictionary(speechText, lang);
                speechText = DictionaryManager.instance.normalize(speechText, lang, ((BookSettings) bookSession.currentBook().b).rubyEnabled);
                speechText = bookSession.lookupWord(speechText, lang);
                speechText = BookSpeechReader.cleanText(speechText);
                if (book.isTtsReady()) {
                    BookSpeechReader reader = book;
                    reader.togglePlayback();
                    TextToSpeechManager tts = reader.tts;
                    if (tts != null) {
                        tts.speak(speechText);
                    } else {
                        Logger.log(Log.ERROR, reader, "TextToSpeechManager is null");
                    }
                } else {
                    // When the engine isn't ready, the text goes to SearchTask with first argument
                    // 0; the error path below passes 1.
                    new SearchTask(this, speechText).execute(0, 0, 0);
                }
            } catch (Exception e) {
                // The error is toasted only when the engine is ready; speechText may still be
                // empty or partly processed when it is handed on.
                if (book.isTtsReady()) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                new SearchTask(this, speechText).execute(1, 0, 0);
            }
        }
    }

    @Override
    public final int getCurrentChapter() {
        // The chapter is read from the bookmark that hasChapter updates.
        return ((BookLocation) bookSession.bookmark.content).chapter;
    }

    @Override
    public final void onSetup() {
        Locale activeLocale = getSelectedLocale();
        // Locales are tried in order: spinner choice, then the chapter's b locale, then its c
        // locale; applyLocale returns false for null, so an unset spinner goes straight to the
        // fallbacks.
        if (!applyLocale(activeLocale)) {
            Chapter chapter = this.bookSession.bookData;
            if (chapter == null) {
                // With no chapter loaded there is nothing to fall back to.
                return;
            }
            if (activeLocale != null) {
                Logger.log(Log.ERROR, this, "the main language(locale) isn't supported." + activeLocale);
            }
            activeLocale = (Locale) chapter.b;
            Objects.toString(activeLocale);
            if (!applyLocale(activeLocale)) {
                activeLocale = (Locale) chapter.c;
                applyLocale(activeLocale);
                Objects.toString(activeLocale);
            }
        }
        if (activeLocale != null) {
            activeLocale.toString();
        }
    }

    @Override
    public final void refreshDisplay() {
        if (controlPanel == null) {
            return;
        }
        // Without a host activity only the panel is toggled.
        ActionBar utils = getHostActivity() != null ? getHostActivity().getSupportActionBar() : null;
        // The panel and the action bar toggle together, so each call flips both between shown and
        // hidden.
        if (controlPanel.getVisibility() == LinearLayout.VISIBLE) {
            controlPanel.setVisibility(LinearLayout.GONE);
            if (utils != null) {
                utils.hide();
            }
        } else {
            controlPanel.setVisibility(LinearLayout.VISIBLE);
            if (utils != null) {
                utils.show();
            }
        }
    }

    @Override
    public final boolean hasChapter(int chapter) {
        if (getHostActivity() == null) {
            return false;
        }
        if (currentBook == null) {
            Logger.log(Log.ERROR, this, "mBook is null.");
            return false;
        }

        // Valid chapters run from 0 to chapterCount minus 1, e.g. 0 to 9 for 10 chapters; anything
        // else returns false with nothing changed.
        if (chapter >= 0 && chapter < currentBook.chapterCount()) {
            try {
                BookLocation position = (BookLocation) bookSession.bookmark.content;
                // The bookmark is updated before loading, so a failed load below still leaves it
                // on the new chapter with verse -1.
                position.chapter = chapter;
                position.verse = -1;
                bookSession.bookData = bookSession.loadBookData(getHostActivity(), bookSession.currentBook(), chapter);

                // point the reader at the sentences of the new chapter
                book.sentences = bookSession.bookData;
                // -1 means no current sentence in the new chapter; restoreState saves the old
                // index before calling here.
                book.currentIndex = -1;

                refreshChapter();

                updateTitle();

                // Clears the secondary view for the new chapter.
                secondaryPageView.setContentsHtml("");
                return true;
            } catch (Exception e) {
                String message = "An error occurs in selectChapter().\n" + e;
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return false;
    }

    @Override
    public final synchronized void showPage(int currentIndex) {
        // Both methods lock on this fragment; the nested call re-enters the same lock.
        renderPage(currentIndex);
    }

    @Override
    public final void goToPage(int page) {
        // Moves the reader's current sentence to page.
        book.setCurrentIndex(page);
    }

    /**
     * Gets the locale whose display name is shown in the locale spinner.
     */
    public final Locale getSelectedLocale() {
        if (localeSpinner == null) {
            Logger.log(Log.ERROR, this, "the locale spinner is null.");
            return null;
        }
        String displayName = localeSpinner.getText().toString();
        // Matches by display name against the static cachedItems that showLanguagePicker fills; an
        // empty spinner, an unfilled list or no match gives null, and the first match wins.
        if (TextToSpeechManager.cachedItems != null && displayName != null && !displayName.isEmpty()) {
            for (Locale locale : TextToSpeechManager.cachedItems) {
                if (locale.getDisplayName().equals(displayName)) {
                    return locale;
                }
            }
        }
        return null;
    }

    public final void showLanguagePicker() {
        // Nothing happens unless advanced functions are enabled.
        if (!AppSettings.isAdvancedFunctionEnabled()) {
            return;
        }
        String currentLocale = localeSpinner.getText().toString();
        TextToSpeechManager tts = TextToSpeechManager.instance;

        // A missing engine throws to the caller, unlike the failures below, which are printed or
        // fall back.
        if (tts.getEngine() == null) {
            throw new IllegalStateException("Text-to-Speech not initialized");
        }

        // The cache is rebuilt from scratch on each call, replacing the list getSelectedLocale
        // reads.
        tts.cachedItems = new ArrayList<>();
        try {
            Set<Locale> locales = tts.getEngine().getAvailableLanguages();
            if (locales == null) {
                // Thrown inside the try, so it is caught below and only printed, leaving the cache
                // empty for the fallback.
                throw new IllegalStateException("Couldn't get TextToSpeech.availableLanguages");
            }
            for (Locale locale : locales) {
                // Only locales with country-level support are kept.
                if (tts.getEngine().isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    tts.cachedItems.add(locale);
                } else {
                    locale.getDisplayName();
                    locale.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // if mAvailableLanguages is empty then the available ones of supportedLocales are added to mAvailableLanguages
        if (tts.cachedItems.isEmpty()) {
            Logger.print("d", "mAvailableLanguages is empty:");
            Locale[] supportedLocales = tts.supportedLocales();
            for (Locale supportedLocale : supportedLocales) {
                // Locales whose string contains a double underscore or equals en_US_POSIX are
                // skipped before the availability check.
                if (supportedLocale.toString().contains("__")) {
                    continue;
                }
                if (supportedLocale.toString().equals("en_US_POSIX")) {
                    continue;
                }
                if (tts.getEngine().isLanguageAvailable(supportedLocale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    tts.cachedItems.add(supportedLocale);
                } else {
                    supportedLocale.getDisplayName();
                    supportedLocale.toString();
                }
            }
        }
        // if mAvailableLanguages is empty then at least default setting could be added to mAvailableLanguages.
        if (tts.cachedItems.isEmpty() && tts.getEngine().getLanguage() != null) {
            tts.cachedItems.add(tts.getEngine().getLanguage());
        }
        // Sorted with SortComparator mode 1 before the labels are built, so the dialog lists
        // locales in that order.
        Collections.sort(tts.cachedItems, new SortComparator(1));
        ArrayList<Locale> locales = tts.cachedItems;
        ArrayList<CharSequence> items = new ArrayList<>();
        // Row 0 is always the engine-unavailable label, so locale rows start at 1: with cached [A,
        // B] and the spinner showing B's name, defaultItem is 2; with no match it stays 0.
        items.add(getString(R.string.text_to_speech_engine_is_unavailable));
        int defaultItem = 0;
        int itemIndex = 1;
        for (Locale locale : locales) {
            items.add(locale.getDisplayName());
            if (locale.getDisplayName().equals(currentLocale)) {
                defaultItem = itemIndex;
            }
            itemIndex++;
        }
        // The action 1 listener gets the whole items list, so the tapped index picks the label
        // that becomes the spinner text.
        AlertDialog alertDialog = new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.text_to_speech_language)
                .setNegativeButton(android.R.string.cancel, null)
                .setSingleChoiceItems(items.toArray(new CharSequence[0]),
                        defaultItem,
                        new FragmentDialogClickListener(this, items, 1))
                .create();
        alertDialog.show();
    }

    public final void setBook(Book book) {
        // Passing the same book does nothing, so the toolbar and chapter list change only when the
        // book does.
        if (currentBook != book) {
            currentBook = book;
            if (playbackListener != null) {
                MainActivity activity = (MainActivity) playbackListener;
                if (activity.toolbar != null) {
                    // Titles are wrapped in small tags and turned into styled text; book.b must be
                    // a BookSettings.
                    String bookTitle = "<small>" + ((BookSettings) book.b).bookTitle + "</small>";
                    activity.toolbar.setTitle(TextUtil.toSpanned(bookTitle));
                    bookTitle = "<small>" + ((BookSettings) book.b).bookSubtitle + "</small>";
                    activity.toolbar.setSubtitle(TextUtil.toSpanned(bookTitle));
                }
                if (activity.chapterChooserFragment != null) {
                    activity.chapterChooserFragment.setChapters(book);
                }
            }
        }
    }

    // setup two text views using font name and size.
    public final void setFont(int size, String name) {

        ViewState vs = this.displaySettings;
        // Stored settings change only for a positive size and a non-empty name, but both views
        // always get the raw arguments; restoreState passes size 0 to reapply just the font name.
        if (size > 0) {
            vs.startPosition = size;
        }
        vs = this.displaySettings;
        if (name != null && !name.isEmpty()) {
            vs.title = name;
        }

        pageView.setFont(size, name);
        secondaryPageView.setFont(size, name);
    }

    public final void setNightMode(boolean nightMode) {
        // The page views always get the value; the background is repainted only when the field
        // changes.
        pageView.setNightModeEnabled(nightMode);
        secondaryPageView.setNightModeEnabled(nightMode);
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            backgroundView.setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
        }
    }

    public final void setRubyStyle(int space, boolean show) {
        boolean reload = false;
        ViewState vs = this.displaySettings;
        // A change in ruby visibility reloads the chapter; a spacing change alone only updates the
        // two views.
        if (vs.visible != show) {
            reload = true;
        }
        vs.visible = show;
        vs.currentPosition = space;
        pageView.setRuby(space, show);
        secondaryPageView.setRuby(space, show);
        if (reload) {
            refreshChapter();
        }
    }

    public final boolean applyLocale(Locale locale) {
        if (locale == null) {
            Logger.log(Log.ERROR, this, "the locale is null");
            return false;
        }

        try {
            BookSpeechReader reader = book;
            Objects.toString(locale);
            locale.getLanguage();
            TextToSpeechManager tts = reader.tts;
            if (tts != null) {
                // The language is set only when the reader has a speech manager; without one the
                // locale still counts as applied and true is returned.
                tts.setLanguage(locale);
            }
            locale.getDisplayName();
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new UiRunnable(this, 2, e));
            return false;
        }
        return true;
    }

    /** Restore the state of selected chapter of the document which may be swapped.
     *
     */
    public final void restoreState() {
        // Saved first because hasChapter resets currentIndex to -1.
        int index = book.currentIndex;
        bookSession.toggleSwap();
        // Captured after the swap but before hasChapter replaces bookData, so the locale applied
        // below comes from this chapter.
        Chapter oldChapter = bookSession.bookData;
        setBook(bookSession.currentBook());
        hasChapter(getCurrentChapter());
        // Reports the saved sentence index through onPageChanged once the chapter is reloaded.
        onPageChanged(index);
        applyLocale((Locale) oldChapter.b);
        // Size 0 keeps the stored font size and reapplies only the font name to both views.
        setFont(0, displaySettings.title);
    }

    public final void updateTitle() {
        final int currentChapterIndex = getCurrentChapter();
        // The title is the chapter's table-of-contents entry with its prefix stripped.
        String chapterTitle = TocEntry.stripChapterPrefix(((ZipEntryIndex) currentBook.c).getEntry(currentChapterIndex).title);
        splitPane.setTitle(chapterTitle);
        // Numbers are 1-based and padded to two places: chapter index 2 of 12 with sentence index
        // 4 of 30 gives " 3<small>/12</small>: 5<small>/30</small>"; Locale.ENGLISH keeps the
        // digits ASCII.
        chapterTitle = String.format(Locale.ENGLISH, "%2d<small>/%2d</small>:%2d<small>/%2d</small>",
                currentChapterIndex + 1, currentBook.chapterCount(), book.currentIndex + 1, book.getSentenceCount());
        splitPane.setSubTitle(chapterTitle);
    }

}
