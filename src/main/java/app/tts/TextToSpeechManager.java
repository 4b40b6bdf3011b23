/*
 * One shared instance drives the speech engine for book reading. speak stops current speech, then
 * flushes the queue with the new text. Progress callbacks and a SpeechCompletionThread started
 * from setLanguage both post to the shared handler, using the current speak listener as the
 * reader. stopSpeaking detaches that listener while it stops, so neither path reports the stop.
 * onInit, called by the engine when it is ready, either sets up the reader screen when a listener
 * is attached or applies a locale.
 */
package app.tts;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import ui.ReaderController;
import app.handler.SpeechHandler;
import app.reader2.BookPlayerBase;
import app.reader2.ReaderFragment;
import app.util.Logger;

import com.priretec.book.BookSpeechReader;
import com.priretec.book.ColorSelectionListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public final class TextToSpeechManager extends AbstractTextToSpeech {

	public static final TextToSpeechManager instance = new TextToSpeechManager();
	public static ArrayList<Locale> cachedItems;
	public BookSpeechReader speakListener;
	public static int settingsActionIndex = 0;

	public final SpeechHandler handler;
	public final SpeechProgressListener progressListener;

	public SpeechCompletionThread speakThread;

	public TextToSpeechManager() {
		this.locale = Locale.US;
		this.localeChanging = true;
		this.lastText = "";
		this.lastUpdateTime = (long) 0;
		this.handler = new SpeechHandler(1);
		this.progressListener = new SpeechProgressListener(this);
	}

	/**
	 * Builds a new array on each call; entries with an empty country name a language only.
	 */
	public static Locale[] supportedLocales() {
		return new Locale[]{new Locale("it", "IT"), new Locale("in", "ID"), new Locale("uk", "UA"), new Locale("et", "EE"), new Locale("nl", "NL"), new Locale("el", "GR"), new Locale("km", "KH"), new Locale("si", "LK"), new Locale("jv", "ID"), new Locale("sv", "SE"), new Locale("es", "US"), new Locale("es", "ES"), new Locale("sk", "SK"), new Locale("su", "ID"), new Locale("th", "TH"), new Locale("cs", "CZ"), new Locale("da", "DK"), new Locale("tr", "TR"), new Locale("de", "DE"), new Locale("ne", "NP"), new Locale("nb", "NO"), new Locale("hu", "HU"), new Locale("hi", "IN"), new Locale("fil", "PH"), new Locale("fi", "FI"), new Locale("fr", "CA"), new Locale("fr", "FR"), new Locale("vi", "VN"), new Locale("bn", "IN"), new Locale("bn", "BD"), new Locale("pt", "BR"), new Locale("pt", "PT"), new Locale("pl", "PL"), new Locale("ro", "RO"), new Locale("ru", "RU"), new Locale("zh", "CN"), new Locale("zh", "TW"), new Locale("yue", "HK"), new Locale("ja", "JP"), new Locale("en", "US"), new Locale("en", "GB"), new Locale("en", "IN"), new Locale("en", "AU"), new Locale("en", "NG"), new Locale("ko", "KR"), new Locale("ta", "IN"), new Locale("ur", "PK"), new Locale("ml", "IN"), new Locale("kn", "IN"), new Locale("ku", ""), new Locale("ca", ""), new Locale("hr", ""), new Locale("sw", ""), new Locale("la", ""), new Locale("bs", ""), new Locale("sq", ""), new Locale("cy", ""), new Locale("sr", ""), new Locale("gu", "IN"), new Locale("mr", "IN"), new Locale("te", "IN")};
	}

	@Override
	public final void stopSpeaking() {
		if (this.getEngine() == null) {
			return;
		}

		// The listener is detached so the progress listener and the completion thread send nothing
		// during the stop; it is restored at the end.
		final BookSpeechReader listener = this.speakListener;
		this.speakListener = null;
		this.handler.reader = null;
		final Thread thread = speakThread;
		// The engine is stopped first, so the completion thread sees it quiet and exits; then
		// waits for that thread.
		this.getEngine().stop();
		// After stop() the engine goes quiet, so the thread's polling ends and, with no listener,
		// it exits without posting; join waits with no time limit.
		if (thread != null && thread.isAlive()) {
			try {
				speakThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		this.getEngine().isSpeaking();

		// Waits at most 51 sleeps of 25 ms, about 1.3 s: cnt goes from 50 down to -1 before the
		// loop breaks.
		int cnt = 50;
		try {
			while (this.getEngine().isSpeaking()) {
				Thread.sleep((long) 25);
				--cnt;
				if (cnt < 0) {
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The listener is restored even after an interrupt or a timeout.
		this.speakListener = listener;
		this.handler.reader = listener;
	}

	/**
	 * Returns false while a completion thread is alive; speech is reported only when no thread is
	 * tracking it.
	 */
	public final boolean isSpeakingNow() {
		if (this.getEngine() == null) {
			return false;
		}
		if (speakThread != null && speakThread.isAlive()) {
			return false;
		}
		return this.getEngine().isSpeaking();
	}

	public final void setLanguage(Locale language) {
		Objects.toString(language);
		this.locale = language;
		if (this.getEngine() == null) {
			return;
		}
		// localeChanging is false while availability is checked and becomes true just before the
		// language is applied; if a check throws, it stays false.
		this.localeChanging = false;

		// Missing data and unsupported results throw InvalidParameterException; any available
		// result continues.
		int match = this.getEngine().isLanguageAvailable(this.locale);
		if (match == TextToSpeech.LANG_MISSING_DATA) {
			Logger.log(6, this, "TextToSpeech.LANG_MISSING_DATA");
			throw new InvalidParameterException("TextToSpeech.LANG_MISSING_DATA" + language);
		}
		if (match == TextToSpeech.LANG_NOT_SUPPORTED) {
			Logger.log(6, this, "TextToSpeech.LANG_NOT_SUPPORTED:" + language);
			throw new InvalidParameterException("TextToSpeech.LANG_NOT_SUPPORTED: " + language);
		}

		boolean wasSpeaking = this.getEngine().isSpeaking();
		this.localeChanging = true;
		this.getEngine().setLanguage(this.locale);
		this.lastUpdateTime = System.currentTimeMillis();
		// A completion thread starts only when applying the language moves the engine from silent
		// to speaking; if it was already speaking, no thread is started.
		if (!wasSpeaking && this.getEngine().isSpeaking()) {
			this.getEngine().isSpeaking();
			speakThread = new SpeechCompletionThread(this);
			speakThread.start();
		}

		return;
	}

	/**
	 * Every failure, including a null engine, is rethrown as a plain Exception whose message gets
	 * a fixed suffix; the original is not attached as the cause.
	 */
	public final void speak(String text) throws Exception {
		try {
			if (getEngine() == null) {
				throw new IllegalStateException("Couldn't speak the text because mTextToSpeech is null.");
			}

			stopSpeaking();
			Bundle params = new Bundle();
			params.putString("utteranceId", "");
			// Mode 0 is QUEUE_FLUSH, which drops anything still queued; lastText changes only when
			// the call succeeds.
			if (getEngine().speak(text, 0, params, "priretec") == TextToSpeech.ERROR) {
				throw new Exception("TextToSpeech.speak() returns ERROR.");
			}
			lastText = text;
		} catch (Exception e) {
			Logger.log(6, this, "" + e);
			throw new Exception(e.getMessage() + "\n-----\nCouldn't speak the text!");
		}
	}

	@Override
	public final void onInit(int status) {
		// The callback can arrive after release, and it does nothing then.
		if (this.getEngine() == null) {
			return;
		}

		this.localeChanging = false;

		try {
			// The progress listener is registered on every init, whatever the status.
			this.getEngine().setOnUtteranceProgressListener(this.progressListener);
			// 0 is TextToSpeech.SUCCESS.
			if (status == 0) {
				TextToSpeech engine = this.getEngine();
				engine.getDefaultEngine();
				this.getEngine().isSpeaking();

				BookSpeechReader listener = this.speakListener;
				// With a listener and view attached, this prepares the player, sets the speed from
				// the seek bar and shows the header. The casts require those exact types; a
				// mismatch throws, and the outer catch only logs it.
				if (listener != null) {
					ColorSelectionListener view = listener.view;
					if (view != null) {
						ReaderController fragment = (ReaderController) view;
						((BookPlayerBase) fragment.playerFragment).onSetup();

						((BookPlayerBase) fragment.playerFragment).book.setSpeed(((BookPlayerBase) fragment.playerFragment).seekBar.getProgress());
						((ReaderFragment) fragment.readerFragment).headerView.setVisibility(View.VISIBLE);
					}
				} else {
					Locale aux;
					if (!this.localeChanging) {
						aux = null;

						if (this.engineRef != null) {
							// Prefers the locale of the engine's current voice and falls back to
							// the stored locale.
							aux = this.getEngine().getVoice().getLocale();
						}

						if (aux == null) {
							aux = this.locale;
						}
					} else {
						aux = this.locale;
					}

					// setLanguage throws for missing or unsupported locales, and the outer catch
					// only logs that.
					this.setLanguage(aux);
				}
			} else {
				Logger.log(6, this, " status:" + status);

				BookSpeechReader listener = this.speakListener;
				if (listener != null) {
					ColorSelectionListener view = listener.view;
					if (view != null) {
						ReaderController fragment = (ReaderController) view;
						// On init failure with a listener attached, shows a long toast from a
						// string resource and hides the header.
						Toast.makeText(((BookPlayerBase) fragment.playerFragment).getActivity(), ((BookPlayerBase) fragment.playerFragment).getResources().getString(2131820905), 1).show();
						((ReaderFragment) fragment.readerFragment).headerView.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			// Every exception during init, including ones from setLanguage, is only logged.
			Logger.log(6, this, e.getMessage());
		}
	}
}
