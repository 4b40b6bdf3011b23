/*
 * Activity that shows the file chooser layout with the soft keyboard hidden on open;
 * onOptionSelected reports every dialog menu item as unhandled.
 */
package com.priretec.fragment;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.priretec.constitution.R;

import dialog.DialogMenuListener;

import host.HostActivity;

public class DownloadFileChooserDialog extends HostActivity implements DialogMenuListener
{
	@Override
	public final boolean onOptionSelected(MenuItem menuItem)
	{
		return false;
	}
	@Override
	public final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_file_chooser_dialog );

		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
	}
}
