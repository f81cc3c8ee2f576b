package com.vc.gui.activities;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Declares container but does not assign it; creation is left to TCBaseActivity.
 */
public class ActivityConferenceActions extends TCBaseActivity
{
	protected ViewGroup container;
	
	@Override
	protected void onCreateImpl(Bundle savedInstanceState)
	{
		super.onCreateImpl(savedInstanceState);

		
	}
}
