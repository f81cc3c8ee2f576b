/*
 * Drives a page-loading progress bar from WebView load progress and turns JavaScript alert
 * messages into parsed web callbacks for an optional listener. onJsAlert passes the alert text to
 * WebCommandsHandler.parseWebCallback. When that text is a JSON object with a status key, it also
 * signals onJsToggle(true). Window-close requests go to the same listener, while confirm and
 * prompt dialogs are confirmed at once. With a null listener, only the progress bar and logging
 * take effect.
 */
package com.vc.gui.logic.web;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.vc.interfaces.observer.ChromeClientCallback;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

public class DefaultWebChromeClient extends WebChromeClient {
    private static final String TAG = DefaultWebChromeClient.class.getSimpleName();
    /**
     * Read once when the class loads, from the engine config; it gates every log call in this
     * class.
     */
    private static final boolean PRINT_LOG = VCEngine.getConfig().isDebug;
    private final ChromeClientCallback mChromeClientCallback;
    private final WebCommandsHandler mWebCommandsHandler;
    private final ProgressBar mPbPageLoading;

    /**
     * Passes a null callback, so every branch in this class that depends on the callback is
     * skipped.
     */
    public DefaultWebChromeClient(ProgressBar mPbPageLoading) {
        this(mPbPageLoading, null);
        if (PRINT_LOG) {
            AppLogger.i("Google", "Start WebClient with CallBack null");
        }
    }

    public DefaultWebChromeClient(ProgressBar mPbPageLoading, ChromeClientCallback chromeClientCallback) {
        mWebCommandsHandler = new WebCommandsHandler();
        this.mPbPageLoading = mPbPageLoading;
        mChromeClientCallback = chromeClientCallback;
        if (PRINT_LOG) {


        }

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar takes the raw progress value, which WebView reports on a 0 to 100 scale.
        mPbPageLoading.setProgress(newProgress);

        if (PRINT_LOG) {
            AppLogger.e(TAG, "Progress is " + newProgress);
        }
        // Reaching 100 hides the bar, and any lower value shows it again, so the next page load
        // brings it back.
        if (newProgress >= 100) {
            mPbPageLoading.setVisibility(View.GONE);
            if (PRINT_LOG) {
                AppLogger.i(TAG, "WebClient with CallBack " + mChromeClientCallback);
            }

        } else {
            mPbPageLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (PRINT_LOG) {
            AppLogger.i(TAG, "Window want to close");

        }
        // The listener is optional; with none, the close request is only logged.
        if (mChromeClientCallback != null) {
            mChromeClientCallback.onCloseWindow();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (PRINT_LOG) {
            AppLogger.e(TAG, "onJsAlert() message = " + message + " url = " + url);
        }
        if (mChromeClientCallback != null) {
            // The parsed result is passed even when it is empty. For example, {"status":"pending"}
            // yields an empty TCWebCallback but still passes isWebCallBackValid below, because
            // that check looks only for the status key.
            mChromeClientCallback.onTCWebCallback(mWebCommandsHandler.parseWebCallback(message));
            if (WebCommandsHandler.isWebCallBackValid(message)) {
                mChromeClientCallback.onJsToggle(true);
            }
        }
        // Confirming and returning true marks the alert as handled, so WebView shows no native
        // dialog and the page script continues.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        if (PRINT_LOG) {
            AppLogger.i(TAG, "onJsConfirm() message = " + message + " url = " + url);
        }
        // Every confirm() from the page is accepted, so page scripts see it as answered
        // positively.
        result.confirm();
        return true;

    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {


        if (PRINT_LOG) {
            AppLogger.i(TAG, "onJsPrompt message = " + message + " url = " + url);
        }
        // Each prompt is confirmed without supplying text, and no dialog is shown.
        result.confirm();
        return true;

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        if (PRINT_LOG) {

            if (consoleMessage == null) {
                AppLogger.i(TAG, "consoleMessage = " + consoleMessage);
            } else {
                AppLogger.i(TAG, consoleMessage + "line" +
                        consoleMessage.lineNumber() + " " +
                        consoleMessage.messageLevel() + " sourceId=" +
                        consoleMessage.sourceId() + " msg=" +
                        consoleMessage.message());
            }

        }
        // Returning true tells WebView the message was handled, so it does not log it itself.
        return true;
    }


}
