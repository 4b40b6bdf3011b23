/*
 * Checks that a test screen's media helper binds to the playback service, hears the state of the
 * service's media session, and lets go of its controller and browser when stopped. Robolectric
 * does not start a real service connection. So the test creates the service itself and registers
 * the service's binder as the answer to any bind for that component, before the screen is built.
 */
package app.mediabrowser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import com.priretec.constitution.AppDriver;
import com.priretec.constitution.TestActivity;
import com.priretec.service.BackgroundPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The media-browser test screen connects to the playback service and hears its session. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {

    @Test
    public void testActivityConnectsHearsThePlaybackStateAndReleasesTheControllerOnStop() {
        Application application = RuntimeEnvironment.getApplication();
        // The system binds the browser to the running service.
        BackgroundPlaybackService service = Robolectric.buildService(BackgroundPlaybackService.class).create().get();
        // onBind gets an Intent with the media browser service action, so the binder handed out is
        // the one a browser client expects. It is registered before the activity is built, so any
        // bind the activity makes finds it.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BackgroundPlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));

        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        // The controller is checked only after the main looper has run the connection and session
        // callbacks that the bind queued.
        AppDriver.idle();
        assertNotNull(screen.get().mediaHelper.controller);
        // The only sign that the state reached the screen is a log line under the TestActivity
        // tag. The prefix matches a logged PlaybackState whose state field is 3.
        assertTrue(ShadowLog.getLogsForTag("TestActivity").stream()
                .anyMatch(log -> log.msg.startsWith("PlaybackState {state=3")));

        // stop() takes the activity through onStop, and both references must be null afterwards.
        screen.stop();
        assertNull(screen.get().mediaHelper.controller);
        assertNull(screen.get().mediaHelper.browser);
    }
}
