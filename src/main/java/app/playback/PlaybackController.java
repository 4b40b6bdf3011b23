package app.playback;

/** Marks the activity that BackgroundPlaybackService sends media actions to. */
public interface PlaybackController {
}
