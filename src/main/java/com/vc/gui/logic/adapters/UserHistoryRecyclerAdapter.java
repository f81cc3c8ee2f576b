/*
 * Shows a list of call entries in a RecyclerView, inflating one profile call row per entry and
 * passing that entry to its holder. The adapter reads rows straight from the list given to the
 * constructor. setCalls refills that same list object, records its previous size as a position and
 * raises a counter by 10; callers read both values through getCount and getPosition.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.gui.logic.listview.ProfileCallViewHolder;
import com.vc.intent.CallInfo;
import com.vc.videochat.R;

import java.util.List;

public class UserHistoryRecyclerAdapter extends RecyclerView.Adapter<ProfileCallViewHolder> {

    private Context mContext;
    /**
     * Starts at 10 and grows by 10 on each setCalls call, so after two calls getCount returns 30;
     * it does not affect getItemCount.
     */
    private int count = 10;
    List<CallInfo> calls;
    private int position;

    public UserHistoryRecyclerAdapter(Context context, List<CallInfo> calls) {
        mContext = context;
        this.calls = calls;
    }

    @NonNull
    @Override
    public ProfileCallViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ProfileCallViewHolder(LayoutInflater.from(mContext).inflate(R.layout.profile_user_call_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileCallViewHolder profileCallViewHolder, int i) {
        profileCallViewHolder.setCallInfo(calls.get(i));
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    public int getCount() {
        return count;
    }

    public void setCalls(List<CallInfo> calls) {
        // Read before the clear so it holds the old row count: with 10 rows shown, a setCalls with
        // 20 entries leaves position at 10.
        position = this.calls.size();
        // The constructor's list object is changed in place, so whoever passed it in sees the new
        // contents too.
        this.calls.clear();
        this.calls.addAll(calls);
        count += 10;
        notifyDataSetChanged();
    }

    public int getPosition() {
        return position;
    }
}
