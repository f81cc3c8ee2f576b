/*
 * Shows an update prompt whose button opens the app's store page through an app chooser and closes
 * the screen. Its lifecycle overrides only trace and then delegate to the base class.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class Update extends TCBaseActivity
{
	@Override
	protected void onStart()
	{
		TraceHelper.traceActivityLifeCycle();
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		TraceHelper.traceActivityLifeCycle();
		super.onStop();
	}
	
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        TraceHelper.traceActivityLifeCycle();
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.activity_update );
    }

    @Override
    protected void onResume()
    {
        TraceHelper.traceActivityLifeCycle();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        TraceHelper.traceActivityLifeCycle();
        super.onPause();
    }

    public void
    onUpdateButtonClick ( View v )
    {
        // The store URI is built by formatting the uri_market string with this app's package name.
        String uriString = getString(R.string.uri_market, getPackageName());
        Uri uri = Uri.parse ( uriString );
        Intent intent = new Intent ( Intent.ACTION_VIEW, uri );
        // The chooser lets the user pick which app handles the link; the activity then finishes so
        // it is not returned to.
        Intent chooser = Intent.createChooser ( intent, null );
        startActivity ( chooser );
        finish();
    }
}
