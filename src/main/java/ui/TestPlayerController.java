/*
 * Extends the media browser helper, passing it the context and keeping a reference to the test
 * activity.
 */
package ui;

import android.content.Context;

import app.mediabrowser.MediaBrowserHelper;

import com.priretec.constitution.TestActivity;

public final class TestPlayerController extends MediaBrowserHelper {

    public final TestActivity activity;

    public TestPlayerController(TestActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
