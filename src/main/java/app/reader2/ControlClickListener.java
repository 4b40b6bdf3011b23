/*
 * Turns a tap on one of the book player's controls into calls on the BookPlayerBase it was built
 * with, choosing the calls by the action code fixed at construction. One listener is made per
 * control. Every branch reads or changes the player's shared state: its mute button tag, audio
 * manager, repeat mode, chapter and play state. Media buttons are forwarded as key codes to
 * handleKeyEvent, while volume, loop mode and the speech settings screen are handled here.
 */
package app.reader2;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import app.playback.PlayModes;
import app.tts.TextToSpeechManager;

public final class ControlClickListener implements View.OnClickListener {
    public final BookPlayerBase fragment;
    /**
     * Selects the branch in onClick; 0 to 10 have their own cases and any other value falls to the
     * default branch.
     */
    public final int action;

    public ControlClickListener(BookPlayerBase fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        final BookPlayerBase player = this.fragment;
        switch (action) {
            case 0:    // Mute volume button
                // The mute button's tag holds the current mute state as a Boolean, so the new
                // state is its inverse.
                player.setMuted(!(boolean) player.muteButton.getTag());
                break;
            case 1:    // Next chapter
                // Nothing happens unless the following chapter exists and playback is running;
                // then only page 0 is rendered.
                if (player.hasChapter(player.getCurrentChapter() + 1)) {
                    if (player.isPlaying()) {
                        player.renderPage(0);
                    }
                }
                break;
            case 2:    // Show or hide the control panel
                player.refreshDisplay();
                break;
            case 3:    // Text-to-speech settings
                // Playback is stopped before the system settings screen is opened.
                player.handleKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
                Activity activity = player.getHostActivity();
                TextToSpeechManager tts = TextToSpeechManager.instance;
                final String ACTION_TTS_SETTINGS = "com.android.settings.TTS_SETTINGS";
                final String ACTION_TTS_SETTINGS2 = "com.android.settings.TextToSpeechSettings";
                final String ACTION_TTS_SETTINGS3_PIE = "com.android.settings.tts.TextToSpeechSettings";
                final String ACTION_TTS_SETTINGS2_PIE = "com.android.settings.VOICE_INPUT_OUTPUT_SETTINGS";
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ArrayList<String> actions = new ArrayList<>();
                actions.add(ACTION_TTS_SETTINGS);
                actions.add(ACTION_TTS_SETTINGS2);
                actions.add(ACTION_TTS_SETTINGS3_PIE);
                actions.add(ACTION_TTS_SETTINGS2_PIE);
                // start from the last action that worked and try the next one on failure
                int i = tts.settingsActionIndex;
                while (i < actions.size()) {
                    try {
                        intent.setAction(actions.get(i));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        i++;
                        continue;
                    }
                    tts.settingsActionIndex = i;
                    break;
                }
                break;
            case 4:    // Loop Mode
                // Maps the current mode's ordinal to the next repeat mode: 0 goes to 3, 1 to 1 and
                // 2 to 2, while any other ordinal leaves the mode as it is.
                switch (PlayModes.ordinal(player.repeatMode)) {
                    case 0:
                        player.setRepeatMode(3);
                        break;
                    case 1:
                        player.setRepeatMode(1);
                        break;
                    case 2:
                        player.setRepeatMode(2);
                        break;
                }
                break;
            case 5:    // Volume up button
                // Any volume change first clears mute, then steps the music stream one level from
                // its current value, for example 5 becomes 6, and shows the system volume UI.
                if ((Boolean) player.muteButton.getTag()) {
                    player.setMuted(false);
                }
                int index;
                index = player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
                player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
                break;
            case 6:    // Volume down button
                if ((Boolean) player.muteButton.getTag()) {
                    player.setMuted(false);
                }
                // Works like volume up but one level lower; the new level is passed on without a
                // range check here.
                index = player.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
                player.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
                break;
            case 7:    // Stop
                // Stop, next, previous and play/pause reuse the player's key handling, so the
                // on-screen buttons act like media keys.
                player.handleKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
                break;
            case 8:    // Next
                player.handleKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case 9:    // Previous
                player.handleKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case 10:    // Play / Pause
                player.handleKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            default:    // Previous chapter
                // Mirrors the next-chapter case, using the previous chapter number.
                if (player.hasChapter(player.getCurrentChapter() - 1)) {
                    if (player.isPlaying()) {
                        player.renderPage(0);
                    }
                }
        }
    }
}
