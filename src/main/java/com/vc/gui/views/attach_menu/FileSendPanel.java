/*
 * Bottom bar holding a send button and a count label. init starts the panel as GONE and inflates
 * the layout; showCount writes the count into a string resource and setClickListener passes the
 * listener straight to the send button, so clicks elsewhere on the panel do nothing.
 */
package com.vc.gui.views.attach_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.interfaces.SendSelectedView;
import com.vc.videochat.R;

public class FileSendPanel extends RelativeLayout implements ThemeChangeListener, SendSelectedView {
    private View rootView;

    private RelativeLayout btnSend;
    private TextView tvCount;

    public FileSendPanel(Context context) {
        super(context);
        init();
    }

    public FileSendPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FileSendPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVisibility(GONE);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.file_send_panel_layout, this);
        btnSend = rootView.findViewById(R.id.btn_send);
        tvCount = rootView.findViewById(R.id.tv_count);
    }

    @Override
    public void showCount(int count) {
        // The count is passed as text to the format string, e.g. 3 becomes "3".
        tvCount.setText(getResources().getString(R.string.send_with_count_str,
                String.valueOf(count)));
    }

    @Override
    public void setClickListener(OnClickListener clickListener) {
        btnSend.setOnClickListener(clickListener);
    }
}
