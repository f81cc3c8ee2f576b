/*
 * Fills the secondary display of a cast session with one full-screen view: the app name, centred
 * in white on black, built in code with no layout resource.
 */
package com.vc.remote_display;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.cast.CastPresentation;
import com.vc.videochat.R;

/**
 * What the cast display shows while the app casts: the app name on black.
 */
public class CastCallPresentation extends CastPresentation {

    public CastCallPresentation(Context context, Display display) {
        super(context, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is made from the presentation's own context, which is set up for the cast
        // display rather than the phone's screen.
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setText(R.string.app_name);
        setContentView(view);
    }
}
