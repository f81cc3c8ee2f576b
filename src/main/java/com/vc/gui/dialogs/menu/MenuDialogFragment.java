/*
 * Shows a frameless popup menu whose content the host supplies. The static showMenuDialog methods
 * store a dialog id and the caller's bundle in the fragment arguments. In onCreateView the
 * fragment asks its target fragment, or the activity when no target is set, to act as
 * MenuDialogCallBack and return a MenuDialogConfiguration for that id and bundle. That
 * configuration sets the titles, the icon, either a custom view or a ListViewAdapter list, and a
 * row of buttons. A button click passes the button's id to the configured listener and then
 * dismisses the dialog. Each instance registers with EventBus in onCreate and unregisters in
 * onDismiss.
 */
package com.vc.gui.dialogs.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vc.data.enums.ContactRowType;
import com.vc.gui.dialogs.SelectServerDialog;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.views.AvatarView;
import com.vc.intent.EventDismissDialog;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.ViewUtils;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MenuDialogFragment
        extends DialogFragment
        implements ThemeChangeListener {
    /**
     * Static, so it is shared by every menu dialog. Each showMenuDialog call sets it from its
     * args, 0 without them. proceedExtras reads it, and the value MULTI_RECIPIENT_CHAT
     * shows the group chat icon.
     */
    private static int viewType;
    private TextView mDialogTitle;
    private TextView mDialogSmallTitle;
    private View mDialogHeader;
    private View mButtonsSeparator;
    private LinearLayout mButtonsContainer;
    /**
     * Read only while the buttons are built in onCreateView, so a subclass must assign it before
     * then.
     */
    protected View.OnFocusChangeListener mButtonsOnFocusChangeListener;

    private AvatarView mDialogTitleIcon;
    private ViewGroup mBackground;

    /**
     * Set in onCreateView and checked for null there; every helper below reads it, so none of them
     * may run earlier.
     */
    private MenuDialogConfiguration mConfig;

    /**
     * addDialogButtons tags each button with its MenuDialogButton; a view without a tag is
     * ignored.
     */
    protected final View.OnClickListener mButtonClickListener = v -> {
        MenuDialogButton mdb = (MenuDialogButton) v.getTag();
        if (mdb != null) {
            menuButtonClicked(mdb);
        }
    };

    /**
     * Returns null and shows nothing when the activity is null or finishing. With no target
     * fragment, the configuration comes from the activity.
     */
    public static DialogFragment showMenuDialog(FragmentActivity activity, int dialogId, Bundle args) {
        if (activity != null && !activity.isFinishing()) {
            return showMenuDialog(activity.getSupportFragmentManager(), dialogId, args, null);
        }
        return null;
    }

    /**
     * The configuration comes from targetFragment.
     */
    public static DialogFragment showMenuDialog(Fragment targetFragment, int dialogId, Bundle args) {
        // Returns null for a null target fragment; otherwise the dialog uses that fragment's own
        // manager.
        if (targetFragment != null) {
            return showMenuDialog(targetFragment.getFragmentManager(), dialogId, args, targetFragment);
        }
        return null;

    }

    /**
     * Records the row type from args. Caller args are nested under ARGS_EXTRA next to the dialog
     * id, so both live in the fragment arguments and outlast recreation.
     */
    private static DialogFragment showMenuDialog(FragmentManager fragmentManager, int dialogId, Bundle args, Fragment targetFragment) {
        if (fragmentManager != null) {
            // getInt returns 0 when the key is absent, so args without a row type give 0, the same
            // as no args.
            viewType = args != null ? args.getInt(MenuDialogConfiguration.MENU_DIALOG_ROW_TYPE_EXTRA) : 0;
            DialogFragment f = new MenuDialogFragment();
            Bundle a = new Bundle();
            a.putInt(MenuDialogConfiguration.DIALOG_ID_EXTRA, dialogId);
            if (args != null) {
                a.putBundle(MenuDialogConfiguration.ARGS_EXTRA, args);
            }
            f.setArguments(a);
            if (targetFragment != null) {
                f.setTargetFragment(targetFragment, 0);
            }

            // Committing a transaction after the manager has saved its state would throw, so the
            // dialog is then created but not shown, and the unshown instance is still returned.
            if (!fragmentManager.isStateSaved()) {
                // The tag carries the id, for example dialogId 3 gives "menu_dialog_3".
                f.show(fragmentManager.beginTransaction(), "menu_dialog_" + dialogId);
            }

            return f;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDismiss.
        EventBus.getDefault().register(this);

        // A theme argument of 0 keeps the default theme chosen for this style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The configuration is rebuilt each time the view is created, from the id and bundle kept
        // in the arguments, so a recreated dialog gets it again.
        mConfig = initDialogConfiguration();
        if (mConfig == null) {
            throw new IllegalStateException("No configuration for menu dialog id=" + getDialogId());
        }

        View view = inflater.inflate(R.layout.menu_dialog, container, false);

        // SelectServerDialog subclasses use the large title view; every other dialog uses the
        // regular one.
        mDialogTitle = this instanceof SelectServerDialog ? view.findViewById(R.id.menuDialogTitleLarge) : view.findViewById(R.id.menuDialogTitle);
        mDialogTitle.setText(mConfig.mTitle);

        mDialogSmallTitle = view.findViewById(R.id.menuDialogSmallTitle);
        // TextUtils.isEmpty treats null and "" alike, so either hides the small title.
        if (TextUtils.isEmpty(mConfig.mSmallTitle)) {
            mDialogSmallTitle.setVisibility(View.GONE);
        } else {
            mDialogSmallTitle.setText(mConfig.mSmallTitle);
        }

        mDialogHeader = view.findViewById(R.id.menuDialogHeader);
        // The header disappears only when both titles are empty.
        if (isNoHeader()) {
            mDialogHeader.setVisibility(View.GONE);
        }

        mDialogTitleIcon = view.findViewById(R.id.menuDialogTitleIcon);

        mBackground = view.findViewById(R.id.background);

        if (mConfig.mTitleDrawable != null) {
            mDialogTitleIcon.setImageDrawable(mConfig.mTitleDrawable);
            mDialogTitleIcon.setVisibility(View.VISIBLE);
        } else {
            // The vertical position of the title should
            // be centered when there is no image
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDialogTitle.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mDialogTitle.setLayoutParams(params);
        }

        ListView mListView = view.findViewById(android.R.id.list);
        ViewGroup mCustomViewContainer = view.findViewById(R.id.customViewContainer);
        mButtonsContainer = view.findViewById(R.id.buttonsContainer);
        mButtonsSeparator = view.findViewById(R.id.buttonSeparator);

        // A custom view and the list exclude each other; a custom view hides the list and no
        // adapter is created.
        if (mConfig.mCustomView != null) {
            mListView.setVisibility(View.GONE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCustomViewContainer.addView(mConfig.mCustomView, params);

        } else {
            // The adapter also serves as the item click listener.
            ListViewAdapter mListAdapter = new ListViewAdapter(mConfig, getActivity(),this);
            mListView.setOnItemClickListener(mListAdapter);
            mListView.setAdapter(mListAdapter);
        }

        // Order matters: setTheme needs the header, title and background views found above, and
        // proceedExtras may replace the title icon set earlier.
        setupDialogButtons();

        proceedExtras();

        setupDialogWindow();
        setTheme();
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Unregistering here stops a dismissed dialog from receiving further EventDismissDialog
        // events.
        EventBus.getDefault().unregister(this);
        super.onDismiss(dialog);
    }

    /**
     * If a target fragment is set but is not a MenuDialogCallBack, the activity is not asked, and
     * the null result makes onCreateView throw.
     */
    protected MenuDialogConfiguration initDialogConfiguration() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof MenuDialogCallBack) {
                return ((MenuDialogCallBack) targetFragment).onConfigureMenuDialog(getDialogId(), getDialogArgs());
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
     * Returns -1 only when there are no arguments; arguments missing the id key give 0.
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
        // With no buttons, the separator and the container keep the visibility set in the layout.
        if (mConfig.mMenuButtons.size() > 0) {
            mButtonsSeparator.setVisibility(View.VISIBLE);
            mButtonsContainer.setVisibility(View.VISIBLE);
            addDialogButtons(mConfig.mMenuButtons);
        }
    }

    private void addDialogButtons(List<MenuDialogButton> btns) {
        for (MenuDialogButton mdb : btns) {

            // A text resource id of 0 means no text, so the button stays blank.
            Button buttonView = new Button(getActivity());
            if (mdb.getTextResId() != 0) {
                buttonView.setText(getResources().getString(mdb.getTextResId()));
            }
            buttonView.setTag(mdb);

            // On Android TV the button is made focusable and clickable so it can be reached by
            // focus navigation.
            if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
                buttonView.setFocusable(true);
                buttonView.setClickable(true);
            }

            buttonView.setOnClickListener(mButtonClickListener);

            buttonView.setTextColor(ContextCompat.getColor(buttonView.getContext(), R.color.TextBlackColor));
            buttonView.setTextSize(20);
            // Removing the transformation method drops text transforms such as the button style's
            // all-caps, so the text appears as written.
            buttonView.setTransformationMethod(null);

            // Passing false rounds the bottom corners of the background.
            ViewUtils.setBackground(buttonView, MenuUtility.getDialogItemSelector(false, requireActivity()));

            // Width 0 with weight 1 gives each button an equal share of the row, for example two
            // buttons get half each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            if (ConfigurationHelper.isAndroidTvMode(VCEngine.appInfo().getAppCtx())) {
                // Only the button with id DIALOG_BUTTON_OK gets the focus listener. Subclasses set that field,
                // and it may be null.
                if (mdb.getId() == MenuDialogConfiguration.DIALOG_BUTTON_OK) {
                    buttonView.setOnFocusChangeListener(this.mButtonsOnFocusChangeListener);
                }
            }

            mButtonsContainer.addView(buttonView, lp);
        }
    }

    private void setupDialogWindow() {
        Dialog dlg = getDialog();
        if (dlg != null) {
            // Touching outside the dialog cancels it.
            dlg.setCanceledOnTouchOutside(true);

            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
            // Dims the content behind the dialog by half.
            params.dimAmount = 0.5f;

            params.windowAnimations = R.style.MenuDialogAnimation;
            dlg.getWindow().setAttributes(params);
        }
    }

    private void proceedExtras() {
        // The icon is changed only when extras exist and the header is visible.
        if (mConfig.mExtras != null) {
            if (!isNoHeader()) {
                String peerId = mConfig.mExtras.getString(MenuDialogConfiguration.MENU_EXTRA_PEER_ID);
                // Row type MULTI_RECIPIENT_CHAT wins over any peer id. An empty or missing peer id keeps the
                // configured title icon.
                if (viewType == ContactRowType.MULTI_RECIPIENT_CHAT) {
                    mDialogTitleIcon.setImageResource(VCEngine.appInfo().getGuiHelper().getContactResources().getGroupChatStatusResId(true));
                    mDialogTitleIcon.setVisibility(View.VISIBLE);
                } else if (peerId != null && !peerId.isEmpty()) {
                    mDialogTitleIcon.setPeerId(peerId);
                    mDialogTitleIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Protected so subclasses can replace the click handling. Without a listener the click only
     * dismisses the dialog.
     */
    protected void menuButtonClicked(MenuDialogButton mdb) {
        if (mConfig.mListener != null) {
            mConfig.mListener.onMenuButtonClick(mdb.getId());
        }
        dismiss();
    }

    /**
     * True only when both the title and the small title are null or empty.
     */
    private boolean isNoHeader() {
        return TextUtils.isEmpty(mConfig.mSmallTitle) && TextUtils.isEmpty(mConfig.mTitle);
    }

    @Override
    public void setTheme() {
        ThemeChangeListener.super.setTheme();
        // SelectServerDialog keeps the layout's backgrounds and uses fixed black text; other
        // dialogs take their colors from theme attributes.
        if(this instanceof SelectServerDialog) {
            mDialogTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.TextBlackColor));
            mDialogSmallTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.TextBlackColor));
        } else {
            mBackground.setBackgroundColor(getColorAttr(R.attr.background_1));
            mDialogHeader.setBackgroundColor(getColorAttr(R.attr.background_1));
            mDialogTitle.setTextColor(getColorAttr(R.attr.primaryTextColor));
            mDialogSmallTitle.setTextColor(getColorAttr(R.attr.primaryTextColor));
        }
    }

    /**
     * EventBus calls this on the main thread by its method name. One event dismisses every
     * registered menu dialog, also one whose host has already saved its state.
     */
    public void onEventMainThread(EventDismissDialog ev) {
        dismissAllowingStateLoss();
    }
}
