/*
 * Abstract base for a login form built from an input field and a login button, which subclasses
 * must assign to etPass and llLoginBtn. Pressing Done on the keyboard or clicking the button opens
 * the app's LOGIN activity with the entered text. A failed login shows an error on the field and
 * hides the button for three seconds. The isShowRegister flag is kept in the arguments, and
 * showRegistration and showRecoveryPassword are hooks that do nothing here.
 */
package com.vc.gui.fragments.abs;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vc.interfaces.observer.OnFragmentStartListener;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ButtonsBlocker;
import com.vc.model.VCEngine;
import com.vc.service.fcm.FirebaseDataHolderBase;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public abstract class TrueconfLoginFragment extends Fragment {
    protected InputMethodManager mInputManager;
    protected static final String mBundleKey = "isShowRegister";
    private static final String TAG = "NewLogin";
    protected EditText etPass;
    /**
     * Last text submitted from the field; empty until the first submit.
     */
    public String id = "";
    protected Button llLoginBtn;
    private ButtonsBlocker buttonBlocker;

    public TrueconfLoginFragment() {
        buttonBlocker = new ButtonsBlocker(ButtonsBlocker.BlockType.CLICK_DISABLE, 500);
    }

    /**
     * Reverts what loginFailedActions changed: it clears the field error and shows the login
     * button again.
     */
    private Runnable mHideErrorRunnable = new Runnable() {
        @Override
        public void run() {
            etPass.setError(null);
            llLoginBtn.setVisibility(View.VISIBLE);
        }
    };

    private OnFragmentStartListener mOnFragmentStartListener;

    @Override
    public void onStart() {
        super.onStart();
        TraceHelper.traceActivityLifeCycle();
        if (mOnFragmentStartListener != null) {
            mOnFragmentStartListener.onFragmentStart();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the Done action is handled. An empty field shows a toast, and otherwise the text is
     * stored in the intent through FirebaseDataHolderBase.putLogin. Returning false lets the
     * system's default handling of the action still run.
     */
    protected TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                if(!etPass.getText().toString().isEmpty()){
                    id = etPass.getText().toString();
                    Intent intent = new Intent(getActivity(),VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.LOGIN));
                    FirebaseDataHolderBase.GetInstance().putLogin(intent,id);
                    getActivity().startActivity(intent);
                }
                else{
                    Toast.makeText(getActivity(), getString(R.string.server_login_text,
                            getString(R.string.app_name)),
                            Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    };

    /**
     * Unlike the Done path, this does not check for empty text, and it puts the text under the
     * "login" extra directly.
     */
    protected View.OnClickListener onLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            id = etPass.getText().toString();
            Intent intent = new Intent(getActivity(),VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.LOGIN));
            intent.putExtra("login",id);
            getActivity().startActivity(intent);
        }
    };

    /**
     * Replaces any earlier arguments with a bundle holding only the isShowRegister flag; a form
     * already shown follows it at once.
     */
    public void setShowRegistrationAbility(boolean showRegistrate) {
        Bundle arg = new Bundle();
        arg.putBoolean(mBundleKey,showRegistrate);
        setArguments(arg);
        if (getView() != null) {
            showRegistration(showRegistrate);
        }
    }

    public void setOnFragmentStartListener(OnFragmentStartListener listener) {
        mOnFragmentStartListener = listener;
    }

    /**
     * Clears and refocuses the field, shows the error and hides the button. Removing pending
     * callbacks first means a repeat failure restarts the timer: failures at 0 s and 2 s keep the
     * error until 5 s, not 3 s.
     */
    public void loginFailedActions(CharSequence text) {
        log(text.toString());
        etPass.setText("");
        etPass.requestFocus();
        etPass.setError(text);
        llLoginBtn.setVisibility(View.INVISIBLE);
        etPass.removeCallbacks(mHideErrorRunnable);
        etPass.postDelayed(mHideErrorRunnable,3000);
        log("TCFL LoginFailed");
    }

    /**
     * Posting defers clearFocus until the field's queued UI work has run.
     */
    protected void loginErrorAction() {
        etPass.post(new Runnable() {
            @Override
            public void run() {
                etPass.clearFocus();
            }
        });
    }

    protected void showRecoveryPassword() {};
    protected void showRegistration(boolean isShow) {};

    /**
     * Accepts 1 to 255 characters; an empty login is rejected, and a null login throws.
     */
    protected boolean loginValidation(String login) {
        if (login.length() > 0 && login.length() <= 255)
            return true;
        else
            return false;
    }

    protected void log(
            String msg) {
        AppLogger.i(TAG,"TCLF " + msg);
    }
}
