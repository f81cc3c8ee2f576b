/*
 * Shows a list of recently found files, lets the user mark any of them, and sends the marked set
 * to the visible chat. On attach the view registers with EventBus and asks MediaContentObserver
 * for recent files. The list arrives later through EventOnFileEntriesLoaded and replaces
 * tcFileEntries, which the inner adapter reads by position. Row clicks add or remove an entry in
 * selectedEntries, rebind that row and post the new count. The send panel's click sends a copy of
 * the selection, clears it and dismisses parentFragment, so setParentFragment must be called
 * before any button is clicked.
 */
package com.vc.gui.views.attach_menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vc.data.chat.Files.FileType;
import com.vc.data.chat.Files.MediaContentObserver;
import com.vc.data.chat.Files.TCFileEntry;
import com.vc.data.chat.VisibleChatsHolder;
import com.vc.gui.dialogs.menu.ChatAttachmentFragment;
import com.vc.gui.logic.view.BitmapCreator;
import com.vc.gui.views.SimpleToolbar;
import com.vc.intent.EventChangingCountSelected;
import com.vc.intent.EventFileSelected;
import com.vc.intent.EventOnFileEntriesLoaded;
import com.vc.intent.EventRequestSelectFile;
import com.vc.interfaces.SendingPanelHolder;
import com.vc.interfaces.ToolbarViewHolder;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.model.ThumbResultCallback;
import com.vc.model.ThumbnailsStorage;
import com.vc.model.VCEngine;
import com.vc.utils.ChatUtils;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FileAttachView extends FrameLayout implements
        ToolbarViewHolder, SendingPanelHolder {
    private SimpleToolbar mToolbar;

    private FileSendPanel fileSendPanel;

    private RecyclerView rvFiles;
    private FileAdapter fileAdapter;

    private View emptyView;

    /**
     * Replaced as a whole on each load; adapter positions index into it, so it must match what the
     * adapter was last notified about.
     */
    private ArrayList<TCFileEntry> tcFileEntries = new ArrayList<>();
    /**
     * Row highlight is decided by membership here, and removal uses remove(Object), so both rely
     * on TCFileEntry equality; entries from EventFileSelected can be present without being in
     * tcFileEntries.
     */
    private ArrayList<TCFileEntry> selectedEntries = new ArrayList<>();

    private ChatAttachmentFragment parentFragment;

    public FileAttachView(@NonNull Context context) {
        super(context);
        init();
    }

    public FileAttachView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FileAttachView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Gallery and file-picker buttons post EventRequestSelectFile with true and false
     * respectively, then dismiss through parentFragment, which would be null if setParentFragment
     * was never called.
     */
    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.file_attach_view_layout, this);
        rootView.findViewById(R.id.btn_select_from_files).setOnClickListener((view) -> {
            EventBus.getDefault().post(new EventRequestSelectFile(false));
            parentFragment.dismiss();
        });

        rootView.findViewById(R.id.btn_select_from_gallery).setOnClickListener((view) -> {
            EventBus.getDefault().post(new EventRequestSelectFile(true));
            parentFragment.dismiss();
        });
        emptyView = rootView.findViewById(R.id.recently_empty_view);
        rvFiles = rootView.findViewById(R.id.rv_recently);
        rvFiles.setLayoutManager(new LinearLayoutManager(getContext()));
        fileAdapter = new FileAdapter();
        rvFiles.setAdapter(fileAdapter);
    }

    public void setParentFragment(ChatAttachmentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Appends an entry chosen outside this list and posts the new count; no adapter row is
     * refreshed here.
     */
    public void onEventMainThread(EventFileSelected event) {
        selectedEntries.add(event.tcFileEntry);
        EventBus.getDefault().post(new EventChangingCountSelected(selectedEntries.size()));
    }

    /**
     * pos is the adapter position at click time; notifyChanged rebinds that row so bind redraws
     * its highlight.
     */
    private void addSelectedEntry(int pos) {
        selectedEntries.add(tcFileEntries.get(pos));
        notifyChanged(pos);
    }

    private void removeSelectedEntry(int pos) {
        selectedEntries.remove(tcFileEntries.get(pos));
        notifyChanged(pos);
    }

    /**
     * Posts the count after every toggle, e.g. selecting a third file posts 3 and deselecting it
     * posts 2.
     */
    private void notifyChanged(int pos) {
        fileAdapter.notifyItemChanged(pos);
        EventBus.getDefault().post(new EventChangingCountSelected(selectedEntries.size()));
    }

    /**
     * Takes its own copy of the loaded list; when that list is empty the recycler is hidden and
     * the empty view shown, without notifying the adapter.
     */
    public void onEventMainThread(EventOnFileEntriesLoaded event) {
        tcFileEntries = new ArrayList<>(event.tcFileEntries);
        if (!tcFileEntries.isEmpty()) {
            emptyView.setVisibility(GONE);
            rvFiles.setVisibility(VISIBLE);
            fileAdapter.notifyDataSetChanged();
        } else {
            rvFiles.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
    }

    private class FileAdapter extends RecyclerView.Adapter<FileViewHolder> {
        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.attach_file_list_item_layout, null);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            holder.bind(tcFileEntries.get(position));
        }

        @Override
        public int getItemCount() {
            return tcFileEntries.size();
        }
    }

    private class FileViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivFile;
        private ImageView ivSelected;
        private TextView tvName;
        private TextView tvInfo;
        private String boundPath;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            ivFile = itemView.findViewById(R.id.iv_file_preview);
            ivSelected = itemView.findViewById(R.id.selected_view);
            tvName = itemView.findViewById(R.id.tv_name);
            tvInfo = itemView.findViewById(R.id.tv_info);
        }

        /**
         * A new click listener is attached on every bind so it captures the current entry; the
         * position is read when the click happens, not at bind time.
         */
        public void bind(TCFileEntry tcFileEntry) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedEntries.contains(tcFileEntry)) {
                        removeSelectedEntry(getAbsoluteAdapterPosition());
                    } else {
                        addSelectedEntry(getAbsoluteAdapterPosition());
                    }
                }
            });
            // Remembers which file this holder now shows, so a late video thumbnail for a
            // previously bound file can be dropped after recycling.
            boundPath = tcFileEntry.path;
            tvName.setText(tcFileEntry.name);
            // Info line is size text, then ", ", then the modification time text from ChatUtils.
            String infoTxt = ChatUtils.bytesToStr(tcFileEntry.size)
                    .concat(", ")
                    .concat(ChatUtils.makeLastModificationFileTimeStr(tcFileEntry.date));
            tvInfo.setText(infoTxt);
            String ext = FileType.getExtension(tcFileEntry.path);
            FileType.Type type = FileType.determineTypeByExtension(ext);
            // Preview is chosen by the type derived from the path's extension: video thumbnail,
            // photo loaded from its path, or a generic preview bitmap for the rest.
            switch (type) {
                case Video:
                    ThumbnailsStorage.getInstance().getThumbnailsFromPath(tcFileEntry.path, new ThumbResultCallback() {
                        @Override
                        public void onResult(ThumbnailsStorage.Result result) {
                            // Results for other paths are ignored; a missing thumbnail falls back
                            // to the generic preview for the extension.
                            if (result != null && result.path.equals(tcFileEntry.path)) {
                                Bitmap bitmap;
                                if (result.thump != null) {
                                    bitmap = BitmapCreator.getRoundedCornerBitmap(result.thump);
                                } else {
                                    bitmap = BitmapCreator.createFilePreviewBitmap(ext);
                                }
                                // Applied on VCEngine's handler, and only if the holder is still
                                // bound to the same path when the runnable runs.
                                VCEngine.getHandler().post(() -> {
                                    if (tcFileEntry.path.equals(boundPath)) {
                                        setBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    });
                    break;
                case Photo:
                    setFromPath(tcFileEntry.path);
                    break;
                case Audio:
                case Documents:
                case OTHER:
                    ivFile.setImageBitmap(BitmapCreator.createFilePreviewBitmap(ext));
                    break;
            }
            // Re-applied on each bind because recycled holders may carry the previous entry's
            // highlight.
            if (selectedEntries.contains(tcFileEntry)) {
                showSelected();
            } else {
                hideSelected();
            }
        }

        private void showSelected() {
            ivSelected.setVisibility(VISIBLE);
            itemView.setBackgroundColor(getContext().getColor(R.color.bg_file_item_list_selected_color));
        }

        private void hideSelected() {
            ivSelected.setVisibility(GONE);
            itemView.setBackgroundColor(getContext().getColor(R.color.full_transparent));
        }

        /**
         * Glide loads with the application context rather than this view's context.
         */
        private void setBitmap(Bitmap bmp) {
            Glide.with(VCEngine.appInfo().getAppCtx())
                    .load(bmp)
                    .apply(new RequestOptions()
                            .centerCrop())
                    .into(ivFile);
        }

        private void setFromPath(String path) {
            Glide.with(VCEngine.appInfo().getAppCtx())
                    .load(path)
                    .apply(new RequestOptions()
                            .centerCrop())
                    .into(ivFile);
        }
    }

    /**
     * Returns the live list, so callers see and can change this view's selection directly.
     */
    public ArrayList<TCFileEntry> getSelected() {
        return selectedEntries;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering before the request lets the resulting EventOnFileEntriesLoaded reach this
        // view.
        EventBus.getDefault().register(this);
        MediaContentObserver.getInstance().getRecentFiles();
    }

    @Override
    protected void onDetachedFromWindow() {
        fileAdapter.notifyDataSetChanged();
        // After unregistering, load and selection events posted while detached are missed.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public View getToolbar() {
        // Built lazily once; removeToolbar clears it so the next call builds a fresh one.
        if (mToolbar == null) {
            mToolbar = new SimpleToolbar(getContext());
            mToolbar.setTitle(getResources().getString(R.string.file_str));
        }
        return mToolbar;
    }

    @Override
    public void removeToolbar() {
        this.mToolbar = null;
    }

    @Override
    public View getSendingPanel() {
        // Created once and reused; the click listener is attached only at creation.
        if (fileSendPanel == null) {
            fileSendPanel = new FileSendPanel(getContext());
            fileSendPanel.setClickListener((view) -> {
                // The copy handed to the sender is unaffected by the clear() below.
                ArrayList<TCFileEntry> selectedMedia = new ArrayList<>(selectedEntries);
                String chatId = VisibleChatsHolder.getInstance()
                        .getVisibleChatId();
                ChatManagerHelper.getMessageSender().sendFileMessages(
                        chatId, "", selectedMedia, "", false
                );
                selectedEntries.clear();
                parentFragment.dismiss();
            });
        }
        return fileSendPanel;
    }
}
