package app.mediabrowser;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Service type stored as serviceClass by MediaBrowserHelper.
 */
public abstract class MediaServiceBase extends MediaBrowserServiceCompat {
    public MediaServiceBase() {
        super();
    }

    /** One root for the app's own clients. */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("root", null);
    }

    /** No children: the reader, not the browser, chooses what is read (the session takes no queue). */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }
}
