/*
 * Shows chat media items as a full-screen pager dialog, starting at the item whose id came with
 * the arguments. newInstance packs the items and start id into an ItemsData parcelable, and
 * onViewCreated unpacks them, resolves the start index and wires a ChatMediaPageAdapter. mPosition
 * is updated on each page change and read by the popup menu and by forwarding. Outside Android TV
 * mode the toolbar offers back navigation, a save/share menu and forwarding. Forwarding hands the
 * current item to ChatItemsHolder and posts an event.
 */
package com.vc.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.vc.data.chat.ItemsData;
import com.vc.gui.logic.ShareHelper;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.adapters.ChatMediaPageAdapter;
import com.vc.gui.views.zoom_image.ViewPagerForZoom;
import com.vc.intent.EventShowForwardFragment;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.chat.JniChatItem;
import com.vc.jnilib.chat.JniChatTypes;
import com.vc.model.ChatItemsHolder;
import com.vc.model.VCEngine;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.FileManager;
import com.vc.utils.LibUtils;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChatItemDetailsFragment extends DialogFragment implements ThemeChangeListener {

    /**
     * Keeps this empty list when the arguments hold no ItemsData.
     */
    private ArrayList<JniChatItem> mediaChatItems = new ArrayList<>();

    private String TAG = "ChatMediaPreviewFragment";
    /**
     * Zero-based index of the page shown; the popup menu and forwarding read mediaChatItems at
     * this index.
     */
    protected int mPosition = 0;
    private ChatMediaPageAdapter chatMediaPageAdapter;
    private View photoBottomView;

    private TextView tvAuthor;
    private TextView tvTime;
    private TextView tvMediaCount;

    private ImageButton btnForwardMedia;
    private ImageButton btnMore;

    public static ChatItemDetailsFragment newInstance(ArrayList<JniChatItem> chatItems, String itemId) {
        Bundle args = new Bundle();
        args.putParcelable("MediaIItemsData", new ItemsData(chatItems, itemId));
        ChatItemDetailsFragment instance = new ChatItemDetailsFragment ();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, before the dialog is built, so the preview style takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MediaPreviewFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_media_preview_fragment_layout, container, false);
        photoBottomView = view.findViewById(R.id.photo_bottom_view);
        // The author and time views live inside the bottom info panel, so they are looked up from
        // it rather than from the root.
        tvAuthor = (TextView)photoBottomView.findViewById(R.id.tv_author);
        tvTime = (TextView)photoBottomView.findViewById(R.id.tv_time);
        initToolbar(view);
        return view;
    }

    private void initToolbar(View view) {
        Toolbar mToolbar = view.findViewById(R.id.preview_toolbar);
        // The toolbar content is a separate layout added into the Toolbar; its buttons and counter
        // are found from that inflated view.
        View previewToolbar = LayoutInflater.from(getActivity()).inflate(R.layout.chat_media_preview_toolbar_layout, null);
        mToolbar.addView(previewToolbar);
        tvMediaCount = (TextView) previewToolbar.findViewById(R.id.media_count);
        btnMore = (ImageButton) previewToolbar.findViewById(R.id.btn_more);
        btnForwardMedia = (ImageButton) previewToolbar.findViewById(R.id.btn_media_forward);
        tvMediaCount =  (TextView)previewToolbar.findViewById(R.id.media_count);
        // On Android TV, forward and more are hidden and no navigation icon or popup theme is set.
        if(ConfigurationHelper.isAndroidTvMode())
        {
            btnForwardMedia.setVisibility(View.GONE);
            btnMore.setVisibility(View.GONE);
        }else {
            btnMore.setOnClickListener(this::showPopupMenu);

            btnForwardMedia.setOnClickListener(v -> {
                showMsgForwardFragment();
            });

            mToolbar.setNavigationIcon(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_arrow_back1));
            mToolbar.setNavigationOnClickListener(view1 -> dismiss());

            mToolbar.setPopupTheme(R.style.PopupThemeLight);
        }
    }

    private void showPopupMenu(View v) {
        Context ctx = getContext();
        // Returns when there is no context or the index is past the end, as with an empty list
        // where 0 >= 0.
        if(ctx == null || mPosition >= mediaChatItems.size())
            return;

        JniChatItem jniChatItem = mediaChatItems.get(mPosition);

        PopupMenu popupMenu = new PopupMenu(ctx, v);
        popupMenu.inflate(R.menu.menu_media_details);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save_gallery) {
                FileManager.uploadMedia(getContext(),jniChatItem);
                return true;
            } else if (item.getItemId() == R.id.action_share) {
                if(jniChatItem != null) {
                    ShareHelper.shareMsg(getContext(), jniChatItem);
                }
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Replaces whatever ChatItemsHolder held with the current item alone and marks it for
     * forwarding. It then posts the event before closing this dialog.
     */
    private void showMsgForwardFragment(){
        JniChatItem item = mediaChatItems.get(mPosition);
        ChatItemsHolder.getInstance().clear();
        ChatItemsHolder.getInstance().addItem(item);
        ChatItemsHolder.getInstance().setMessageMode(JniChatTypes.MessageMode.Forward);
        EventBus.getDefault().post(new EventShowForwardFragment());
        dismiss();
    }

    /**
     * The counter shows a one-based position over the total; index 1 of 3 items reads as 2 and 3
     * in the formatted string.
     */
    private void updateTextForСurrentPosition(int num) {
        tvMediaCount.setText(getResources().getString(R.string.media_position_in_the_media_arr,
                String.valueOf(num + 1),
                String.valueOf(mediaChatItems.size())));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String defItemId = "";
        Bundle args = getArguments();
        // The value is read with a cast, so it must be the ItemsData that newInstance stores.
        if ((args != null) && (null != args.get("MediaIItemsData"))) {
            ItemsData itemsData = (ItemsData) args.get("MediaIItemsData");
            mediaChatItems = itemsData.getItems();
            defItemId = itemsData.getDefItemId();
        }

        if (mediaChatItems != null && !mediaChatItems.isEmpty()) {
            // No start id means the first page; otherwise ChatManagerHelper.getIndxById finds the
            // index of the item with that id.
            if (defItemId.isEmpty()) {
                mPosition = 0;
            } else {
                mPosition = ChatManagerHelper.getIndxById(mediaChatItems, defItemId);
            }
        }

        ViewPagerForZoom viewPager = (ViewPagerForZoom) view.findViewById(R.id.media_pager);
        viewPager.setClipToPadding(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                chatMediaPageAdapter.onPageSelected(position);
                // On each page selection the adapter is told the current size of this fragment's
                // root view.
                chatMediaPageAdapter.onScreenSizeChanged(getView().getHeight(), getView().getWidth());
                updateTextForСurrentPosition(chatMediaPageAdapter.getPosition());
                updateBottomInfoView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Must be assigned before setCurrentItem, because the page-change listener added above
        // calls into it when a page is selected.
        chatMediaPageAdapter = new ChatMediaPageAdapter(getContext(), getLifecycle(), mediaChatItems, mPosition);
        viewPager.setAdapter(chatMediaPageAdapter);
        viewPager.setCurrentItem(mPosition);
        // Sets the initial counter directly rather than waiting for a page selection.
        updateTextForСurrentPosition(mPosition);
    }

    private void updateBottomInfoView() {
        // Author and time show only for image pages. An empty peer id gives an empty author
        // instead of a display-name lookup, and other media clear both fields.
        if (chatMediaPageAdapter.imageIsCurrent()) {
            tvAuthor.setText(chatMediaPageAdapter.getPeerIdForCurrentItem().isEmpty() ? "" : LibUtils.getInstance().getDisplayName(chatMediaPageAdapter.getPeerIdForCurrentItem()));
            tvTime.setText(DateTimeHelper.getYearMonthDayHourMinStr(chatMediaPageAdapter.getTimeForCurrentItem()));
        } else {
            tvAuthor.setText("");
            tvTime.setText("");
        }
    }
}
