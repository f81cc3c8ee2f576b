/*
 * Hosts a row of attachment-type buttons from the inflated layout, keeps one of them marked
 * active, and announces each change of selection. init inflates the layout, registers itself as
 * click listener of each AttachMenuButton child, indexes the buttons by type, then activates the
 * photo button. A tap comes back through onClick, which swaps the active flag and posts an
 * EventChangeAttachView on the default EventBus.
 */
package com.vc.gui.views.attach_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.vc.data.enums.AttachType;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.intent.EventChangeAttachView;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class AttachMenu extends FrameLayout implements AttachMenuButton.BtnClickListener , ThemeChangeListener {

    private final AttachType DEFAULT_ATTACH_MENU_TYPE = AttachType.PHOTO;
    /**
     * Holds one button per type; if two buttons share a type, the later child replaces the earlier
     * one here and only that one is toggled.
     */
    private HashMap<AttachType, AttachMenuButton> attachMenuButtonMap = new HashMap<>();
    private AttachType activeType;

    public AttachMenu(@NonNull Context context) {
        super(context);
        init();
    }

    public AttachMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Skipped in the layout editor, so there no buttons are registered and activeType stays null.
     */
    private void init() {
        if (!isInEditMode()) {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.attach_menu_layout, this);
            LinearLayoutCompat menuParent = rootView.findViewById(R.id.buttons_container);
            setupMenuButtons(menuParent);
            setDefaultActiveMenuButton();
        }
    }

    private void setupMenuButtons(LinearLayoutCompat menuParent) {
        for (int i = 0; i <= menuParent.getChildCount(); i++) {
            View view = menuParent.getChildAt(i);
            if (view instanceof AttachMenuButton) {
                AttachMenuButton attachMenuButton = (AttachMenuButton) view;
                attachMenuButton.setClickListener(this);
                attachMenuButtonMap.put(attachMenuButton.type, attachMenuButton);
            }
        }
    }

    /**
     * Requires the layout to contain a button of type PHOTO; otherwise get returns null and
     * setActive throws.
     */
    private void setDefaultActiveMenuButton() {
        attachMenuButtonMap.get(DEFAULT_ATTACH_MENU_TYPE).setActive(true);
        activeType = DEFAULT_ATTACH_MENU_TYPE;
    }

    @Override
    public void onClick(AttachType type) {
        // A tap on the already active button neither toggles anything nor posts the event again.
        if (type == activeType) return;

        attachMenuButtonMap.get(activeType).setActive(false);
        activeType = type;
        attachMenuButtonMap.get(activeType).setActive(true);

        EventBus.getDefault().post(new EventChangeAttachView(activeType));
    }
}
