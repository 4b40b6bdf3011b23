/*
 * Connects media session transport controls to the background playback service. Each callback
 * passes its action string to BackgroundPlaybackService.handleMediaAction. Every callback except
 * stop then sends a numeric playback state: pause sends 2, while play and both skips send 3.
 */
package app.playback;

import android.support.v4.media.session.MediaSessionCompat;

import app.util.Logger;

import com.priretec.service.BackgroundPlaybackService;

public final class PlaybackSessionCallback extends MediaSessionCompat.Callback {
    public final BackgroundPlaybackService service;

    public PlaybackSessionCallback(BackgroundPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onPause() {
        BackgroundPlaybackService service = this.service;
        // The action is handled before the state is updated, so the state that is sent comes after
        // the service's handling.
        BackgroundPlaybackService.handleMediaAction(service, "com.priretec.service.ACTION_PAUSE");
        service.updatePlaybackState(2);
    }

    @Override
    public final void onPlay() {
        BackgroundPlaybackService service = this.service;
        BackgroundPlaybackService.handleMediaAction(service, "com.priretec.service.ACTION_PLAY");
        service.updatePlaybackState(3);
    }

    @Override
    public final void onSkipToNext() {
        BackgroundPlaybackService service = this.service;
        BackgroundPlaybackService.handleMediaAction(service, "com.priretec.service.ACTION_NEXT");
        service.updatePlaybackState(3);
    }

    @Override
    public final void onSkipToPrevious() {
        BackgroundPlaybackService service = this.service;
        BackgroundPlaybackService.handleMediaAction(service, "com.priretec.service.ACTION_PREVIOUS");
        service.updatePlaybackState(3);
    }

    @Override
    public final void onStop() {
        // Stop only logs and forwards the action; no playback state is sent.
        Logger.debug("MediaSession", "ACTION_STOP");
        BackgroundPlaybackService.handleMediaAction(this.service, "com.priretec.service.ACTION_STOP");
    }
}
