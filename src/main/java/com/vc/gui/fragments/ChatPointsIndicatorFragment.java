/*
 * Draws a row of small dots with one highlighted to show a position among items. The row is capped
 * at ten dots by scaling the position when there are more items. runFragment creates the fragment,
 * puts it into the given container through a committed replace and returns it. The optional start
 * listener fires in onStart, and updateIndicators needs the layout from onCreateView before it can
 * draw.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vc.interfaces.observer.OnFragmentStartListener;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

public class ChatPointsIndicatorFragment extends Fragment {
    // If the total count of points is greater than MAX_INDICATORS_COUNT, the position is scaled to MAX_INDICATORS_COUNT points
    private static final int MAX_INDICATORS_COUNT = 10;
    private static final boolean showAllIndicators = false;

    private LinearLayout llChatPointIndicators;
    private OnFragmentStartListener onFragmentStartListener;
    
    public static ChatPointsIndicatorFragment runFragment(FragmentManager fm, int labelId) {
        // Same as the three-argument form with no start listener.
        return runFragment(fm, labelId, null);
    }
    
    public static ChatPointsIndicatorFragment runFragment(FragmentManager fm, int labelId, OnFragmentStartListener pOnFragmentStartListener) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        ChatPointsIndicatorFragment fragment = new ChatPointsIndicatorFragment();
        // The listener is stored before the transaction is committed, so it is in place when
        // onStart runs.
        fragment.setOnFragmentStartListener(pOnFragmentStartListener);
        
        fragmentTransaction.replace(labelId, fragment);
        fragmentTransaction.commit();
        return fragment;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent; the container argument is not used.
        View rootLayout = LayoutInflater.from(getActivity()).inflate(R.layout.points_indicator, null, false);
        
        llChatPointIndicators = (LinearLayout) rootLayout.findViewById(R.id.ll_point_indicators);
        
        return rootLayout;
    }
    
    public void updateIndicators(int current, int total) {
        AppLogger.e("updateIndicators", "current=" + current + " total=" + total);
        
        // Past ten items the first maps to dot 0, the last to dot 9, and the rest to
        // current*9/total with integer division. For example, with 25 items, current 1 gives 9/25
        // = 0, current 12 gives 108/25 = 4, and current 24 gives dot 9.
        if (total > MAX_INDICATORS_COUNT) {
            int convertedCurrent;
            
            if (current == 0) {
                convertedCurrent = 0;
            } else if (current == (total - 1)) {
                convertedCurrent = MAX_INDICATORS_COUNT - 1;
            } else {
                convertedCurrent = ((current * (MAX_INDICATORS_COUNT - 1)) / total);
            }
            
            // Out-of-range input is clamped. For example, with total 25, current -5 gives -45/25 =
            // -1, which becomes 0, and current 30 gives 270/25 = 10, which becomes 9.
            if ((convertedCurrent < 0)) {
                AppLogger.e("updateIndicators", "Bad current value = " + convertedCurrent);
                convertedCurrent = 0;
            } else if ((convertedCurrent > MAX_INDICATORS_COUNT - 1)) {
                AppLogger.e("updateIndicators", "Bad current value = " + convertedCurrent);
                convertedCurrent = MAX_INDICATORS_COUNT - 1;
            }
            
            updateIndicatorViews(convertedCurrent, MAX_INDICATORS_COUNT);
        } else {
            // Up to ten items, one dot is drawn per item; a current outside 0..total-1 leaves
            // every dot grey.
            updateIndicatorViews(current, total);
        }
    }
    
    private void updateIndicatorViews(int current, int total) {
        AppLogger.e("updateIndicatorViews", "current=" + current + " total=" + total);
        // The whole row is rebuilt on each call.
        llChatPointIndicators.removeAllViews();
        
        for (int i = 0; i < total; i++) {
            View imageView = new View(getActivity());
            // Each dot is a plain View sized by ten_dip, with a two_dip margin on every side,
            // centred vertically in the row.
            int pointSize = (int) getResources().getDimension(R.dimen.ten_dip);
            int margins = (int) getResources().getDimension(R.dimen.two_dip);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);
            params.setMargins(margins, margins, margins, margins);
            params.gravity = Gravity.CENTER_VERTICAL;
            
            imageView.setLayoutParams(params);
            
            // Only the dot whose index equals current gets the blue background.
            if (current == i) {
                imageView.setBackgroundResource(R.drawable.ic_filled_blue_cirle);
            } else {
                imageView.setBackgroundResource(R.drawable.ic_filled_grey_cirle);
            }
            
            llChatPointIndicators.addView(imageView);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The listener is told after the base onStart has run.
        if (onFragmentStartListener != null) {
            onFragmentStartListener.onFragmentStart();
        }
    }
    
    public void setOnFragmentStartListener(OnFragmentStartListener pOnFragmentStartListener) {
        onFragmentStartListener = pOnFragmentStartListener;
    }
}
