/*
 * Screen for picking contacts to add, showing a vertical list of all contacts (optionally grouped)
 * and a two-column grid of the selected ones. onViewCreatedImpl reads the members and the pseudo
 * flag from the arguments, resolves the selection callback, builds both adapters and loads
 * contacts. Without groups the list comes straight from MyProfile; with groups it arrives through
 * EventContactsLoadedAddFragment. Selection changes toggle the add button and the grid panel.
 * Pressing add hands the selected ids to the callback and pops the back stack. EventBus
 * registration and adapter subscriptions are held from onStart to onStop.
 */
package com.vc.gui.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.MyProfile;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.OnContactSelectedListener;
import com.vc.gui.logic.UserSelectedCallback;
import com.vc.gui.logic.adapters.AddMembersVerticalAdapter;
import com.vc.gui.logic.adapters.diff_util.AddConferenceMembersGridAdapter;
import com.vc.gui.views.StyledSearchView;
import com.vc.intent.EventContactsLoadedAddFragment;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventExtStatusUpdated;
import com.vc.intent.EventOnGroupCheckboxClicked;
import com.vc.intent.EventSelectOff;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FragmentAddUsers extends AddUsersToConferenceAbstractFragment implements OnContactSelectedListener {

	/**
	 * Matches the literal id 1 given to the search item in onCreateOptionsMenu.
	 */
	protected static final int MENU_SEARCH_ITEM_ID = 1;
	private static final String ARG_MEMBERS = "members";
	private static final String ARG_SHOW_PSEUDO = "showPseudo";

	private AddMembersVerticalAdapter mVerticalAdapter;
	private AddConferenceMembersGridAdapter mGridAdapter;

	private RecyclerView recyclerVertical;
	private RecyclerView recyclerGrid;
	private Button addBtn;
	private LinearLayout layoutGrid;
	private TextView gridSelectedTV;
	private Toolbar mToolBar;
	private  ViewGroup rootView;
	private InputMethodManager mImm;
	private SearchView mSearchView;

	/**
	 * Set by getInstance, or resolved in onViewCreatedImpl after a recreation.
	 */
	private UserSelectedCallback selectCallback;
	private List<String> members;
	private AppCompatActivity activity;
	private boolean mIsShowGroups;

	private boolean mIsShowPseudo;
	
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment; state arrives
	 * through getInstance's arguments.
	 */
	public FragmentAddUsers() {
	}

	/**
	 * The members and the pseudo flag are kept in the arguments. The callback lives only on this
	 * instance; a recreated fragment takes its target fragment or its activity as the callback.
	 */
	public static FragmentAddUsers getInstance(List<String> mem, UserSelectedCallback selectCallback, boolean showPseudo) {
		FragmentAddUsers fragment = new FragmentAddUsers();
		Bundle args = new Bundle();
		// The ids are copied into a new list before they are stored; a null list would throw here.
		args.putStringArrayList(ARG_MEMBERS, new ArrayList<>(mem));
		args.putBoolean(ARG_SHOW_PSEUDO, showPseudo);
		fragment.setArguments(args);
		fragment.selectCallback = selectCallback;
		return fragment;
	}

	@Nullable
	@Override
	protected View onCreateViewImpl(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
									@Nullable Bundle savedInstanceState) {
		// Only views are looked up here; the adapters are built in onViewCreatedImpl because they
		// need the arguments read there.
		View v = inflater.inflate(R.layout.fragment_add_contacts_to_conference, container, false);
		recyclerVertical = v.findViewById(R.id.recyclerVertical);
		recyclerGrid = v.findViewById(R.id.recyclerGrid);
		gridSelectedTV = v.findViewById(R.id.gridTV);
		layoutGrid = v.findViewById(R.id.layoutGridList);
		recyclerVertical.setLayoutManager(new LinearLayoutManager(requireContext()));
		// The grid of selected members has two columns.
		recyclerGrid.setLayoutManager(new GridLayoutManager(requireContext(), 2));
		addBtn = v.findViewById(R.id.save_btn);
		mImm = (InputMethodManager)requireContext().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		mToolBar =  v.findViewById(R.id.toolbar);
		rootView = v.findViewById(R.id.container);
		mIsShowGroups = new PreferencesManager(requireContext()).isShowGroups();
		return v;
	}

	@Override
	protected void onViewCreatedImpl(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		activity = ((AppCompatActivity)requireActivity());
		members = requireArguments().getStringArrayList(ARG_MEMBERS);
		mIsShowPseudo = requireArguments().getBoolean(ARG_SHOW_PSEUDO);
		// The lookup order is: the instance's own callback, then the target fragment, then the
		// activity.
		if (selectCallback == null && getTargetFragment() instanceof UserSelectedCallback) {
			selectCallback = (UserSelectedCallback) getTargetFragment();
		}
		if (selectCallback == null && activity instanceof UserSelectedCallback) {
			selectCallback = (UserSelectedCallback) activity;
		}
		setupAdapters();
		setupToolBar();
		setHasOptionsMenu(true);
		// The selected set is copied into a list before being handed over, then the picker is
		// popped off the back stack.
		addBtn.setOnClickListener(v -> {
			Set<String> selectedInterlocutors = mVerticalAdapter.getmSelected();
			selectCallback.onSelected(new ArrayList<>(selectedInterlocutors));
			activity.getSupportFragmentManager().popBackStack();
		});
		// With groups the list is requested and delivered later by the
		// EventContactsLoadedAddFragment handler; otherwise it is set at once.
		if(mIsShowGroups) {
			MyProfile.getContacts().getContactsWithGroupsAddScreen();
		}else{
			mVerticalAdapter.updateList(MyProfile.getContacts().getContactList());
		}
	}

	@Override
	protected void onStartImpl() {
		super.onStartImpl();
		// Pairs with unregister and the adapters' unsubscribe calls in onStopImpl.
		register(true);
		mVerticalAdapter.subscribe();
		mGridAdapter.subscribe();
	}

	@Override
	protected void onResumeImpl() {
		super.onResumeImpl();
		setTheme();
		mGridAdapter.subscribe();
	}

	/**
	 * Must run after members and mIsShowPseudo are read from the arguments, because the vertical
	 * adapter is built from them.
	 */
	public void setupAdapters() {
		mVerticalAdapter  = new AddMembersVerticalAdapter(members, this, mIsShowGroups, mIsShowPseudo);
		recyclerVertical.setAdapter(mVerticalAdapter);
		mGridAdapter = new AddConferenceMembersGridAdapter(this);
		recyclerGrid.setAdapter(mGridAdapter);
	}

	/**
	 * Refreshes the visible rows plus one row on each side. Example: first 3, last 8, 20 items
	 * gives rows 2 to 9. With NO_POSITION (-1) for both and at least one item, only row 0 is
	 * refreshed; with zero items, the loop does not run.
	 */
	public void updateAdapterVisibleItems() {
		final int first =
				((LinearLayoutManager)recyclerVertical.getLayoutManager()).findFirstVisibleItemPosition();
		
		final int last =
				((LinearLayoutManager)recyclerVertical.getLayoutManager()).findLastVisibleItemPosition();
		final int lastPos;
		if(mVerticalAdapter.getItemCount() > last + 1){
			lastPos = last + 1;
		}else{
			lastPos = last;
		}
		
		final int firstPos;
		if(first > 0){
			firstPos = first - 1;
		}else{
			firstPos = Math.max(first, 0);
		}
		for(int i = firstPos; i <= lastPos; i++){
			mVerticalAdapter.notifyItemChanged(i);
		}
	}

	public void setupToolBar() {
		activity.setSupportActionBar(mToolBar);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Replaces the home arrow with a cancel icon.
		Drawable drawable1 = getResources().getDrawable(R.drawable.ic_cancel_home_indicator);
		activity.getSupportActionBar().setHomeAsUpIndicator(drawable1);
	}

	@Override
	protected void onStopImpl() {
		super.onStopImpl();
		unregister();
		mVerticalAdapter.unsubscribe();
		mGridAdapter.unsubscribe();
		// EventSelectOff is posted on every stop.
		EventBus.getDefault().post(new EventSelectOff());

	}

	/**
	 * Example: 3 selected enables add, shows the grid panel and formats group_added with "3"; 0
	 * selected disables add and hides the panel. Visible rows are refreshed only in group mode.
	 */
	@Override
	public void onSelectedUpdated(Set<String> selected) {
		if(mIsShowGroups)updateAdapterVisibleItems();

		if (selected.size() > 0) {
			addBtn.setEnabled(true);
			layoutGrid.setVisibility(View.VISIBLE);
		} else {
			addBtn.setEnabled(false);
			layoutGrid.setVisibility(View.GONE);
		}
		gridSelectedTV.setText(String.format(getString(R.string.group_added), String.valueOf(selected.size())));
	}

	/**
	 * The search view exists only after onCreateOptionsMenu; until then this does nothing.
	 */
	public void setOnQueryTextListener() {
		if(mSearchView != null) {
			mSearchView.setOnQueryTextListener(mVerticalAdapter.getListener());
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		int id = 1;
		final MenuItem item = menu.add(0, id, 0, R.string.menu_search_title)
								  .setIcon(R.drawable.ic_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		mSearchView = new StyledSearchView(requireContext());

		final View voiceButton = mSearchView.findViewById(androidx.appcompat.R.id.search_voice_btn);
		if(null != voiceButton) {
			((LinearLayout)voiceButton.getParent()).setBackgroundColor(0);
			((ImageView)voiceButton).setImageDrawable
					(requireActivity().getDrawable(R.drawable.im_btn_voice_search));
		}
		final int horizontalPadding = MeasurementsHelper.getDimension(R.dimen.abc_search_view_padding);
		mSearchView.setPadding(horizontalPadding, 0, horizontalPadding, 0);

		item.setActionView(mSearchView);

		// Losing focus hides the keyboard through hideKb.
		mSearchView.setOnQueryTextFocusChangeListener(mSearchEditFocusChangeListener);

		SearchManager searchManager =
				(SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
		//noinspection ConstantConditions
		if (null != searchManager) {
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(
					requireActivity().getComponentName()));
		}

		// Called last, once mSearchView is set, so the vertical adapter's listener handles the
		// queries.
		setOnQueryTextListener();
	}

	private View.OnFocusChangeListener mSearchEditFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				hideKb();
			}
		}
	};


	/**
	 * A null result is ignored; each id in the result's key set is refreshed in the vertical list.
	 */
	public void onEventMainThread(EventEndStatusUpdate event) {
		if (event.getResult() == null) {
			return;
		}
		for (String id : event.getResult().keySet()) {
			(mVerticalAdapter).onStatusUpdated(id);
		}
	}

	public void onEventMainThread(EventExtStatusUpdated event) {
		(mVerticalAdapter).onStatusUpdated(event.getUpdatedPeer().getId());
	}

	/**
	 * Removing the sticky event keeps the same list from being delivered again.
	 */
	public void onEventMainThread(EventContactsLoadedAddFragment event) {
		mVerticalAdapter.updateList(event.getContacts());
		EventBus.getDefault().removeStickyEvent(event);
	}

	/**
	 * Applies the same button and panel rules as onSelectedUpdated, but always refreshes the
	 * visible rows, even without groups.
	 */
	public void onEventMainThread(EventOnGroupCheckboxClicked event) {
		Set<String> selected =  mVerticalAdapter.getmSelected();
		if (selected.size() > 0) {
			addBtn.setEnabled(true);
			layoutGrid.setVisibility(View.VISIBLE);
		} else {
			addBtn.setEnabled(false);
			layoutGrid.setVisibility(View.GONE);
		}
		gridSelectedTV.setText(String.format(getString(R.string.group_added), String.valueOf(selected.size())));
		updateAdapterVisibleItems();
	}

	/**
	 * Any failure is logged and swallowed, so a focus change never throws.
	 */
	private void hideKb() {
		try {
			if (mSearchView != null) {
				mImm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			}
		} catch (Exception e) {
			AppLogger.printStackTraceI(e);
		}
	}

	@Override
	public void setTheme() {
		super.setTheme();

		// StateListDrawable uses the first state that matches: focused and enabled gives accent_1,
		// disabled gives disableTextColor, and the empty set catches everything else with
		// accent_1.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_focused,android.R.attr.state_enabled},
				new ColorDrawable(getColorAttr(R.attr.accent_1)));
		states.addState(new int[] {-android.R.attr.state_enabled},
				new ColorDrawable(getColorAttr(R.attr.disableTextColor)));
		states.addState(new int[] {},
				new ColorDrawable(getColorAttr(R.attr.accent_1)));
		addBtn.setBackground(states);
		layoutGrid.setBackgroundColor(getColorAttr(R.attr.background_1));
		rootView.setBackgroundColor(getColorAttr(R.attr.background_1));
		gridSelectedTV.setTextColor(getColorAttr(R.attr.primary_1));
		activity.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getColorAttr(R.attr.primary_1)));
	}
}
