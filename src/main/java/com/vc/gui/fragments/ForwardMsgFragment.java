/*
 * Shows the user's contacts in a searchable list for choosing where to forward a message. Creating
 * the view inflates the layout, builds the toolbar and a ForwardContactsAdapter, registers with
 * EventBus and asks MyProfile's contacts for the list, with or without groups depending on the
 * saved preference. The EventContactsLoaded handler then fills the adapter, hides the progress bar
 * and drains queued status updates. Text typed in the search action view goes to the adapter's
 * findUser, and clearing the text reloads all contacts. The EventBus registration lasts from view
 * creation until the view is destroyed.
 */
package com.vc.gui.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerStatusHelper;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.adapters.ForwardContactsAdapter;
import com.vc.gui.views.StyledSearchView;
import com.vc.intent.EventContactsLoaded;
import com.vc.model.VCEngine;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class ForwardMsgFragment extends CtlAppStateFragment
implements ThemeChangeListener {

	private static final String TAG = ForwardMsgFragment.class.getSimpleName();

	// Main UI
	private Toolbar mToolbar;
	protected ForwardContactsAdapter mAdapter;
	private ProgressBar progressBar;
	protected RecyclerView mContactsList;
	protected View noSearchResultsView;
	private TextView mToolbarTitle;

	private AtomicBoolean mContactsLoaded = new AtomicBoolean(false);

	// Search
	private StyledSearchView mSearchView;
	/**
	 * True while the search action view is expanded; its value at collapse decides between leaving
	 * the screen and just ending the search.
	 */
	private boolean isSearch;

	private Handler mHandler = new Handler();
	private boolean mShowGroups;
	private boolean isExternalData;

	private View mView;
	/**
	 * Queue of id-to-status maps; each map is applied with updateItemsById and the whole queue is
	 * cleared afterwards.
	 */
	private final LinkedList<HashMap<String,Integer>> statusUpdates = new LinkedList<>();

	/**
	 * The flag goes onto the field, not into the arguments; when it is true, initUI changes the
	 * toolbar title to select_chat.
	 */
	public static ForwardMsgFragment newInstance(boolean externalData) {
		ForwardMsgFragment fragment = new ForwardMsgFragment();
		fragment.isExternalData = externalData;
		return fragment;
	}

	@Override
	protected void onCreateImpl(@Nullable Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
	}

	@Nullable
	@Override
	protected View onCreateViewImpl(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
									@Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_forward_msg,
				container, false);

		// Without this the framework would not call onCreateOptionsMenu, and the search item would
		// never be added.
		setHasOptionsMenu(true);

		initUI(mView);
		// Registering before the contacts request means a subscriber already exists when
		// EventContactsLoaded is posted.
		EventBus.getDefault().register(this);
		getAllContacts();
		return mView;
	}

	@Override
	protected void onResumeImpl() {
		super.onResumeImpl();
		// Colours are applied again on each resume, so a theme changed elsewhere shows up when the
		// user returns.
		setTheme();
	}

	@Override
	protected void onDestroyViewImpl() {
		// Pairs with the registration in onCreateViewImpl, so events stop reaching views that no
		// longer exist.
		EventBus.getDefault().unregister(this);
		super.onDestroyViewImpl();
	}

	private void initUI(final View view) {
		progressBar = view.findViewById(R.id.chat_progress);
		mToolbarTitle = view.findViewById(R.id.toolbar_title);
		if (isExternalData) {
			mToolbarTitle.setText(R.string.select_chat);
		}

		noSearchResultsView = view.findViewById(R.id.noSearchResultsLayout);
		initToolbar(view);

		mContactsList = view.findViewById(R.id.rv_contacts);
		mContactsList.setHasFixedSize(true);
		mContactsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new ForwardContactsAdapter(this);
		mContactsList.setAdapter(mAdapter);
		
	}

	private void initToolbar(View view) {
		mToolbar = view.findViewById(R.id.toolbar);
		// setSupportActionBar must run first because the following lines configure the action bar
		// it installs; the built-in title is hidden because mToolbarTitle shows the title instead.
		getOwnerActivity().setSupportActionBar(mToolbar);
		getOwnerActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
		Objects.requireNonNull(getOwnerActivity().getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		mToolbar.setNavigationIcon(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_arrow_back1));
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requireActivity().onBackPressed();
			}
		});

	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

		// The local id 1 is not checked in onOptionsItemSelected, which reacts only to
		// android.R.id.home.
		int id = 1;
		final MenuItem item = menu.add(0, id, 0, R.string.menu_search_title)
								  .setIcon(R.drawable.ic_search);
		// COLLAPSE_ACTION_VIEW makes the item expand into the search view, which is what triggers
		// the expand and collapse callbacks below.
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				isSearch = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Example: expanding sets isSearch to true, so the next collapse only clears the
				// flag and hides the no-results view. A collapse that arrives with the flag
				// already false is treated as back navigation.
				if (!isSearch) {
					requireActivity().onBackPressed();
				}else{
					isSearch = false;
					hideEmptySearchView();
				}
				return true;
			}
		});
		mSearchView = new StyledSearchView(requireContext());
		// The voice button may be missing, hence the null check; when it exists, its parent's
		// background is cleared to colour 0 and its icon is replaced.
		final View voiceButton = mSearchView.findViewById(androidx.appcompat.R.id.search_voice_btn);
		if(null != voiceButton) {
			((LinearLayout)voiceButton.getParent()).setBackgroundColor(0);
			((ImageView)voiceButton).setImageDrawable
					(requireActivity().getDrawable(R.drawable.im_btn_voice_search));
		}
		final int horizontalPadding = MeasurementsHelper.getDimension(R.dimen.abc_search_view_padding);
		mSearchView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		item.setActionView(mSearchView);
		// Searchable info is bound to the hosting activity's component and is set only if the
		// system service is available.
		SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
		//noinspection ConstantConditions
		if (null != searchManager) {
			mSearchView.setSearchableInfo(searchManager.getSearchableInfo(
					requireActivity().getComponentName()));
		}
		mSearchView.setOnQueryTextListener(textListener);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int itemId = item.getItemId();
		// Home is handled as back, and the result still comes from the superclass.
		if (itemId == android.R.id.home) {
			requireActivity().onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setTheme() {
		ThemeChangeListener.super.setTheme();
		Window window = getOwnerActivity().getWindow();
		// This flag is needed for setStatusBarColor below to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
		// The dark theme colours the toolbar and status bar with background_header; every other
		// saved theme uses primary_1.
		if(pm.getSavedTheme(true).equals("THEME_DARK")) {
			mToolbar.setBackgroundColor(getColorAttr(R.attr.background_header));
			window.setStatusBarColor(getColorAttr(R.attr.background_header));
		}else{
			mToolbar.setBackgroundColor(getColorAttr(R.attr.primary_1));
			window.setStatusBarColor(getColorAttr(R.attr.primary_1));
		}
		
		mToolbar.setNavigationIcon(AppCompatResources.getDrawable(VCEngine.appInfo().getAppCtx(), R.drawable.ic_arrow_back1));
	}

	/**
	 * A submitted query runs the same search as a typed one; an empty submit is ignored.
	 */
	private SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			if (!query.isEmpty()) {
				mAdapter.findUser(query);
			}
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Example: typing "a" calls findUser("a") and stores "a". Clearing to "" then reloads
			// all contacts once, because lastQueryStr was "a"; a further "" finds lastQueryStr
			// empty and does nothing.
			if (!newText.isEmpty()) {
				mAdapter.findUser(newText);
			} else if (!lastQueryStr.isEmpty()) {
				getAllContacts();
			}
			lastQueryStr = newText;
			return true;
		}
	};

	/**
	 * Starts empty, so an empty change before any typing does not trigger a reload.
	 */
	private String lastQueryStr = "";

	/**
	 * Runs on the main thread because it touches views. The status runnable is posted so queued
	 * updates are applied after the adapter has the new items. Removing the sticky event keeps the
	 * same list from being delivered to a later subscriber.
	 */
	public void onEventMainThread(EventContactsLoaded event) {
		new PeerStatusHelper().setDeviceTypeStatus();
		progressBar.setVisibility(View.GONE);
		mAdapter.addContacts(event.getContacts(), false);
		mContactsLoaded.set(true);
		progressBar.setVisibility(View.GONE);
		mHandler.post(mUpdateStatusesRunnable);
		EventBus.getDefault().removeStickyEvent(event);
	}

	Runnable mUpdateStatusesRunnable = () -> {
		if (!statusUpdates.isEmpty()) {
			updateStatuses();
		}
	};

	/**
	 * If the adapter is null, the queue is left untouched for a later pass.
	 */
	private void updateStatuses() {
		if (null != mAdapter) {
			for (HashMap<String,Integer> updates: statusUpdates){
				mAdapter.updateItemsById(updates);
			}
			statusUpdates.clear();
		}
	}

	/**
	 * Returns early when the fragment is detached. The return values of the contact calls are
	 * ignored; the list shown is the one delivered to onEventMainThread.
	 */
	private void getAllContacts() {
		if (getContext()==null){
			return;
		}
		final PreferencesManager preferencesManager = new PreferencesManager(requireContext());
		mShowGroups = preferencesManager.isShowGroups();

		if (mShowGroups) {
			MyProfile.getContacts().getContactsWithGroups(true);
		} else {
			MyProfile.getContacts().getContacts();
		}
	}

	/**
	 * Replaces the list with the no-results layout, recolouring its text to the current theme each
	 * time.
	 */
	public void showEmptySearchView() {
		progressBar.setVisibility(View.GONE);
		noSearchResultsView.setVisibility(View.VISIBLE);
		mContactsList.setVisibility(View.GONE);
		TextView noResultTV = noSearchResultsView.findViewById(R.id.noResultTV);
		noResultTV.setTextColor(getColorAttr(R.attr.primaryTextColor));
	}

	public void hideEmptySearchView() {
		progressBar.setVisibility(View.GONE);
		noSearchResultsView.setVisibility(View.GONE);
		mContactsList.setVisibility(View.VISIBLE);
	}

	/**
	 * A null view is ignored; SHOW_IMPLICIT asks for the keyboard without forcing it.
	 */
	public void showSoftKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm =
					(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Unlike showSoftKeyboard, there is no null check on the view here.
	 */
	public void hideSoftKeyboard(View view) {
		InputMethodManager imm =
				(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public boolean isExternalData() {
		return isExternalData;
	}
}
