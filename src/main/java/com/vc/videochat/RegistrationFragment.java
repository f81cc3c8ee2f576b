/*
 * Builds the register button and the social-network grid, then keeps them in step with the social
 * settings over EventBus while the fragment is resumed. Each social event reruns the same refresh,
 * which recounts the adapter and rereads the manifest loading flag. showAbilityRegistrate may run
 * before the view exists, so the wanted visibility is stored and applied once the button is made.
 */
package com.vc.videochat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.vc.data.contacts.MyProfile;
import com.vc.gui.fragments.SocialRegistrationFragment;
import com.vc.intent.EventSocialIconRecieved;
import com.vc.intent.EventSocialNetworkInfoReceived;
import com.vc.intent.EventSocialNeworkFailed;

import de.greenrobot.event.EventBus;

/**
 * The sign-in form's ways in besides the password: its button opens the server's registration
 * page, where the server has one; below, the social networks of the server's social manifest,
 * once they arrive (none where the server has no manifest). A tap on a network posts its login.
 */
public class RegistrationFragment extends SocialRegistrationFragment {

    private View btnRegister;
    private boolean mShowRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_registration, container, false);
        btnRegister = root.findViewById(R.id.login_register);
        btnRegister.setOnClickListener(v -> register());
        // Applies a visibility asked for before onCreateView, when btnRegister was still null and
        // the call could only store it.
        showAbilityRegistrate(mShowRegister);
        buttonSocialWrapper = root.findViewById(R.id.login_social);
        progressBar = root.findViewById(R.id.login_social_progress);
        mSocialNetworks = MyProfile.getSocialSettings().getNetworkListImage();
        mAdapter = new SocialNetworksGridAdapter(mSocialNetworks);
        ((GridView) root.findViewById(R.id.login_social_networks)).setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration sits in the resumed window only, paired with onPause, so events never touch
        // a paused view; the refresh right after catches changes made while it was paused.
        EventBus.getDefault().register(this);
        showSocialNetworks();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void showAbilityRegistrate(boolean registrate) {
        mShowRegister = registrate;
        if (btnRegister != null) {
            btnRegister.setVisibility(registrate ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The three handlers share one refresh, since it rereads everything it shows regardless of
     * which event arrived.
     */
    public void onEventMainThread(EventSocialNetworkInfoReceived event) {
        showSocialNetworks();
    }

    public void onEventMainThread(EventSocialIconRecieved event) {
        showSocialNetworks();
    }

    public void onEventMainThread(EventSocialNeworkFailed event) {
        showSocialNetworks();
    }

    private void showSocialNetworks() {
        // With update() returning 0 the whole social block hides, as for a server without a
        // manifest; with 3 networks it shows.
        buttonSocialWrapper.setVisibility(mAdapter.update() > 0 ? View.VISIBLE : View.GONE);
        // The spinner follows the loading flag alone, so it can show while the block is still
        // hidden with no networks yet.
        progressBar.setVisibility(MyProfile.getSocialSettings().isManifestLoading() ? View.VISIBLE : View.GONE);
    }
}
