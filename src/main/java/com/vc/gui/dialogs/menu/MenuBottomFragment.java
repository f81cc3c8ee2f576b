/*
 * Shows a bottom-sheet menu whose content comes from a MenuDialogConfiguration supplied by the
 * host parent fragment or activity. The static showMenuDialog overloads store the conference flag
 * and row type in static fields, pack the dialog id and caller args into the fragment arguments,
 * and show the sheet. onCreate uses the flag to choose which callback interface builds the
 * configuration, and dismisses when there is none. onCreateView then builds the header, the list
 * or a custom view, the buttons, the title icon and the window, and applies theme colours last.
 * Item taps go through ListViewAdapter and button taps through mButtonClickListener to the
 * configured listener; posting EventDismissDialog on EventBus closes the sheet.
 */
package com.vc.gui.dialogs.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vc.data.enums.ContactRowType;
import com.vc.gui.dialogs.SelectServerBottom;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.AvatarView;
import com.vc.intent.EventDismissDialog;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.PackageHelper;
import com.vc.utils.ViewUtils;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MenuBottomFragment extends BottomSheetDialogFragment implements ThemeChangeListener {

    private MenuDialogConfiguration mConfig;
    private LinearLayout mButtonsContainer;
    private View mButtonsSeparator;
    private TextView mDialogTitle;
    private TextView mDialogSmallTitle;
    private View mDialogHeader;
    private AvatarView mDialogTitleIcon;
    private ViewGroup mBackground;
    private View mScrollIndicator;

    /**
     * Static, so every instance sees the values from the most recent showMenuDialog call; onCreate
     * and proceedExtras read them.
     */
    private static boolean notConferenceConfig = false;
    /**
     * Row type from the caller's args, or 0 when there were no args or the key was absent;
     * compared against ContactRowType in proceedExtras.
     */
    private static int viewType;

    /**
     * Never assigned in this class, so it stays null unless a subclass sets it; on TV it is
     * attached only to the OK button.
     */
    protected View.OnFocusChangeListener mButtonsOnFocusChangeListener;

    /**
     * Returns null without showing anything when the activity is null or finishing.
     */
    public static DialogFragment showMenuDialog(FragmentActivity activity, int dialogId, Bundle args, boolean notConference) {
        if (activity != null && !activity.isFinishing()) {
            return showMenuDialog(activity.getSupportFragmentManager(), dialogId, args, notConference);
        }
        return null;
    }

    /**
     * The child fragment manager makes this fragment the sheet's parent fragment, so
     * initDialogConfiguration asks it for the configuration.
     */
    public static DialogFragment showMenuDialog(Fragment fragment, int dialogId, Bundle args, boolean notConference) {
        if (fragment != null) {
            return showMenuDialog(fragment.getChildFragmentManager(), dialogId, args, notConference);
        }
        return null;
    }

    private static DialogFragment showMenuDialog(FragmentManager fm, int dialogId, Bundle args, boolean notConference) {
        if (fm != null) {
            // Must be set before the fragment is created and shown, because onCreate reads it.
            notConferenceConfig = notConference;
            // getInt gives 0 when the key is absent, and so do null args.
            viewType = args != null ? args.getInt(MenuDialogConfiguration.MENU_DIALOG_ROW_TYPE_EXTRA) : 0;
            DialogFragment newFragment = new MenuBottomFragment();

            // The dialog id is always stored; the caller args are nested under ARGS_EXTRA only
            // when non-null, and getDialogArgs then returns null.
            Bundle arguments = new Bundle();
            arguments.putInt(MenuDialogConfiguration.DIALOG_ID_EXTRA, dialogId);
            if (args != null) {
                arguments.putBundle(MenuDialogConfiguration.ARGS_EXTRA, args);
            }
            newFragment.setArguments(arguments);

            FragmentTransaction transaction = fm.beginTransaction();
            // Tag is built from the id; for example, dialog id 7 gives "menu_dialog_7". show
            // commits the transaction.
            newFragment.show(transaction, "menu_dialog_" + dialogId);

            return newFragment;
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDismiss; without that call the bus would keep a
        // reference to a closed fragment.
        EventBus.getDefault().register(this);

        setStyle(STYLE_NORMAL, R.style.BottomFragmentStyle);

        if (notConferenceConfig) {
            mConfig = initDialogConfigurationNotConference();
        } else {
            mConfig = initDialogConfiguration();
        }
        // With no configuration the fragment dismisses at once, and onCreateView returns no view
        // because mConfig stays null.
        if (mConfig == null) {
            AppLogger.i("MenuBottomFragment", "No configuration for menu dialog id=" + getDialogId());
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Peek height equals the screen height in pixels, so the collapsed sheet can already show
        // all of its content, up to the full screen.
        dialog.getBehavior().setPeekHeight(displayMetrics.heightPixels);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mConfig == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.menu_dialog_bottom, container, false);

        mDialogTitle = (TextView) view.findViewById(R.id.menuDialogTitle);
        mScrollIndicator = view.findViewById(R.id.scroll_indicator);
        mBackground = view.findViewById(R.id.background);

        mDialogTitle.setText(mConfig.mTitle);

        mDialogSmallTitle = (TextView) view.findViewById(R.id.menuDialogSmallTitle);
        if (TextUtils.isEmpty(mConfig.mSmallTitle)) {
            mDialogSmallTitle.setVisibility(View.GONE);
        } else {
            mDialogSmallTitle.setText(mConfig.mSmallTitle);
        }

        mDialogHeader = view.findViewById(R.id.menuDialogHeader);
        // The header is hidden only when both the title and the small title are empty.
        if (isNoHeader()) {
            mDialogHeader.setVisibility(View.GONE);
        }
        mDialogTitleIcon = (AvatarView) view.findViewById(R.id.menuDialogTitleIcon);

        // With a title drawable the icon is shown; without one, the title is centred in its
        // RelativeLayout parent instead of sitting beside the icon.
        if (mConfig.mTitleDrawable != null) {
            mDialogTitleIcon.setImageDrawable(mConfig.mTitleDrawable);
            mDialogTitleIcon.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDialogTitle.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mDialogTitle.setLayoutParams(lp);
        }

        ListView mListView = (ListView) view.findViewById(android.R.id.list);
        ViewGroup mCustomViewContainer = (ViewGroup) view.findViewById(R.id.customViewContainer);
        mButtonsContainer = (LinearLayout) view.findViewById(R.id.buttonsContainer);
        mButtonsSeparator = view.findViewById(R.id.buttonSeparator);

        // A custom view replaces the list entirely; otherwise the adapter gets this fragment so it
        // can dismiss it on item click.
        if (mConfig.mCustomView != null) {
            mListView.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCustomViewContainer.addView(mConfig.mCustomView, lp);
        } else {
            ListViewAdapter mListAdapter = new ListViewAdapter(mConfig, requireActivity(), this);
            mListView.setOnItemClickListener(mListAdapter);
            mListView.setAdapter(mListAdapter);
        }

        setupDialogButtons();

        // proceedExtras runs after the title icon is set, so an avatar from the extras replaces
        // mTitleDrawable.
        proceedExtras();
        setupDialogWindow();

        // setTheme comes last because it colours views that are found above.
        setTheme();
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        EventBus.getDefault().unregister(this);
        super.onDismiss(dialog);
    }

    protected MenuDialogConfiguration getDialogConfiguration() {
        return this.mConfig;
    }

    /**
     * A parent fragment takes precedence. If there is a parent that does not implement the
     * callback, the activity is not asked and null is returned.
     */
    protected MenuDialogConfiguration initDialogConfiguration() {

        Fragment fragment = getParentFragment();
        if (fragment != null) {
            if (fragment instanceof MenuDialogCallBack) {
                return ((MenuDialogCallBack) fragment).onConfigureMenuDialog(getDialogId(), getDialogArgs());
            }
        } else {
            Activity activity = getActivity();
            if (activity instanceof MenuDialogCallBack) {
                return ((MenuDialogCallBack) activity).onConfigureMenuDialog(getDialogId(), getDialogArgs());
            }
        }
        return null;
    }

    /**
     * Same lookup order as initDialogConfiguration, but through MenuDialogCallbackNotConference;
     * onCreate chooses between the two using the static flag.
     */
    protected MenuDialogConfiguration initDialogConfigurationNotConference() {
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            if (fragment instanceof MenuDialogCallbackNotConference) {
                return ((MenuDialogCallbackNotConference) fragment).onConfigureMenuDialogNotConference(getDialogId(), getDialogArgs());
            }
        } else {
            Activity activity = getActivity();
            if (activity instanceof MenuDialogCallbackNotConference) {
                return ((MenuDialogCallbackNotConference) activity).onConfigureMenuDialogNotConference(getDialogId(), getDialogArgs());
            }
        }
        return null;
    }

    /**
     * Returns -1 only when there are no arguments; a missing key inside the bundle gives 0.
     */
    private int getDialogId() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(MenuDialogConfiguration.DIALOG_ID_EXTRA);
        }
        return -1;
    }

    private Bundle getDialogArgs() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBundle(MenuDialogConfiguration.ARGS_EXTRA);
        }
        return null;
    }

    private void setupDialogButtons() {
        // The separator and button row become visible only when there is at least one button;
        // otherwise they keep their visibility from the layout.
        if (mConfig.mMenuButtons.size() > 0) {
            mButtonsSeparator.setVisibility(View.VISIBLE);
            mButtonsContainer.setVisibility(View.VISIBLE);
            addDialogButtons(mConfig.mMenuButtons);
        }
    }

    private void addDialogButtons(List<MenuDialogButton> btns) {
        for (MenuDialogButton btn : btns) {
            Button b = new Button(getActivity());

            // Text resource 0 means the button gets no label.
            if (btn.getTextResId() != 0) {
                b.setText(getResources().getString(btn.getTextResId()));
            }

            // The tag carries the MenuDialogButton, which mButtonClickListener reads back to
            // report the button id.
            b.setTag(btn);
            // In TV mode buttons are made focusable and clickable explicitly, so D-pad navigation
            // can reach and activate them.
            if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
                b.setFocusable(true);
                b.setClickable(true);
            }

            b.setOnClickListener(mButtonClickListener);
            b.setTextColor(ContextCompat.getColor(b.getContext(), R.color.TextBlackColor));
            b.setTextSize(20);
            // A null transformation method shows the text as written, instead of transformed by
            // the theme (for example, capitalised).
            b.setTransformationMethod(null);
            ViewUtils.setBackground(b, getDialogItemSelector(false));
            // Width 0 with weight 1 makes the buttons share the row equally; three buttons each
            // get a third.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            // On TV, only the button with id DIALOG_BUTTON_OK gets the focus-change listener.
            if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx()) && btn.getId() == MenuDialogConfiguration.DIALOG_BUTTON_OK) {
                b.setOnFocusChangeListener(mButtonsOnFocusChangeListener);
            }

            mButtonsContainer.addView(b, lp);
        }
    }

    private void setupDialogWindow() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Touching outside the sheet cancels it.
            dialog.setCanceledOnTouchOutside(true);

            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            //Amount of dimming applied behind the dialog
            params.dimAmount = 0.5f;
            dialog.getWindow().setAttributes(params);
        }
    }

    private void proceedExtras() {
        // Extras are ignored when the header is hidden, since the title icon sits inside it.
        if (mConfig.mExtras != null && !isNoHeader()) {
            String peerId = mConfig.mExtras.getString(MenuDialogConfiguration.MENU_EXTRA_PEER_ID);
            // For row type MULTI_RECIPIENT_CHAT, the title icon is the group-chat status icon, and the
            // peer id is not used.
            if (viewType == ContactRowType.MULTI_RECIPIENT_CHAT) {
                mDialogTitleIcon.setImageResource(VCEngine.appInfo().getGuiHelper().getContactResources().getGroupChatStatusResId(true));
                mDialogTitleIcon.setVisibility(View.VISIBLE);
            } else if (peerId != null && !peerId.isEmpty()) {
                // Dialog ids CHAT_AB_DIALOG and CONFERENCE_AB_DIALOG select the chat and conference
                // avatar types; any other id uses the default avatar lookup.
                if (getDialogId() == MenuDialogConfiguration.CHAT_AB_DIALOG) {
                    mDialogTitleIcon.setPeerId(peerId, 0, new AvatarView.AvatarType[] {AvatarView.AvatarType.CHAT});
                } else if (getDialogId() == MenuDialogConfiguration.CONFERENCE_AB_DIALOG) {
                    mDialogTitleIcon.setPeerId(peerId, 0, new AvatarView.AvatarType[] {AvatarView.AvatarType.CONFERENCE});
                } else {
                    mDialogTitleIcon.setPeerId(peerId);
                }
                mDialogTitleIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setBuilder(MenuDialogConfiguration builder) {
        this.mConfig = builder;
    }

    protected void menuItemClicked(MenuDialogItem item) {
        if (mConfig.mListener != null) {
            mConfig.mListener.onMenuItemClick(item.getId());
        }
    }

    /**
     * The listener is notified first, and the dialog is dismissed even when no listener is set.
     */
    protected void menuButtonClicked(MenuDialogButton button) {
        if (mConfig.mListener != null) {
            mConfig.mListener.onMenuButtonClick(button.getId());
        }
        dismiss();
    }

    /**
     * Listener for click events on dialog buttons.
     * It is assigned to every button created in addDialogButtons.
     * Clicks are forwarded to the configuration's MenuDialogListener.
     */
    protected final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without a MenuDialogButton tag are ignored.
            MenuDialogButton button = (MenuDialogButton) v.getTag();
            if (button != null) {
                menuButtonClicked(button);
            }
        }
    };

    private boolean isNoHeader() {
        return TextUtils.isEmpty(mConfig.mSmallTitle) && TextUtils.isEmpty(mConfig.mTitle);
    }

    //Create a solid rounded background for menu dialog buttons
    private Drawable getDialogGradientDrawable(int filledColor, boolean isTopRounded) {
        // Gives a filled rectangle with either only the top corners or only the bottom corners
        // rounded.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(filledColor);

        float radius = MeasurementsHelper.getDimension(R.dimen.menu_dialog_corners_radius);
        if (isTopRounded) {
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // the first four values round the two top corners.
            gradientDrawable.setCornerRadii(
                    new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        } else {
            gradientDrawable.setCornerRadii(
                    new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        }
        return gradientDrawable;
    }

    /**
     * Provide state drawable for dialog item selector.
     *
     * @return selector drawable with selected, pressed, focused and default states
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Drawable getDialogItemSelector(boolean isTopRounded) {
        // Built in code so that its colours can depend on the package check below.
        Drawable mainStateDrawable = new StateListDrawable();

        //region States
        Drawable pressedStateDrawable;
        Drawable defaultStateDrawable;
        // The package check picks one of two colour pairs: one for the pressed look and one for
        // the default look.
        if (PackageHelper.isConferendo(getActivity())) {
            pressedStateDrawable =
                    getDialogGradientDrawable(ContextCompat.getColor(getActivity(), R.color.Pink), isTopRounded);
            defaultStateDrawable =
                    getDialogGradientDrawable(ContextCompat.getColor(getActivity(), R.color.Purple), isTopRounded);
        } else {
            pressedStateDrawable =
                    getDialogGradientDrawable(ContextCompat.getColor(getActivity(), R.color.MainPressedColor), isTopRounded);
            defaultStateDrawable =
                    getDialogGradientDrawable(ContextCompat.getColor(getActivity(), R.color.TextWhiteColor), isTopRounded);
        }

        //endregion
        // Add states to the selector
        ((StateListDrawable) mainStateDrawable).addState(new int[]{android.R.attr.state_selected}, pressedStateDrawable);
        ((StateListDrawable) mainStateDrawable).addState(new int[]{android.R.attr.state_pressed}, pressedStateDrawable);
        ((StateListDrawable) mainStateDrawable).addState(new int[]{android.R.attr.state_focused}, pressedStateDrawable);
        // Default state
        ((StateListDrawable) mainStateDrawable).addState(StateSet.WILD_CARD, defaultStateDrawable);
        // Fading out of a state takes the system's short animation time.
        if (OsVersionInfo.hasHoneycomb()) {
            ((StateListDrawable) mainStateDrawable).setExitFadeDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
        return mainStateDrawable;
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();

        // For SelectServerBottom only the interface default runs, and the views below are left
        // untouched.
        if (this instanceof SelectServerBottom) return;

        // From API 29 the tint uses BlendModeColorFilter, and below that the PorterDuff form; both
        // apply SRC_IN, so the indicator keeps its shape in the secondary colour.
        if (Build.VERSION.SDK_INT >= 29) {
            mScrollIndicator.getBackground().setColorFilter(new BlendModeColorFilter(getColorAttr(R.attr.secondary), BlendMode.SRC_IN));
        } else {
            mScrollIndicator.getBackground().setColorFilter(getColorAttr(R.attr.secondary), PorterDuff.Mode.SRC_IN);
        }

        mBackground.setBackgroundColor(getColorAttr(R.attr.background_1));
        mDialogHeader.setBackgroundColor(getColorAttr(R.attr.background_1));

        mDialogTitle.setTextColor(getColorAttr(R.attr.primaryTextColor));
        mDialogSmallTitle.setTextColor(getColorAttr(R.attr.primaryTextColor));
    }

    /**
     * EventBus delivers this on the main thread because of the method name; any posted
     * EventDismissDialog closes the menu, also one whose host has already saved its state.
     */
    public void onEventMainThread(EventDismissDialog e) {
        dismissAllowingStateLoss();
    }
}
