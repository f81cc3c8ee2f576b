/*
 * Bottom menu dialog that shows a five-star rating bar and reports the tapped star count to its
 * host activity. The host activity must implement both RatingListener and DismissListener;
 * onCreate casts it to each and fails otherwise. The star count comes from the touch position
 * through its own touch listener, and every dismissal calls the host's onDialogDismiss.
 */
package com.vc.gui.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.videochat.R;

public class RateUsBottom extends MenuBottomFragment {
	
    private RatingListener mRatingListener;
    private DismissListener mDismissListener;
    private RatingBar mRatingBar;

    /**
     * Shows the rating dialog unless the activity is missing or finishing.
     *
     * @param activity host activity
     * @param tag fragment tag
     */
    public static void showRateUsDialog(FragmentActivity activity, String tag) {
        // Returns silently for a missing or finishing activity, so callers need no checks of their
        // own.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogFragment newFragment = new RateUsBottom();
        if (newFragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            newFragment.show(fragmentManager, tag);
        }
    }

    /**
     * Looks up by the R.string.tag_dialog tag, so it only finds a dialog shown under that same
     * tag; any failure, including a null activity, is swallowed.
     */
    public static void hideDialogFragment(FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            DialogFragment df = (DialogFragment) fm.findFragmentByTag(activity
                    .getString(R.string.tag_dialog));
            if (df != null) {
                df.dismiss();
                // Dismisses first, then removes the fragment in a separate transaction.
                fm.beginTransaction().remove(df).commit();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both casts run on the same activity; a ClassCastException from either is rethrown
            // with a clearer message.
            mRatingListener = (RatingListener)getActivity();
            mDismissListener = (DismissListener) getActivity();
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must implement RatingListener or DismissListener");
        }
    }

    @Override
    protected MenuDialogConfiguration initDialogConfiguration() {
    	
        MenuDialogConfiguration config = new MenuDialogConfiguration();

        config.setTitle(getResources().getString(R.string.dialog_rating_title));
    	
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate_us, null);
        config.setCustomView(v);
        // Binds the rating bar while building the config, so mRatingBar is set before any touch
        // can reach the listener.
        setUpUI(v);
        
        return config;
    }


    private void setUpUI(View v) {
        mRatingBar = v.findViewById(R.id.rb_rate_us);
        mRatingBar.setOnTouchListener(mRatingTouchListener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mDismissListener.onDialogDismiss();
    }

    /**
     * Consumes every event by returning true, so the rating bar's own touch handling never runs
     * and its pressed state is set by hand here.
     */
    private final View.OnTouchListener mRatingTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP){
                float touchPos = event.getX();
                float width = mRatingBar.getWidth();
                // Example: on a 500-pixel bar, lifting at x = 230 gives 2.3, truncated to 2 plus
                // 1, so 3 stars; lifting at the far right edge gives 5 + 1, capped to 5.
                float fullStar = (touchPos / width) * 5;
                int stars = Math.min((int) fullStar + 1, 5);
                mRatingBar.setRating(stars);
                if (mRatingListener != null) {
                    // The int star count is widened to the float parameter.
                    mRatingListener.onRatingSet(stars);
                }
                v.setPressed(false);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                v.setPressed(true);
            }
            if(event.getAction() == MotionEvent.ACTION_CANCEL){
                v.setPressed(false);
            }

            return true;
        }
    };


    public interface RatingListener {
        void onRatingSet(float rating);
    }

    public interface DismissListener {
        void onDialogDismiss();
    }
}
