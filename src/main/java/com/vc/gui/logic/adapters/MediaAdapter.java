/*
 * Shows the media entries of one folder as a grid of square cells and keeps an ordered list of
 * picked entry ids; each picked cell shows its 1-based place in that list. setFolder stores the
 * folder clone: a different bucket id rebinds everything and scrolls to the top, while the same
 * bucket is diffed by entry id and the first visible position is restored. Photo cells load from
 * the file path, and video cells use an id-keyed bitmap cache or ask ThumbnailsStorage, falling
 * back to a stub picture. Each selection toggle posts the new count on the EventBus.
 */
package com.vc.gui.logic.adapters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vc.data.chat.Files.TCFolderEntry;
import com.vc.data.chat.Files.TCMediaEntry;
import com.vc.intent.EventChangingCountSelected;
import com.vc.intent.EventMediaItemClick;
import com.vc.model.ThumbResultCallback;
import com.vc.model.ThumbnailsStorage;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {
    /**
     * Starts as an empty folder with bucket id 0 so getItemCount and the other readers work before
     * setFolder; its entries are read by position when binding, typing, counting and handling
     * clicks.
     */
    public TCFolderEntry folderEntry = new TCFolderEntry(0, "");
    /**
     * Ids of picked entries in the order they were picked; a cell's shown number is its index here
     * plus one. getSelected hands out this same list.
     */
    private final ArrayList<Integer> selected;
    private RecyclerView recyclerView;
    /**
     * Thumbnail bitmaps keyed by media entry id, filled by video thumbnail loads; the stub picture
     * sits under STUB_IMAGE_KEY.
     */
    private final SparseArray<Bitmap> thumbCache;
    /**
     * Cache key of the no-preview picture, used when the thumbnail storage returns no bitmap.
     */
    private final int STUB_IMAGE_KEY = -1;



    public MediaAdapter() {
        selected = new ArrayList<>();
        thumbCache =  new SparseArray<>();
        // Decoded once with the app context's resources, so every failed thumbnail load reuses
        // this one bitmap.
        thumbCache.set(STUB_IMAGE_KEY, BitmapFactory.decodeResource(VCEngine.appInfo().getAppCtx().getResources(), R.drawable.no_preview, null));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFolder(TCFolderEntry folderEntry) {
       // The adapter keeps the clone returned here, not the caller's object.
       TCFolderEntry tcFolderEntry = folderEntry.clone();
        // A different bucket id means another folder, so positions are not kept: the grid jumps to
        // the top and is fully rebound.
        if (this.folderEntry == null || this.folderEntry.bucketId != folderEntry.bucketId) {
            this.folderEntry = tcFolderEntry;
            // This path expects the adapter to be attached, since recyclerView is null otherwise.
            recyclerView.scrollToPosition(0);
            this.notifyDataSetChanged();
        } else {
            // Read before updates are dispatched, because inserts and removals can shift what is
            // on screen; it is -1 when there is no view or layout manager.
            int i = getFirstVisiblePosition();
            // The current entries are compared with the passed folder's entries by id, so this
            // must run while this.folderEntry still holds the old list.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new TcMediaEntriesDiffUtilCalback(this.folderEntry, folderEntry));
            this.folderEntry = tcFolderEntry;
            // Dispatched only after the swap, so item counts and rebinds during the update read
            // the new entries.
            diffResult.dispatchUpdatesTo(this);

            // Skipped when no first visible position was found (-1).
            if (i >= 0)
               recyclerView.scrollToPosition(i);
        }
    }

    /**
     * Returns -1 when detached or when the view has no layout manager; the cast requires a
     * GridLayoutManager.
     */
    private int getFirstVisiblePosition() {
        int i = -1;
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
            i = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        return i;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for scrolling in setFolder and getFirstVisiblePosition, and cleared again on
        // detach.
        this.recyclerView = recyclerView;

    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    @NonNull
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_media_item, parent, false);
        return new MediaHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        // The cast expects every entry of the folder to be a TCMediaEntry.
        holder.bind((TCMediaEntry) folderEntry.entries.get(position));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MediaHolder holder) {
        holder.detach();
        super.onViewDetachedFromWindow(holder);

    }

    @Override
    public int getItemViewType(int position) {
        TCMediaEntry mediaEntry = (TCMediaEntry) folderEntry.entries.get(position);
        // Photos give 0 and videos 1 (enum ordinals); onCreateViewHolder ignores the type and
        // inflates one layout for both.
        return mediaEntry.isPhoto ? MEDIA_TYPE.PHOTO.ordinal() : MEDIA_TYPE.VIDEO.ordinal();
    }

    /**
     * Returns the live list, so changes made through it appear in cells at their next bind.
     */
    public ArrayList<Integer> getSelected() {
        return selected;
    }

    /**
     * Clears without notifying, so visible cells keep their numbers until they are rebound.
     */
    public void  clearSelected(){
        selected.clear();
    }

    @Override
    public int getItemCount() {
        return folderEntry.entries.size();
    }

    /**
     * Reported only when folderID matches the shown bucket; the entry is expected to be in
     * folderEntry.entries at entryPosition already, since binding reads from that list.
     */
    public void notifyEntryInserted(int folderID, int entryPosition) {
        if(this.folderEntry.bucketId == folderID){
            notifyItemInserted(entryPosition);
        }
    }

    /**
     * Both checks compare ids only, so an entry whose id stays the same is treated as unchanged
     * and not rebound by the diff.
     */
    private class TcMediaEntriesDiffUtilCalback extends DiffUtil.Callback {
        private final com.vc.data.chat.Files.TCFolderEntry tcFolderEntryOld;
        private final com.vc.data.chat.Files.TCFolderEntry tcFolderEntryNew;

        public TcMediaEntriesDiffUtilCalback(com.vc.data.chat.Files.TCFolderEntry tcFolderEntryOld, com.vc.data.chat.Files.TCFolderEntry tcFolderEntryNew) {
            this.tcFolderEntryOld = tcFolderEntryOld;
            this.tcFolderEntryNew = tcFolderEntryNew;
        }

        @Override
        public int getOldListSize() {
            return tcFolderEntryOld.entries.size();
        }

        @Override
        public int getNewListSize() {
            return tcFolderEntryNew.entries.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return tcFolderEntryOld.entries.get(oldItemPosition).id == tcFolderEntryNew.entries.get(newItemPosition).id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return tcFolderEntryOld.entries.get(oldItemPosition).id == tcFolderEntryNew.entries.get(newItemPosition).id;
        }
    }

    /**
     * mediaEntry is set by bind and read by the click handler and the thumbnail callback, so they
     * always act on the entry last bound.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {
        private final ImageView folderPic;
        private final View slideBackground;
        private final View countBackground;
        private final TextView count;
        private final TextView tvVideoTime;
        private int width = 0;
        private TCMediaEntry mediaEntry;

        public MediaHolder(@NonNull View itemView) {
            super(itemView);
            folderPic = itemView.findViewById(R.id.folderPic);
            slideBackground = itemView.findViewById(R.id.background_slides);
            countBackground = itemView.findViewById(R.id.background_count);
            count = itemView.findViewById(R.id.slide_count);
            View clickableArea = itemView.findViewById(R.id.clickable_area);
            tvVideoTime = itemView.findViewById(R.id.tv_video_time);
            clickableArea.setOnClickListener((v) -> {
                // Found by searching the entries for the bound entry rather than by adapter
                // position; -1 if it is no longer in the list.
                int position = folderEntry.entries.indexOf(mediaEntry);
                if (selected.contains(mediaEntry.id)) {
                    // Example: selected [5, 9, 3], tapping entry 9 gives index 1, leaving [5, 3];
                    // entry 3 now sits at index 1 and is rebound to show 2.
                    int index = selected.indexOf(mediaEntry.id);
                    // remove with an int argument removes by position, not by the Integer value,
                    // which is why the index is looked up first.
                    selected.remove(index);
                    // The ids selected after it move up one place, so their cells are rebound to
                    // show their new numbers.
                    for (int i = 0; i < folderEntry.entries.size(); i++)
                        if (selected.indexOf(folderEntry.entries.get(i).id) >= index) notifyItemChanged(i);
                } else {
                        // Appended, so the new pick gets the next number: with two picks already,
                        // this cell shows 3.
                        selected.add(mediaEntry.id);
                    }
                // Posted after every toggle, carrying the list size after the change.
                EventBus.getDefault().post(new EventChangingCountSelected(selected.size()));
                // This cell is rebound, to show or clear its number.
                notifyItemChanged(position);
            });
            // A tap outside the clickable area only posts the adapter position with false and
            // changes no selection.
            itemView.setOnClickListener((v) -> EventBus.getDefault().post(new EventMediaItemClick(false, getAbsoluteAdapterPosition())));

            // make the cell square once its width is known
            itemView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself, so the square sizing runs once per
                            // holder on its first draw, and a recycled holder keeps that size.
                            itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                            width = itemView.getMeasuredWidth();
                            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                            // Height is set to the measured width, making the cell square whatever
                            // number of columns the grid has.
                            lp.height = lp.width = width;
                            itemView.setLayoutParams(lp);
                            return true;
                        }
                    });
        }

        /**
         * The image is cleared first so a recycled cell does not show the previous entry's picture
         * while the new one loads.
         */
        public void bind(TCMediaEntry tcMediaEntry) {
            mediaEntry = tcMediaEntry;
            folderPic.setImageDrawable(null);
            setSelectedView();
            setVideoTimeVisible();
            if (tcMediaEntry.isPhoto) {
                setFromPath(tcMediaEntry.path);
            }else {
                setVideoThumbnail();
                setVideoTime();
            }
        }

        private void setVideoThumbnail() {
            Bitmap bmp = thumbCache.get(mediaEntry.id);
            if(bmp== null) {
                loadVideoThumbnail();
            }else{
                setBitmap(bmp);
            }
        }

        private void loadVideoThumbnail() {
            // The result can arrive after this holder was rebound, so results whose path differs
            // from the current entry's path are dropped; bitmaps are applied through VCEngine's
            // handler, not inside the callback.
            ThumbnailsStorage.getInstance().getThumbnailsFromPath(mediaEntry.path, new ThumbResultCallback() {
                @Override
                public void onResult(ThumbnailsStorage.Result result) {
                    if(result != null && result.path.equals(mediaEntry.path) ) {
                        if(result.thump != null){
                            // Cached under the entry's id, so the next bind of the same video
                            // skips the storage call.
                            thumbCache.set(mediaEntry.id, result.thump);
                            VCEngine.getHandler().post(() -> setBitmap(result.thump));
                        }else{
                            // The stub is not cached for this id, so a later bind asks the storage
                            // again.
                            VCEngine.getHandler().post(() -> setBitmap(thumbCache.get(STUB_IMAGE_KEY)));
                        }
                    }
                }
            });
        }
        /**
         * Loaded with the app context and center-cropped to fill the square cell.
         */
        private void setBitmap(Bitmap bmp) {
            Glide.with(VCEngine.appInfo().getAppCtx())
                    .load(bmp)
                    .apply(new RequestOptions()
                            .centerCrop())
                    .into(folderPic);
        }

        private void setFromPath(String tcMediaEntry) {

            Glide.with(VCEngine.appInfo().getAppCtx())
                    .load(tcMediaEntry)
                    .apply(new RequestOptions()
                            .centerCrop())
                    .into(folderPic);

        }

        /**
         * Selected cells get the enabled backgrounds and their number, e.g. the id at index 0
         * shows 1; other cells get plain backgrounds and an empty label.
         */
        private void setSelectedView() {
            int number;
            if (selected.contains(mediaEntry.id)) {
                slideBackground.setBackgroundResource(R.drawable.background_media_item_enable);
                countBackground.setBackgroundResource(R.drawable.slide_number_enabled);
                number = selected.indexOf(mediaEntry.id)+1;
                count.setText(String.valueOf(number));

            } else {
                slideBackground.setBackgroundResource(R.drawable.background_media_item);
                countBackground.setBackgroundResource(R.drawable.slide_number);
                count.setText("");
            }
        }

        private void setVideoTimeVisible(){
            // The duration label appears only for videos; bind sets it before choosing the loading
            // path so a recycled cell does not keep the old state.
            tvVideoTime.setVisibility(mediaEntry.isPhoto ? View.GONE : View.VISIBLE);
        }

        private void setVideoTime(){
            tvVideoTime.setText(DateTimeHelper.getDuration(mediaEntry.duration));
        }

        public void detach(){
        }
    }

    /**
     * Only its ordinals are used, as view types.
     */
    public enum MEDIA_TYPE {
        PHOTO, VIDEO
    }
}
