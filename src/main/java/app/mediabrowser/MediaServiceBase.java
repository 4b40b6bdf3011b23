package app.mediabrowser;

/**
 * Service type stored as clientClass by MediaBrowserHelper.
 */
public abstract class MediaServiceBase extends androidx.media.a_2 {
    public MediaServiceBase() {
        super();
    }
}
