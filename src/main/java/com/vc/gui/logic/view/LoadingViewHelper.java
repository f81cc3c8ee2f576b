package com.vc.gui.logic.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vc.model.VCEngine;
import com.vc.videochat.R;

/**
 * Shows one loading view in a container while hiding the given views. A second add before remove
 * replaces the tracked views, so the first loading view is left in its container.
 */
public class LoadingViewHelper {

    private View mLoadingView;
    private View[] mHiddenViews;

    /**
     * Method to add loading view for operation
     *
     * @param layoutResourceId View resource id which should be shown while operation pending
     * @param title            String which shown on view like "Please wait", "Loading", "Hold on;)"...
     * @param needToCenter     should we apply layout params "CENTER_IN_PARENT"
     * @param container        View which will contain loadingView
     * @param viewsToHide      list of views which should be invisible while updating
     */
    public void addLoadingView(int layoutResourceId, String title, boolean needToCenter, RelativeLayout container, View... viewsToHide) {
        mHiddenViews = viewsToHide;
        // Inflated without a parent, because the layout params are supplied at addView. Uses the
        // application context.
        mLoadingView = LayoutInflater.from(VCEngine.appInfo().getAppCtx()).inflate(layoutResourceId, null, false);
        for (View v : viewsToHide) {
            v.setVisibility(View.GONE);
        }
        // A null title keeps the layout's own text. A non-null title requires R.id.loading_title
        // in the layout.
        if (title != null) {
            TextView loadingTitle = mLoadingView.findViewById(R.id.loading_title);
            loadingTitle.setText(title);
        }
        RelativeLayout.LayoutParams params;
        if (needToCenter) {
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view fills the container and is centred in it.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        container.addView(mLoadingView, params);
    }

    /**
     * Method to add loading view for operation
     *
     * @param layoutResourceId View resource id which should be shown while operation pending
     * @param title            String which shown on view like "Please wait", "Loading", "Hold on;)"...
     * @param needToCenter     should we apply layout params "CENTER_IN_PARENT"
     * @param container        View which will contain loadingView
     * @param viewsToHide      list of views which should be invisible while updating
     */
    public void addLoadingView(int layoutResourceId, String title, boolean needToCenter, LinearLayout container, View... viewsToHide) {
        mHiddenViews = viewsToHide;
        mLoadingView = LayoutInflater.from(VCEngine.appInfo().getAppCtx()).inflate(layoutResourceId, null, false);
        if (title != null) {
            TextView loadingTitle = mLoadingView.findViewById(R.id.loading_title);
            loadingTitle.setText(title);
        }
        for (View v : viewsToHide) {
            v.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params;
        if (needToCenter) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view fills the container and is centred by gravity.
            params.gravity = Gravity.CENTER;
        } else {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        container.addView(mLoadingView, params);
    }

    /**
     * Sets every hidden view to VISIBLE, whatever its visibility was before add. The fields are
     * kept, so repeated calls repeat this safely. A view already detached is skipped.
     */
    public void removeLoadingView() {
        if (mHiddenViews != null) {
            for (View v : mHiddenViews) {
                v.setVisibility(View.VISIBLE);
            }
        }
        if (mLoadingView != null) {
            ViewGroup vg = (ViewGroup) mLoadingView.getParent();
            if (vg != null) {
                vg.removeView(mLoadingView);
            }
        }
    }
}
