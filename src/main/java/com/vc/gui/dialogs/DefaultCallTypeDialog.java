/*
 * Shows a themed dialog asking which call type to use by default, titled for audio or video.
 * alertDefaultCallType stores the audio flag, inflates the layout and colors it. It routes the
 * select and ask-each-time buttons to the caller's listener and closes the dialog after either.
 * The view fields and the current dialog are rebuilt on every call.
 */
package com.vc.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class DefaultCallTypeDialog {
    private TextView btnSelect;
    private TextView btnAskEachTime;
    private View view;
    private TextView tvTitle;
    private TextView tvText;
    private AlertDialog alert;
    private boolean isAudio;

    public void alertDefaultCallType(Activity activity, boolean isAudio, DefaultCallTypeDialog.OnClickListener onClickListener) {
        AlertDialog.Builder alertD = initAlertDialog(activity);
        // Stored before initUi, which picks the title from it; setting it later would title the
        // dialog from the previous call's value.
        this.isAudio = isAudio;
        initUi();
        setTheme(activity);

        btnSelect.setOnClickListener(v -> {
            onClickListener.onSelectClick();
            alert.dismiss();
        });

        btnAskEachTime.setOnClickListener(v -> {
            onClickListener.onAskEachTimeClick();
            alert.dismiss();
        });

        alertD.setView(view);

        alert = alertD.create();
        alert.show();
    }

    private void initUi() {
        Context context = VCEngine.appInfo().getAppCtx();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the application context and no parent; the text view keeps whatever the
        // layout defines, and only the title is set here.
        view = inflater.inflate(R.layout.dialog_default_call_type, null);

        tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(isAudio ? VCEngine.appInfo().getAppCtx().getResources().getString(R.string.select_audio_call) : VCEngine.appInfo().getAppCtx().getResources().getString(R.string.select_video_call));
        tvText = view.findViewById(R.id.text);
        btnAskEachTime = view.findViewById(R.id.btnAskEachTime);
        btnSelect = view.findViewById(R.id.btnSelect);
    }

    /**
     * Colors come from the activity through ThemeChangeListener, so the activity must implement it
     * or the cast throws ClassCastException.
     */
    private void setTheme(Activity activity) {
        tvTitle.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primaryTextColor));
        tvText.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primaryTextColor));

        btnAskEachTime.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primary_1));
        btnSelect.setTextColor(((ThemeChangeListener) activity).getColorAttr(R.attr.primary_1));
    }

    private AlertDialog.Builder initAlertDialog(Activity activity) {
        Context context = VCEngine.appInfo().getAppCtx();
        PreferencesManager pm = new PreferencesManager(context);
        AlertDialog.Builder alertD;
        // Only the exact saved value "THEME_DARK" selects the dark rounded style.
        if (pm.getSavedTheme(true).equals("THEME_DARK")) {
            alertD = new AlertDialog.Builder(activity, R.style.DialogRoundDark);
        } else {
            alertD = new AlertDialog.Builder(activity, R.style.DialogRoundLight);
        }

        return alertD;
    }

    /**
     * Each callback runs before the dialog is dismissed.
     */
    public interface OnClickListener {
        void onSelectClick();
        void onAskEachTimeClick();
    }
}
