/*
 * Screen that normally shows the about text with a toolbar titled by the app name and version from
 * the intent; the up button closes it. While resumed it listens on EventBus, and both order-update
 * and connectivity events, like each resume, hand over to ActivitySwitcher.showUrgentActivity. The
 * web-test branch instead builds one editable row per server property from FSM values and stored
 * overrides.
 */
package com.vc.gui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventCheckInet;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.jnilib.FSM;
import com.vc.model.ActivitySwitcher;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * When web test mode is on, this lists server properties with editable override values.
 * isWebTest() always returns false, so only the initUI() and initToolBar() hooks run: they show the
 * name and version handed over in the intent.
 */
public class About extends TCBaseActivity
{
	protected final static String TAG = About.class.getSimpleName();

	/**
	 * Rows of the web-test list, rebuilt by updatePropertyList; each row's watcher writes edits
	 * back into its Property.
	 */
	private final ArrayList<Property> mPropertyList = new ArrayList<About.Property>();
	private LayoutInflater mInflater;
	protected LinearLayout mContainer;

    protected PreferencesManager pm;
	protected Toolbar mToolbar;

	public About() {
		// Built in the constructor from the application context, so it is ready before onCreate
		// and needs no activity context.
		pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());
	}
	/**
	 * Registering twice throws, so each resume has to follow an unregister; onPauseImpl provides
	 * that.
	 */
	private void listenCallbacks()
    {
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        else
        {
            throw new IllegalStateException(getString(R.string.exception_eventbus));
        }
    }

    private void notListenCallbacks()
    {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both events get the same handling as onResumeImpl: a check for a screen that must be shown
     * first.
     */
    public void onEventMainThread(EventUpdateFormOrder intent)
    {
    	AppLogger.i(TAG, "Receive EventUpdateFormOrder");
        ActivitySwitcher.showUrgentActivity(this, null);
    }

    public void onEventMainThread(EventCheckInet event)
	{
		AppLogger.i(TAG, "Receive EventCheckInet");

		ActivitySwitcher.showUrgentActivity(this, null);
	}

	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		if (isWebTest())
			initWebTestUI();
		else
		{
			initUI();
			initToolBar();
		}
	}

	@Override
	protected void onResumeImpl()
	{
        listenCallbacks();
		// Runs on every resume, so a pending urgent screen replaces this one on return.
		ActivitySwitcher.showUrgentActivity(this, null);

		if (isWebTest()) {
			updateViews();
		}
	}

	@Override
	protected void onPauseImpl()
	{
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onStopImpl()
	{
		notListenCallbacks();
	}

	/**
	 * Shows the text AboutDialog hands over: the app's name and version.
	 */
	protected void initUI() {
		setContentView(R.layout.activity_about);

		mContainer = findViewById(R.id.ll_scroll_list_container);
		TextView about = new TextView(this);
		about.setText(getIntent().getStringExtra(getString(R.string.extra_about)));
		mContainer.addView(about);
	}

	protected void initToolBar() {
		mToolbar = findViewById(R.id.about_toolbar);
		setSupportActionBar(mToolbar);
		// getSupportActionBar is set by the line above, so it is not null here.
		getSupportActionBar().setTitle(getIntent().getStringExtra(getString(R.string.extra_about_name)));
		getSupportActionBar().setSubtitle(getIntent().getStringExtra(getString(R.string.extra_about_version)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// The up button closes the screen instead of navigating to a parent.
			case android.R.id.home:

				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private boolean isWebTest() {
		return false;
	}
	private void initWebTestUI() {
		setContentView(R.layout.server_property_list);

		mContainer = findViewById(R.id.ll_scroll_list_container);
		mInflater = LayoutInflater.from(this);
		CheckBox checkBox = findViewById(android.R.id.checkbox);
		// The checkbox reflects the stored flag for using override values.
		checkBox.setChecked(pm.isUseFakePropertyValues());
	}

	private void updateViews() {
		// Cleared first so each resume rebuilds rows from fresh values instead of appending
		// duplicates.
		mContainer.removeAllViews();
		updatePropertyList();
		for (Property property : mPropertyList) {
			mContainer.addView(createPropertyView(property));
		}
	}

	@SuppressLint("InflateParams")
	private View createPropertyView(Property property) {
		// Inflated with no parent, hence the lint suppression; the item root's layout params are
		// not applied when the row is added.
		View propertyView = mInflater.inflate(R.layout.server_property_list_item, null);
		TextView name = propertyView.findViewById(R.id.tv_property_name);
		TextView value = propertyView.findViewById(R.id.tv_property_value);
		EditText customValue = propertyView.findViewById(R.id.et_property_custom_value);
		name.setText(getString(R.string.property_name_val1, property.mName));
		value.setText(getString(R.string.origin_property_value_val1, property.mOriginValue));
		customValue.setText(property.mValue);
		// Each edit replaces property.mValue, the value shown as the override.
		customValue.addTextChangedListener(new PropertyValueTextWatcher(property));
		return propertyView;
	}

	private void updatePropertyList() {
		ArrayList<String> namesList = PropertiesChecker.getPropertyNameList();
		ArrayList<Property> openfireProperties = new ArrayList<Property>();
		HashMap<String, String> fakePropertiesValuesMap = pm.getServerPropertyFakeValues();
		for (String name : namesList) {
			String originalValue = getProperty(name);
			// A stored override wins unless it is null or empty: original "10" with override ""
			// shows "10", with override "20" shows "20".
			String value = fakePropertiesValuesMap.get(name);
			if (TextUtils.isEmpty(value)) {
				value = originalValue;
			}
			openfireProperties.add(new Property(name, originalValue, value));
		}
		// Filled from a temporary list so mPropertyList switches to the new rows in one step.
		mPropertyList.clear();
		mPropertyList.addAll(openfireProperties);
	}

	private String getProperty(String name) {
		return FSM.GetProperty(name);
	}



	/**
	 * Name, value read from FSM, and current value (override or original).
	 */
	private static final class Property {
		private String mName;
		private String mOriginValue;
		private String mValue;
		public Property(String name, String originValue, String value) {
			mName = name;
			mOriginValue = originValue;
			mValue = value;
		}
	}

	private static final class PropertyValueTextWatcher implements TextWatcher {

		private final Property mProperty;

		public PropertyValueTextWatcher(Property property) {
			mProperty = property;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mProperty.mValue = s.toString();
		}
	}

}
