/*
 * Shows a dialer: a list of contacts with phone numbers above a footer fragment where a number is
 * typed, which narrows the list as the user types and places phone calls. onStart asks MyProfile's
 * contacts for the list, and the reply arrives through EventBus as peer/phone pairs. mContacts
 * holds the full list, mSearchResults the filtered one, and the adapter reads whichever
 * isSearchMode selects. Each change of the footer number goes through onCallNumberChanged, which
 * merges a substring search over mContacts with a delayed T9 lookup on a background thread.
 * onStart registers on the bus and onStop unregisters and interrupts any pending lookup, so the
 * two must stay paired.
 */
package com.vc.gui.fragments;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.PhoneType;
import com.vc.data.struct.T9Trie;
import com.vc.gui.logic.ThemeChangeListener;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.views.OnSwipeTouchListener;
import com.vc.gui.views.TCListItemTwoLine;
import com.vc.intent.EventCallAdded;
import com.vc.intent.EventPeerPhonesReceived;
import com.vc.intent.EventT9DictionaryLoaded;
import com.vc.interfaces.IContactsManager;
import com.vc.interfaces.IManagersStorage;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ContactsManager;
import com.vc.model.PropertiesChecker;
import com.vc.model.SearchMatch;
import com.vc.model.VCEngine;
import com.vc.utils.GAHelper;
import com.vc.utils.SoftKeyboardUtils;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.utils.contacts.DefaultCountry;
import com.vc.utils.log.AppLogger;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DialerFragment extends Fragment implements ThemeChangeListener {

    /**
     * Milliseconds the background lookup sleeps before querying the T9 trie. Typing 1, 2, 3 less
     * than 150 ms apart leaves only the lookup for "123" running, since each new change interrupts
     * the earlier thread during its sleep.
     */
    public static final int SEARCH_DELAY = 150;
    protected Toolbar mToolbar;

    protected ViewGroup mContainer;

    protected View mContactsProgress;

    protected ListView mContactList;

    /**
     * Does nothing; focus changes are not acted on here.
     */
    protected View.OnFocusChangeListener mSearchEditFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained instance keeps mContacts, mT9Trie, the adapter and the footer state across
        // configuration changes, so onStart must rebuild views from these fields rather than from
        // fresh defaults.
        setRetainInstance(true);
        GAHelper.trackScreen(getResources().getString(R.string.dialer_fragment));
        // Created once per instance; notifyDataSetChanged on it also recomputes where the
        // "Contacts" header falls.
        mAdapter = new DialerContactsAdapter();
    }

    /**
     * A second registration without broadcastsOff in between throws instead of doubling event
     * delivery, so every onStart needs the matching onStop.
     */
    private void broadcastsOn() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        } else {
            throw new IllegalStateException(getString(R.string.exception_eventbus));
        }
    }

    private void broadcastsOff() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Now that the dictionary is loaded, getT9Trie can fetch it, so the progress view gets hidden.
     */
    public void onEventMainThread(EventT9DictionaryLoaded event) {
        AppLogger.i(TAG, "Receive EventT9DictionaryLoaded");
        checkContactsProgressVisibility();
    }

    /**
     * The new list is kept by reference. In search mode the filter is rebuilt from it; otherwise
     * the shown list is refreshed.
     */
    public void onEventMainThread(EventPeerPhonesReceived event) {
        mContacts = event.getResult();
        if (isSearchMode) {
            onCallNumberChanged();
            return;
        }
        // A separate copy is needed: search() calls clear() on mSearchResults, which would also
        // empty mContacts if both referred to one list.
        mSearchResults = new ArrayList<Pair<PeerDescription, PhoneDescription>>(event.getResult());
        updateAdapter();
    }

    public void onEventMainThread(EventCallAdded event) {
        AppLogger.i(TAG, "EventCallAdded");
        if (null != mAdapter) {
            // Only calls to "#tel:" peers, which are phone numbers, trigger a fresh request; the
            // reply comes back as EventPeerPhonesReceived.
            if (event.getCallInfo().getPeerId().startsWith("#tel:")) {
                MyProfile.getContacts().getContactsWithPhonesForDialer();
            }
        }
    }

    /**
     * Fetches the trie lazily and caches it once non-null. It returns null when the engine
     * managers or the contacts manager are absent, or while the dictionary is not built yet. In
     * that last case it asks the manager to load it, and each call made while it is still null
     * asks again.
     */
    private T9Trie<ContactsManager.SearchContact> getT9Trie() {
        if (mT9Trie == null) {
            IManagersStorage appManagers = VCEngine.getManagers();
            if (appManagers == null) return null;
            IContactsManager contactsManager = appManagers.getData().getContactsManager();
            if (contactsManager == null) return null;
            mT9Trie = contactsManager.getT9Dictionary();
            if (mT9Trie == null) {
                contactsManager.loadT9Dictionary();
            }
        }

        return mT9Trie;
    }

    /**
     * The progress view stays up for as long as no trie can be fetched.
     */
    private void checkContactsProgressVisibility() {
        T9Trie<ContactsManager.SearchContact> t9Trie = getT9Trie();
        if (t9Trie == null) {
            showContactsProgress();
        } else {
            hideContactsProgress();
        }
    }

    private void showContactsProgress() {
        mContactsProgress.setVisibility(View.VISIBLE);
    }

    private void hideContactsProgress() {
        mContactsProgress.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with broadcastsOn in onStart, so the next onStart does not
        // throw.
        broadcastsOff();
        // A lookup already past its sleep is not stopped by this. Its posted result is then
        // dropped by the isAdded and number check in onCallNumberChanged.
        stopCurrentRetrieveThread();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Makes the child footer match the saved flag, without animation, because a retained
        // instance can come back with the footer hidden.
        if (isFooterVisible) {
            mBtnShowFooter.setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction().replace(mDialerFragmentContainer.getId(), mDialerFooter).commit();
        } else {
            mBtnShowFooter.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().remove(mDialerFooter).commit();
        }

        // Both READ_CONTACTS and WRITE_CONTACTS must be granted. Without them the dictionary is
        // not requested and the progress view is left as it is.
        if (isContactPermissionsGranted()) {
            getT9Trie();
            checkContactsProgressVisibility();
        }

        // A swipe up over the list hides the footer, giving the list more room.
        mContactList.setOnTouchListener(new OnSwipeTouchListener(requireActivity()) {
            @Override
            public void onSwipeTop() {
                if (isFooterVisible) {
                    setFooterVisibility(false);
                }
            }
        });

        // Registering before the request ensures that the EventPeerPhonesReceived reply reaches
        // this fragment.
        broadcastsOn();
        MyProfile.getContacts().getContactsWithPhonesForDialer(); // load all contacts with phones
    }

    /**
     * isSearchMode is true exactly while the footer number is non-empty, as set in
     * onCallNumberChanged.
     */
    protected boolean isFooterVisible = true;
    protected boolean isSearchMode = false;

    /**
     * Showing swaps the footer in at once with slide animations. Hiding first plays the footer's
     * own hide animation and removes the child fragment only when it ends.
     */
    public void setFooterVisibility(boolean visible) {
        isFooterVisible = visible;

        if (isFooterVisible) {
            mBtnShowFooter.setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_fragment_animation, R.anim.slide_out_fragment_animation,
                    R.anim.slide_in_fragment_animation, R.anim.slide_out_fragment_animation).replace(mDialerFragmentContainer.getId(), mDialerFooter).commit();
        } else {
            mDialerFooter.hideWithAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_fragment_animation, R.anim.slide_out_fragment_animation,
                            R.anim.slide_in_fragment_animation, R.anim.slide_out_fragment_animation).remove(mDialerFooter).commit();
                    // In search mode the show-footer button stays hidden even after the footer is
                    // gone.
                    if (!isSearchMode) {
                        mBtnShowFooter.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Theme colors are reapplied on every resume, so a theme changed while the screen was away
        // shows when it returns.
        setTheme();
    }

    private boolean isContactPermissionsGranted() {
        return ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(), WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isCallNumberEmpty() {
        String callNumber = getCallNumber();
        // A null or empty number both count as empty.
        return (callNumber == null) || callNumber.equals("");
    }

    private String getCallNumber() {
        return mDialerFooter.getNumber();
    }

    protected FrameLayout mDialerFragmentContainer;

    @Override
    public void setTheme() {
        mBtnShowFooter.getDrawable().setColorFilter(new PorterDuffColorFilter(requireActivity().getColor(R.color.TextWhiteColor), PorterDuff.Mode.SRC_IN));
        mToolbar.setBackgroundColor(getColorAttr(R.attr.primary_1));
        mContainer.setBackgroundColor(getColorAttr(R.attr.background_1));
        mContactList.setBackgroundColor(getColorAttr(R.attr.background_1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for VOICE_SEARCH_REQUEST_CODE with RESULT_OK and data are handled. The first
        // recognized phrase is reduced to its digits, so "dial 12 34" gives "1234".
        if ((requestCode == ActivitySwitcher.VOICE_SEARCH_REQUEST_CODE) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!thingsYouSaid.isEmpty()) {
                if (thingsYouSaid.get(0) != null) {
                    String phoneNumber = "";
                    for (int i = 0; i < thingsYouSaid.get(0).toLowerCase().trim().length(); i++) {
                        if (Character.isDigit(thingsYouSaid.get(0).toLowerCase().trim().charAt(i)))
                            phoneNumber = phoneNumber + thingsYouSaid.get(0).toLowerCase().trim().charAt(i);
                    }
                }
            }
        }
    }

    /**
     * Null or empty input gives "" without normalizing. Otherwise the number is normalized against
     * the user's country, and callers treat a null or empty result as an invalid number.
     */
    private String getValidPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            String countryIso = DefaultCountry.getUserCountry();
            phoneNumber = ContactNormalizer.normalizeOrDropPhoneNumber(phoneNumber, countryIso);
            return phoneNumber;
        }
        return "";
    }

    /**
     * Takes the footer number and applies the getNormalizeLenght setting. With 0 the number is
     * kept as typed. With -1 normalization is required: a failure shows a toast and returns "".
     * With any other value N, only numbers of at least N characters are normalized, and the raw
     * number is kept on failure. With N = 5, "1234" is returned unchanged.
     */
    private String getNormalizePhoneNumber() {
        String phone = mDialerFooter.getNumber();
        if (phone != null && !phone.isEmpty()) {
            int lenght = PropertiesChecker.getNormalizeLenght();
            AppLogger.d(TAG, "getNormalizePhoneNumber: Length " + lenght);
            if (lenght == 0) {
                return phone;
            } else if (lenght == -1) {
                String temp = getValidPhoneNumber(phone);
                if (temp != null && !temp.isEmpty()) {
                    phone = temp;
                } else {
                    Toast.makeText(getActivity(), R.string.input_valid_phone, Toast.LENGTH_SHORT).show();
                    return "";
                }
            } else {
                if (phone.length() >= lenght) {
                    String temp = getValidPhoneNumber(phone);
                    if (temp != null && !temp.isEmpty()) {
                        phone = temp;
                    }
                }
            }
            return phone;
        }
        return "";
    }

    /**
     * Runs a case-insensitive substring match over mContacts, trying the display name first, then
     * the phone, then the peer id. An id match gets no highlight. For query "an" and name "Anna",
     * start is 0 and the match covers [0, 2) BY_DISPLAY_NAME.
     */
    public void search(String query) {
        mSearchResults.clear();
        // An empty query shows a copy of every contact. The empty-view check is left to the caller
        // on this path.
        if (query.isEmpty()) {
            mSearchResults = new ArrayList<Pair<PeerDescription, PhoneDescription>>(mContacts);
            mAdapter.notifyDataSetChanged();
        } else {
            for (Pair<PeerDescription, PhoneDescription> item : mContacts) {
                // The clone takes the search match, so the entries in mContacts stay unmarked
                // across searches.
                PeerDescription peer = item.first.clone();
                PhoneDescription phone = item.second;
                if (peer.getDisplayName().toLowerCase().contains(query.toLowerCase())) {
                    int startIndex = peer.getDisplayName().toLowerCase().indexOf(query.toLowerCase());
                    peer.setSearchMatch(new SearchMatch(startIndex, startIndex + query.length(), SearchMatch.SearchMatchType.BY_DISPLAY_NAME));
                    mSearchResults.add(new Pair<>(peer, phone));
                } else if (phone.getPhone().toLowerCase().contains(query.toLowerCase())) {
                    int startIndex = phone.getPhone().toLowerCase().indexOf(query.toLowerCase());
                    peer.setSearchMatch(new SearchMatch(startIndex, startIndex + query.length(), SearchMatch.SearchMatchType.BY_PHONE));
                    mSearchResults.add(new Pair<>(peer, phone));
                } else if (peer.getId().toLowerCase().contains(query.toLowerCase())) {
                    mSearchResults.add(new Pair<>(peer, phone));
                }
            }
            mAdapter.notifyDataSetChanged();
            checkEmptyViewVisibility();
        }
    }

    /**
     * The footer's number changed. A number switches the list to search mode: SEARCH_DELAY later it
     * shows the contacts that search() finds with it and, by name, the phone book entries whose name
     * or number its digits spell by T9. An empty number shows every contact again.
     */
    public void onCallNumberChanged() {
        // Cancels the previous lookup before any state changes, so at most one lookup is pending.
        stopCurrentRetrieveThread();
        isSearchMode = !isCallNumberEmpty();
        if (!isSearchMode) {
            search("");
            checkEmptyViewVisibility();
            return;
        }
        // Both values are read on the main thread, so the background thread never touches the
        // footer.
        final String number = getCallNumber();
        final T9Trie<ContactsManager.SearchContact> t9Trie = getT9Trie();
        mCurrentRetrieveThread = new Thread(() -> {
            try {
                Thread.sleep(SEARCH_DELAY);
            } catch (InterruptedException e) {
                // An interrupt during the sleep means a newer change replaced this lookup, so it
                // quits without results.
                return;
            }
            // Without a trie there are no T9 entries, and only the substring matches are shown.
            List<ContactsManager.SearchContact> found = t9Trie == null ? new ArrayList<>() : t9Trie.retrieve(number);
            found.sort(mSearchComparator);
            List<Pair<PeerDescription, PhoneDescription>> entries = new ArrayList<>();
            for (ContactsManager.SearchContact contact : found) {
                String name = contact.getDisplayName();
                String phoneNumber = contact.getSinglePhoneNumber();
                // A T9 entry becomes a peer whose id is "#tel:" plus its number, which makeCall
                // recognizes and does not prefix again.
                PeerDescription peer = new PeerDescription("#tel:" + phoneNumber, name);
                PhoneDescription phone = new PhoneDescription();
                phone.Update("", peer.getId(), phoneNumber, PhoneType.OTHER.ordinal(), false);
                // The T9 pattern is what the digits spelled, in the name or else in the number.
                String pattern = contact.getSearchPattern();
                // The pattern is searched in the lowercased name. For name "Bob Smith" and pattern
                // "smi", start is 4 and the highlight covers [4, 7).
                int start = name.toLowerCase().indexOf(pattern);
                if (start >= 0) {
                    peer.setSearchMatch(new SearchMatch(start, start + pattern.length(), SearchMatch.SearchMatchType.BY_DISPLAY_NAME));
                } else if ((start = phoneNumber.toLowerCase().indexOf(pattern)) >= 0) {
                    peer.setSearchMatch(new SearchMatch(start, start + pattern.length(), SearchMatch.SearchMatchType.BY_PHONE));
                }
                entries.add(new Pair<>(peer, phone));
            }
            VCEngine.getHandler().post(() -> {
                // The result is dropped if the fragment was detached or the number changed while
                // the lookup ran, since an interrupt after the sleep does not stop it.
                if (!isAdded() || !number.equals(getCallNumber())) return;
                // search() rebuilds the substring matches first, then the T9 entries are appended
                // in name order.
                search(number);
                mSearchResults.addAll(entries);
                updateAdapter();
            });
        });
        mCurrentRetrieveThread.start();
    }

    /**
     * An empty phoneNumber means the footer's own number is dialed, normalized by
     * getNormalizePhoneNumber. A number from a row is used as given.
     */
    protected void makeCall(String phoneNumber, String displayName) {
        if (phoneNumber.isEmpty()) {
            phoneNumber = getNormalizePhoneNumber();
        }
        AppLogger.i(TAG, "Normalize phone " + phoneNumber);
        if (!phoneNumber.isEmpty()) {
            // The first contact whose phone equals the number exactly supplies the name.
            if (displayName.isEmpty()) { // look up the name of a dialed number among the contacts
                for (Pair<PeerDescription, PhoneDescription> item : mContacts) {
                    PhoneDescription phone = item.second;
                    if (phone.getPhone().equals(phoneNumber)) {
                        PeerDescription peer = item.first;
                        displayName = peer.getDisplayName();
                        break;
                    }
                }
            }
            // "5551234" becomes "#tel:5551234"; a number that already starts with "#tel:" is left
            // alone.
            if (!phoneNumber.startsWith("#tel:")) {
                phoneNumber = "#tel:" + phoneNumber;
            }
            ContactActions.makePhoneCall(getActivity(), phoneNumber, displayName);
        } else {
            // Reached when the footer was empty or normalization returned "".
            Toast.makeText(getActivity(), R.string.input_valid_phone, Toast.LENGTH_SHORT).show();
        }
    }

    protected FragmentDialerFooter mDialerFooter;
    protected Thread mCurrentRetrieveThread;
    protected T9Trie<ContactsManager.SearchContact> mT9Trie;

    /**
     * The full list from the last EventPeerPhonesReceived. mSearchResults is a separate list that
     * the adapter shows in search mode.
     */
    protected List<Pair<PeerDescription, PhoneDescription>> mContacts = new ArrayList<Pair<PeerDescription, PhoneDescription>>();
    protected List<Pair<PeerDescription, PhoneDescription>> mSearchResults = new ArrayList<Pair<PeerDescription, PhoneDescription>>();

    /**
     * Setting the field to null after the interrupt makes a repeated call a no-op.
     */
    private void stopCurrentRetrieveThread() {
        if (mCurrentRetrieveThread != null) {
            mCurrentRetrieveThread.interrupt();
            mCurrentRetrieveThread = null;
        }
    }

    /**
     * Orders T9 results by display name with String.compareTo, which is case-sensitive, so "Zed"
     * sorts before "adam". A null name on either side compares as equal.
     */
    protected Comparator<ContactsManager.SearchContact> mSearchComparator = new Comparator<ContactsManager.SearchContact>() {
        @Override
        public int compare(ContactsManager.SearchContact lhs, ContactsManager.SearchContact rhs) {
            if ((lhs.getDisplayName() != null) && (rhs.getDisplayName() != null)) {
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            } else {
                return 0;
            }
        }
    };

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    final protected String TAG = getClass().getSimpleName();

    protected DialerContactsAdapter mAdapter;
    protected InputMethodManager mInputMethodManager;
    protected FloatingActionButton mBtnShowFooter;

    protected View mNoSearchResultsView;
    /**
     * The no-results view shows only in search mode with zero results; otherwise it is hidden.
     */
    protected void checkEmptyViewVisibility() {
        if (mNoSearchResultsView != null) {
            if (mSearchResults.size() == 0 && isSearchMode) {
                mNoSearchResultsView.setVisibility(View.VISIBLE);
            } else {
                mNoSearchResultsView.setVisibility(View.GONE);
            }
        }
    }

    public void updateAdapter() {
        mAdapter.notifyDataSetChanged();
        checkEmptyViewVisibility();
    }


    private static final class ContactsViewHolder {
        private TCListItemTwoLine item;
    }

    /**
     * Rows come from mSearchResults in search mode and from mContacts otherwise. Both getCount and
     * getItem switch on the same flag, so they always agree.
     */
    private class DialerContactsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public DialerContactsAdapter() {
        }

        @Override
        public int getCount() {
            if (isSearchMode) {
                return mSearchResults.size();
            } else {
                return mContacts.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (isSearchMode) {
                return mSearchResults.get(position);
            } else {
                return mContacts.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh holder is built only for new rows; a recycled view swaps it for the holder
            // kept in its tag.
            ContactsViewHolder holder = new ContactsViewHolder();
            TCListItemTwoLine contactListItem;

            if (convertView == null) {
                contactListItem = new TCListItemTwoLine(requireContext());
                convertView = contactListItem;
                convertView.setTag(holder);
                holder.item = contactListItem;
            } else {
                holder = (ContactsViewHolder) convertView.getTag();
            }

            updateView(holder, (Pair<PeerDescription, PhoneDescription>) getItem(position), position);

            return convertView;
        }

        /**
         * Highest position that holds a recent peer, recomputed from mContacts on every data
         * change. The "Contacts" header goes on a non-recent row exactly one past it. With -2 no
         * row gets that header, as there is no recent peer.
         */
        int lastRecentPosition = -2;

        /**
         * With recent peers at positions 0 and 1, lastRecentPosition becomes 1, so a non-recent
         * row at position 2 gets the "Contacts" header.
         */
        @Override
        public void notifyDataSetChanged() {
            lastRecentPosition = -2;
            for (int i = 0; i < mContacts.size(); i++) {
                if (mContacts.get(i).first.isRecent()) lastRecentPosition = i;
            }
            super.notifyDataSetChanged();
        }

        private void updateView(final ContactsViewHolder holder, Pair<PeerDescription, PhoneDescription> contactPair, int position) {
            TCListItemTwoLine item = holder.item;
            PeerDescription peer = contactPair.first;
            PhoneDescription phone = contactPair.second;

            String displayName = peer.getDisplayName();
            String phoneNumber = phone.getPhone();

            item.setAvatar(peer.getId());
            item.setTextFirstLine(displayName);
            item.setTextSecondLine(phoneNumber);
            item.hideFirstButton();
            // Every field of the row is set on each bind, so a recycled view carries nothing over
            // from its earlier contact.
            item.setStatus(MyProfile.getContacts().getContactStatus(peer.getId()), true);

            // The button captures this row's number and name. For a T9 entry the number has no
            // "#tel:" prefix and is used without normalizing.
            item.configureCallBtn(0, v -> {
                makeCall(phoneNumber, displayName);
                SoftKeyboardUtils.hideSoftKeyboard(requireActivity());
            }, false, null, null);

            // Search rows have no section headers and get their matched range highlighted.
            if (isSearchMode) {
                defineSearchMatch(peer, phoneNumber, item);
                item.hideTitle();
            } else {
                // Raises the cached value while binding, in case a recent row lies past the one
                // computed from mContacts.
                if (peer.isRecent() && position > lastRecentPosition) {
                    lastRecentPosition = position;
                }

                // The "Recent" header goes only on the first row, when that row is recent.
                if (peer.isRecent() && position == 0) {
                    item.showTitle(getString(R.string.group_recent));
                } else if (!peer.isRecent() && position == lastRecentPosition + 1) {
                    item.showTitle(getString(R.string.tab_contacts));
                } else {
                    item.hideTitle();
                }
            }
        }

        /**
         * Bolds and colors the [firstCharIndex, lastCharIndex) range in the name or number that
         * the match type names. Without a match, the plain text set in updateView stays.
         */
        public void defineSearchMatch(PeerDescription peer, String phoneNumber, TCListItemTwoLine item) {
            if (peer.getSearchMatch() != null) {
                switch (peer.getSearchMatch().matchType) {
                    case BY_DISPLAY_NAME:
                        String displayName = peer.getDisplayName();
                        SpannableStringBuilder builder2 = new SpannableStringBuilder(displayName);
                        builder2.setSpan(new StyleSpan(Typeface.BOLD), peer.getSearchMatch().firstCharIndex, peer.getSearchMatch().lastCharIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder2.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.primary_1)), peer.getSearchMatch().firstCharIndex, peer.getSearchMatch().lastCharIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.setTextFirstLine(builder2);
                        break;
                    case BY_PHONE:
                        SpannableStringBuilder builder = new SpannableStringBuilder(phoneNumber);
                        builder.setSpan(new StyleSpan(Typeface.BOLD), peer.getSearchMatch().firstCharIndex, peer.getSearchMatch().lastCharIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(getColorAttr(R.attr.primary_1)), peer.getSearchMatch().firstCharIndex, peer.getSearchMatch().lastCharIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.setTextSecondLine(builder);
                        break;
                }
            }
        }

        /**
         * Does nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

    }
}
