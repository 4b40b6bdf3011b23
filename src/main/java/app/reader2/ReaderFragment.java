/*
 * Sets up the reader screen. On view creation it reads night mode and speech settings from the
 * activity's private preferences and binds the document and notes web views, the split title bar
 * and the playback header. Each header button gets a ControlClickListener whose mode number picks
 * its action. refreshChapter turns the current chapter into HTML with one clickable span per
 * verse. onPageChanged moves the highlight, writes the verse and chapter into the session bookmark
 * and shows the sentence in the notes view. selectVerse, like the search panel, checks the book id
 * and then jumps by calling hasChapter and then onPageChanged.
 */
package app.reader2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.book.Book;
import com.priretec.book.Chapter;

import app.dialog.SeekBarProgressListener;
import app.util.Logger;
import app.listener.SplitTitleViewClickListener;
import ui.ReaderController;
import app.task.DeferredAction;
import app.tts.TextToSpeechManager;

import com.priretec.book.BookLocation;
import com.priretec.book.BookSettings;
import com.priretec.book.BookSpeechReader;
import com.priretec.book.Bookmark;
import com.priretec.book.Sentence;
import com.priretec.book.SubtitleParser;
import com.priretec.constitution.R;
import com.priretec.view.DocumentView;
import com.priretec.view.SplitTitleView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Concrete reader screen. Most view and state fields it assigns, such as container, pageView, book
 * and bookSession, are inherited from ReaderFragmentBase.
 */
public class ReaderFragment extends ReaderFragmentBase {

    /**
     * A single controller is created together with this fragment, and createTtsController hands
     * out this same instance on every call.
     */
    public final ReaderController stateHelper = new ReaderController(this);

    /**
     * -1 means no image has been chosen. onViewCreated applies a value to the title view only when
     * it differs from -1.
     */
    public int leftButtonImage = -1;
    public int rightButtonImage = -1;

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences preferences = requireActivity().getPreferences(Context.MODE_PRIVATE);
        // When the keys are absent, speech defaults to enabled and night mode to off. Night mode
        // only paints the background view black.
        ttsEnabled = preferences.getBoolean("ttsEnabled", true);
        boolean nightMode = this.nightMode = preferences.getBoolean("nightMode", false);
        if (nightMode) {
            view.findViewById(R.id.background).setBackgroundColor(Color.BLACK);
        }
        container = (ViewGroup) view.findViewById(R.id.container);
        controlPanel = (LinearLayout) view.findViewById(R.id.controlPanel);
        controlPanel.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        backgroundView = (LinearLayout) view.findViewById(R.id.background);
        headerView = view.findViewById(R.id.header);
        localeSpinner = (TextView) view.findViewById(R.id.localeSpinner);
        pageView = (DocumentView) view.findViewById(R.id.documentView);
        // book is taken from the document view's manager, so pageView must be bound before any
        // code that uses this.book.
        BookSpeechReader book = pageView.getManager();
        this.book = book;

        Locale locale = Locale.JAPANESE;
        Objects.toString(locale);
        locale.getLanguage();
        // The Japanese locale is applied to the manager the book held up to this point. Only after
        // that is the book's tts replaced by the shared TextToSpeechManager instance.
        TextToSpeechManager tts = book.tts;
        if (tts != null) {
            tts.setLanguage(locale);
        }
        this.book.tts = TextToSpeechManager.instance;

        secondaryPageView = (DocumentView) view.findViewById(R.id.notesView);
        DocumentView secondaryPageView = this.secondaryPageView;
        // The notes view is marked as not holding the main document before it loads its own page
        // from the view's base URL.
        secondaryPageView.mainDocumentLoaded = false;
        secondaryPageView.webView.loadUrl(secondaryPageView.baseUrl + "document_sub_view.html");
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            // Stores the bookmark's current verse in the launching intent under verseIndex.
            // bookSession must already hold a bookmark whose content is a BookLocation, or the
            // cast fails.
            intent.putExtra("verseIndex", ((BookLocation) bookSession.bookmark.content).verse);
        }
        SplitTitleView titleView = (SplitTitleView) view.findViewById(R.id.splitTitleView);
        splitPane = titleView;
        // The left and right images and the speechSettings listener may have been set before this
        // view existed. Each one is reapplied to the new title view only when it has been set.
        int leftButtonImage = this.leftButtonImage;
        if (leftButtonImage != -1) {
            this.leftButtonImage = leftButtonImage;
            if (titleView != null) {
                titleView.setLeftButtonImage(leftButtonImage);
            }
        }
        int rightButtonImage = this.rightButtonImage;
        if (rightButtonImage != -1) {
            this.rightButtonImage = rightButtonImage;
            SplitTitleView splitPane = this.splitPane;
            if (splitPane != null) {
                splitPane.setRightButtonImage(rightButtonImage);
            }
        }
        SplitTitleViewClickListener titleClickListener = this.speechSettings;
        if (titleClickListener != null) {
            this.speechSettings = titleClickListener;
            SplitTitleView splitPane = this.splitPane;
            if (splitPane != null) {
                splitPane.setSplitTitleViewClickListener(titleClickListener);
            }
        }
        // The right button always ends up with the agenda icon, which replaces any image applied
        // just above.
        this.rightButtonImage = android.R.drawable.ic_menu_agenda;
        SplitTitleView splitPane = this.splitPane;
        if (splitPane != null) {
            splitPane.setRightButtonImage(android.R.drawable.ic_menu_agenda);
        }
        View header = headerView;
        AudioManager audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
        this.audioManager = audioManager;
        // Tags hold the initial button state: playPause starts as the string Play, and mute starts
        // as Boolean false.
        playPauseButton = (ImageButton) header.findViewById(R.id.playPause);
        ImageButton playPauseButton = this.playPauseButton;
        playPauseButton.setTag("Play");
        muteButton = (ImageButton) header.findViewById(R.id.mute);
        ImageButton muteButton = this.muteButton;
        muteButton.setTag(Boolean.FALSE);
        // Mode numbers route each button inside ControlClickListener: mute 0, goToLast 1,
        // spellCheck 2, fontSize 3, repeat 4, volInc 5, volDec 6, stop 7, playNext 8, playPrevious
        // 9, playPause 10, goToFirst 11.
        muteButton.setOnClickListener(new ControlClickListener(this, 0));
        header.findViewById(R.id.volDec).setOnClickListener(new ControlClickListener(this, 6));
        header.findViewById(R.id.volInc).setOnClickListener(new ControlClickListener(this, 5));
        seekBar = (SeekBar) header.findViewById(R.id.seekBar);
        // The seek bar spans 0 to 350, starts at 10, and reports its changes to
        // SeekBarProgressListener in mode 1.
        seekBar.setMax(350);
        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(1, this));

        header.findViewById(R.id.stop).setOnClickListener(new ControlClickListener(this, 7));
        header.findViewById(R.id.goToFirst).setOnClickListener(new ControlClickListener(this, 11));
        header.findViewById(R.id.playPrevious).setOnClickListener(new ControlClickListener(this, 9));
        header.findViewById(R.id.playPause).setOnClickListener(new ControlClickListener(this, 10));
        header.findViewById(R.id.playNext).setOnClickListener(new ControlClickListener(this, 8));
        header.findViewById(R.id.goToLast).setOnClickListener(new ControlClickListener(this, 1));
        header.findViewById(R.id.spellCheck).setOnClickListener(new ControlClickListener(this, 2));
        header.findViewById(R.id.fontSize).setOnClickListener(new ControlClickListener(this, 3));
        ImageButton repeatButton = (ImageButton) header.findViewById(R.id.repeat);
        this.repeatButton = repeatButton;
        // The layout may not contain a repeat button, so its listener is attached only when the
        // button is found.
        if (repeatButton != null) {
            repeatButton.setOnClickListener(new ControlClickListener(this, 4));
        }
        ((ImageButton) header.findViewById(R.id.stop)).setColorFilter(null);
        ((ImageButton) header.findViewById(R.id.playPause)).setColorFilter(Color.WHITE);
        ((ImageButton) header.findViewById(R.id.goToFirst)).setColorFilter(Color.WHITE);
        ((ImageButton) header.findViewById(R.id.goToLast)).setColorFilter(Color.WHITE);
        ((ImageButton) header.findViewById(R.id.playNext)).setColorFilter(Color.WHITE);
        ((ImageButton) header.findViewById(R.id.playPrevious)).setColorFilter(Color.WHITE);
        // Action 14 is posted to the document view's message queue, so it runs on the UI thread
        // after onViewCreated returns.
        pageView.post(new DeferredAction(14, this));
    }

    @Override public final ReaderController createTtsController() {
        return stateHelper;
    }

    /**
     * Builds a single HTML string for the whole chapter and hands it to pageView. Each paragraph
     * of book.sentences contributes its first sentence as a span whose id is the paragraph's
     * position. A paragraph with no sentences is logged and skipped, but it still advances the
     * counter, so the ids keep matching paragraph positions.
     */
    @Override public final void refreshChapter() {
        Chapter sentences = book.sentences;
        StringBuilder html = new StringBuilder();
        int verse = 0;
        for (SubtitleParser paragraph : (ArrayList<SubtitleParser>) sentences.d) {
            if (!paragraph.sentences.isEmpty()) {
                String sentence = ((Sentence) paragraph.sentences.get(0)).text;
                if (sentence.contains("\t")) {
                    //emphasize quotation mark '\t'
                    sentence = sentence.replaceAll("\t(.+)", "<span class='quote'>-$1</span>");
                }
                // delimitTag collects, in order: an opening quote span if present, any leading
                // whitespace, the verse markers, and then the text from the first non-whitespace
                // character. For '  Text' at position 0 it yields two spaces, the bookmark span,
                // verse_no 1 and then 'Text'. A quoted line keeps its markers inside the quote
                // span, placed before the dash.
                StringBuilder delimitTag = new StringBuilder();
                int charPos;
                if (sentence.startsWith("<span class='quote'>")) {
                    delimitTag.append("<span class='quote'>");
                    charPos = delimitTag.length();
                } else {
                    charPos = 0;
                }
                for (int i = charPos; i < sentence.length(); i++) {
                    if (!Character.isWhitespace(sentence.charAt(i))) {
                        charPos = i;
                        break;
                    }
                    delimitTag.append(sentence.charAt(i));
                }
                // verse starts at 0 and only grows, so every verse gets the bookmark marker and a
                // 1-based number.
                if (verse > -1) {
                    delimitTag.append("<span class='bookmark'></span>")
                    .append("<span class='verse_no'>").append(verse + 1).append("</span>");
                }
                delimitTag.append(sentence.substring(charPos));
                String verseText = delimitTag.toString();
                // Each verse becomes a span whose id is its 0-based position and whose onclick
                // calls the page's select script.
                html.append("<span class='verse_text' id=");
                html.append(verse);
                html.append(" onclick='select(this);'>");
                html.append(verseText);
                html.append("</span>");
            } else {
                Logger.log(Log.ERROR, sentences, "sentence is empty.");
            }
            verse++;
        }
        String textHtml = html.toString();
        // strip ruby annotations (｜base《reading》) unless they are enabled
        if (!((BookSettings) currentBook.b).rubyEnabled) {
            textHtml = textHtml.replaceAll("｜(.+?)《.+?》", "$1");
        }
        // Escaping runs on the finished markup, after ruby stripping, just before the markup is
        // passed to the document view.
        textHtml = BookSpeechReader.escapeForHtml(textHtml);
        pageView.setContentsHtml(textHtml);
    }

    /**
     * Moves the reader to a verse index. The index is stored in the book and in the bookmark, and
     * the page highlights it through JavaScript; for example, index 3 loads
     * javascript:highlightSentenceAt(3);. A negative index stops after the bookmark is written, so
     * the notes view and the title are left as they were.
     */
    @Override public final void onPageChanged(int pageIndex) {
        BookSpeechReader book = this.book;
        if (book == null) {
            return;
        }
        book.currentIndex = pageIndex;
        pageView.webView.loadUrl("javascript:highlightSentenceAt(" + pageIndex + ");");
        ((BookLocation) bookSession.bookmark.content).verse = pageIndex;
        if (pageIndex < 0) {
            return;
        }
        try {
            // For a non-negative index the sentence is looked up in the chapter. A null result
            // clears the notes view to an empty string. The bookmark's chapter is taken from
            // getCurrentChapter before the title is refreshed.
            int index = pageIndex;
            Sentence sentence = this.book.sentences.q(index);
            int paragraphIndex = getCurrentChapter();
            String text = "";
            if (sentence != null) {
                text = BookSpeechReader.escapeForHtml(sentence.text);
            }
            secondaryPageView.setContentsHtml(text);
            ((BookLocation) bookSession.bookmark.content).chapter = paragraphIndex;
            updateTitle();
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Sets the book, then jumps to the bookmark's location. While the container is hidden,
     * only the verse index is stored in the intent. A mismatched book id shows a long toast and
     * does not move.
     */
    public final void selectVerse(Book book) {
        if (book == null) {
            return;
        }
        Bookmark bookmark = this.bookSession.bookmark;
        setBook(book);
        // While the container is hidden no jump happens, and the bookmark's verse is only recorded
        // in the intent. Nothing is stored if the activity has no intent.
        if (this.container.getVisibility() != View.VISIBLE) {
            Intent intent = requireActivity().getIntent();
            if (intent != null) {
                intent.putExtra("verseIndex", ((BookLocation) bookmark.content).verse);
                return;
            }
            return;
        }
        BookLocation loc = (BookLocation) bookmark.content;
        int bookId = loc.bookId;
        int paragraphNumber = loc.chapter;
        int verseNumber = loc.verse;
        // These checks match the ones in SearchFragment.onListItemClick: a missing book is logged,
        // a different book id shows a toast with both ids, and only a matching id goes on to the
        // jump.
        if (currentBook == null) {
            Logger.log(Log.ERROR, this, "Couldn't selectVerse because book is null.");
            return;
        }
        if (bookId != currentBook.a) {
            Toast.makeText(requireContext(),
                    "SelectVerseException: Book ID is different.\nargs bookId =" + bookId +
                            ", Selected book id=" + this.currentBook.a, 1).show();
            return;
        }
        // hasChapter is called with the bookmark's chapter and its return value is ignored.
        // onPageChanged then highlights the verse and rewrites the bookmark.
        hasChapter(paragraphNumber);
        onPageChanged(verseNumber);
    }

    /**
     * Enables the options menu and asks the window to show the menu key.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request the options menu
        setHasOptionsMenu(true);
        Window window = requireActivity().getWindow();
        Class<?> c = window.getClass();
        // ask the window to show the legacy menu key
        while (c != null) {
            try {
                // Walks from the window's runtime class up through its superclasses, looking for a
                // declared setNeedsMenuKey(int). The first one that invokes without error ends
                // onCreate. A failed lookup or invoke moves on to the superclass.
                Method m = c.getDeclaredMethod("setNeedsMenuKey", Integer.TYPE);
                m.setAccessible(true);
                try {
                    m.invoke(window, 1);
                    return;
                } catch (IllegalAccessException | InvocationTargetException ex) {
                    //continue
                }
            } catch (NoSuchMethodException ex) {
                //continue
            }
            c = c.getSuperclass();
        }
        // Reached only when no class in the chain succeeded. The flag is read by reflection as a
        // static field, hence getInt(null), and a missing field is only printed.
        try {
            int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
            window.addFlags(flag);
        } catch (IllegalAccessException | NoSuchFieldException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates the reader layout by its numeric resource id without attaching it to parent, as a
     * fragment's view must not be attached here.
     */
    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(2131427396, parent, false);
    }
}
