/*
 * A row in the address book list that shows one action button: invite, call history or directory.
 * bind stores the ABButton and sets the label. It then sets visibility and a click listener by
 * type and applies the theme. setTheme picks the icon and text colours by type and tints the
 * button's state background. The history button starts the call history screen itself, while
 * invite and directory use listeners passed to the constructor. setTheme reads the stored button,
 * so bind must have run before it is called.
 */
package com.vc.gui.logic.listview;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.contacts.ABButton;
import com.vc.data.contacts.AddressBookItem;
import com.vc.gui.logic.StateDrawablesHelper;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.intent.CustomIntent;
import com.vc.model.ActivitySwitcher;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class ABButtonViewHolder extends AbViewHolder implements ThemeChangeListener {
    private ImageView image;
    private TextView text;
    private LinearLayout btn;
    private View.OnClickListener inviteClickListener;
    private View.OnClickListener directoryClickListener;
    private View v;
    private ABButton data;

    public ABButtonViewHolder(View itemView, AddressBookItem.ItemType viewType,
                              Fragment fragment, View.OnClickListener inviteClickListener, View.OnClickListener directoryClickListener) {
        super(itemView, viewType, fragment);

        text = (TextView) itemView.findViewById(R.id.tvBtn);
        btn = (LinearLayout) itemView.findViewById(R.id.btn_container);
        image = (ImageView) itemView.findViewById(R.id.ivBtn);
        v = itemView;
        this.inviteClickListener = inviteClickListener;
        this.directoryClickListener = directoryClickListener;
    }

    public void bind(ABButton data) {
        this.data = data;
        text.setText(data.getText());
        switch (data.getType()) {
            case INVITE:
                // Without a social manifest the invite row becomes INVISIBLE, keeping its space in
                // the list, and its click listener is still attached.
                if (!PropertiesChecker.hasSocialManifest()) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
                btn.setOnClickListener(inviteClickListener);
                break;
            case HISTORY:
                v.setVisibility(View.VISIBLE);
                btn.setOnClickListener(itemClickListenerCallHistory);
                break;
            case DIRECTORY:
                v.setVisibility(View.VISIBLE);
                btn.setOnClickListener(directoryClickListener);
                break;
            // Any other type leaves visibility and listener as a recycled holder last had them.
            default:
                break;
        }
        // The theme runs last because the icon it sets depends on the type stored just above.
        setTheme();
    }

    @Override
    public void setTheme() {
        super.setTheme();
        App.getThemeHelper().getTheme().equals("THEME_DARK");

        switch (data.getType()) {
            case INVITE:
                text.setTextColor(getColorAttr(R.attr.primaryTextColor));
                image.setImageResource(R.drawable.ic_invite_users);
                image.setColorFilter(new PorterDuffColorFilter(getColorAttr(R.attr.secondaryTextColor),
                                                               PorterDuff.Mode.SRC_IN));
                break;
            case HISTORY:
                text.setTextColor(getColorAttr(R.attr.primaryTextColor));
                image.setImageResource(R.drawable.ic_call_history);
                image.setColorFilter(new PorterDuffColorFilter(getColorAttr(R.attr.secondaryTextColor),
                                                               PorterDuff.Mode.SRC_IN));
                break;
            case DIRECTORY:
                text.setTextColor(getColorAttr(R.attr.primaryTextColor));
                image.setImageResource(R.drawable.ic_directory_main_menu);
                image.setColorFilter(new PorterDuffColorFilter(getColorAttr(R.attr.secondaryTextColor),
                                                               PorterDuff.Mode.SRC_IN));
                break;
            default:
                break;
        }

        // If the layout has no button container, text and icon are still themed but the background
        // tint is skipped.
        if (btn == null) {
            return;
        }
        // The cast requires the container's background to be a StateListDrawable. The secondary
        // colour is passed for both colour arguments, so every state gets the same tint.
        final StateListDrawable containerStateListDrawable = (StateListDrawable) btn.getBackground();
        new StateDrawablesHelper(containerStateListDrawable, getColorAttr(R.attr.secondary),
                                 getColorAttr(R.attr.secondary)).applyColors();
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before bind
     * attaches it. It starts the activity from the application context, which is why the new-task
     * flag is added below.
     */
    private View.OnClickListener itemClickListenerCallHistory = v -> {
        Intent intent = new Intent(VCEngine.appInfo().getAppCtx(), VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.CALL_HISTORY));
        // Asks the call history screen to show every history type.
        intent.putExtra("EXTRA_HISTORY_TYPE", CustomIntent.EXTRA_HISTORY_TYPE_ALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VCEngine.appInfo().getAppCtx().startActivity(intent);
    };
}
