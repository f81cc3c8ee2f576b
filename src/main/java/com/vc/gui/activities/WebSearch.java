/*
 * Hosts a web search page in a WebView that subclasses create. Its URL is built from the
 * configured search address, the caller id, an optional query and the login session key. The URL
 * is loaded at most once per query: mUrlLoaded is set on the first successful load and reset only
 * when voice search delivers a new query. Bus registration runs from onResume to onPause, and
 * form-order updates retry the load. The anchor of each finished page decides whether back leaves
 * the activity or asks the page to go back.
 */
package com.vc.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.SearchPage;
import com.vc.gui.logic.web.DefaultWebViewClient;
import com.vc.intent.EventCheckInet;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.model.ActivitySwitcher;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.network.UrlBuilder;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebSearch extends TCBaseActivity {
	private static final String TAG = WebSearch.class.getSimpleName();
	/**
	 * Starts as SETTINGS, so back leaves the activity until a finished page reports another
	 * anchor.
	 */
	private SearchPage mSearchPage = SearchPage.SETTINGS;
	protected WebView mWebView;
	/**
	 * Guards against reloading; it is set through getAndSet only once a URL with both id and
	 * session key has been built.
	 */
	protected final AtomicBoolean mUrlLoaded = new AtomicBoolean(false);
	protected String mQuery;

	private void listenCallbacks() {
		// Throws on a second registration; onResume and onPause keep registration and removal
		// paired.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		} else {
			throw new IllegalStateException(getString(R.string.exception_eventbus));
		}
	}

	private void notListenCallbacks() {
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(EventUpdateFormOrder event) {
		AppLogger.i(TAG, "Receive EventUpdateFormOrder");
		updateUrlLoading();
		ActivitySwitcher.showUrgentActivity(this, null);
	}

	public void onEventMainThread(EventCheckInet event) {
		AppLogger.i(TAG, "Receive EventCheckInet");
		ActivitySwitcher.showUrgentActivity(this, null);
	}


	@Override
	protected void onStart() {
		TraceHelper.traceActivityLifeCycle();
		super.onStart();
	}

	@Override
	protected void onStop() {
		TraceHelper.traceActivityLifeCycle();
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceHelper.traceActivityLifeCycle();
		super.onCreate(savedInstanceState);
		// When an urgent activity is shown instead, setupUI is skipped.
		if (ActivitySwitcher.showUrgentActivity(this, null))
			return;

		setupUI();
	}

	public void setupUI() {
	}

	@Override
	protected void onResume() {
		TraceHelper.traceActivityLifeCycle();
		super.onResume();
		if (ActivitySwitcher.showUrgentActivity(this, null))
			return;
		listenCallbacks();
	}

	@Override
	protected void onPause() {
		TraceHelper.traceActivityLifeCycle();
		notListenCallbacks();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		TraceHelper.printTraceMethodName();

		// On the settings page back leaves the activity; on any other page the page's own moveback
		// script handles it.
		if (mSearchPage == SearchPage.SETTINGS) {
			super.onBackPressed();
		} else {
			webViewMoveBack();
		}
	}

	/**
	 * Leaves the activity regardless of the current search page.
	 */
	public void onBackActionClick(View view) {
		super.onBackPressed();
	}

	protected void webViewMoveBack() {
		// Runs the moveback JavaScript function of the loaded document.
		mWebView.loadUrl("javascript:moveback();");
	}

	protected void updateUrlLoading() {
		String urlSearch = PropertiesChecker.getUrlWebSearch();
		final String id = MyProfile.getMyId();
		final String sessionKey = VCEngine.getManagers().getAppLogic().getJniManager().GetLoginSessionKey();
		urlSearch = UrlBuilder.addParameter(urlSearch, "call_id", id);

		if (!TextUtils.isEmpty(mQuery)) {
			urlSearch = UrlBuilder.addParameter(urlSearch, "q", mQuery);
		}

		// The q parameter is added only when a voice query exists, and k is appended last.
		final String url = UrlBuilder.addParameter(urlSearch, "k", sessionKey);
		// the session key itself is kept out of the log
		AppLogger.i(TAG, "id = " + id + " sessionKey present = " + !TextUtils.isEmpty(sessionKey));

		// The conditions short-circuit, so getAndSet runs and marks the URL loaded only when url,
		// id and key are all non-empty. A later call with the flag already set loads nothing.
		if (url != null && id != null && sessionKey != null && url.length() > 0 && id.length() > 0 && sessionKey.length() > 0
				&& !mUrlLoaded.getAndSet(true)) {
			// urlSearch is logged rather than url because it does not yet carry the k parameter.
			AppLogger.i(TAG, "url = " + urlSearch);
			mWebView.loadUrl(url);
		} else if (sessionKey == null || sessionKey.length() == 0) {
			AppLogger.e(TAG, "Native library loaded but no sessionKey");
		} else if (!mUrlLoaded.get()) {
			AppLogger.e(TAG, "Error. url = " + urlSearch);
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		TraceHelper.printTraceMethodNameIfNeed();
		AppLogger.e(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
		if (requestCode == ActivitySwitcher.VOICE_SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The first recognizer result becomes the query, and the loaded flag is reset so
			// updateUrlLoading reloads with q.
			if (results != null && results.size() > 0) {
				mQuery = results.get(0);
				if (!TextUtils.isEmpty(mQuery)) {
					mUrlLoaded.set(false);
					updateUrlLoading();
				}
			}
		}
	}

	protected class SearchWebViewClient extends DefaultWebViewClient {
		public SearchWebViewClient(final Activity activity) {
			super(activity);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			// The page name comes from the URL anchor of each finished page.
			setSearchPage(UrlBuilder.getAnchor(url));
		}
	}

	private void setSearchPage(final String value) {
		try {
			// The anchor is upper-cased and trimmed before matching a SearchPage name, so "foo "
			// becomes "FOO". If no constant has that name, or the anchor is null, the exception
			// sends the page back to SETTINGS.
			mSearchPage = SearchPage.valueOf(value.toUpperCase().trim());
		} catch (Exception e) {
			mSearchPage = SearchPage.SETTINGS;
		}
	}
}
