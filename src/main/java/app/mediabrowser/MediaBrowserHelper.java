/*
 * State shared by the media-browser callbacks: the context, the browser, the controller that stays
 * null until connection, and the listeners the relay notifies. The constructor creates the
 * connection, relay and subscription callbacks around this object. The callbacks cast it to
 * TestPlayerController, so concrete helpers must be of that type.
 */
package app.mediabrowser;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import java.util.ArrayList;

import com.priretec.service.BackgroundPlaybackService;

public abstract class MediaBrowserHelper {
    /**
     * Listeners added here get every relayed metadata and playback change; null entries are
     * tolerated.
     */
    public final ArrayList<MediaControllerCompat.Callback> callbacks = new ArrayList<>();
    public final BrowserConnectionCallback connectionCallback;
    public final Context context;
    public MediaControllerCompat controller;
    public final ControllerCallbackRelay controllerCallback;
    /**
     * Not set here; it must be assigned before the connection callback runs.
     */
    public MediaBrowserCompat browser;
    public final Class serviceClass;
    public final BrowserChildrenCallback subscriptionCallback;

    public MediaBrowserHelper(final Context aContext) {
        super();

        context = aContext;
        serviceClass = BackgroundPlaybackService.class;
        connectionCallback = new BrowserConnectionCallback(this);
        controllerCallback = new ControllerCallbackRelay(this);
        subscriptionCallback = new BrowserChildrenCallback(this);
    }
}
