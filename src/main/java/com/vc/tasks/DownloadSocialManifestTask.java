/*
 * Downloads a JSON manifest of social networks on a background thread, builds network settings
 * from its "networks" array and collects one icon per network where one is available.
 * doInBackground stores the parsed list and icons in fields, and onPostExecute, on the UI thread,
 * hands them to a weakly held listener or reports failure. When a listener was given, a failure in
 * a first-try task starts one more task with the same URL and secondTry set, so a failing retry
 * does not start another. When the server type is the online service, a built-in network entry is
 * appended to the parsed ones.
 */
package com.vc.tasks;

import android.os.AsyncTask;

import com.vc.data.SocialSettings;
import com.vc.data.WebIcon;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.model.VCEngine;
import com.vc.utils.network.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSocialManifestTask extends AsyncTask<String, Integer, Exception>
{
    private static final String NETWORKS_KEY = "networks";
    /**
     * Held weakly so the task does not keep the listener alive; once it is collected, results and
     * failures are no longer delivered.
     */
    private WeakReference<DownloadListener> mDownloadListenerRef;
    /**
     * Set by parseIconLinks in the background and read in onPostExecute; a null value there counts
     * as failure.
     */
    private WebIcon[] mDownloadedIconLinks;
    private List<SocialSettings.SocialNetwork> mDownloadedNetworks;
    /**
     * Marks a retry task, and secondTryUrl keeps the URL given to execute so fireOnFailed can
     * start the retry with it.
     */
    private boolean secondTry = false;
    private String secondTryUrl = "";

    public interface DownloadListener
    {
        void onDownloaded(final List<SocialSettings.SocialNetwork> networks, final WebIcon[] icons);

        void onFailed();
    }

    public DownloadSocialManifestTask(final DownloadListener listener, boolean secondTry)
    {
        setDownloadListener(listener);
        this.secondTry = secondTry;
    }


    /**
     * A null listener clears the reference, so both fire methods do nothing and no retry is
     * started.
     */
    public void setDownloadListener(final DownloadListener listener)
    {
        if (listener != null)
        {
            mDownloadListenerRef = new WeakReference<>(listener);
        } else
        {
            mDownloadListenerRef = null;
        }
    }

    @Override
    protected Exception doInBackground(String... urls)
    {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // Exactly one URL is expected; with none or several nothing is fetched and null is
        // returned, which onPostExecute reports as failure because the result fields stay null.
        if (urls.length == 1)
        {
            try
            {
                secondTryUrl = urls[0];
                String string = HttpUtils.executeStringHttpRequest(urls[0]);
                // If the task was cancelled during the request, the response is not parsed.
                if (!isCancelled())
                {
                    parseManifest(string);
                    parseIconLinks();
                }

            } catch (Exception e)
            {
                // The exception is returned rather than thrown so onPostExecute can report it on
                // the UI thread.
                return e;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception exception)
    {
        if (!isCancelled())
        {
            // Success needs both fields; an empty icon array still counts as success.
            if (exception == null && mDownloadedNetworks != null && mDownloadedIconLinks != null)
            {
                fireOnDownloaded(mDownloadedNetworks, mDownloadedIconLinks);
            } else
            {
                if (exception != null)
                {
                    exception.printStackTrace();
                }

                fireOnFailed();
            }
        }
    }

    private void fireOnDownloaded(final List<SocialSettings.SocialNetwork> networks, final WebIcon[] icons)
    {
        if (mDownloadListenerRef != null)
        {
            DownloadListener listener = mDownloadListenerRef.get();
            if (listener != null)
            {
                listener.onDownloaded(networks, icons);
            }
        }
    }

    private void fireOnFailed()
    {
        if (mDownloadListenerRef != null)
        {
            DownloadListener listener = mDownloadListenerRef.get();
            if (listener != null)
            {
                listener.onFailed();
            }
            // The retry reuses the same listener and passes true, so a failing retry ends without
            // starting a third task.
            if (!secondTry)
            {
                new DownloadSocialManifestTask(listener, true).execute(secondTryUrl);
            }
        }
    }

    private void parseManifest(String configJSONText) throws JSONException
    {
        JSONObject jsonResponse = new JSONObject(configJSONText);

        parseNetworks(jsonResponse);
        parseInvitations(jsonResponse);
    }

    private void parseNetworks(JSONObject rootJsonObject) throws JSONException
    {
        mDownloadedNetworks = new ArrayList<>();

        new PreferencesManager(VCEngine.appInfo().getAppCtx());

        // getJSONArray throws JSONException when the key is missing or not an array, and
        // doInBackground returns that exception as the failure.
        JSONArray networks = rootJsonObject.getJSONArray(NETWORKS_KEY);

        final int networksCount = networks.length();
        for (int netIndex = 0; netIndex < networksCount; ++netIndex)
        {
            JSONObject network = networks.getJSONObject(netIndex);
            SocialSettings.SocialNetwork socialNetwork = new SocialSettings.SocialNetwork(network);
            mDownloadedNetworks.add(socialNetwork);
        }
        // The built-in entry is appended after all downloaded networks.
        if (VCEngine.getManagers().getAppLogic().getConnectionChangesHandler().getServerType() == ServerType.ONLINE_SERVICE)
            addIconTrueConf();
    }

    /**
     * Builds a minimal network object with an id, a name, two features and an empty pictures
     * object, and wraps it like a downloaded entry; any error is printed and swallowed, so the
     * manifest still succeeds without it.
     */
    private void addIconTrueConf()
    {
        try
        {
            JSONObject trueConfObject = new JSONObject();
            trueConfObject.put("id", "tc");
            trueConfObject.put("name", "TrueConf");
            JSONObject features = new JSONObject();
            features.put("login3", "");
            features.put("import", "");
            trueConfObject.put("features", features);
            JSONObject pictures = new JSONObject();
            pictures.put("pictures", "");
            trueConfObject.put("pictures", pictures);

            SocialSettings.SocialNetwork socialNetwork = new SocialSettings.SocialNetwork(trueConfObject);
            mDownloadedNetworks.add(socialNetwork);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void parseInvitations(JSONObject rootJsonObject) throws JSONException
    {
    }

    /**
     * Networks whose getAppropriateIcon returns null are skipped, so icons and networks need not
     * line up: with three networks and a null for the middle one, the array holds two icons.
     */
    private void parseIconLinks()
    {
        if (mDownloadedNetworks != null)
        {
            ArrayList<WebIcon> iconList = new ArrayList<>();
            for (SocialSettings.SocialNetwork sn : mDownloadedNetworks)
            {
                WebIcon appropriateIcon = sn.getAppropriateIcon();
                if (appropriateIcon != null)
                    iconList.add(appropriateIcon);
            }

            mDownloadedIconLinks = new WebIcon[iconList.size()];

            for (int i = 0; i < mDownloadedIconLinks.length; ++i)
            {
                mDownloadedIconLinks[i] = iconList.get(i);
            }
        }
    }
}
