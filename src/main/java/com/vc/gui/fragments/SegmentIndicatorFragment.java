/*
 * Row of equal-width segments that marks the current item out of a total, drawing at most
 * MAX_INDICATORS_COUNT segments. runFragment puts a new instance into a container and can register
 * a listener that is called from onStart. updateIndicators needs the row created in onCreateView,
 * so it can only be called once the view exists, for example from that start listener.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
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

public class SegmentIndicatorFragment extends Fragment {

    /**
     * Upper bound on the number of segments drawn; larger totals are scaled down to this many.
     */
    private final static int MAX_INDICATORS_COUNT = 10;
    private final static boolean showAllIndicators = false;

    private LinearLayout llIndicators;
    private OnFragmentStartListener onFragmentStartListener;

    public static SegmentIndicatorFragment runFragment(FragmentManager fragmentManager, int container) {
        return runFragment(fragmentManager, container, null);
    }

    /**
     * The listener is set before the commit, so it is already in place when the fragment starts;
     * the commit carries out the replacement later, not at once.
     */
    public static SegmentIndicatorFragment runFragment(FragmentManager fragmentManager, int container, OnFragmentStartListener onFragmentStartListener) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SegmentIndicatorFragment segmentIndicatorFragment = new SegmentIndicatorFragment();
        segmentIndicatorFragment.setOnFragmentStartListener(onFragmentStartListener);
        fragmentTransaction.replace(container, segmentIndicatorFragment);
        fragmentTransaction.commit();
        return segmentIndicatorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootLayout = LayoutInflater.from(getActivity()).inflate(R.layout.segment_indicator, null, false);
        llIndicators = rootLayout.findViewById(R.id.ll_indicators);

        return rootLayout;
    }

    public void updateIndicators(int current, int total) {

        AppLogger.e("updateIndicators", "current=" + current + " total=" + total);
        // For more than ten items, the first maps to segment 0, the last to segment 9, and any
        // other to current * 9 / total with integer division: total 25 and current 12 give 108 /
        // 25 = 4.
        if (total > MAX_INDICATORS_COUNT) {
            if (current == 0) {
                current = 0;
            } else if (current == total - 1) {
                current = MAX_INDICATORS_COUNT - 1;
            } else {
                current = (current * (MAX_INDICATORS_COUNT - 1)) / total;
            }
            // Out-of-range input is clamped: current 30 with total 25 gives 270 / 25 = 10, which
            // becomes 9, and a negative result becomes 0.
            if (current < 0) {
                AppLogger.e("updateIndicators", "Bad current value = " + current);
                current = 0;
            } else if (current > MAX_INDICATORS_COUNT - 1) {
                AppLogger.e("updateIndicators", "Bad current value = " + current);
                current = MAX_INDICATORS_COUNT - 1;
            }
            updateIndicatorViews(current, MAX_INDICATORS_COUNT);
        } else {
            // Ten or fewer items get one segment each, and a current outside 0 to total - 1 leaves
            // no segment highlighted.
            updateIndicatorViews(current, total);
        }

    }

    private void updateIndicatorViews(int current, int total) {
        AppLogger.e("updateIndicatorViews", "current=" + current + " total=" + total);
        // The segments are rebuilt from scratch on each call; MATCH_PARENT with weight 1 splits
        // the row width evenly among them.
        llIndicators.removeAllViews();
        for (int i = 0; i < total; i++) {
            View child = new View(getActivity());
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            child.setLayoutParams(childParams);
            if (current == i)
                child.setBackgroundResource(R.drawable.bg_linear_segment_selected);
            else
                child.setBackgroundResource(R.drawable.bg_linear_segment_default);

            llIndicators.addView(child);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (onFragmentStartListener != null)
            onFragmentStartListener.onFragmentStart();
    }

    public void setOnFragmentStartListener(OnFragmentStartListener onFragmentStartListener) {
        this.onFragmentStartListener = onFragmentStartListener;
    }
}
