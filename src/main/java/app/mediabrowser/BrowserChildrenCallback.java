/*
 * Subscription callback that puts every loaded media item into the controller's queue and then
 * asks playback to prepare.
 */
package app.mediabrowser;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import app.util.Logger;
import java.util.List;
import ui.TestPlayerController;

public final class BrowserChildrenCallback extends MediaBrowserCompat.SubscriptionCallback {
    public final MediaBrowserHelper helper;

    public BrowserChildrenCallback(final MediaBrowserHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public final void onChildrenLoaded(
            final String parentId,
            final List<MediaBrowserCompat.MediaItem> children) {
        // The helper must be a TestPlayerController, or this cast throws ClassCastException.
        TestPlayerController player = (TestPlayerController) this.helper;
        Logger.logEvent(player.activity, "onChildrenLoaded");

        MediaControllerCompat controller = player.controller;
        // The controller is created in onConnected before the subscription starts there, so it is
        // expected to be set by the time children arrive.
        if (controller == null) {
            throw new IllegalStateException("MediaController is null!");
        }
        // Queue up all media items.
        for (final MediaBrowserCompat.MediaItem mediaItem : children) {
            controller.addQueueItem(mediaItem.getDescription());
        }
        // Prepare runs even when the list is empty and nothing was queued.
        controller.getTransportControls().prepare();
    }
}
