/*
 * Static helpers that notification code uses to reach the engine singletons: status-bar resource
 * ids, large-icon bitmaps, string resources and two questions about the current conference.
 */
package com.vc.gui.notification.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;

import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.StatusBarResources;
import com.vc.model.VCEngine;

/**
 * Инструменты для вспомогательных задач, используемых при создании уведомлений
 */
public class Ext {

    public static StatusBarResources obtainResource() {
        return VCEngine.appInfo().getGuiHelper().getStatusBarResources();
    }

    /**
     * For ONLINE, WARNING and NEW_CONTACT_ADDED, the big icon is drawn into a transparent
     * ARGB_8888 bitmap of its intrinsic size, inset 8 px on every side. A 96×96 drawable therefore
     * fills the middle 80×80 with an 8 px clear border. The drawable needs a positive intrinsic
     * size, or createBitmap throws. Other resources are decoded directly, and BitmapFactory
     * returns null when the id is not a decodable bitmap.
     */
    public static Bitmap decodeResource(StatusBarResources.StatusBarResource statusBarResource) {
		final Resources res = VCEngine.appInfo().getAppCtx().getResources();
		final Bitmap resource;
        switch (statusBarResource) {
			case ONLINE:
			case WARNING:
			case NEW_CONTACT_ADDED:
                // big logo and small status so adjust icons
                final Drawable draw = res.getDrawable(obtainResource().getBigIconId(statusBarResource));
                final int border = 8;
                resource = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(resource);
                draw.setBounds(border, border, canvas.getWidth()-border, canvas.getHeight()-border);
                draw.draw(canvas);
                break;
			default:
				resource = BitmapFactory.decodeResource(res, obtainResource().getBigIconId(statusBarResource));
        }
        return resource;
    }

    public static IConferenceManager getConferenceManager() {
		return VCEngine.getManagers().getAppLogic().getConferenceManager();
	}

    public static String getString(@StringRes int resId) {
        return VCEngine.appInfo().getAppCtx().getString(resId);
    }

    /**
     * Returns true when the conference manager reports that the call starts audio-only; the
     * manager is looked up afresh on each call.
     */
    public static boolean audioCall() {
        return getConferenceManager().startWithAudioOnly();
    }

    public static boolean isP2PCall() {
        return getConferenceManager().isP2PCall();
    }

}
