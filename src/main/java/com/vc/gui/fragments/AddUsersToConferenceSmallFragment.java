/*
 * Shows contacts in a ListView pinned to the right edge of a RelativeLayout parent. A tap goes
 * through a 500 ms debounce and, for a holder of view type 0, passes the contact id to the JNI
 * manager's InvitePeer. The list width is recomputed from the screen width on creation and on each
 * configuration change. The adapter is refreshed from update(), which onResume calls. The
 * remaining lifecycle and menu overrides only trace the call before deferring to the superclass.
 */
package com.vc.gui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.vc.gui.logic.adapters.AddToConferenceContactsAdapter;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.interfaces.ContactHolder;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class AddUsersToConferenceSmallFragment extends AddUsersToConferenceAbstractFragment {

    protected final static String TAG = AddUsersToConferenceSmallFragment.class.getSimpleName();

    /**
     * Pixel sizes are resolved once at construction. The top margin reuses the manage-button width
     * dimension, and mMinWidth is the lower bound for the list width.
     */
    final int mMagin = MeasurementsHelper.dimenToPx(R.dimen.conference_manage_button_width);
    final int mMaginBottom = MeasurementsHelper.dimenToPx(R.dimen.conference_add_list_bottom_margin);
    private final int mMinWidth = MeasurementsHelper.dimenToPx(R.dimen.conference_min_add_user_list_width);


    /**
     * The arguments bundle is empty, but attaching it means getArguments() returns a bundle for
     * instances made here.
     */
    public static AddUsersToConferenceSmallFragment newInstance ()
	{
		Bundle args = new Bundle();
		AddUsersToConferenceSmallFragment fragment = new AddUsersToConferenceSmallFragment ();
		fragment.setArguments (args);
		return fragment;
	}



    /**
     * Set in onCreateViewImpl; update() relies on it, which holds once the view exists.
     */
    private AddToConferenceContactsAdapter mAdapter;

    /**
     * The contacts not in the conference; a tap invites one.
     */
    @Override
    protected View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        mAdapter = new AddToConferenceContactsAdapter(inflater.getContext());
        list.setAdapter(mAdapter);
        // The listener ignores position and reads the clicked row's tag, so a row acts only if it
        // carries a ContactHolder tag.
        list.setOnItemClickListener((parent, view, position, id) -> processPeerClickAction(view));
        setupUI(list);
        return list;
    }

    protected void setupUI(View v) {
        updateLayoutParams(v);
    }

    private void updateLayoutParams(final View root) {
        int screenWidthCenter = DeviceScreenInfo.getRialSize ().x/2;

        // These are RelativeLayout params, so the margins and right alignment apply only when the
        // view sits in a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = mMagin;
        layoutParams.bottomMargin = mMaginBottom;
        // Width is the larger of half the screen width and mMinWidth. For example, a 1080 px wide
        // screen gives 540, which is used unless mMinWidth is larger.
        layoutParams.width = screenWidthCenter > mMinWidth ? screenWidthCenter :  mMinWidth;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.setLayoutParams(layoutParams);
    }

    /**
     * Time of the previous tap in milliseconds. Starting at 0 lets the first tap pass the 500 ms
     * check.
     */
    private long lastPeerClickTime;

    private void processPeerClickAction(View view)
    {
        Object tag = view.getTag();
        // Rows without a tag are ignored and do not reset the debounce timer.
        if(tag == null)
            return;

        long newClickTime = System.currentTimeMillis();
        // A tap counts only if more than 500 ms have passed since the previous tap, counted or
        // not. Taps at 1000, 1300 and 1700 ms invite once, since the later gaps are 300 and 400
        // ms.
        if(newClickTime - lastPeerClickTime > 500 && tag instanceof ContactHolder)
        {
            ContactHolder viewHolder = (ContactHolder) tag;
            int viewType = viewHolder.getViewType();

            switch (viewType) {
                // Only view type 0 rows invite; other types leave the switch without action.
                case 0:
                {
                    final String clickedPeerId = viewHolder.getContactId ();

                    // A type 0 holder without a contact id throws instead of sending an invite.
                    if (clickedPeerId == null)
                        throw new NullPointerException();

                    VCEngine.getManagers().getAppLogic().getJniManager().InvitePeer(clickedPeerId, false);
                }
                break;

            }

        }
        // Updated even for ignored taps, which is what makes a fast burst count as one.
        lastPeerClickTime = newClickTime;
    }

    public void update()
    {
    	TraceHelper.printTraceMethodNameIfNeed();

        // Skips the refresh while not resumed; onResume calls this again, so the contacts catch up
        // when the fragment returns.
        if (!isResumed()) return;
        mAdapter.updateContacts();
    }

    @Override
    public void onResume ()
    {
        TraceHelper.traceActivityLifeCycle ();

        super.onResume ();
        // Refreshes after super.onResume so the list reflects contacts that changed while paused.
        update ();
    }

    @Override
	public void onPause()
    {
    	TraceHelper.traceActivityLifeCycle ();

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	TraceHelper.printTraceMethodName(true);

        super.onConfigurationChanged(newConfig);

        // Screen width can change on rotation, so the list width is recomputed from the new size.
        updateLayoutParams(getView ());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    	TraceHelper.printTraceMethodName(true);

        super.onHiddenChanged(hidden);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    	TraceHelper.printTraceMethodName(true);
    	
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	TraceHelper.traceActivityLifeCycle ();
    	
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
    	TraceHelper.traceActivityLifeCycle ();
    	
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onStart()
    {
    	TraceHelper.traceActivityLifeCycle ();
    	
        super.onStart();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	TraceHelper.printTraceMethodName(true);

        super.onSaveInstanceState(outState);
    }

    @Override
	public void onStop() 
    {
    	TraceHelper.traceActivityLifeCycle ();
    	
        super.onStop();        
    }
    
    @Override
    public void onLowMemory() 
    {
    	TraceHelper.printTraceMethodName(true);

        super.onLowMemory();
    }

    @Override
    public void onDestroyView()
    {
    	TraceHelper.traceActivityLifeCycle ();
    	
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy()
    {
    	TraceHelper.traceActivityLifeCycle ();
    	
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
    	TraceHelper.traceActivityLifeCycle ();
    	
        super.onDetach();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	TraceHelper.printTraceMethodName(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	TraceHelper.printTraceMethodName(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
    	TraceHelper.printTraceMethodName(true);

        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	TraceHelper.printTraceMethodName(true);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    	TraceHelper.printTraceMethodName(true);

        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	TraceHelper.printTraceMethodName(true);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	TraceHelper.printTraceMethodName(true);

        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	TraceHelper.printTraceMethodName(true);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	TraceHelper.traceActivityLifeCycle();

        super.onActivityCreated(savedInstanceState);
    }

}
