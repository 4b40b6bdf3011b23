/*
 * While DisplayState.fullScreen is set, reapplies the system UI flags to the window's decor view
 * whenever the fullscreen flag is cleared.
 */
package display;

import android.view.View;
import android.view.Window;

/**
 * In full screen mode, hides the system bars again when they come back.
 */
public final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final Window window;

    public SystemUiListener(Window window) {
        this.window = window;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Acts only when the full screen flag has been cleared and full screen mode is on;
        // otherwise the bars are left as they are.
        if (DisplayState.fullScreen && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // immersive sticky full screen flags
            window.getDecorView().setSystemUiVisibility(5894);
        }
    }
}
