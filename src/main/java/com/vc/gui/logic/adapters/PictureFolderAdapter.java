/*
 * Shows a grid of pictures given as path strings, loaded by Glide, with ordered multi-selection.
 * Tapping a cell adds or removes its string from selected, posts EventSelectedSlidesChanged on the
 * EventBus and rebinds every cell, so each picked cell shows its 1-based place. setContent and
 * setSelected copy the given strings into the adapter's own lists and rebind.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vc.intent.EventSelectedSlidesChanged;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PictureFolderAdapter extends RecyclerView.Adapter<PictureFolderAdapter.FolderHolder> {
    private ArrayList<String> folders;
    private Context folderContx;
    private ArrayList<String> selected;

    public PictureFolderAdapter(ArrayList<String> folders, Context context) {
        // Copied into the adapter's own list, so later changes to the caller's list are not seen.
        this.folders = new ArrayList<>();
        this.folders.addAll(folders);
        selected = new ArrayList<>();
        folderContx = context;
    }

    public PictureFolderAdapter(Context context) {
        this.folders = new ArrayList<>();
        selected = new ArrayList<>();
        folderContx = context;
    }

    public void changeSelected(String folder) {

    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cell = inflater.inflate(R.layout.select_slide_item, parent, false);
        return new FolderHolder(cell);
    }

    public boolean isEmpty() {
        return folders.isEmpty();
    }

    public void setContent(ArrayList<String> addfolders) {
        folders.clear();
        folders.addAll(addfolders);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the caller sees every later toggle.
     */
    public ArrayList<String> getSelected() {
        return selected;
    }

    public void setSelected(ArrayList<String> addSelected) {
        selected.clear();
        selected.addAll(addSelected);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        Glide.with(folderContx)
                .load(folders.get(position))
                .apply(new RequestOptions()
                        .centerCrop())
                .into(holder.folderPic);
        // peer records the string bound to this holder so the click handler toggles the right
        // picture.
        holder.peer = folders.get(position);
        int number;
        // Matching uses string equality, so duplicate paths in folders share one selection state
        // and number.
        if (selected.contains(folders.get(position))) {
            holder.slideBackground.setBackgroundResource(R.drawable.background_slides_enable);
            holder.countBackground.setBackgroundResource(R.drawable.slide_number_enabled);
            // Example: selected [a, b] makes the cell of b show 2.
            number = selected.indexOf(folders.get(position))+1;
            holder.count.setText(String.valueOf(number));

        } else {
            holder.slideBackground.setBackgroundResource(R.drawable.background_slides);
            holder.countBackground.setBackgroundResource(R.drawable.slide_number);
            holder.count.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Its view fields are found once in the constructor and filled by onBindViewHolder.
     */
    public class FolderHolder extends RecyclerView.ViewHolder {
        ImageView folderPic;
        View slideBackground;
        View countBackground;
        TextView count;
        String peer = "";

        public FolderHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by value, so removing a pick moves every later pick up one place.
                    if(selected.contains(peer))
                        selected.remove(peer);
                    else
                        selected.add(peer);
                    EventBus.getDefault().post(new EventSelectedSlidesChanged());
                    // Every cell is rebound because a removal renumbers all later picks, not only
                    // the tapped one.
                    notifyDataSetChanged();
                }
            });
            folderPic = itemView.findViewById(R.id.folderPic);
            slideBackground = itemView.findViewById(R.id.background_slides);
            countBackground = itemView.findViewById(R.id.background_count);
            count = itemView.findViewById(R.id.slide_count);
        }
    }
}
