package com.vc.gui.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.vc.gui.fragments.FragmentCreateConference;
import com.vc.videochat.R;

/**
 * Hosts the screens of creating a conference in container: FragmentCreateConference with the
 * queued invitees, and the contact picker it opens.
 */
public class ActivityConferenceActions extends TCBaseActivity
{
	protected ViewGroup container;
	
	@Override
	protected void onCreateImpl(Bundle savedInstanceState)
	{
		super.onCreateImpl(savedInstanceState);
		setContentView(R.layout.activity_conference_actions);
		container = findViewById(R.id.conference_actions_container);
		if (getSupportFragmentManager().findFragmentById(R.id.conference_actions_container) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.conference_actions_container, new FragmentCreateConference()).commit();
		}
	}
}
