/*
 * Receives the result of a Google OAuth token request and records it in the external-initiated
 * login state holder reached through the engine's connection-changes handler. On success the
 * account name is saved in preferences and the returned parameters are passed to the holder; on
 * failure or cancellation the holder gets BAD or GET_CANCELED. Every path then posts
 * EventCheckLoginSequence on the default EventBus, after the state is updated, so subscribers
 * re-checking the login sequence see the new state.
 */
package com.vc.listeners;

import android.annotation.SuppressLint;

import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventCheckLoginSequence;
import com.vc.interfaces.observer.OnGetOAuthTokenRequestCompletedListener;
import com.vc.model.ExternalInitiatedLoginStateHolder;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.network.UrlPair;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GoogleTokenListener implements OnGetOAuthTokenRequestCompletedListener
{

    @Override
    @SuppressLint("LongLogTag")
    public void onRequestCompleted(boolean success, String name, List<UrlPair> params) {
        AppLogger.d("Google oauth token request is completed", "success="+success);
        ExternalInitiatedLoginStateHolder stateHolder = VCEngine.getManagers().getAppLogic().getConnectionChangesHandler()
                .getExternalInitiatedLoginState();

        if (success) {
            // A new PreferencesManager is created on each success with the application context.
            PreferencesManager preferencesManager = new PreferencesManager(VCEngine.appInfo().getAppCtx());
            preferencesManager.putUsedGoogleAccount(name);
            stateHolder.setGoodGoogleTokenState(params);
        } else {
            stateHolder.setGoogleTokenState(ExternalInitiatedLoginStateHolder.GoogleTokenState.BAD);
        }

        // Posted only after the holder is updated, so a subscriber reading the state sees this
        // result.
        this.fireCheckLoginSequenceState();
    }

    @Override
    public void onRequestCanceled() {
        AppLogger.d("onRequestCanceled", "Google oauth token request is canceled");
        VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getExternalInitiatedLoginState()
                .setGoogleTokenState(ExternalInitiatedLoginStateHolder.GoogleTokenState.GET_CANCELED);
    	this.fireCheckLoginSequenceState();
	}

	/**
	 * The event carries no data; receivers read the outcome from the state holder.
	 */
	private void fireCheckLoginSequenceState() {
		EventBus.getDefault().post(new EventCheckLoginSequence());
	}


}
