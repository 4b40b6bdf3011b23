/*
 * Hosts a test screen that follows a media session through a TestPlayerController, which this code
 * also uses as a MediaBrowserHelper. onCreate builds the controller and registers a MediaCallback.
 * onStart connects a media browser to the helper's service class, and onStop releases the
 * controller and browser and tells each callback that playback is gone. The start and stop pair
 * can repeat during the activity's life.
 */
package com.priretec.constitution;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import host.HostActivity;

import java.util.ArrayList;

import app.mediabrowser.MediaBrowserHelper;

import ui.MediaCallback;
import ui.TestPlayerController;

import app.util.Logger;

public class TestActivity extends HostActivity
{
	public TestPlayerController mediaHelper;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_test );
		mediaHelper = new TestPlayerController(this, this);
		var callback = new MediaCallback(this);
		mediaHelper.callbacks.add(callback);
		var mediaController = mediaHelper.controller;
		// If a controller already exists, replay its current metadata and playback state so the
		// callback starts in step instead of waiting for the next change.
		if (mediaController != null)
		{
			var metadata = mediaController.getMetadata();
			if (metadata != null)
			{
				callback.onMetadataChanged(metadata);
			}
			var state = mediaHelper.controller.getPlaybackState();
			if (state != null)
			{
				callback.onPlaybackStateChanged(state);
			}
		}
	}
	@Override
	public final void onStart()
	{
		super.onStart();
		MediaBrowserHelper helper = mediaHelper;
		if (helper != null)
		{
			// Guards against creating a second browser while one is still held.
			if (helper.browser == null)
			{
				ComponentName name = new ComponentName(helper.context, helper.serviceClass);
				helper.browser = new MediaBrowserCompat(helper.context, name, helper.connectionCallback, null);
				helper.browser.connect();
			}
			Logger.debug("d", "onStart: Creating MediaBrowser, and connecting");
		}
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		MediaBrowserHelper helper = mediaHelper;
		if (helper != null)
		{
			MediaControllerCompat controller = helper.controller;
			if (controller != null)
			{
				controller.unregisterCallback(helper.controllerCallback);
				// Cleared so that a later stop does not unregister the callback again.
				helper.controller = null;
			}
			MediaBrowserCompat browser = helper.browser;
			// The browser is disconnected and cleared in any state, so the next onStart creates and
			// connects a new one.
			if (browser != null)
			{
				helper.browser.disconnect();
				helper.browser = null;
			}
			// tell listeners playback is gone
			for (MediaControllerCompat.Callback listener : (ArrayList<MediaControllerCompat.Callback>) helper.callbacks)
			{
				if (listener != null)
				{
					// A null state is how listeners learn that no session is available.
					listener.onPlaybackStateChanged(null);
				}
			}
			Logger.debug("d", "onStop: Releasing MediaController, Disconnecting from MediaBrowser");
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Toast.makeText(this, "onKeyDown", Toast.LENGTH_LONG).show();
		return super.onKeyDown(keyCode, event);
	}
}
