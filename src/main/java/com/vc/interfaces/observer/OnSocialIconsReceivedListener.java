/*
 * Callback that either receives the fetched list of web icons or is told that the fetch failed.
 */
package com.vc.interfaces.observer;

import com.vc.data.WebIcon;

import java.util.List;

public interface OnSocialIconsReceivedListener {
    void onReceived(List<WebIcon> result);

    void onFailed();
}
