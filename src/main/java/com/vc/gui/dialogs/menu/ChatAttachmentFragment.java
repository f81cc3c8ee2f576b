/*
 * Shows a bottom-sheet dialog that works only when its parent is a ChatFragment, and swaps photo,
 * file, contact and location attachment views in one container. As the user slides the sheet, its
 * position on screen gives a bottom margin. That margin drives the status bar style, a swap
 * between the attach menu and the current view's toolbar, the background corner radius, and where
 * the send panel sits. EventBus events switch views, open media previews, close the sheet and show
 * or hide the send panel as the selection count changes. onCreate must build the view map before
 * onViewCreated, which returns early without it.
 */
package com.vc.gui.dialogs.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vc.data.chat.Files.TCFolderEntry;
import com.vc.data.chat.Files.TCMediaFoldersHolder;
import com.vc.data.enums.AttachType;
import com.vc.gui.fragments.ChatFragment;
import com.vc.gui.fragments.MediaPreviewFragment;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.attach_menu.AttachMenu;
import com.vc.gui.views.attach_menu.ContactAttachView;
import com.vc.gui.views.attach_menu.FileAttachView;
import com.vc.gui.views.attach_menu.LocationAttachView;
import com.vc.gui.views.attach_menu.MediaAttachView;
import com.vc.intent.EventChangeAttachView;
import com.vc.intent.EventChangingCountSelected;
import com.vc.intent.EventMediaItemClick;
import com.vc.intent.EventOnBackButtonPressed;
import com.vc.interfaces.SendSelectedView;
import com.vc.interfaces.SendingPanelHolder;
import com.vc.interfaces.ToolbarViewHolder;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ChatAttachmentFragment extends BottomSheetDialogFragment implements ThemeChangeListener {

    /**
     * Static flag shared by every instance: set true in onCreate when the parent is a
     * ChatFragment, and set false again in onDestroyView.
     */
    public static boolean isShow = false;
    private Context mContext;
    private ChatFragment chatFragment;

    private BottomSheetDialog dialog;
    /**
     * Peek height in dp, converted to pixels in onCreateDialog.
     */
    private final int COLLAPSED_HEIGHT = 356;
    private AttachMenu attachMenu;
    /**
     * One view per AttachType, built in onCreate; only the entry for attachmentType is attached to
     * viewContainer at a time.
     */
    private HashMap<AttachType, View> attachViewHM;
    private FrameLayout viewContainer;
    private FrameLayout bottomContainer;
    private AttachType attachmentType = AttachType.PHOTO;
    private FrameLayout toolbarContainer;
    private View mToolbar;

    /**
     * Both insets stay 0 until setWindowValues runs in onResume, so slide math before then ignores
     * the status and navigation bars.
     */
    private int statusBarTopHeight = 0;
    private int statusBarBottomHeight = 0;
    private int windowHeight;
    private int windowWidth;
    int toolBarHeight = 0;
    /**
     * Last margin derived in onSlide; 0 means unknown, and calculateSendPanelPosition then seeds
     * it from getVisibleHeight.
     */
    private int bottomMargin = 0;

    private int bottomMarginInState = 0;
    private int bottomMarginAfterScroll = 0;
    private int bottomMarginDifference = 0;
    /**
     * True until the sheet first reaches the top; it selects which formula onSlide and
     * getVisibleHeight use.
     */
    private boolean isFirstScroll = true;
    private int keyboardHeight = 0;
    private int bgCornersRadiusDefault = 0;
    /**
     * 0 means unset; updateBackground loads the default colour on first use, and setTheme
     * overwrites it.
     */
    private int bgColor;

    /**
     * Without a view, y stays 0. On the first scroll the result is measured height plus top inset
     * minus y: height 1500, inset 60 and y 900 give 660. Afterwards it is only inset minus y, here
     * -840.
     */
    private int getVisibleHeight() {
        int[] location = new int[2];
        int y = 0;
        if (getView() != null) {
            getView().getLocationOnScreen(location);
            y = location[1];
        }
        return isFirstScroll ? (requireView().getMeasuredHeight() + statusBarTopHeight - y) : (statusBarTopHeight - y);
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            AppLogger.i("BottomSheetCallback", "new state = " + newState);
            // On expand, the current margin becomes the saved state and the panel is placed in
            // non-scroll mode. Any other state with an unknown margin just hides the keyboard.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                bottomMarginInState = bottomMargin;
                calculateSendPanelPosition(false);
            } else if (bottomMargin == 0) {
                hideKeyboard(bottomSheet, mContext);
            }
            // Swiping the sheet fully down closes the dialog.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            int[] location = new int[2];
            bottomSheet.getLocationOnScreen(location);
            int y = location[1];
            // Example: measured height 1500, top inset 60, no keyboard, y 900 gives 660, and the
            // threshold is 1500. When y reaches 60 the margin equals the threshold, so the sheet's
            // top meets the status bar. After that first pass the threshold is 0 and the margin is
            // inset minus y.
            int newBottomMargin = isFirstScroll ?
                    (requireView().getMeasuredHeight() + statusBarTopHeight + keyboardHeight - y) :
                    (statusBarTopHeight - y);
            int changeMarginValue = isFirstScroll ? requireView().getMeasuredHeight() + keyboardHeight : 0;

            // Repeated callbacks at the same position are skipped so the menus and background are
            // not rebuilt.
            if (newBottomMargin == bottomMargin) return;
            bottomMargin = newBottomMargin;

            // At the top: light status bar, the view's toolbar in place of the menu, square
            // corners. The margin resets to 0 and the first-scroll formula is dropped for good.
            if (bottomMargin == changeMarginValue) {
                changeStatusBarColor(false);
                switchTopMenus(false);
                updateBackground(0);
                bottomMargin = 0;
                isFirstScroll = false;
            } else if (bottomMargin < changeMarginValue - MeasurementsHelper.dimenToPx(R.dimen.dimen_37)) {
                changeStatusBarColor(true);
                switchTopMenus(true);
            } else if (bottomMargin < changeMarginValue) {
                updateBackground(MeasurementsHelper.dimenToPx(R.dimen.chat_bottom_sheet_cornes_radius));
            }
            // The send panel only needs moving while it is shown.
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                calculateSendPanelPosition(true);
            }
        }
    };

    /**
     * An unknown margin seeds all three margin fields from getVisibleHeight. A panel height of 0
     * ends the call with the layout untouched.
     */
    private void calculateSendPanelPosition(boolean scroll) {
        if (bottomMargin == 0) {
            bottomMargin = getVisibleHeight();
            bottomMarginInState = bottomMargin;
            bottomMarginAfterScroll = bottomMargin;
        }
        int heightPixels = getSendPanelHeight(attachmentType);
        if (heightPixels == 0) return;

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) bottomContainer.getLayoutParams();
        setBottomMargin(lp, scroll);
        lp.height = heightPixels;
        bottomContainer.setLayoutParams(lp);
        bottomContainer.invalidate();
    }

    /**
     * Non-scroll mode uses the larger of the saved and last scrolled margins, then carries the
     * scrolled value forward as the new state and records the difference. Scroll mode example:
     * state 600, current 500, difference 100 gives down 100 and up 1200 - 600 = 600. The down
     * value is used when the state is 0, and it is always kept for the next non-scroll call.
     */
    private void setBottomMargin(ConstraintLayout.LayoutParams lp, boolean scroll) {
        if (bottomMargin != 0) {
            if (!scroll) {
                lp.bottomMargin = Math.max(bottomMarginInState, bottomMarginAfterScroll);
                bottomMarginInState = bottomMarginAfterScroll;
                bottomMarginDifference = bottomMarginInState - bottomMargin;
            } else {
                int movingDownValue = bottomMarginInState - bottomMargin;
                int movingUpValue = (bottomMarginInState * 2) - (bottomMargin + bottomMarginDifference);
                lp.bottomMargin = bottomMarginInState == 0 ? movingDownValue : movingUpValue;
                bottomMarginAfterScroll = movingDownValue;
            }
        } else {
            lp.bottomMargin = 0;
        }
    }

    /**
     * FILE adds margin_8 to the base panel height. CONTACT and any other type give 0, so no panel
     * is positioned for them.
     */
    private int getSendPanelHeight(AttachType attachmentType) {
        switch (attachmentType) {
            case FILE:
                return MeasurementsHelper.dimenToPx(VCEngine.appInfo().getAppCtx(), R.dimen.send_attach_panel_height) +
                        MeasurementsHelper.dimenToPx(VCEngine.appInfo().getAppCtx(), R.dimen.margin_8);
            case PHOTO:
                return MeasurementsHelper.dimenToPx(VCEngine.appInfo().getAppCtx(), R.dimen.send_attach_panel_height);
            case LOCATION:
                return MeasurementsHelper.dimenToPx(VCEngine.appInfo().getAppCtx(), R.dimen.send_attach_panel_location_height);
        }
        return 0;
    }

    private void switchTopMenus(boolean byDefault) {
        // Returning early when the menu already matches the request keeps the toolbar from being
        // added twice or removed when absent.
        if ((attachMenu.getVisibility() == View.VISIBLE && byDefault) || (attachMenu.getVisibility() == View.GONE && !byDefault))
            return;
        mToolbar = getCurrentToolbar();
        // True restores the attach menu and detaches the toolbar; false hides the menu and
        // attaches the toolbar. A view with no toolbar leaves the menu untouched either way.
        if (byDefault) {
            if (mToolbar != null) {
                toolbarContainer.removeView(mToolbar);
                mToolbar = null;
                attachMenu.setVisibility(View.VISIBLE);
            }
        } else {
            if (mToolbar != null) {
                attachMenu.setVisibility(View.GONE);
                toolbarContainer.addView(mToolbar);
            }
        }
    }

    private View getCurrentToolbar() {
        ToolbarViewHolder toolbarViewHolder = getToolbarViewHolder();
        return toolbarViewHolder != null ? toolbarViewHolder.getToolbar() : null;
    }

    /**
     * A missing map entry yields null; a present entry is cast to ToolbarViewHolder as is.
     */
    private ToolbarViewHolder getToolbarViewHolder() {
        View view = attachViewHM.get(attachmentType);
        return (ToolbarViewHolder) view;
    }

    /**
     * True dims the activity behind to 0.6, clears the light status bar flag and uses primary_1;
     * false removes the dim and sets light icons over bgColor. It does nothing if either window is
     * missing.
     */
    private void changeStatusBarColor(boolean byDefault) {
        Window window = getActivity() != null ? getActivity().getWindow() : null;
        Window dialogWindow = getDialog() != null ? getDialog().getWindow() : null;

        if (window == null || dialogWindow == null) return;
        // Android applies setStatusBarColor only with translucent status cleared and system bar
        // backgrounds enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (byDefault) {
            getDialog().getWindow().setDimAmount(0.6f);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().getWindow().getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getColorAttr(R.attr.primary_1));
        } else {
            getDialog().getWindow().setDimAmount(0.0f);
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(bgColor);
        }
    }

    public static ChatAttachmentFragment newInstance() {
        return new ChatAttachmentFragment();
    }

    private void setParentFragment(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    /**
     * Pass the ChatFragment's child manager: onCreate dismisses the sheet when the parent is
     * anything else.
     */
    public static void showFragment(FragmentManager childFragmentManager) {
        ChatAttachmentFragment chatAttachmentFragment = ChatAttachmentFragment.newInstance();
        chatAttachmentFragment.show(childFragmentManager.beginTransaction(), ChatAttachmentFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment parentFragment = getParentFragment();
        mContext = getContext();
        // Theme, views and the media observer are set up only under a ChatFragment; otherwise the
        // map stays null and onViewCreated bails out.
        if (parentFragment instanceof ChatFragment) {
            setParentFragment((ChatFragment) parentFragment);
            isShow = true;
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AttachFragmentStyle);
            initAttachmentViews();

            // Observed with this fragment as lifecycle owner, so updates stop with it; each update
            // goes to the photo view.
            TCMediaFoldersHolder.getInstance().getMediaFolderEntries().observe(this, folderEntries -> onMediaUpdated(folderEntries));
        } else {
            dismiss();
        }
    }

    private void onMediaUpdated(SparseArray<TCFolderEntry> tcFolderEntrySparseArray) {
        View view = attachViewHM.get(AttachType.PHOTO);
        if (view != null) {
            ((MediaAttachView) view).update(tcFolderEntrySparseArray);
        }
    }

    private void initAttachmentViews() {
        attachViewHM = new HashMap<>();

        // The media view is built on the application context, while the other three use the
        // fragment's context.
        MediaAttachView mediaAttachView = new MediaAttachView(VCEngine.appInfo().getAppCtx());
        mediaAttachView.setParentFragment(this);
        attachViewHM.put(AttachType.PHOTO, mediaAttachView);

        FileAttachView fileAttachView = new FileAttachView(mContext);
        fileAttachView.setParentFragment(this);
        attachViewHM.put(AttachType.FILE, fileAttachView);

        ContactAttachView contactAttachView = new ContactAttachView(mContext);
        contactAttachView.setParentFragment(this);
        attachViewHM.put(AttachType.CONTACT, contactAttachView);

        LocationAttachView locationAttachView = new LocationAttachView(mContext);
        locationAttachView.setParentFragment(this);
        attachViewHM.put(AttachType.LOCATION, locationAttachView);
    }

    private int getDisplayHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The sheet opens half expanded with a 356 dp peek height. The slide callback is attached
        // here, before onCreateView, so the first slide events come after the view exists.
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getBehavior().setPeekHeight(MeasurementsHelper.dpToPx(COLLAPSED_HEIGHT));
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        dialog.getBehavior().addBottomSheetCallback(bottomSheetCallback);
        dialog.getBehavior().setFitToContents(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_attach_layout, container, false);
        attachMenu = view.findViewById(R.id.attach_menu);
        bottomContainer = view.findViewById(R.id.bottom_container);
        viewContainer = view.findViewById(R.id.attach_fragments_container);
        toolbarContainer = view.findViewById(R.id.attach_menu_container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the view map (non-ChatFragment parent) nothing is attached or registered.
        if (attachViewHM == null) return;
        EventBus.getDefault().register(this);

        viewContainer.addView(attachViewHM.get(attachmentType));
        // A minimum height of the full display lets the sheet expand to fill the screen even with
        // little content.
        viewContainer.setMinimumHeight(getDisplayHeight());
        setKeyboardListener(view);
    }

    private void setKeyboardListener(View view) {
        // Delayed so the initial layout pass is not mistaken for the keyboard opening
        new CountDownTimer(300, 300) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // A root-to-view height gap above 500 px counts as an open keyboard. Example: root
                // 2400, view 1500, insets 60 and 120 give a keyboard height of 720. The sheet then
                // expands.
                view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    int heightDiff = view.getRootView().getHeight() - view.getHeight();
                    if (heightDiff > 500) {
                        keyboardHeight = heightDiff - statusBarTopHeight - statusBarBottomHeight;
                        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                });
            }
        }.start();
    }

    /**
     * Clearing focus in the bottom container also drops focus from any input inside the send
     * panel.
     */
    private void hideKeyboard(View view, Context context) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            bottomContainer.clearFocus();
        }
    }

    /**
     * Runs on every resume, so inset and size changes since the last pause are picked up.
     */
    private void setWindowValues() {
        bgCornersRadiusDefault = MeasurementsHelper.dimenToPx(R.dimen.chat_bottom_sheet_cornes_radius);
        if (chatFragment != null && chatFragment.getView() != null) {
            WindowInsets windowInsets = chatFragment.getView().getRootWindowInsets();
            statusBarTopHeight = windowInsets.getSystemWindowInsetTop();
            statusBarBottomHeight = windowInsets.getSystemWindowInsetBottom();
        }

        if (getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            windowHeight = displayMetrics.heightPixels;
            windowWidth = displayMetrics.widthPixels;
        }

        toolBarHeight = MeasurementsHelper.dimenToPx(R.dimen.chat_toolbar_height);
    }

    /**
     * Opens a preview of the photo view at the clicked position as a child dialog of this sheet.
     */
    public void onEventMainThread(EventMediaItemClick event) {
        MediaPreviewFragment media = MediaPreviewFragment.newInstance(((MediaAttachView) attachViewHM.get(AttachType.PHOTO)), event.defPosition);
        media.show(getChildFragmentManager(), MediaPreviewFragment.class.getSimpleName());
    }

    public void onEventMainThread(EventChangeAttachView event) {
        // Choosing the type already shown does nothing, so the view is not detached and re-added.
        if (event.type == attachmentType) return;
        switchView(event.type);
    }

    private void switchView(AttachType type) {
        // The send panel belongs to the outgoing view, so it is detached before the swap to avoid
        // showing it under the new view.
        if (bottomContainer.getVisibility() == View.VISIBLE) {
            View view = attachViewHM.get(attachmentType);
            if (view instanceof SendingPanelHolder) {
                View sendPanel = ((SendingPanelHolder) view).getSendingPanel();
                if (sendPanel != null) {
                    removeBottomPanel(sendPanel);
                }
            }
        }
        viewContainer.removeView(attachViewHM.get(attachmentType));
        attachmentType = type;
        viewContainer.addView(attachViewHM.get(attachmentType));
    }

    /**
     * The keyboard is hidden before dismissing so it does not stay open over the chat.
     */
    public void onEventMainThread(EventOnBackButtonPressed event) {
        hideKeyboard(getView(), mContext);
        dismiss();
    }

    public void onEventMainThread(EventChangingCountSelected event) {
        View sendingPanel = null;
        View view = attachViewHM.get(attachmentType);
        if (view instanceof SendingPanelHolder)
            sendingPanel = ((SendingPanelHolder) view).getSendingPanel();

        if (sendingPanel != null) {
            // A count of 0 removes the panel. Otherwise the panel is added only if hidden, which
            // avoids adding the same view twice; the count is shown and the panel is repositioned.
            if (event.selectedCount == 0) {
                removeBottomPanel(sendingPanel);
            } else {
                if (sendingPanel.getVisibility() != View.VISIBLE) {
                    bottomContainer.addView(sendingPanel);
                    // Only the photo view gets the 48 dp bottom padding so its grid is not covered
                    // by the panel.
                    updateBottomPadding(attachmentType == AttachType.PHOTO);
                    sendingPanel.setVisibility(View.VISIBLE);
                }
                ((SendSelectedView) sendingPanel).showCount(event.selectedCount);
                calculateSendPanelPosition(false);
            }
        }
    }

    /**
     * Padding returns to 4 dp before detaching so the content fills the freed space.
     */
    private void removeBottomPanel(View sendingPanel) {
        updateBottomPadding(false);
        sendingPanel.setVisibility(View.GONE);
        bottomContainer.removeView(sendingPanel);
    }

    private void updateBackground(int cornerRadius) {
        // Only the top-left and top-right radii are set, so the bottom edge stays square; 0 gives
        // a plain rectangle.
        float[] outerR = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        // The intrinsic size comes from the display metrics set in setWindowValues, which are 0
        // before the first resume.
        shapeDrawable.setIntrinsicHeight(windowHeight);
        shapeDrawable.setIntrinsicWidth(windowWidth);
        Paint paint = shapeDrawable.getPaint();
        // The assignment stores the default colour on first use, so later calls and
        // changeStatusBarColor share it.
        paint.setColor(bgColor == 0 ? bgColor = ContextCompat.getColor(mContext, R.color.chat_attachment_main_bg) : bgColor);
        if (getView() != null) {
            getView().setBackground(shapeDrawable);
        }
    }

    private void updateBottomPadding(boolean needBottomMargin) {
        int othersPadding = MeasurementsHelper.dpToPx(4);
        // 4 dp on every side, or 48 dp at the bottom when room is needed for the send panel.
        int bottomPadding = MeasurementsHelper.dpToPx(needBottomMargin ? 48 : 4);
        viewContainer.setPadding(othersPadding, othersPadding, othersPadding, bottomPadding);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Insets are read before the rounded background is drawn. Any state other than expanded
        // restores the dimmed status bar.
        setWindowValues();
        updateBackground(bgCornersRadiusDefault);
        BottomSheetDialog dialog = (BottomSheetDialog) super.getDialog();
        if (dialog != null) {
            changeStatusBarColor(dialog.getBehavior().getState() != BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The dimmed status bar is put back before the view goes, so the chat is not left with the
        // sheet's light style.
        changeStatusBarColor(true);

        EventBus.getDefault().unregister(this);
        isShow = false;
        super.onDestroyView();
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
        // After the theme change, bgColor is replaced, so later status bar and background updates
        // use the new colour.
        bgColor = ContextCompat.getColor(mContext, R.color.TextWhiteColor);
    }

    @Override
    public int getColorAttr(int attrColor) {
        return ThemeChangeListener.super.getColorAttr(attrColor);
    }
}
