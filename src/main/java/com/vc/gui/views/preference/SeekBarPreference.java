/*
 * Dialog preference that adds nothing beyond its XML constructor, giving a separate type to
 * declare in preference XML.
 */
package com.vc.gui.views.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class SeekBarPreference extends DialogPreference {

    public SeekBarPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

}
