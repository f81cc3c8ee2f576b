/*
 * Full-screen preview dialog that pages through the media entries of one folder taken from a
 * MediaAttachView. The user can toggle entries in and out of a list of selected ids, and can send
 * the selected files with a comment to the visible chat. The folder, the selection list, the
 * attach view and the start position are passed only through setters in newInstance, never through
 * arguments, so instances must be made there. The ViewPager listener keeps the field position in
 * step with the page shown, and selectedClickListener reads that field to decide which entry to
 * toggle. Each toggle or send posts an EventChangingCountSelected with the new count and asks the
 * attach view to refresh its own selection display.
 */
package com.vc.gui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.vc.data.chat.Files.TCFileEntry;
import com.vc.data.chat.Files.TCFolderEntry;
import com.vc.data.chat.Files.TCMediaEntry;
import com.vc.data.chat.VisibleChatsHolder;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.adapters.MediaPageAdapter;
import com.vc.gui.views.MediaSendPanel;
import com.vc.gui.views.attach_menu.MediaAttachView;
import com.vc.gui.views.zoom_image.ViewPagerForZoom;
import com.vc.intent.EventChangingCountSelected;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MediaPreviewFragment extends DialogFragment implements ThemeChangeListener {
    private String TAG = MediaPreviewFragment.class.getSimpleName();
    private TextView mediaCount, selectedCount, count;
    private EditText etComment;
    /**
     * Ids of the selected entries, in the order they were picked; that order sets the badge number
     * and the order in which files are sent.
     */
    private ArrayList<Integer> selected;
    public MediaAttachView mediaAttachView;
    /**
     * Index into tcFolderEntry.entries of the page now shown; it starts at the value given to
     * newInstance and is updated in onPageSelected.
     */
    protected int position;
    private TCFolderEntry tcFolderEntry;
    private View sendView, countBackground;
    private MediaPageAdapter mediaPageAdapter;

    /**
     * defPosition is an index into the current folder's entries and must be in range, since
     * onViewCreated reads entries.get(position) directly.
     */
    public static MediaPreviewFragment newInstance(MediaAttachView mediaAttachView, int defPosition) {
        MediaPreviewFragment mediaPreviewFragment = new MediaPreviewFragment();
        mediaPreviewFragment.setMediaAttachView(mediaAttachView);
        mediaPreviewFragment.setTcFolderEntry(mediaAttachView.getCurrentFolder());
        mediaPreviewFragment.setSelected(mediaAttachView.getSelectedIndexes());
        mediaPreviewFragment.setPosition(defPosition);
        return mediaPreviewFragment;
    }

    private void setMediaAttachView(MediaAttachView mediaAttachView) {
        this.mediaAttachView = mediaAttachView;
    }

    private void setTcFolderEntry(TCFolderEntry tcFolderEntry) {
        this.tcFolderEntry = tcFolderEntry;
    }

    private void setSelected(ArrayList<Integer> selected) {
        this.selected = selected;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MediaPreviewFragmentStyle);
        // The fields are filled only by newInstance, so a fragment recreated by the system through
        // its empty constructor has no attach view and closes at once instead of failing later in
        // onViewCreated.
        if (mediaAttachView == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_preview_fragment_layout, container, false);

        Toolbar mToolbar = view.findViewById(R.id.preview_toolbar);
        // Custom toolbar content holding the position counter and the selection badge.
        View previewToolbar = LayoutInflater.from(getActivity()).inflate(R.layout.media_preview_toolbar_layout, null);
        mToolbar.addView(previewToolbar);
        mToolbar.setNavigationIcon(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_arrow_back1));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MediaSendPanel) mediaAttachView.getSendingPanel()).setComment(etComment.getText().toString());
                dismiss();
            }
        });

        // Tapping the toolbar, tapping the badge, or a page click passed on through the adapter
        // all toggle the selection of the shown entry.
        mToolbar.setOnClickListener(selectedClickListener);

        mediaCount = previewToolbar.findViewById(R.id.media_count);

        countBackground = previewToolbar.findViewById(R.id.background_count);
        countBackground.setOnClickListener(selectedClickListener);
        count = previewToolbar.findViewById(R.id.select_count);

        etComment = view.findViewById(R.id.et_attach_comment);
        selectedCount = view.findViewById(R.id.tv_count);

        sendView = view.findViewById(R.id.send_view);

        View btnSend = view.findViewById(R.id.btn_send);
        btnSend.setOnClickListener((View v) -> {
            // Sends the chosen files in selection order, with the comment, to the chat currently
            // visible; then it empties the selection, announces a count of zero and closes both
            // the attach view and this dialog.
            String chatId = VisibleChatsHolder.getInstance().getVisibleChatId();
            ChatManagerHelper.getMessageSender().sendFileMessages(chatId, "", getSelectedEntries(), etComment.getText().toString(), true);
            selected.clear();
            EventBus.getDefault().post(new EventChangingCountSelected(selected.size()));
            mediaAttachView.updateSelectedEntriesView();
            mediaAttachView.closeAll();
            dismiss();
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPagerForZoom viewPager = (ViewPagerForZoom) view.findViewById(R.id.media_pager);
        viewPager.setClipToPadding(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                mediaPageAdapter.onPageSelected(position);
                // The adapter receives the fragment view's current pixel height and width, in that
                // order, the same order used in onConfigurationChanged.
                mediaPageAdapter.onScreenSizeChanged(getView().getHeight(), getView().getWidth());
                TCMediaEntry mediaEntry = mediaPageAdapter.getCurrentMediaEntry();
                updateSelectedView(mediaEntry);
                updateTextForСurrentPosition(position);
                // Stored last, so that later clicks toggle the entry on this page.
                MediaPreviewFragment.this.position = position;
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        // The page listener is registered before the adapter is set, and the adapter receives the
        // starting position along with the folder.
        mediaPageAdapter = new MediaPageAdapter(getContext(), getLifecycle(), tcFolderEntry, position);
        mediaPageAdapter.setSelectedListener(selectedClickListener);
        viewPager.setAdapter(mediaPageAdapter);

        viewPager.setCurrentItem(position);
        // Each entry read here is cast to TCMediaEntry, so the folder must hold only media
        // entries; the badge and the counter are filled here for the starting page.
        TCMediaEntry mediaEntry = (TCMediaEntry) tcFolderEntry.entries.get(position);
        updateSelectedView(mediaEntry);
        updateTextForСurrentPosition(position);

        // A comment left in the sending panel earlier is restored into the text field.
        if (mediaAttachView.getSendingPanel() instanceof MediaSendPanel) {
            etComment.setText(((MediaSendPanel) mediaAttachView.getSendingPanel()).getComment());
        }

        updateSendPanelVisible();
    }

    private final View.OnClickListener selectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TCMediaEntry mediaEntry = (TCMediaEntry) tcFolderEntry.entries.get(position);
            if (selected.contains(mediaEntry.id)) {
                // Boxing the id selects remove(Object), which removes it by value; passing the int
                // would select remove(int) and remove by index.
                selected.remove(Integer.valueOf(mediaEntry.id));
            } else {
                selected.add(mediaEntry.id);
            }
            // Listeners get the new count after each toggle, and the send panel is shown or hidden
            // to match.
            EventBus.getDefault().post(new EventChangingCountSelected(selected.size()));
            updateSelectedView(mediaEntry);
            mediaAttachView.updateSelectedEntriesView();
            updateSendPanelVisible();
        }
    };

    /**
     * Turns the selected ids into file entries by looking each one up in the folder's
     * entryWithIds, keeping the selection order.
     */
    private ArrayList<TCFileEntry> getSelectedEntries() {
        ArrayList<TCFileEntry> selectedEntries = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            selectedEntries.add(tcFolderEntry.entryWithIds.get(selected.get(i)));
        }
        return selectedEntries;
    }

    private void updateSendPanelVisible() {
        // The send controls appear only while at least one entry is selected.
        sendView.setVisibility(selected.size() > 0 ? View.VISIBLE : View.GONE);
        selectedCount.setText(String.valueOf(selected.size()));
    }

    private void updateTextForСurrentPosition(int position) {
        // Shows a one-based position against the folder size: position 0 in a folder of 12 entries
        // passes "1" and "12" to the format string.
        mediaCount.setText(getResources().getString(R.string.media_position_in_the_media_arr, String.valueOf(position + 1), String.valueOf(tcFolderEntry.entries.size())));
    }

    private void updateSelectedView(TCMediaEntry mediaEntry) {
        // A selected entry shows the enabled badge with its one-based place in the selection list,
        // so with selected = [7, 3], entry id 3 shows 2. An unselected entry shows the plain badge
        // with no number.
        if (selected.contains(mediaEntry.id)) {
            countBackground.setBackgroundResource(R.drawable.slide_number_enabled);
            int number = selected.indexOf(mediaEntry.id) + 1;
            count.setText(String.valueOf(number));
        } else {
            countBackground.setBackgroundResource(R.drawable.slide_number);
            count.setText("");
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizing is skipped until the view has been laid out with a nonzero size and the adapter
        // exists; the new screen size comes from the configuration in dp, converted to pixels,
        // height first.
        if ((getView() != null) && (getView().getHeight() > 0) && (getView().getWidth() > 0) && (mediaPageAdapter != null)) {
            mediaPageAdapter.onScreenSizeChanged(MeasurementsHelper.dpToPx(newConfig.screenHeightDp),
                    MeasurementsHelper.dpToPx(newConfig.screenWidthDp));
        }

    }
}
