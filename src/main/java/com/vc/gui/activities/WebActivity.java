/*
 * Shows a single web page whose URL and toolbar title come from the starting intent, first
 * upgrading vk.com links from http to https. Back navigation stays inside the WebView only until
 * the page path matches the initial URL again. Commands and errors reported by the page close the
 * activity. File downloads go to DownloadManager; on older Android it first asks for storage
 * permission and replays the download once granted. SSL errors never let the load continue, and
 * the toolbar and status bar are coloured from the saved theme.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.web.DefaultWebChromeClient;
import com.vc.gui.logic.web.DefaultWebViewClient;
import com.vc.gui.logic.web.WebCommandsHandler;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.observer.ChromeClientCallback;
import com.vc.model.VCEngine;
import com.vc.utils.GAHelper;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

public class WebActivity extends TCBaseActivity implements ChromeClientCallback,
		DownloadListener, ThemeChangeListener {
	private static final String VK = "vk.com";
	private String mUrl, mNameToAb;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private static final String TAG = WebActivity.class.getSimpleName();
	public static final String RECOVERY_PASS = "email_or_login";
	public static final String TARIFF = "tariff";
	private PreferencesManager pm;
	/**
	 * Download arguments held while the storage permission request is open; a non-null mPendingUrl
	 * marks a download waiting for the permission result.
	 */
	private String mPendingUrl, mPendingContentDisposition, mPendingMimetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		pm = new PreferencesManager(this);

		mWebView = (WebView) findViewById(R.id.wv_web_activity);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_dialog_browser);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_web_activity);
		mToolbar.setElevation(getResources().getDimension(R.dimen.toolBar_elevation));

		setSupportActionBar(mToolbar);
		ActionBar ab = getSupportActionBar();

		final Intent intent = getIntent();
		if (intent != null) {
			mNameToAb = getNameForActionBar(intent);
			mUrl = getUrl(intent);
		}

		// Only URLs containing vk.com are rewritten, and mUrl must already have been read from the
		// intent at this point.
		if (mUrl.contains(VK)) {
			changeUrlIfVkLink();
		}

		if (ab != null) {
			ab.setHomeAsUpIndicator(R.drawable.ic_cancel_home_indicator);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(mNameToAb);
		}

		GAHelper.trackScreen(getNameForAnalitycs(mUrl));

		loadPage();

		setTheme();
	}

	private void changeUrlIfVkLink() {
		String strHttps = "https:";
		String strHttp = "http:";

		if (mUrl.startsWith(strHttp))
			mUrl = mUrl.replace(strHttp, strHttps);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Tariff is tested first, so a URL containing both markers is tracked as the tariff screen; a
	 * URL with neither gives an empty screen name.
	 */
	private String getNameForAnalitycs(String mUrl) {
		if (mUrl.contains(TARIFF))
			return getString(R.string.tariff_activity);
		if (mUrl.contains(RECOVERY_PASS))
			return getString(R.string.recovery_pass);
		return "";
	}

	private String getNameForActionBar(Intent intent) {
		return intent.getExtras().getString(CustomIntent.EXTRA_WINDOW_NAME);
	}


	private String getUrl(Intent intent) {
		return intent.getExtras().getString(CustomIntent.EXTRA_URL);
	}

	private void loadPage() {
		// Clearing the cache and the stored SSL decisions makes each opening load fresh content
		// and re-run SSL checks instead of reusing earlier answers.
		mWebView.clearCache(true);
		mWebView.clearSslPreferences();
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new UserDataWebViewClient(this));
		mWebView.setWebChromeClient(new DefaultWebChromeClient(mProgressBar, this));

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		// This activity receives the page's download requests in onDownloadStart.
		mWebView.setDownloadListener(this);

		mWebView.loadUrl(mUrl);

	}

	@Override
	public void onBackPressed() {
		// Going back inside the WebView is allowed only when it has history and the current page's
		// path differs from the path of the URL the activity was opened with.
		boolean canGoBack = mWebView != null && mWebView.canGoBack();

		if (canGoBack) {
			try {
				java.net.URI uri = new java.net.URI(mUrl);
				final String regPath = uri.getPath();

				java.net.URI originalUri = new java.net.URI(mWebView.getOriginalUrl());
				final String originalPath = originalUri.getPath();


				canGoBack = !originalPath.equalsIgnoreCase(regPath);

			} catch (Exception e) {
				AppLogger.printStackTraceI(e);
				canGoBack = false;
			}
		}

		if (canGoBack) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCloseWindow() {
		closeBrowser();
	}

	@Override
	public void onTCWebCallback(WebCommandsHandler.TCWebCallback webCallback) {
		if (webCallback == null) {
			AppLogger.e(TAG, "failed get web callback");
			return;
		}

		final WebCommandsHandler.WebCommand webCommand = webCallback.getWebCommand();
		final WebCommandsHandler.WebError webError = webCallback.getWebError();
		if (webCommand != null) {
			// NONE, AUTHORIZE and CLOSE_BROWSER close the page; every other command is ignored
			// here.
			switch (webCommand) {
				case NONE:
				case AUTHORIZE:
				case CLOSE_BROWSER:
					closeBrowser();

				default:
					break;
			}
		} else if (webError != null) {
			// Every error shows its description and both branches close the page; only errors
			// other than a cancellation are also logged.
			String description = webError.getDesription();
			Toast.makeText(this, description, Toast.LENGTH_LONG).show();

			if (webError == WebCommandsHandler.WebError.OPERATION_CANCELED) {
				closeBrowser();
			} else {
				AppLogger.i(TAG, "web error:" + webError.getStringValue());
				closeBrowser();
			}
		}
	}

	private void closeBrowser() {
		// finish is posted to the engine's handler rather than called directly, so the activity is
		// not finished from inside the callback that asked for it.
		VCEngine.getHandler().post(this::finish);
	}

	@Override
	public void onJsToggle(boolean isToggle) {
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
								String contentDisposition, String mimetype,
								long contentLength) {

		// Before Android Q, writing to the public Downloads folder needs WRITE_EXTERNAL_STORAGE.
		// Without it, the request is stored and the permission asked for, and
		// onRequestPermissionsResult replays it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
				&& ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			mPendingUrl = url;
			mPendingContentDisposition = contentDisposition;
			mPendingMimetype = mimetype;
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REPEATED_WRITE_EXTERNAL_STORAGE_REQUEST);
			return;
		}

		// Cleared so that a later permission result cannot start this download a second time.
		mPendingUrl = null;
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));

		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		// The title and the file name both come from URLUtil.guessFileName, using the URL, the
		// Content-Disposition and the MIME type.
		request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
		// The system shows download progress and a notification on completion; the toast appears
		// as soon as the request is queued.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS,
				URLUtil.guessFileName(url, contentDisposition, mimetype));
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		dm.enqueue(request);
		Toast.makeText(this, "File downloaded. Internal storage > Download",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Replays only a pending download for this request code whose first permission was
		// granted. The user agent and length are passed as null and 0 because onDownloadStart does
		// not read them.
		if (requestCode == REPEATED_WRITE_EXTERNAL_STORAGE_REQUEST && mPendingUrl != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			onDownloadStart(mPendingUrl, null, mPendingContentDisposition, mPendingMimetype, 0);
		}
	}

	@Override
	public void setTheme() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Drawing system bar backgrounds, with the translucent flag cleared, lets
		// setStatusBarColor take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// The dark theme uses the header background attribute and any other saved theme uses
		// primary_1, for both the action bar and the status bar.
		if (pm.getSavedTheme(true).equals("THEME_DARK")) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColorAttr(R.attr.background_header)));
			window.setStatusBarColor(getColorAttr(R.attr.background_header));
		} else {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColorAttr(R.attr.primary_1)));
			window.setStatusBarColor(getColorAttr(R.attr.primary_1));
		}
	}

	/**
	 * WebView client that logs each SSL error and cancels the load, asking the user first when the
	 * certificate is untrusted.
	 */
	private class UserDataWebViewClient extends DefaultWebViewClient {
		private Activity activity;

		public UserDataWebViewClient(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			final String message = "SSL Certificate error.";
			AppLogger.d(TAG, message);
			AppLogger.d(TAG, "Url:" + error.getUrl());
			AppLogger.d(TAG, "Certificate:" + error.getCertificate());
			AppLogger.d(TAG, "Primary Error Code:" + error.getPrimaryError());
			AppLogger.d(TAG, "Error:" + error.toString());
			AppLogger.d(TAG, message);
			TraceHelper.printTraceMethodName(message + error.getPrimaryError());

			int code = error.getPrimaryError();
			// No branch calls handler.proceed, so every SSL error ends the load; only untrusted
			// certificates get a dialog.
			if (code == SslError.SSL_UNTRUSTED) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
				// Not cancelable, so the user must pick a button, and each button cancels the
				// handler.
				builder.setCancelable(false);
				builder.setMessage(R.string.notification_error_ssl_cert_invalid);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
						// OK cancels the load but keeps the activity open and records that the SSL
						// warning was shown; Cancel closes the activity as well.
						pm.setSSLWarningShown(true);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						handler.cancel();
					}
				});

				final AlertDialog dialog = builder.create();

				// A dialog cannot be shown for a finishing activity or a stale window token, so in
				// those cases the load is cancelled without asking.
				if (!activity.isFinishing()) {
					// show dialog
					try {
						dialog.show();
					} catch (WindowManager.BadTokenException e) {
						AppLogger.e(TAG, e.getMessage());
						handler.cancel();
					}
				} else {
					AppLogger.e(TAG, "isFinishing!");
					handler.cancel();
				}
			} else {
				handler.cancel();
				Toast.makeText(getApplicationContext(),
						R.string.notification_error_ssl_cert_invalid, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			TraceHelper.printTraceMethodName("url = " + url + "\nview = " + view);
			super.onPageFinished(view, url);

		}
	}

}
