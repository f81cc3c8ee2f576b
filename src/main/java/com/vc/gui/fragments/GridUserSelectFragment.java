/*
 * Shows the current conference's participants as a grid of name-and-avatar tiles, with an extra
 * add tile at the end when the local user owns the conference. createUI builds the grid inside a
 * RelativeLayout wrapper from layout parameters supplied by the conference manager, and
 * updateUIMode reruns it after configuration changes so that alignment, padding, columns and
 * spinner visibility follow the current grid mode. UserGridAdapter copies the interlocutor list on
 * each update, trimming it in minimized modes. A click on the add tile goes to the hosting Call
 * activity through GridUserSelectCallback. A click on a user tile stores that peer in mDialogPeer
 * and opens a bottom menu; onConfigureMenuDialog builds the menu and forwards the chosen entry to
 * the activity as a conference peer action.
 */
package com.vc.gui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.gui.Margin;
import com.vc.gui.activities.Call;
import com.vc.gui.dialogs.menu.MenuBottomFragment;
import com.vc.gui.dialogs.menu.MenuDialogCallBack;
import com.vc.gui.dialogs.menu.MenuDialogConfiguration;
import com.vc.gui.dialogs.menu.SimpleMenuDialogListener;
import com.vc.gui.logic.AvatarHelper;
import com.vc.gui.views.AvatarView;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.observer.OnConferenceUiEventListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

public class GridUserSelectFragment extends Fragment implements MenuDialogCallBack {
    private final static String TAG = GridUserSelectFragment.class.getSimpleName();
    /**
     * Passed to TraceHelper.printTraceMethodName by the non-lifecycle callbacks below; the
     * lifecycle callbacks use traceActivityLifeCycle instead.
     */
    private final static boolean PRINT_LOG = false;

    /**
     * Applied only when the conference manager reports that minimizing the grid is unavailable;
     * otherwise the inflated layout's own column setting stays.
     */
    private static final int USER_GRID_DEFAULT_NUM_COLUMNS = 3;

    // Menu dialog id for actions on a conference participant
    private static final int DIALOG_ID_CONFERENCE_OWNER_CONTACT = 13;

    /**
     * Null until createUI inflates a layout, and set back to null at the start of each rebuild;
     * updateUsers checks it, so calls made before the view exists, or after a rebuild that found
     * no params, do nothing.
     */
    private GridView mGridView;
    /**
     * Set in onCreate only when the host is Call and cleared in onDetach; the adapter checks it
     * for null before forwarding add-tile clicks.
     */
    private GridUserSelectCallback mUserSelectCallback;
    /**
     * Peer of the last clicked user tile; onConfigureMenuDialog builds a menu only while it is
     * non-null, and the menu listener clears it after dispatching an action.
     */
    private PeerConference mDialogPeer;

    /**
     * Used by the adapter to resolve each tile's display name from the peer id.
     */
    private static JniMethodConvention getJniManager() {
        return VCEngine.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Wraps the grid in a RelativeLayout created in code so that createUI can later empty and
     * refill it with a different layout; WRAP_CONTENT params are set before createUI runs because
     * it casts root.getLayoutParams() to RelativeLayout.LayoutParams.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle(container.getClass().getSimpleName());
        RelativeLayout root = new RelativeLayout(container.getContext());

        root.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        createUI(inflater, root);
        return root;
    }

    /**
     * Empties root and rebuilds the grid from the manager's current GridLayoutParams. When the
     * manager returns null params, it returns early and leaves root empty with mGridView null.
     */
    private void createUI(LayoutInflater inflater, ViewGroup root) {
        // Reset first so that an early return below leaves updateUsers with no grid, rather than
        // with an adapter on a view that has just been removed.
        mGridView = null;
        root.removeAllViewsInLayout();
        GridLayoutParams gridLayoutParams = getUserGridParams();
        if(gridLayoutParams == null)
            return;

        Margin layoutMargin = gridLayoutParams.layoutMargin;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();

        // addRule adds to the existing params object, so rules set by an earlier rebuild are
        // cleared first.
        for (int i = 0; i < layoutParams.getRules().length; i++) {
            // RelativeLayout verbs are the indices of the getRules() array, so clearing every
            // index removes every rule before the new alignRule is added.
            layoutParams.removeRule(i);
        }
        // The single-argument addRule sets the verb with anchor TRUE, so alignRule must be a
        // parent-relative verb such as aligning to the parent's bottom.
        layoutParams.addRule(gridLayoutParams.alignRule);
        root.setLayoutParams(layoutParams);
        // layoutMargin is applied as padding on the wrapper, so the inflated grid is inset inside
        // root rather than root itself being offset.
        root.setPadding(layoutMargin.left, layoutMargin.top, layoutMargin.right, layoutMargin.bottom);

        int layout = gridLayoutParams.layout;
        boolean minimizeUserGridAvailable = VCEngine.getManagers().getAppLogic().getConferenceManager().isMinimizeUserGridAvailable();

        // With a non-null root, inflate attaches the layout to root and returns root, so the
        // lookups below search the whole attached tree.
        View view = inflater.inflate(layout, root);

        mGridView = view.findViewById(R.id.grid);
        UserGridAdapter adapter = new UserGridAdapter();
        // One adapter instance serves as data source, click listener and recycler listener, so
        // clicks and avatar cleanup act on the same list it displays.
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(adapter);
        mGridView.setRecyclerListener(adapter);

        // When minimizing is available, the column count is left as the inflated layout defines
        // it.
        if (!minimizeUserGridAvailable) {
            mGridView.setNumColumns(USER_GRID_DEFAULT_NUM_COLUMNS);
        }

        // Used without a null check, so each grid layout the manager supplies must contain
        // btn_conference_spinner; it is shown only when minimizing is available.
        View spinnerView = view.findViewById(R.id.btn_conference_spinner);
        spinnerView.setVisibility(minimizeUserGridAvailable ? View.VISIBLE : View.GONE);

        // mGridView is already set at this point, so the new adapter is filled at once instead of
        // updateUsers returning early.
        updateUsers();

        ViewGroup.LayoutParams params = root.getLayoutParams();
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) params;
    }

    private IConferenceManager getConferenceManager() {
        return VCEngine.getManagers().getAppLogic().getConferenceManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Update users list.
     */
    public void updateUsers() {
        // No grid exists before onCreateView or after createUI returned early, so the update is
        // skipped.
        if (mGridView == null) {
            return;
        }
        ((UserGridAdapter)mGridView.getAdapter()).update();
    }

    /**
     * UI config is changed: minimized/ maximized user grid state
     */
    public boolean updateUIMode(){
        // getView is null before onCreateView and after onDestroyView; in that case the method
        // logs and returns false without rebuilding.
        ViewGroup root = (ViewGroup) getView();
        if(root == null) {
            AppLogger.e(TAG, "updateUIMode: root is null");
            return false;
        }

        AppLogger.e(TAG, "updateUIMode:  root not null ");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Rebuilds into the existing root, creating a new adapter whose list is loaded by the
        // updateUsers call at the end of createUI.
        createUI(inflater, root);

        return true;
    }

    /**
     * Return user grid layout params:
     *
     * @return - user grid params.
     */
    private GridLayoutParams getUserGridParams() {
        return getConferenceManager().getUserGridParams();
    }

    /**
     * Return user on podium flag.
     * For the own user as conference owner the separately stored podium status is used.
     *
     * @return user status on podium
     */
    private boolean isOnPodium(PeerConference peer) {
        // All three conditions must hold; a leader who is another peer, or the local user without
        // ownership, falls back to the peer's own flag. Ids are compared ignoring case.
        if(peer.isLeader() && getConferenceManager().isConferenceOwner() && peer.getPeerId().equalsIgnoreCase(MyProfile.getMyId())){
            return getConferenceManager().isConferenceOwnerOnPodium();
        }
        return peer.isOnPodium();
    }

    @Override
    public void onResume() {
        TraceHelper.traceActivityLifeCycle();
        super.onResume();
    }

    @Override
    public void onPause() {
        TraceHelper.traceActivityLifeCycle();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid after every configuration change; the boolean result is ignored, so a
        // missing view is only logged.
        updateUIMode();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onHiddenChanged(hidden);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        // Only a Call host receives add-tile clicks; with any other host, mUserSelectCallback
        // stays null and those clicks are dropped.
        if(requireActivity() instanceof Call){
            mUserSelectCallback = (Call)requireActivity();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        TraceHelper.traceActivityLifeCycle();
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        TraceHelper.traceActivityLifeCycle();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        TraceHelper.traceActivityLifeCycle();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        TraceHelper.traceActivityLifeCycle();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        TraceHelper.traceActivityLifeCycle();
        super.onDetach();
        // Cleared so the adapter stops forwarding add-tile clicks to an activity the fragment has
        // left.
        mUserSelectCallback = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        TraceHelper.traceActivityLifeCycle();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
        // Returns null for any other dialog id, or when no peer was picked. Item ids 0 to 5 must
        // match the switch in the listener below. Example: the owner of a ROLE conference taps
        // another peer who is on the podium, already a contact and not banned, and gets chat (0),
        // block (2), remove from conference (3) and remove from podium (5).
        if(DIALOG_ID_CONFERENCE_OWNER_CONTACT == dialogId && mDialogPeer != null) {
            boolean isConferenceOwner = getConferenceManager().isConferenceOwner();
            ConferenceType currentJniConferenceType = getConferenceManager().getCurrentJniConferenceType();

            boolean roleConference = currentJniConferenceType == ConferenceType.ROLE;
            String peerId = mDialogPeer.getPeerId();

            MenuDialogConfiguration config = new MenuDialogConfiguration();

            config.setTitle("");

            // For the local user's own tile, item 0 is labelled as group chat; for any other peer
            // it is a one-to-one chat.
            if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
                config.addMenuItem(0, getString(R.string.group_chat), R.drawable.im_btn_chat_dialog);
            } else {
                config.addMenuItem(0, getString(R.string.chat), R.drawable.im_btn_chat_dialog);
            }

            // Add-contact is offered only for other peers who are not yet in the address book.
            if (!peerId.equalsIgnoreCase(MyProfile.getMyId())) {
                if (!MyProfile.getContacts().isPeerInAb(peerId)) {
                        config.addMenuItem(1, getString(R.string.add_contact), R.drawable.im_btn_add_contact_dialog);
                }
            }

            // Block is offered only for other peers who are not already in the ban list.
            if (!peerId.equalsIgnoreCase(MyProfile.getMyId()) && !VCEngine.getManagers().getAppLogic().getJniManager().IsInBanListWithLog(peerId)) {
                config.addMenuItem(2, getString(R.string.chat_block_user), R.drawable.im_btn_user_block_dialog);
            }

            // Item 3 means finish the conference on the owner's own tile and removal of that peer
            // on anyone else's; non-owners never see it.
            if (isConferenceOwner) {
                if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
                    config.addMenuItem(3, getString(R.string.finish_conference), R.drawable.im_btn_delete_contact_dialog);
                } else {
                    config.addMenuItem(3, getString(R.string.remove_from_the_conference), R.drawable.im_btn_delete_contact_dialog);
                }
            }

            // Podium items exist only in ROLE conferences and only for the owner; isOnPodium picks
            // exactly one of item 4 or item 5.
            if (roleConference) {
                if (isConferenceOwner && !isOnPodium(mDialogPeer)) {
                    if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
                        config.addMenuItem(4, getString(R.string.go_to_the_podium), R.drawable.im_button_add_podium);
                    } else {
                        config.addMenuItem(4, getString(R.string.invite_to_the_podium), R.drawable.im_button_add_podium);
                    }
                }

                if(isConferenceOwner && isOnPodium(mDialogPeer)){
                    if (peerId.equalsIgnoreCase(MyProfile.getMyId())) {
                        config.addMenuItem(5, getString(R.string.leave_the_podium), R.drawable.im_button_del_podium);
                    } else {
                        config.addMenuItem(5, getString(R.string.remove_from_the_podium), R.drawable.im_button_del_podium);
                    }
                }
            }

            // Actions reach the activity only when it implements OnConferenceUiEventListener;
            // otherwise the click is ignored and mDialogPeer stays set.
            config.setMenuListener(new SimpleMenuDialogListener() {
                                       @Override
                                       public void onMenuItemClick(int itemId) {
                                           final FragmentActivity activity = GridUserSelectFragment.this.getActivity();
                                           if (activity instanceof OnConferenceUiEventListener) {
                                               OnConferenceUiEventListener eventListener = (OnConferenceUiEventListener) activity;
                                               switch (itemId) {
                                                   case 0:
                                                       eventListener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.CHAT);
                                                       break;
                                                   case 1:
                                                       eventListener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.ADD_TO_AB);
                                                       break;
                                                   case 2:
                                                       eventListener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.BAN);
                                                       break;
                                                   case 3:
                                                       eventListener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.KICK);
                                                       break;
                                                   case 4:
                                                       eventListener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.INVITE_TO_PODIUM);
                                                       break;
                                                   case 5:
                                                       eventListener.onConferencePeerAction(mDialogPeer, OnConferenceUiEventListener.ConferencePeerAction.REMOVE_FROM_PODIUM);
                                               }

                                               // Cleared after dispatch so that a later menu cannot
                                               // act on a peer from an earlier click.
                                               mDialogPeer = null;
                                           }
                                       }
                                   }
            );

            return config;
        }
        return null;
    }


    /**
     * Implemented by Call to receive clicks on the add tile, together with the tile view that was
     * clicked.
     */
    public interface GridUserSelectCallback {
        void onAddUserClick(View v);
    }


    /**
     * Tag object for user tiles. Implementing PeerConferenceSource lets onItemClick obtain the
     * peer through the interface, and getAvatarView lets onMovedToScrapHeap reach the avatar.
     */
    private static final class ViewHolder implements PeerConference.PeerConferenceSource {
        private TextView tvName;
        public PeerConference peerConference;
        private AvatarView ivAvatar;

        @Override
        public PeerConference getPeerConference() {
            return peerConference;
        }

        public AvatarView getAvatarView() {
            return ivAvatar;
        }
    }

    /**
     * Shows the mUserList snapshot, followed by the add tile for owners, and also handles tile
     * clicks and view recycling.
     */
    private final class UserGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AbsListView.RecyclerListener {
        public static final int ITEM_TYPE_USER = 0;
        public static final int ITEM_TYPE_ADD_BUTTON = 1;
        /**
         * Two view types keep a recycled add-tile view from being handed to a user position, and
         * the reverse.
         */
        private final static int ITEM_VIEW_COUNT = 2;
        /**
         * Tile limits for the minimized landscape and portrait grid types, read through
         * getMinimizedItemCount.
         */
        private static final int MINIMIZED_ITEM_COUNT_LAND = 3;
        private static final int MINIMIZED_ITEM_COUNT_PORT = 5;

        private final LayoutInflater inflater;
        /**
         * Snapshot filled only by update; getView and getItem read it until the next update, even
         * if the interlocutor list changes in between.
         */
        private final ArrayList<PeerConference> mUserList = new ArrayList<>();

        public UserGridAdapter() {
            inflater = LayoutInflater.from(GridUserSelectFragment.this.getActivity());
        }

        /**
         * Copies the interlocutors, trimming them when the grid is minimized, and returns the
         * copied count. Example in MIN_PORT, where the limit is 5: 5 contacts are all copied,
         * while 8 contacts give subList(0, 4), so 4 tiles.
         */
        public int update() {
            mUserList.clear();
            List<PeerConference> contacts = MyProfile.getConferenceInterlocutors().getImageOfContacts();

            if(isUserGridMinimized()){
                if (contacts.size() <= getMinimizedItemCount()) {
                    mUserList.addAll(contacts);
                } else {
                    mUserList.addAll(contacts.subList(0, getMinimizedItemCount() - 1));
                }
            }else {
                mUserList.addAll(contacts);
            }
            if(VCEngine.getConfig().isShowSocialSettingsStates){
                AppLogger.i(TAG, "update social networks mAdapter");
            }

            // Tells the GridView that its current data is no longer valid, so it rebuilds its
            // tiles from the new list.
            notifyDataSetInvalidated();
            return mUserList.size();
        }

        /**
         * Read live on every call, so a change of ownership adds or drops the add tile from
         * getCount even without an update.
         */
        boolean isAddButtonVisible() {
            return getConferenceManager().isConferenceOwner();
        }

        boolean isUserGridMinimized(){
            UserGridType gridType = getConferenceManager().getShowUserGridType();
            return gridType == UserGridType.MIN_LAND || gridType == UserGridType.MIN_PORT;
        }

        /**
         * Only MIN_LAND uses the landscape limit; every other type, including the non-minimized
         * ones, yields the portrait limit.
         */
        int getMinimizedItemCount() {
            int minItemCount = MINIMIZED_ITEM_COUNT_PORT;
            UserGridType gridType = getConferenceManager().getShowUserGridType();
            if(gridType == UserGridType.MIN_LAND) {
                minItemCount = MINIMIZED_ITEM_COUNT_LAND;
            } else {
                minItemCount = MINIMIZED_ITEM_COUNT_PORT;
            }

            return minItemCount;
        }

        /**
         * Example: an owner with 4 users in the list gets 5 positions, and position 4 is the add
         * tile.
         */
        @Override
        public int getCount() {
            if (isAddButtonVisible()) {
                return mUserList.size() + 1;
            } else {
                return mUserList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no backing item, so null is returned for it.
            if (getItemViewType(position) == ITEM_TYPE_USER)
                return mUserList.get(position);

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Always returns two view types, since the add button may appear while the adapter is
            // set.
            return ITEM_VIEW_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // The add tile is always the last position; positions before it are user tiles, even
            // when they lie beyond the list.
            return (isAddButtonVisible()  && position == getCount() - 1) ? ITEM_TYPE_ADD_BUTTON : ITEM_TYPE_USER;
        }


        /**
         * Reuses convertView per view type. User tiles are inflated without a parent and tagged
         * with a ViewHolder, while the add-tile view gets no tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            int itemViewType = getItemViewType(position);

            if(itemViewType == ITEM_TYPE_USER) {
                final ViewHolder vh;
                if (v == null) {
                    v = inflater.inflate(R.layout.rectangle_user_view, null);
                    vh = new ViewHolder();
                    vh.tvName = v.findViewById(R.id.tv_name);
                    vh.ivAvatar = v.findViewById(R.id.iv_user_stub);
                    v.setTag(vh);
                } else {
                    vh = (ViewHolder) v.getTag();
                }

                // Keeps get() in range; a user position past the end of the list keeps whatever
                // the reused view showed before.
                if(mUserList.size()>position) {
                    PeerConference peerConference = mUserList.get(position);

                    final String userId = peerConference.getPeerId();

                    vh.tvName.setText(getJniManager().GetDisplayName(userId));
                    vh.peerConference = peerConference;
                    // tab_height is converted to pixels and truncated, then used as both width and
                    // height of the requested avatar; the default profile drawable is shown when
                    // no bitmap comes back.
                    final int imageSize = (int)VCEngine.appInfo().getAppCtx().getResources().getDimension(R.dimen.tab_height);
                    Bitmap bitmap = AvatarHelper.getAvatarByPeerIdInternal(userId, imageSize, imageSize, false, true);
                    if (bitmap != null) {
                        vh.ivAvatar.setImageBitmap(bitmap);
                    } else {
                        vh.ivAvatar.setImageResource(R.drawable.avatar_user_profile);
                    }
                }
            }else if(v == null) {
                v = inflater.inflate(R.layout.rectangle_add_button_view, null);
            }

            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Add-tile clicks go to the hosting Call activity, if there is one; user-tile clicks
            // recover the peer from the ViewHolder tag.
            if(getItemViewType(position)==ITEM_TYPE_ADD_BUTTON) {
                if(mUserSelectCallback != null){
                    mUserSelectCallback.onAddUserClick(view);
                }

            }else{
                Object tag = view.getTag();
                if(tag instanceof PeerConference.PeerConferenceSource){
                    mDialogPeer = ((PeerConference.PeerConferenceSource)tag).getPeerConference();
                    if(mDialogPeer != null) {
                        // The fragment is passed as the menu target, so MenuBottomFragment obtains
                        // the menu entries through onConfigureMenuDialog, with null args.
                        MenuBottomFragment.showMenuDialog(GridUserSelectFragment.this, DIALOG_ID_CONFERENCE_OWNER_CONTACT, null, false);
                    }
                }
            }
        }

        @Override
        public void onMovedToScrapHeap(View view) {
            // Turns off avatar broadcasts when a tile leaves the screen; views with no tag, such
            // as the add tile created in getView, are skipped.
            ViewHolder vh = (ViewHolder) view.getTag();
            if(vh != null) {
                AvatarView av = vh.getAvatarView();
                if (av != null) {
                    av.broadcastsOff();
                }
            }
        }
    }
}
