/*
 * Connection callback that, once the media browser connects, builds the media controller from the
 * session token, wires the relay callback to it and subscribes to the browser's root. It writes
 * the controller into the shared MediaBrowserHelper, and the children callback needs that
 * controller later. For that reason the subscription is made only after the controller exists.
 */
package app.mediabrowser;

import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import app.util.Logger;
import ui.TestPlayerController;

public final class BrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
    public final MediaBrowserHelper helper;

    public BrowserConnectionCallback(final MediaBrowserHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onConnected() {
        // helper.browser must already be set, since its token and its root are read here.
        Logger.logMessage("d", "onConnected");
        // Connected. Set up the MediaControllerCompat and hook up the MediaBrowserCompat.
        try {
            // Extract the token.
            helper.controller = new MediaControllerCompat(helper.context,
                    helper.browser.getSessionToken());

            // Hook up the controller callbacks.
            helper.controller.registerCallback(
                    helper.controllerCallback);

            // Sync existing MediaSession state to the UI.
            helper.controllerCallback.onMetadataChanged(
                    helper.controller.getMetadata());
            helper.controllerCallback.onPlaybackStateChanged(
                    helper.controller.getPlaybackState());

            Logger.logEvent(((TestPlayerController) helper).activity, "onConnected");

        } catch (RuntimeException e) {
            Logger.logMessage("d", "onConnected: Problem: " + e.toString());
            // Any runtime failure is logged and rethrown wrapped, so the subscription below is
            // skipped.
            throw new RuntimeException(e);
        }

        // Subscribe to changes from the MediaBrowserServiceCompat.
        helper.browser.subscribe(
                helper.browser.getRoot(),
                helper.subscriptionCallback);
    }
}
