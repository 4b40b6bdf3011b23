/*
 * Keeps a text-to-speech engine behind a SoftReference, together with the chosen locale and the
 * last text and time. init and release are synchronized on the instance, so creating and shutting
 * down the engine cannot interleave. Subclasses supply stopSpeaking, which release calls before
 * shutdown, and they also act as the engine's init listener.
 */
package app.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.lang.ref.SoftReference;
import java.util.Locale;

public abstract class AbstractTextToSpeech implements TextToSpeech.OnInitListener {
    public Locale locale;
    public SoftReference engineRef;
    public boolean localeChanging;

    public final TextToSpeech getEngine() {
        // Null if the engine was never created, has been released, or was cleared by the garbage
        // collector, so every caller must check.
        SoftReference ref = engineRef;
        return ref == null ? null : (TextToSpeech) ref.get();
    }

    public abstract void stopSpeaking();

    public final synchronized void init(Context context) {
        release();
        // release always leaves engineRef null, so init always replaces any existing engine.
        if (engineRef == null) {
            engineRef = new SoftReference(new TextToSpeech(context, this));
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    public final synchronized void release() {
        if (engineRef != null) {
            TextToSpeech ts = getEngine();
            if (ts != null) {
                stopSpeaking();
                ts.setOnUtteranceProgressListener(null);
                ts.shutdown();
                engineRef.clear();
            }
            engineRef = null;
        }
    }

    public long lastUpdateTime;
    public String lastText;
}
