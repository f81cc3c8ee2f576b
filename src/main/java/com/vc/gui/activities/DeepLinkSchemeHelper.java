/*
 * Turns an incoming link into an app action. handleIntent decodes the link's URI and takes the
 * text after its last slash as the request text. DeepLinkAction.getAction then picks an action
 * from the host and path segments; for contact-app links, an id read from the contact's data row
 * is swapped in first. handleLink trims the request text to a peer id and starts
 * ExternalSchemeHelperService with it and a suffix naming the action. Conference links instead run
 * downloadPage, which fetches the web page and forwards the app URL found in its meta tags. Every
 * service intent carries clientMessenger.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.CallTypes;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.intent.CustomIntent;
import com.vc.intent.Data;
import com.vc.model.ActivitySwitcher;
import com.vc.model.VCEngine;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.log.AppLogger;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A helper Activity class, used as an entry point to the application
 * while deep links or schemes are used
 */
public class DeepLinkSchemeHelper extends TCBaseActivity {
    private static final String TAG = DeepLinkSchemeHelper.class.getSimpleName();
    /**
     * Extra key under which showProfile passes a PeerDescription in TV mode.
     */
    private static final String PEER_DESCRIPTION = "peer_descr";

    /**
     * Id read from the contact's DATA4 column; stays empty for links not from the contacts host.
     */
    private String strDoWithId = "";
    private String whatDo = "";
    private String searchString = "";

    ArrayList<PeerDescription> contacts  = new ArrayList<>();
    private final Messenger clientMessenger = new Messenger(new SchemeHelper.ClientHandler());

    /**
     * Runs off the main thread because Android does not allow network requests there. The thread
     * reads the link from the activity's current intent, not from handleLink's argument, and
     * finishes the activity whether a link was found, none was found or the fetch failed.
     */
    public Thread downloadPage = new Thread( new Runnable() {
        @Override
        public void run() {
            try {
                String invite = getIntent().getData().toString();
                if(!invite.startsWith("http")){
                    invite = "http://" + invite;
                }
                Document doc = Jsoup.connect(invite).get();

                Elements elements = doc.select("meta");

                boolean isElemExist=false;
                for (Element e : elements) {
                    // The page's al:android:url meta value holds the app link; only the first
                    // match is used.
                    if (e.attr("property").equalsIgnoreCase("al:android:url")){
                        String visicallUrl=e.attr("content");
                        // Only the part after the scheme prefix is handed to the service.
                        visicallUrl=visicallUrl.replace("trueconf:","");

                        Intent intent = ExternalSchemeHelperService.generateIntent(
                                VCEngine.appInfo().getAppCtx(), visicallUrl, 0,
                                clientMessenger);
                        VCEngine.appInfo().getAppCtx().startService(intent);
                        isElemExist=true;
                        break;
                    }
                }
                // With no matching meta tag, the user is told the conference id is invalid.
                if(!isElemExist){
                    AlertGenerator.showToast(R.string.conf_create_invalid_conf_id);
                }

            } catch (IOException | IllegalArgumentException e) {
                AlertGenerator.showToast(e.getMessage());
                AppLogger.printStackTraceI(e);
            }
            finish();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme_helper);

        handleIntent(getIntent());

    }

    private void handleIntent(Intent intent) {
        AppLogger.e(TAG, "intent = " + intent + "\ninfo = " + Data.dumpData(intent));

        if(intent!=null) {
            Uri decode = null;
            // The whole link is URL-decoded first; a malformed escape makes decode throw
            // IllegalArgumentException, and the raw URI is used instead.
            try {
                decode = Uri.parse(URLDecoder.decode(intent.getData().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                AppLogger.printStackTraceI(e);
            } catch (IllegalArgumentException e) {
                AppLogger.printStackTraceI(e);
                decode = intent.getData();
            }
            if(decode!=null){
                String uri_lastPathValue =  decode.toString();
                // This is the text after the last slash, query included: for .../c/123?x=1 it is
                // 123?x=1, which the replace below turns into 123&x=1 so every parameter is
                // separated by &.
                uri_lastPathValue= uri_lastPathValue.substring(uri_lastPathValue.lastIndexOf('/')+1);
                String fromLink = uri_lastPathValue;
                try {
                    fromLink = URLDecoder.decode(uri_lastPathValue, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    AppLogger.printStackTraceI(e);
                }
                String  uri_host =  decode.getHost();

                String lastPathSegment = fromLink.replaceAll("\\?", "&");
                // getAction reads these decoded path segments, not the request text.
                ArrayList<String> path = new ArrayList<String>( decode.getPathSegments() );

                if (uri_host != null && uri_host.contains("contacts")){
                    // ссылка из контактов: id берём из строки данных контакта
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // If several rows come back, the last row's DATA4 wins because each pass
                        // overwrites it.
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        while (cursor.moveToNext()) {
                            strDoWithId = cursor.getString(cursor.getColumnIndex("DATA4"));
                        }
                        cursor.close();
                    }
                    // The contact's id replaces both the path and the request text, so getAction
                    // looks for call_phone, chat or call in it and the switch strips the matching
                    // parameter name.
                    if (!strDoWithId.isEmpty()){
                        path.clear();
                        path.add(strDoWithId);
                        lastPathSegment = strDoWithId;
                    }
                }



                // A link with no host or no request text only shows the toast; an UNKNOWN or
                // INVITE action matches no case below and does nothing.
                if (!TextUtils.isEmpty(uri_host) && !TextUtils.isEmpty(lastPathSegment)) {
                    DeepLinkAction deepLink = DeepLinkAction.getAction(path, uri_host);
                    switch (deepLink) {
                        case MAKE_CALL_FROM_CONTACTS:
                            // E.g. a value &call_id=bob becomes bob before handleLink.
                            handleLink(deepLink, lastPathSegment.replace("&call_id=", ""));
                            break;
                        case OPEN_CHAT_FROM_CONTACTS:
                            handleLink(deepLink, lastPathSegment.replace("&chat_id=", ""));
                            break;
                        case MAKE_PHONE_CALL_FROM_CONTACTS:
                            handleLink(deepLink, lastPathSegment.replace("&call_phone=",""));
                            break;
                        case SHOW_PROFILE:
                        case JOIN_CONFERENCE_BY_ID:
                        case MAKE_CALL:
                            handleLink(deepLink, lastPathSegment);
                            break;
                    }
                }
                else {
                    showInvalidActionAlert();
                }
            }
        }
    }

    /**
     * Cuts the request text at its first & and then at its first ?, so only the peer id remains,
     * and appends the default domain after @ when no @ is present: alice&x=1 becomes alice plus
     * that domain.
     */
    private void handleLink(DeepLinkAction deepLinkAction, String requestId) {
        if(requestId.contains("&")) {
            requestId = requestId.substring(0, requestId.indexOf("&"));
        }
        if(requestId.contains("?")) {
            requestId = requestId.substring(0, requestId.indexOf("?"));
        }
        if (!requestId.contains("@")) {
            requestId += "@videochat.example";
        }

        switch (deepLinkAction) {
            case MAKE_CALL:
            case MAKE_CALL_FROM_CONTACTS:{
                if (requestId.contains("?")) {
                    requestId = requestId.replace('?', ' ');
                    requestId = requestId.trim();
                }
                Intent intentCall = ExternalSchemeHelperService.generateIntent(
                        VCEngine.appInfo().getAppCtx(), requestId, 0,
                        clientMessenger);


                VCEngine.appInfo().getAppCtx().startService(intentCall);
                break;
            }
            case OPEN_CHAT_FROM_CONTACTS:{
                if (requestId.contains("?")) {
                    requestId = requestId.replace('?', ' ');
                    requestId = requestId.trim();
                }
                // Unlike the call cases, the id gets a &do=chat suffix, which is what separates
                // this request from a plain call; the phone-call and profile cases append their
                // own suffixes the same way.
                Intent intentChat = ExternalSchemeHelperService.generateIntent(
                        VCEngine.appInfo().getAppCtx(), requestId+"&do=chat", 0,
                        clientMessenger);
                VCEngine.appInfo().getAppCtx().startService(intentChat);
                break;
            }
            case MAKE_PHONE_CALL_FROM_CONTACTS:{
                Intent intentPhoneCall = ExternalSchemeHelperService.generateIntent(
                        VCEngine.appInfo().getAppCtx(), requestId+"&do=phoneCall", 0,
                        clientMessenger);
                VCEngine.appInfo().getAppCtx().startService(intentPhoneCall);
                break;
            }
            case JOIN_CONFERENCE_BY_ID: {
                // The conference case ignores requestId: the page is fetched from the intent's
                // full link.
                if (downloadPage.isAlive()) {
                    downloadPage.interrupt();
                }
                downloadPage.start();
                break;
            }
            case SHOW_PROFILE:{
                if(requestId.contains("&")) {
                    requestId = requestId.substring(0, requestId.indexOf("&"));//убираем из requestId остальные параметры
                }
                // Stores the id in a public static field of AddressBookActivity so that activity
                // can read it later.
                AddressBookActivity.mIdFromDeepLink = requestId;
                Intent intentProfile = ExternalSchemeHelperService.generateIntent(
                        VCEngine.appInfo().getAppCtx(), requestId+"&do=profile", 0,
                        clientMessenger);
                VCEngine.appInfo().getAppCtx().startService(intentProfile);
                break;
            }
        }
    }

    public enum DeepLinkAction {
        UNKNOWN,
        SHOW_PROFILE,
        JOIN_CONFERENCE_BY_ID,
        MAKE_CALL_FROM_CONTACTS,
        OPEN_CHAT_FROM_CONTACTS,
        INVITE,
        MAKE_PHONE_CALL_FROM_CONTACTS,
        MAKE_CALL;

        /**
         * Checks run in a fixed order and the first match wins. A profile link on the main link
         * host comes first, then any link with an event or c segment, then contact-app links by
         * their first segment, then any other main-host link with a path. E.g. host
         * link.videochat.example with segments [profile, alice] gives SHOW_PROFILE, and with
         * [alice] gives MAKE_CALL.
         */
        public static DeepLinkAction getAction(final List<String> pathSegments, final String host) {
            Log.e( "ContactTabs","(DeepLink.getAction) host = " + host +" ,pachSegments size = " + pathSegments.size() + "pachSegments (0) = "+(pathSegments.size()>0?pathSegments.get(0):"empty"));

            if (host.contains("link.videochat.example") && pathSegments.contains("profile")) {
                return SHOW_PROFILE;
            } else if (pathSegments.contains("event") || pathSegments.contains("c")) {
                return JOIN_CONFERENCE_BY_ID;
            } else if(host.contains("contacts")) {
                // call_phone is tested before call because it also contains call; a first segment
                // matching none of the three gives UNKNOWN.
                if(pathSegments.get(0)!=null&&pathSegments.get(0).contains("call_phone")) {
                    return MAKE_PHONE_CALL_FROM_CONTACTS;
                } else if(pathSegments.get(0)!=null&&pathSegments.get(0).contains("chat")) {
                    return OPEN_CHAT_FROM_CONTACTS;
                } else if (pathSegments.get(0)!=null&&pathSegments.get(0).contains("call")) {
                    return MAKE_CALL_FROM_CONTACTS;
                }
            } else if(host.contains("link.videochat.example")&&!pathSegments.isEmpty()) {
                return MAKE_CALL;
            }

            return UNKNOWN;
        }
    }

    private void showInvalidActionAlert() {
        String message = AppName.format(R.string.app_name_this_action_can_not_be_performed);
        AlertGenerator.showToast(message);
    }


    /**
     * Writes a missed-call record for requestId to the call database, with its display name and
     * the current time as the call time.
     */
    public static void addPseudoMissedCall(final String requestId) {
        final String name = LibUtils.getInstance().getDisplayName(requestId);
        VCEngine.getManagers().getData().getCallDbManager().addCall(CallTypes.DEFAULT_MISSED_CALL, MyProfile.getMyId(),
                requestId, name, System.currentTimeMillis(), false);
    }

    /**
     * Opens the dialer with a tel: URI for the number; SINGLE_TOP reuses a dialer already on top,
     * and IS_DEEP_LINK_INTENT marks where the request came from.
     */
    private void showDialer(final String phoneHumber) {
        final Intent intentDialer = new Intent(this,
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.DIALER));
        intentDialer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentDialer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentDialer.putExtra("IS_DEEP_LINK_INTENT", true);
        Uri dialUri = Uri.parse("tel:" + phoneHumber);
        intentDialer.setData(dialUri);
        startActivity(intentDialer);
    }

    private void showProfile(final String peerId) {
        Intent intent = new Intent(this, VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
        intent.putExtra("IS_DEEP_LINK_INTENT", true);
        // In TV mode the profile screen also gets a PeerDescription with the resolved display name
        // under PEER_DESCRIPTION.
        if (ConfigurationHelper.isAndroidTvMode(this)) {
            final String dn = LibUtils.getInstance().getDisplayName(peerId);
            intent.putExtra(PEER_DESCRIPTION, new PeerDescription(peerId, dn));
        }
        startActivity(intent);
    }
}
