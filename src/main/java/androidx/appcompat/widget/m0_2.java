package androidx.appcompat.widget;

import android.media.PlaybackParams;

/** The PlaybackParams calls that the players make (API 23+). */
public final class m0_2 {
    public static PlaybackParams b() {
        return new PlaybackParams();
    }

    public static void f(PlaybackParams params, float speed) {
        params.setSpeed(speed);
    }

    public static void j(PlaybackParams params, float pitch) {
        params.setPitch(pitch);
    }
}
