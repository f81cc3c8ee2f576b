package com.vc.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.vc.data.contacts.MyProfile;
import com.vc.intent.CustomIntent;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;

public class Splash extends TCBaseActivity
{
    protected static final String TAG = "Splash";

    /**
     * YES skips the urgent-activity check, so every Impl hook runs.
     */
    @Override
    protected Apps2LcMap getAppStateApplicability(Lifecycle.Event ev)
    {
        return Apps2LcMap.YES;
    }

    /**
     * With auto-login the engine signs in by itself, so the address book opens; otherwise the
     * sign-in screen. The launcher's "Conference" shortcut (ShortcutHelper) opens the conference
     * screen in place of the address book; its "Invitation" shortcut hands its action on to the
     * address book, which shows the invitation.
     */
    @Override
    protected void onCreateImpl(Bundle savedInstanceState)
    {
        ActivitySwitcher.ActivityType next = MyProfile.isAutologinAvailable()
                ? ActivitySwitcher.ActivityType.ADDRESS_BOOK : ActivitySwitcher.ActivityType.LOGIN;
        if (next == ActivitySwitcher.ActivityType.ADDRESS_BOOK
                && CustomIntent.ACTION_OPEN_CONFERENCE_ACTIONS.equals(getIntent().getAction())) {
            next = ActivitySwitcher.ActivityType.CONFERENCE_ACTIONS;
        }
        Intent intent = new Intent(this, VCEngine.appInfo().getActivity(next));
        if (next == ActivitySwitcher.ActivityType.ADDRESS_BOOK
                && CustomIntent.SHOW_INVITE_DIALOG.equals(getIntent().getAction())) {
            intent.setAction(CustomIntent.SHOW_INVITE_DIALOG);
        }
        startActivity(intent);
        finish();
    }
}
