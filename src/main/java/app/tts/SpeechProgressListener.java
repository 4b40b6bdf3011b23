/*
 * Turns engine utterance callbacks into handler messages: start sends 10, done sends 7, and both
 * error variants send 20. Nothing is sent unless the manager currently has a speak listener.
 */
package app.tts;

import android.os.Message;
import android.speech.tts.UtteranceProgressListener;

import app.handler.SpeechHandler;
import app.util.Logger;

public final class SpeechProgressListener extends UtteranceProgressListener {

    public final TextToSpeechManager manager;

    public SpeechProgressListener(TextToSpeechManager manager) {
        this.manager = manager;
    }

    public final void sendStatus(int what, String message) {
        TextToSpeechManager manager = this.manager;
        if (manager.speakListener != null) {
            SpeechHandler handler = manager.handler;
            Message msg = Message.obtain(handler, what);
            // The reader is set just before sending, so the handler sees the listener that was
            // current when the message was sent.
            handler.reader = manager.speakListener;
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void onDone(String utteranceId) {
        sendStatus(7, null);
    }

    @Override
    public final void onError(String utteranceId) {
        Logger.debug("d", utteranceId + " tts onError");
        sendStatus(20, "tts.UtteranceProgressListener.onError");
    }

    @Override
    public final void onStart(String utteranceId) {
        sendStatus(10, null);
    }

    @Override
    public final void onError(String utteranceId, int errorCode) {
        super.onError(utteranceId, errorCode);
        Logger.debug("d", "errorCode" + errorCode);
        // This variant adds the error code to the logged text.
        sendStatus(20, "tts.UtteranceProgressListener.onError: errorCode:" + errorCode);
    }
}
