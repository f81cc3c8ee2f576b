/*
 * Sends the user's own phone number and Google account names to the native layer at most once a
 * day, and starts SendContactsToServerTask at most once a week. Both send methods compare the
 * current time with a timestamp saved in preferences and store the new time once the work is
 * started. The T9 dictionary is built by a background task that reports back through
 * onT9DictionaryLoaded, which stores the result and announces it on the default EventBus. Blocking
 * and unblocking users go straight to the JNI manager.
 */
package com.vc.model;

import com.vc.data.contacts.common.Contact;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.T9Trie;
import com.vc.hwlib.DeviceInfo;
import com.vc.intent.EventT9DictionaryLoaded;
import com.vc.interfaces.IContactsManager;
import com.vc.tasks.SendContactsToServerTask;
import com.vc.tasks.T9DictionaryLoadTask;
import com.vc.utils.accounts.GoogleAccountsManager;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.utils.contacts.DefaultCountry;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.utils.log.AppLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsManager implements
        T9DictionaryLoadTask.TaskListener,
        IContactsManager {

    private static final String TAG = ContactsManager.class.getSimpleName();

    /**
     * Null until the first load finishes, then replaced wholesale by each later load.
     */
    private T9Trie<SearchContact> mT9Dictionary;
    /**
     * Stops a second load task from starting while one is running. It is cleared only in
     * onT9DictionaryLoaded.
     */
    private boolean mDictionaryLoading;

    private final PreferencesManager pm = new PreferencesManager(VCEngine.appInfo().getAppCtx());

    @Override
    public void sendMyExternalContacts() {
        final long currentTimeMillis = DateTimeHelper.getCurrentTimeMillis();

        final long sendTime = pm.getSendMyExternalContactsTime();
        // Milliseconds since the last recorded send. The threshold below is 24 hours, so a send at
        // 1,000 followed by a call at 86,401,001 gives 86,400,001, and the send runs again.
        final long runDelay = currentTimeMillis - sendTime;

        AppLogger.d(TAG, "Run Delay " + runDelay);

        // at most once a day
        if (runDelay > 86400000L) {
            final GoogleAccountsManager gam = new GoogleAccountsManager(VCEngine.appInfo().getAppCtx());
            final String[] emailNames = gam.getGoogleAccountNames();
            final List<String> externalContacts = new ArrayList<>();
            final String phone = DeviceInfo.getPhone();

            // The phone number is added only when it is non-empty and survives normalization
            // against the user's country. An empty normalized result is dropped.
            if (null != phone && !phone.isEmpty()) {
                final String defaultRegion = DefaultCountry.getUserCountry();
                final String normalize = ContactNormalizer.normalizeOrDropPhoneNumber(phone, defaultRegion, true);
                if (!normalize.isEmpty()) {
                    externalContacts.add(normalize);
                }
            }

            // Each non-empty account name is sent as a "#mailto:" entry.
            for (int i = 0; i < emailNames.length; i++) {
                final String email = emailNames[i];
                if (email.length() > 0)
                    externalContacts.add("#mailto:" + email);
            }

            final String[] contacts = externalContacts.toArray(new String[externalContacts.size()]);
            VCEngine.getManagers().getAppLogic().getJniManager().SendMyExternalContacts(contacts);

            AppLogger.d(TAG, "sent " + Arrays.toString(contacts));

            // The timestamp is saved only inside this branch, so a skipped call leaves the
            // previous time in place.
            pm.putSendMyExternalContactsTime(currentTimeMillis);
        }
    }

    @Override
    public void sendExternalContacts() {
        final long currentTimeMillis = DateTimeHelper.getCurrentTimeMillis();

        final long sendTime = pm.getSendExternalContactsTime();
        final long runDelay = currentTimeMillis - sendTime;

        // first run or more than a week since the last one
        if (sendTime == 0 || runDelay > 604800000L) {
            // A stored time of 0 counts as never sent, and the threshold is 604,800,000 ms. The
            // new time is written as soon as the task starts, not when it finishes, so the next
            // attempt waits the full interval either way.
            new SendContactsToServerTask(null).execute();
            pm.putSendExternalContactsTime(currentTimeMillis);
        }
    }

    @Override
    public T9Trie<SearchContact> getT9Dictionary() {
        return mT9Dictionary;
    }

    @Override
    public void loadT9Dictionary() {
        if (!mDictionaryLoading) {
            mDictionaryLoading = true;
            T9DictionaryLoadTask task = new T9DictionaryLoadTask();
            task.setTaskListener(this);
            task.execute();
        }
    }

    @Override
    public boolean BlockUser(String peerId, int blockType) {
        return VCEngine.getManagers().getAppLogic().getJniManager().BlockUser(peerId, blockType);
    }

    @Override
    public boolean UnblockUser(String peerId) {
        return VCEngine.getManagers().getAppLogic().getJniManager().UnblockUser(peerId);
    }

    @Override
    public void configureManager() {

    }

    @Override
    protected void finalize() throws Throwable {
        // Logs finalization only in builds where isPlayMarketRelease is false.
        if (!VCEngine.getConfig().isPlayMarketRelease) {
            AppLogger.i(TAG, "Finalize");
        }
        super.finalize();
    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    /**
     * A Contact that carries the pattern string T9Trie.T9SearchableObject requires. The pattern is
     * null until setSearchPattern is called.
     */
    public static class SearchContact extends Contact
            implements T9Trie.T9SearchableObject {

        public SearchContact(long id) {
            super(id);
        }

        public SearchContact(String id) {
            super(id);
        }

        private String mSearchPattern;

        @Override
        public String getSearchPattern() {
            return mSearchPattern;
        }

        @Override
        public void setSearchPattern(String pattern) {
            mSearchPattern = pattern;
        }
    }

    @Override
    public void onT9DictionaryLoaded(T9Trie<SearchContact> t9Dictionary) {
        mT9Dictionary = t9Dictionary;
        mDictionaryLoading = false;
        notifyT9DictionaryLoaded();
    }

    private void notifyT9DictionaryLoaded() {
        EventBus.getDefault().post(new EventT9DictionaryLoaded());
    }

}
