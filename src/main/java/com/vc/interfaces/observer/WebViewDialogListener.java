/*
 * Outcomes of a web view dialog: cancel, captured WebAuthData, or that data with an access token.
 */
package com.vc.interfaces.observer;

import com.vc.data.WebAuthData;

public interface WebViewDialogListener {
    void onCancel();

    void onDataCatched(WebAuthData data);

    void onAuthDataCatched(WebAuthData data, String accessToken);
}
