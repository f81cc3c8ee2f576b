package com.vc.videochat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.fragments.abs.TrueconfLoginFragment;

/**
 * Login and password form. The password field is the one the base class clears and marks on a
 * failed login. The login comes from the "login" extra of the screen, else the last successful
 * one. Below it, the other ways in (RegistrationFragment): registration when the screen allows it,
 * and the server's social networks.
 */
public class LoginFragment extends TrueconfLoginFragment {

    private EditText etLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        etLogin = root.findViewById(R.id.login_id);
        etPass = root.findViewById(R.id.login_password);
        llLoginBtn = root.findViewById(R.id.login_button);
        showRegistration(getArguments() != null && getArguments().getBoolean(mBundleKey));

        String login = requireActivity().getIntent().getStringExtra("login");
        etLogin.setText(TextUtils.isEmpty(login) ? new PreferencesManager(requireContext()).getLastSuccessfulLogin() : login);

        llLoginBtn.setOnClickListener(v -> signIn());
        etPass.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signIn();
            }
            return false;
        });
        return root;
    }

    /**
     * Registration is offered where the server gives a registration page.
     */
    @Override
    protected void showRegistration(boolean isShow) {
        ((RegistrationFragment) getChildFragmentManager().findFragmentById(R.id.login_registration)).showAbilityRegistrate(isShow);
    }

    private void signIn() {
        String login = etLogin.getText().toString().trim();
        if (!loginValidation(login)) {
            etLogin.setError(getString(R.string.server_login_text, getString(R.string.app_name)));
            return;
        }
        ((LoginActivity) requireActivity()).signIn(login, etPass.getText().toString());
    }
}
