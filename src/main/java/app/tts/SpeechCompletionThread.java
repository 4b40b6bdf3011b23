/*
 * Thread started by the manager once the engine starts speaking. It polls until speech ends, then
 * posts message 8 to the manager's handler, setting the current speak listener as the handler's
 * reader.
 */
package app.tts;

import android.os.Handler;
import android.os.Message;

import app.handler.SpeechHandler;

public final class SpeechCompletionThread extends Thread {

    public final TextToSpeechManager manager;
    public final int doneMessageWhat = 8;

    public SpeechCompletionThread(final TextToSpeechManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        final TextToSpeechManager tts = manager;
        final int w = doneMessageWhat;
        if (w != 8) {
            Handler h = tts.handler;
            h.sendMessage(Message.obtain(h, 10));
        }
        // Waits up to 50 × 25 ms = 1.25 s for speech to begin, and continues even if it never
        // starts or the engine is gone.
        int remaining = 50;
        try {
            // wait for the engine to start speaking
            do {
                // Stops waiting at once if the engine is gone or is already speaking.
                if (tts.getEngine() == null || tts.getEngine().isSpeaking()) {
                    break;
                }
                sleep(25);
            } while (--remaining > 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        while (true) {
            try {
                // wait for the engine to finish speaking
                do {
                    // If the engine is released in the meantime, getEngine() returns null; the
                    // resulting exception goes to the generic catch, which still posts the done
                    // message.
                    sleep(10);
                } while (tts.getEngine().isSpeaking());

                // When stopSpeaking has cleared the listener, nothing is posted, which keeps a
                // stop from looking like a completion.
                if (tts.speakListener != null) {
                    Message msg = Message.obtain(tts.handler, w);
                    SpeechHandler h = tts.handler;
                    h.reader = tts.speakListener;
                    tts.handler.sendMessage(msg);
                }
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
                // Unlike the normal path, this posts even with no listener and does not set the
                // handler's reader.
                Message msg = Message.obtain(tts.handler, w);
                tts.handler.sendMessage(msg);
                return;
            }
        }
    }
}
