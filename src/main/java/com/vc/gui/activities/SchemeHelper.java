/*
 * Turns an incoming deep-link intent into a request for ExternalSchemeHelperService, then sends
 * the user to the next screen based on the service's replies. handleIntent records the link,
 * strips the target_url marker, URL-decodes it and removes the scheme prefix. Text that is not a
 * web URL goes straight to the service; a web URL is fetched on the downloadPage thread, and its
 * al:android:url meta tag supplies the text for the service. Each request carries clientMessenger,
 * so the service answers through ClientHandler, which opens the address book or the login screen.
 * The service is bound from onStartImpl to onStopImpl.
 */
package com.vc.gui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.vc.data.enums.AutoLoginType;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.intent.Data;
import com.vc.jnilib.FSM;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.LinkHelper;
import com.vc.videochat.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SchemeHelper extends TCBaseActivity {

    private static final String TAG = SchemeHelper.class.getSimpleName();
    public static final String EXTRA_CONFERENCE_NAME = "extra_conference_name";
    private static final String COMPONENT = "component";
    /**
     * Created in initServiceConnection during onCreateImpl, before onStartImpl first binds with
     * it.
     */
    private ServiceConnection mServiceConnection;
    private final PreferencesManager preferencesManager = new PreferencesManager(
            VCEngine.appInfo().getAppCtx());

    /**
     * Set from the bindService result and again on connect, and cleared on disconnect and by
     * doUnBind, so doBind binds only once until then.
     */
    private boolean isBound = false;
    /**
     * Link text reduced step by step in handleIntent; downloadPage reads it on its own thread,
     * which starts only after the rewriting has finished.
     */
    private String schemeSpecificPart = "";

    /**
     * Messenger to the bound service, set in onServiceConnected.
     */
    private Messenger serviceMessenger;
    /**
     * Passed in every service intent so that replies reach a ClientHandler; the handler is created
     * along with the activity on the main thread, so its messages run there.
     */
    private final Messenger clientMessenger = new Messenger(
            new ClientHandler());
    private final ClientHandler clientHandler = new ClientHandler();
    private View cancelBtn;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        Log.e("SCHEME", "start");
        // VCEngine's isVisicall flag stays true from here until onDestroyImpl resets it.
        VCEngine.instance().isVisicall = true;
        setContentView(R.layout.activity_scheme_helper);
        // The connection must exist before onStartImpl binds; handleIntent works only on the
        // launching intent, here in onCreateImpl.
        initServiceConnection();
        handleIntent(getIntent());
    }

    @Override
    protected void onStartImpl() {
        doBind();
    }


    @Override
    protected void onStopImpl() {
        doUnBind();
    }

    @Override
    protected void onDestroyImpl() {
        VCEngine.instance().isVisicall = false;
    }

    private void initServiceConnection() {
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                isBound = false;
                log("Service Disconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                isBound = true;
                serviceMessenger = new Messenger(service);
                log("Service Connected");

            }
        };
    }

    private void doBind() {
        if (!isBound) {

            Intent serviceIntent = new Intent(this,
                    ExternalSchemeHelperService.class);
            // With BIND_AUTO_CREATE the service is created if needed; isBound records whether the
            // bind request was accepted, before onServiceConnected confirms it.
            isBound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    private void doUnBind() {
        if (isBound) {
            unbindService(mServiceConnection);
        }
        // Reset even when nothing was bound, so the next onStartImpl binds again.
        isBound = false;
    }

    private void handleIntent(Intent intent) {
        AppLogger.i(TAG, "intent = " + intent + "\ninfo = " + Data.dumpData(intent));

        Uri data;
        if (intent != null && (data = intent.getData()) != null) {
            schemeSpecificPart = data.toString();
            // The whole undecoded link is saved as the last deep link before any rewriting.
            preferencesManager.putLastDeepLink(schemeSpecificPart);
            // When the link carries target_url and the JNI manager's auto-login type is NONE, the
            // raw Uri is also stored on appInfo.
            if (schemeSpecificPart.contains("?target_url=")
                    && VCEngine.getManagers().getAppLogic().getJniManager().GetAutoLoginType() == AutoLoginType.NONE) {
                VCEngine.appInfo().setFacebookDeepLink(data);
            }
            // Removing the marker leaves the wrapped value, which is then URL-decoded; if decoding
            // fails on a bad escape, the text is kept undecoded.
            schemeSpecificPart = schemeSpecificPart
                    .replace("?target_url=", "");
            try {
                schemeSpecificPart = URLDecoder.decode(schemeSpecificPart, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                AppLogger.printStackTraceI(e);
            }

            schemeSpecificPart = schemeSpecificPart.replaceAll(
                    Html.fromHtml(data.getScheme()).toString() + ":", "");
            if (schemeSpecificPart.startsWith("//")) {
                schemeSpecificPart = schemeSpecificPart.substring(2);
            }

            // Anything LinkHelper does not accept as a web URL is handed to the service as it is;
            // a stop request with the same intent is issued before the start.
            if (!LinkHelper.isValidWebUrl(schemeSpecificPart)) {
                Intent serviceIntent = ExternalSchemeHelperService
                        .generateIntent(this, schemeSpecificPart, 0L, clientMessenger);
                stopService(serviceIntent);
                startService(serviceIntent);
            } else {
                // A web URL is resolved on the downloadPage thread because it needs a blocking
                // network fetch.
                if (downloadPage.isAlive()) {
                    downloadPage.interrupt();
                }
                downloadPage.start();
            }
        }
    }

    /**
     * Fetches the page named by schemeSpecificPart and looks for the link that the service should
     * receive.
     */
    public Thread downloadPage = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                String text = schemeSpecificPart;
                if (!text.startsWith("http")) {
                    text = "http://" + text;
                }
                Log.e("SCHEME", text);
                Document doc;

                // Blocking Jsoup fetch with a fixed user agent; network failures arrive as
                // IOException and are shown as a toast.
                doc = Jsoup.connect(text).userAgent("Mozilla").get();

                Elements elements = doc.select("meta");


                boolean found = false;
                // The first meta tag whose property equals al:android:url, ignoring case, wins.
                // Its content, minus the scheme prefix, is sent to the service through the
                // application context; if no tag matches, an invalid-conference toast is shown.
                for (Element e : elements) {
                    if (e.attr("property").equalsIgnoreCase("al:android:url")) {
                        String visicallUrl = e.attr("content");
                        visicallUrl = visicallUrl.replace("trueconf:", "");
                        Intent serviceIntent = ExternalSchemeHelperService.generateIntent(VCEngine.appInfo().getAppCtx(), visicallUrl, 0L, clientMessenger);
                        VCEngine.appInfo().getAppCtx().startService(serviceIntent);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    AlertGenerator.showToast(R.string.conf_create_invalid_conf_id);
                }
            } catch (IOException e) {
                AlertGenerator.showToast(e.getMessage());
                AppLogger.printStackTraceI(e);
            }

        }
    });


    /**
     * Static, so it keeps no reference to the activity; all the state it reads comes from VCEngine
     * and FSM.
     */
    public static final class ClientHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            final JniMethodConvention jni = VCEngine.getManagers().getAppLogic().getJniManager();
            // Both shut-down replies open the address book in a new task with CLEAR_TOP, but only
            // while the JNI manager is running and FSM is in the normal state. A failed login
            // always opens the login screen, and other message codes only reach
            // super.handleMessage.
            switch (msg.what) {
                case ExternalSchemeHelperService.MSG_SERVICE_SHUT_DOWN:
                    log("Service ShutDown");
                    if (jni.isRunning()) {
                        if (FSM.GetState() == FSM.State.normal) {
                            startContactTabs();
                        }
                    }

                    break;
                case ExternalSchemeHelperService.MSG_SERVICE_DOES_NOT_SHUT_DOWN:
                    log("Service Does Not Shut down");
                    if (jni.isRunning()) {
                        if (FSM.GetState() == FSM.State.normal) {
                            Intent contactsTabs = new Intent(
                                    VCEngine.appInfo().getAppCtx(),
                                    VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));

                            contactsTabs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            VCEngine.appInfo().getAppCtx().startActivity(contactsTabs);
                        }
                    }


                    break;
                case ExternalSchemeHelperService.MSG_SERVICE_LOGIN_FAILED:
                    log("Service Login");
                    Intent login = new Intent(
                            VCEngine.appInfo().getAppCtx(),
                            VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.LOGIN));
                    login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    VCEngine.appInfo().getAppCtx().startActivity(login);
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Repeats the FSM normal-state check itself, so it can be called without a prior check.
         */
        public void startContactTabs() {
            if (FSM.GetState() == FSM.State.normal) {
                Intent contactsTabs = new Intent(
                        VCEngine.appInfo().getAppCtx(),
                        VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.ADDRESS_BOOK));

                contactsTabs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                VCEngine.appInfo().getAppCtx().startActivity(contactsTabs);
            }
        }
    }

    /**
     * Static so that ClientHandler, a static nested class, can log under this activity's tag.
     */
    private static void log(String msg) {
        AppLogger.i(TAG, msg);
    }


}
