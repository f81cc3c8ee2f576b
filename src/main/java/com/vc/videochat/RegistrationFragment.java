package com.vc.videochat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vc.gui.fragments.SocialRegistrationFragment;

/**
 * The sign-in form's way to registration: its button opens the server's registration page.
 */
public class RegistrationFragment extends SocialRegistrationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_registration, container, false);
        root.setOnClickListener(v -> register());
        return root;
    }
}
