package com.vc.interfaces;

import android.view.View;

/**
 * Interface for view widget that look like button but works as title by itself
 */

public interface SendSelectedView {
    void showCount(int count);
    void setClickListener(View.OnClickListener callback);
}
