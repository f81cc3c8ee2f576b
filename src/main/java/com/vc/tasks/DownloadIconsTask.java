/*
 * Downloads each icon's URL, passing its last-modified date and a 100 KB cap, then decodes any
 * returned bytes into the icon's bitmap and updates its date in place. It returns every icon,
 * changed or not, or null on any exception. The listener then gets onReceived or onFailed, unless
 * the task was cancelled.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.vc.data.WebIcon;
import com.vc.data.struct.DatedData;
import com.vc.interfaces.observer.OnSocialIconsReceivedListener;
import com.vc.utils.log.AppLogger;
import com.vc.utils.network.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadIconsTask extends AsyncTask<WebIcon, Integer, List<WebIcon>> {

	private static final int ONE_HUNDRED_KILOBYTES = 100 * 1024; // 100 Kb
	public static final int MAX_ICON_SIZE = ONE_HUNDRED_KILOBYTES;
	
	private OnSocialIconsReceivedListener listener;
	
	public DownloadIconsTask(OnSocialIconsReceivedListener listener) {
		setSocialIconsReceivedListener(listener);
	}

	public void setSocialIconsReceivedListener(OnSocialIconsReceivedListener listener) {
		this.listener = listener;
	}


	@Override
	protected List<WebIcon> doInBackground(WebIcon... icons) {
		try {
			for(int i = 0; i < icons.length; i++){
				// When nothing is returned, the icon keeps its old bitmap and date.
				DatedData dd = HttpUtils.executeDatedDataHttpRequest(icons[i].url, icons[i].getModifedDate(), MAX_ICON_SIZE);

				// Breaking out still returns the partly updated list.
				if (isCancelled()) {
					break;
				}

				Bitmap bitmap = null;
				if (dd != null && dd.data != null) {
					bitmap = BitmapFactory.decodeByteArray(dd.data, 0, dd.data.length);
					icons[i].setBitmap(bitmap);
					icons[i].setModifedDate(dd.date);

					if (isCancelled()) {
						break;
					}
				}
			}
		} catch (Exception e) {
			AppLogger.printStackTraceI(e);

			// Icons updated before the exception keep their new data.
			return null;
		}

		List<WebIcon> res = new ArrayList<>();
		for(int i = 0; i < icons.length; i++){
			res.add(icons[i]);
		}

		return res;
	}

	@Override
	protected void onPostExecute(List<WebIcon> result) {
		// A cancelled task notifies neither listener method.
		if (listener != null && !isCancelled()) {
			if (result != null) {
				listener.onReceived(result);
			} else {
				listener.onFailed();
			}
		}
	}
}
