/*
 * A bottom toolbar that steps through a sorted list of message ids with up and down buttons,
 * wrapping at either end, and asks the chat fragment given to setListener to move to the chosen
 * id. setMsgIds replaces the list and redraws the label, which shows the 1-based position and the
 * count; addMsgId and removeMsgId change the list without redrawing. onViewCreatedImpl must run
 * before setMsgIds, setTheme or changeThemeIfNeed, since they touch the label or buttons.
 * setListener must come before the first click on a non-empty list.
 */
package com.vc.gui.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vc.app.App;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.ThemeHelper;
import com.vc.model.VCEngine;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Collections;

public class ChatMsgNavigationFragment extends CtlAppStateFragment
        implements View.OnClickListener, ThemeChangeListener {
    private TextView tvMsgs;

    private ImageButton btnNextUp;
   private ImageButton btnNextDown;

    public interface INavigationListener {
        void moveToMsg(int pointerID);
    }
   private ChatFragment mChatFragment;
   /**
    * After a non-empty setMsgIds this is the caller's own list object, sorted in place, not a
    * copy.
    */
   private ArrayList<Integer> msgIds = new ArrayList<>();
   /**
    * Zero-based index into msgIds; the label shows it plus one.
    */
   private int curPosition = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
    }

    @Override
    public void onActivityCreatedImpl(Bundle savedInstanceState) {
    }

    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateViewImpl(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container.
        return inflater.inflate(R.layout.chat_bottom_toolbar_msg_nav, container, false);
    }

    @Override
    protected void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        btnNextUp = view.findViewById(R.id.btn_chat_msg_up);
        btnNextUp.setOnClickListener(this);

        btnNextDown = view.findViewById(R.id.btn_chat_msg_down);
        btnNextDown.setOnClickListener(this);

        tvMsgs = view.findViewById(R.id.tv_chat_msg_counts);
    }

    public void setMsgIds(ArrayList<Integer> msgIds) {
        if (msgIds != null && !msgIds.isEmpty()) {
            // Sorting in ascending order means up and down walk the ids in ascending and
            // descending order.
            Collections.sort(msgIds);
            this.msgIds = msgIds;
            // The position is kept if it still fits the new list; for example, position 5 with a
            // new list of 3 ids resets to 0.
            if (curPosition >= msgIds.size()) {
                curPosition = 0;
            }
        } else {
            this.msgIds.clear();
            this.curPosition = 0;
        }
        updateView();
    }

    /**
     * The new id is appended unsorted and the label is not redrawn; the count refreshes on the
     * next setMsgIds or click.
     */
    public void addMsgId(int id) {
        msgIds.add(id);
    }

    public void removeMsgId(int id) {
        // Remove by value, not by index
        msgIds.remove(Integer.valueOf(id));
    }

    private void updateView() {
        // For example, position 2 in a list of 5 gives 3 and 5 to the format string; an empty list
        // gives 0 and 0.
        int viewInt = msgIds.size() == 0 ? 0 : curPosition + 1;
        tvMsgs.setText(FormatHelper.format(VCEngine.appInfo().getAppCtx(),
                R.string.chat_msg_nav_text, viewInt, msgIds.size()));
    }

    public void setListener(ChatFragment chatFragment) {
        mChatFragment = chatFragment;
    }

    @Override
    public void setTheme() {
        // mutate() gives this button its own drawable state, so the MULTIPLY tint does not spread
        // to other views that share the drawable.
        btnNextUp.getDrawable().mutate().setColorFilter(getColorAttr(R.color.Background_Header), PorterDuff.Mode.MULTIPLY);
        btnNextDown.getDrawable().mutate().setColorFilter(getColorAttr(R.color.Background_Header), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void changeThemeIfNeed() {
        btnNextUp.getDrawable().mutate().setColorFilter(getColorAttr(R.color.Background_Header), PorterDuff.Mode.MULTIPLY);
        btnNextDown.getDrawable().mutate().setColorFilter(getColorAttr(R.color.Background_Header), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View view) {
        // With no ids there is nothing to move to, so neither the chat nor the label is touched.
        if (msgIds == null || msgIds.size() == 0) {
            return;
        }
        if (view.getId() == R.id.btn_chat_msg_up) {
            // Up wraps to the first id; for example, with 3 ids position 2 becomes 3, which resets
            // to 0.
            curPosition++;
            if (curPosition > msgIds.size() - 1) {
                curPosition = 0;
            }
        } else if (view.getId() == R.id.btn_chat_msg_down) {
            // Down wraps to the last id; for example, with 3 ids position 0 becomes -1, which
            // resets to 2.
            curPosition--;
            if (curPosition < 0) {
                curPosition = msgIds.size() - 1;
            }
        }
        mChatFragment.moveToMsg(msgIds.get(curPosition));
        updateView();
    }

    @Override
    public int getColorAttr(int attrColor) {
        ThemeHelper themeHelper = App.getThemeHelper();
        if (themeHelper.isPrimaryColorSet()) {
            return themeHelper.getUserColor(attrColor);
        } else {
            return themeHelper.getDefaultColor(attrColor);
        }
    }
}
