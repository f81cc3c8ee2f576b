/*
 * Shows one call-history entry for a profile. The icon and label are picked from whether the call
 * was peer-to-peer or a multi conference and from its direction code. The row also shows a
 * readable duration and a formatted timestamp. The constructor caches the views, and setCallInfo
 * applies the theme and then fills every view from one CallInfo.
 */
package com.vc.gui.logic.listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.intent.CallInfo;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.videochat.R;

public class ProfileCallViewHolder extends RecyclerView.ViewHolder implements ThemeChangeListener {

    View mView;
    ImageView mIcon;
    TextView mDuration;
    TextView mType;
    TextView mDate;

    public ProfileCallViewHolder(@NonNull View itemView) {
        super(itemView);
        mIcon = itemView.findViewById(R.id.call_icon_tv);
        mType = itemView.findViewById(R.id.call_type_tv);
        mDuration = itemView.findViewById(R.id.call_duration_tv);
        mDate = itemView.findViewById(R.id.call_date_tv);
        mView = itemView;
    }

    public void setCallInfo(CallInfo callInfo) {
        setUI(callInfo);
    }

    public void setUI(CallInfo callInfo) {
        setTheme();
        // direction: 0 - incoming, 1 - outgoing, 2 - missed
        if (callInfo.isP2P()) {
            switch (callInfo.getDirection()) {
                case 0:
                    mIcon.setImageResource(R.drawable.ic_incoming_call);
                    mType.setText(R.string.msg_incoming_call);
                    break;
                case 1:
                    // An outgoing P2P call that the recipient missed keeps the outgoing icon but
                    // shows the reject-cause label.
                    if (callInfo.isMissedOnRecipientSide()) {
                        mIcon.setImageResource(R.drawable.ic_outgoing_call);
                        mType.setText(R.string.msg_call_reject_cause_1);
                    } else {
                        mIcon.setImageResource(R.drawable.ic_outgoing_call);
                        mType.setText(R.string.msg_outgoing_call);
                    }
                    break;
                case 2:
                    mIcon.setImageResource(R.drawable.ic_missed_call);
                    mType.setText(R.string.msg_missed_call);
                    break;
                // An unknown direction code leaves the icon and label as a reused row last set
                // them. A call that is neither P2P nor multi does the same.
                default:
                    break;
            }
        } else if (callInfo.isMulti()) {
            switch (callInfo.getDirection()) {
                case 0:
                    mIcon.setImageResource(R.drawable.ic_incoming_invitation);
                    mType.setText(R.string.msg_conference_invitation);
                    break;
                case 1:
                    mIcon.setImageResource(R.drawable.ic_outgoing_invitation);
                    mType.setText(R.string.msg_conference_invitation);
                    break;
                case 2:
                    mIcon.setImageResource(R.drawable.ic_missed_invitation);
                    mType.setText(R.string.msg_missed_conference);
                    break;
                default:
                    break;
            }
        }
        // The duration is read as milliseconds and cast to int. Hours are shown modulo 24 and
        // minutes modulo 60. Seconds appear only when both shown values are zero, and then they
        // are the total seconds. Example: 3,725,000 ms gives 1 hour 2 minutes, 45,000 ms gives 45
        // seconds, and 90,000,000 ms (25 h) gives 1 hour.
        int msec = (int) callInfo.getDuration();
        int sec = msec / 1000;
        int minutes = msec / (1000 * 60);
        int minutesOnScreen = minutes % 60;
        int hours = msec / (1000 * 60 * 60);
        int hoursOnScreen = hours % 24;
        // Every part is appended with a trailing space, so the finished text always ends in a
        // space.
        String duration = "";
        if (hoursOnScreen > 0) {
            duration = duration + hoursOnScreen + " " + VCEngine.appInfo().getAppCtx().getString(R.string.msg_hours) + " ";
        }
        if (minutesOnScreen > 0) {
            duration = duration + minutesOnScreen + " " + VCEngine.appInfo().getAppCtx().getString(R.string.msg_minutes) + " ";
        }
        if (minutesOnScreen < 1 && hoursOnScreen < 1) {
            duration = duration + sec + " " + VCEngine.appInfo().getAppCtx().getString(R.string.msg_seconds) + " ";
        }
        mDuration.setText(duration);

        mDate.setText(DateTimeHelper.getAppFormattedDateTime(
                callInfo.getTimestamp(),
                VCEngine.appInfo().getAppCtx(),
                R.string.msg_yesterday_time));
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
        mView.setBackgroundColor(getColorAttr(R.attr.background_1));
        mDate.setTextColor(getColorAttr(R.attr.primaryTextColor));
        mType.setTextColor(getColorAttr(R.attr.primaryTextColor));
        mDuration.setTextColor(getColorAttr(R.attr.secondaryTextColor));
    }
}
