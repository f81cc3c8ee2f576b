/*
 * Keeps the typed number in a string field, which getNumber returns, and mirrors it into a text
 * view while that view exists. Keypad clicks and long presses append the key's value, and the
 * delete key drops the last character. Every change passes through setNumber, which tells the
 * parent DialerFragment. The call button asks the parent, cast to PhoneDialerFragment, to place
 * the call.
 */
package com.vc.videochat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.vc.gui.fragments.DialerFragment;
import com.vc.gui.fragments.FragmentDialerFooter;
import com.vc.gui.views.dialer.DialerKeyboard;

/**
 * The dialer's footer: the typed number, the keypad that types it, a key that deletes its last
 * symbol and the call button. The dialer (its parent) searches on each change and calls the number.
 */
public class PhoneDialerFooter extends FragmentDialerFooter implements DialerKeyboard.KeyboardListener {

    /**
     * Lives on the fragment rather than the view, so a recreated view is refilled with the same
     * number.
     */
    private String mNumber = "";
    private TextView mNumberView;

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialer_footer, container, false);
        mNumberView = root.findViewById(R.id.dialer_number);
        mNumberView.setText(mNumber);
        ((DialerKeyboard) root.findViewById(R.id.dialer_keyboard)).setKeyboardListener(this);
        root.findViewById(R.id.dialer_delete).setOnClickListener(v -> {
            // An empty number is left as is, so substring never gets a negative end. For example,
            // "123" becomes "12".
            if (!mNumber.isEmpty()) setNumber(mNumber.substring(0, mNumber.length() - 1));
        });
        root.findViewById(R.id.dialer_call).setOnClickListener(v -> ((PhoneDialerFragment) requireParentFragment()).callTypedNumber());
        return root;
    }

    @Override
    public void onDialerButtonClick(String val) {
        setNumber(mNumber + val);
    }

    @Override
    public void onDialerButtonLongClick(String val) {
        // A long press appends the same value as a click.
        setNumber(mNumber + val);
    }

    @Override
    public String getNumber() {
        return mNumber;
    }

    @Override
    public void setNumber(String number) {
        mNumber = number;
        // The view is null before onCreateView, so the text is only set when it exists. The parent
        // is notified either way, and requireParentFragment throws when there is no parent
        // fragment.
        if (mNumberView != null) mNumberView.setText(number);
        ((DialerFragment) requireParentFragment()).onCallNumberChanged();
    }

    @Override
    public void hideWithAnimation(Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_fragment_animation);
        // The listener is how the caller learns the slide-out has finished.
        animation.setAnimationListener(listener);
        requireView().startAnimation(animation);
    }
}
