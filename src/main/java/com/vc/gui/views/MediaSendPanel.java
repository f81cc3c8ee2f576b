/*
 * Bottom panel for sending selected attachments. It inflates a layout holding a comment field, a
 * count label and a send button into itself, starts hidden, and exposes these through the
 * SendSelectedView methods. Callers read or prefill the comment, push the number of selected items
 * with showCount, and attach their own send handler with setClickListener. The panel never makes
 * itself visible, so the caller must show it.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.interfaces.SendSelectedView;
import com.vc.videochat.R;

public class MediaSendPanel extends RelativeLayout implements ThemeChangeListener, SendSelectedView {

    private View rootView;
    private EditText etComment;
    private View btnSend;
    private TextView tvCount;

    public MediaSendPanel(Context context) {
        super(context);
        init();
    }

    public MediaSendPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaSendPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors run this. In the layout editor it returns before inflating, so the
     * view fields stay null there.
     */
    private void init() {
        if (isInEditMode()) {
            return;
        }
        setVisibility(GONE);
        // Inflating with this as the parent attaches the layout's children to the panel. The
        // returned rootView is therefore the panel itself, and the lookups below search its new
        // children.
        rootView =
                LayoutInflater.from(getContext()).inflate(R.layout.chat_attach_send_panel_layout, this);
        etComment = (EditText) rootView.findViewById(R.id.et_attach_comment);
        tvCount = (TextView) rootView.findViewById(R.id.tv_count);
        btnSend = (rootView.findViewById(R.id.btn_send_attach));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public String getComment() {
        return etComment.getText().toString();
    }

    public void setComment(String comment) { etComment.setText(comment); }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
    }

    /**
     * The number is shown as plain decimal text, so 3 becomes "3", with no limit or wording added.
     */
    @Override
    public void showCount(int count) {
        tvCount.setText(String.valueOf(count));
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        btnSend.setOnClickListener(clickListener);
    }
}
