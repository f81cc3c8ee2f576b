/*
 * Preference row showing a progress bar; only the one-argument constructor sets the loading
 * layout, while the XML constructor leaves the layout to the attributes.
 */
package com.vc.gui.views.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.vc.videochat.R;

public class LoadingPreference extends Preference {
    private ProgressBar progressBar;

    public LoadingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingPreference(Context context) {
        super(context);

        setLayoutResource(R.layout.loading_preference_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Keeps the progress bar of the most recently bound row.
        progressBar = (ProgressBar) holder.itemView.findViewById(R.id.progress_bar);
    }
}
