/*
 * Runs contact searches over the address book, call and chat history, conference interlocutors and
 * a server lookup, recording on each hit a SearchMatch that marks where the text was found.
 * search() starts the server lookup through FindUser and keeps the state IN_PROGRESS until
 * searchFinished() resets it. createServerSearchResult turns the server's results into
 * PeerDescriptions, and combineLocalSearchResultsWithServer merges those with the local hits.
 * searchInDB and searchInLocalHistory publish their merged lists as sticky
 * EventSearchResultReceived events on EventBus. When isNeedPseudoContact accepts the typed text, a
 * placeholder entry for it is put first.
 */
package com.vc.model;

import android.text.TextUtils;

import com.vc.data.contacts.ABTitle;
import com.vc.data.contacts.AddressBookItem;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PeerListWrapper;
import com.vc.data.contacts.PeerStorage;
import com.vc.data.db.RecentContactsManager;
import com.vc.intent.EventSearchResultReceived;
import com.vc.jnilib.chat.ChatManagerHelper;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.SearchResult;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.LibUtils;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.utils.log.AppLogger;
import com.vc.utils.log.TraceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SearchHandler
{
	private static final String TAG = SearchHandler.class.getSimpleName();

	private enum SearchState
	{
		IDLE, IN_PROGRESS
	}

	private final static String REGEX_SPECIAL_CONTACT = "^[А-яa-zA-Z0-9_#@\\.\\-:]+$";

	private static final boolean PRINT_LOG = true;

	/**
	 * Emptied by search() and clear(), and counted by size(); none of the methods here add to it.
	 */
	private final PeerStorage searchedContacts = new PeerStorage();

	/**
	 * Set to IN_PROGRESS by search() and back to IDLE only by searchFinished(), so a caller must
	 * call searchFinished() once the server's reply is handled.
	 */
	private SearchState mState = SearchState.IDLE;
	private String mSearchText;
	/**
	 * Holds the raw text, while mSearchText holds the normalized form that is sent to the server.
	 */
	private String mPreviousSearchText;

	public SearchHandler()
	{

	}

	public int size()
	{
		return this.searchedContacts.size();
	}

	public void clear()
	{
		this.searchedContacts.clear();
	}

	/**
	 * Removes each local hit from the caller's serverContacts list (by equals), so that list is
	 * changed in place. It reruns userHasMatch on the remaining server entries to set their match
	 * spans, then lists server entries before local ones. Example: local [A], server [A, B] gives
	 * [B, A], or [placeholder, B, A] when a placeholder is needed.
	 */
	public PeerListWrapper combineLocalSearchResultsWithServer(ArrayList<PeerDescription> localSearchResults, ArrayList<PeerDescription> serverContacts, String searchText)
	{
		ArrayList<PeerDescription> searchResults = new ArrayList<>();
		for (PeerDescription addedUser : localSearchResults)
		{
			serverContacts.remove(addedUser);
		}

		for (PeerDescription serverContact : serverContacts)
		{
			userHasMatch(serverContact, searchText);
		}

		searchResults.addAll(serverContacts);
		searchResults.addAll(localSearchResults);

		if (isNeedPseudoContact(searchResults, searchText)) {
			PeerDescription placeholder = new PeerDescription(searchText, searchText, AddressBookItem.ItemType.SEARCH_PLACEHOLDER.getValue());
			placeholder.setTitleOrderValue(ABTitle.TitleType.RECENT.getOrderValue());
			searchResults.add(0, placeholder);
		}
		return new PeerListWrapper(searchResults);
	}

	public ArrayList<PeerDescription> createServerSearchResult(SearchResult[] searchResults)
	{
		ArrayList<PeerDescription> resultList = new ArrayList<>();
		// Own id after RemoveInstance; a server result whose peerId equals it is skipped, so the
		// user does not find themselves.
		String moyContactId = VCEngine.getManagers().getAppLogic().getJniManager().RemoveInstance(MyProfile.getMyId());
		for (SearchResult result : searchResults)
		{
			// Null array entries are skipped rather than failing.
			if (result != null && !result.peerId.equals(moyContactId))
			{
				int status = LibUtils.getInstance().getStatus(result.peerId);
				PeerDescription peer = new PeerDescription(result.peerId, status, result.displayName, true);
				peer.setTitleOrderValue(ABTitle.TitleType.SERVER_SEARCH.getOrderValue());
				resultList.add(peer);
			}
		}
		return resultList;
	}

	/**
	 * Appends to the caller's list instead of returning one. History entries that are not in the
	 * address book are added too, except in Android TV mode. The placeholder goes in only when
	 * addPseudo is set.
	 */
	public void performLocalSearch(ArrayList<PeerDescription> searchResults, String searchText, boolean addPseudo /*Add pseudo contact in special title section*/)
	{
		ArrayList<PeerDescription> contacts = MyProfile.getContacts().getSortedImageOfContacts().getPeerList();
		AppLogger.i("Search", "orginalPeerDesc cap" + contacts.size());
		for (PeerDescription user : contacts)
		{
			if (userHasMatch(user, searchText)) {
				searchResults.add(user);
			}
		}
		if (!ConfigurationHelper.isAndroidTvMode()) {
			searchResults.addAll(RecentContactsManager.searchInHistoryNotInAB(searchText));
		}
		if (addPseudo) {
			//Add pseudo contact in search
			if (isNeedPseudoContact(searchResults, searchText)) {
				PeerDescription placeholder = new PeerDescription(searchText, searchText, AddressBookItem.ItemType.SEARCH_PLACEHOLDER.getValue());
				placeholder.setTitleOrderValue(ABTitle.TitleType.RECENT.getOrderValue());
				searchResults.add(0, placeholder);
			}
		}
	}

	public boolean isNeedPseudoContact(ArrayList<PeerDescription> searchResults, String searchText) {
		boolean isTextARealId = searchResults.stream().map(PeerDescription::getId).anyMatch(searchText::equalsIgnoreCase);
		return !isTextARealId // add only if there aren't any real (in search results) contacts with ID equal to search text
				&& (searchText.startsWith("+") || searchText.startsWith("#") || searchText.startsWith("\\c\\") || (searchText.contains("@") && !searchText.endsWith("@"))) && searchText.length() > 1
				&& !searchText.contains(" "); // not minimal length and not containing spaces
	}

	public void performLocalSearchInterlocutors(List<PeerConference> searchResults, String searchText)
	{
		ArrayList<PeerConference> interlocutors = MyProfile.getConferenceInterlocutors().getImageOfContacts();
		AppLogger.i("Search", "orginalPeerDesc cap" + interlocutors.size());
		for (PeerConference user : interlocutors)
		{
			if (conferenceInterlocutorHasMatch(user, searchText))
				searchResults.add(user);
		}
	}

	/**
	 * Empty text returns an empty list; without this check, contains("") would match every
	 * contact. The filter also sets a SearchMatch on each contact it keeps.
	 */
	public ArrayList<PeerDescription> performLocalSearch(String searchText)
	{
		ArrayList<PeerDescription> contacts = MyProfile.getContacts().getSortedImageOfContacts().getPeerList();
		AppLogger.i("Search", "orginalPeerDesc cap" + contacts.size());
		return searchText.isEmpty() ? new ArrayList<>() :
				contacts.stream()
						.filter(user -> userHasMatch(user, searchText))
						.collect(Collectors.toCollection(ArrayList::new));
	}

	private JniMethodConvention getJniManager()
	{
		return VCEngine.getManagers().getAppLogic().getJniManager();
	}

	/**
	 * For group chats the chat title is searched instead of the id. The id is tried before the
	 * display name, and the first hit sets the span [start, start + length). Example: id "alice@x"
	 * with text "LI" gives start 1, end 3, BY_ID. Indexes refer to the lowercased string, using
	 * the default locale.
	 */
	public boolean userHasMatch(PeerDescription user, String searchText)
	{
		String id = user.getType().equals(AddressBookItem.ItemType.CHAT_MULTIRECIPIENT) ? ChatManagerHelper.getGroupChatTitle(user.getNormalizedPeerId()) : user.getId();
		if (id.toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault())))
		{
			int start = id.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
			user.setSearchMatch(new SearchMatch(start,start + searchText.length(), SearchMatch.SearchMatchType.BY_ID));
			return true;
		}
		String dn = user.getDisplayName();
		if (dn.toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault())))
		{
			int start = dn.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
			user.setSearchMatch(new SearchMatch(start,start + searchText.length(), SearchMatch.SearchMatchType.BY_DISPLAY_NAME));
			return true;
		}
		return false;
	}


	/**
	 * Same order as userHasMatch, but the display name comes from the JNI manager by peer id.
	 */
	public boolean conferenceInterlocutorHasMatch(PeerConference user, String searchText)
	{
		String id = user.getPeerId();
		if (id.toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault())))
		{
			int start = id.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
			user.setSearchMatch(new SearchMatch(start, start + searchText.length(), SearchMatch.SearchMatchType.BY_ID));
			return true;
		}
		String dn = getJniManager().GetDisplayName(user.getPeerId());
		if (dn.toLowerCase(Locale.getDefault()).contains(searchText.toLowerCase(Locale.getDefault())))
		{
			int start = dn.toLowerCase(Locale.getDefault()).indexOf(searchText.toLowerCase(Locale.getDefault()));
			user.setSearchMatch(new SearchMatch(start, start + searchText.length(), SearchMatch.SearchMatchType.BY_DISPLAY_NAME));
			return true;
		}
		return false;
	}

	/**
	 * Null or empty text returns false and leaves the state and the stored results untouched.
	 * Otherwise it returns whatever FindUser reports.
	 */
	public boolean search(String searchText)
	{
		TraceHelper.printTraceMethodName(PRINT_LOG, searchText);
		if (TextUtils.isEmpty(searchText))
		{
			return false;
		}
		mPreviousSearchText = searchText;
		this.searchedContacts.clear();
		mSearchText = ContactNormalizer.mapSearchInputIfNeed(searchText);
		mState = SearchState.IN_PROGRESS;
		AppLogger.d(TAG, "FindUser peerId = " + mSearchText);
		return getJniManager().FindUser("", mSearchText,"");
	}


	/**
	 * History hits are marked recent but get no SearchMatch. Matching contacts are appended only
	 * if they are not already in the list (by equals), so a contact found in history appears once.
	 */
	public void searchInDB(String searchText, boolean onlyCalls)
	{
		List<PeerDescription> searchResults = new ArrayList<>();
		if (onlyCalls) {
			searchResults = RecentContactsManager.searchInCallHistory(searchText);
		}
		else {
			searchResults = RecentContactsManager.searchInHistory(searchText);
		}
		for (PeerDescription peer : searchResults) {
			peer.setRecent(true); // history search result is always recent
		}
		ArrayList<PeerDescription> contacts = MyProfile.getContacts().getSortedImageOfContacts().getPeerList();
		AppLogger.i("Search", "orginalPeerDesc cap" + contacts.size());
		for (PeerDescription user : contacts) {
			if (!searchResults.contains(user) && userHasMatch(user, searchText)) {
				// user present in contact list
				searchResults.add(user);
			}
		}
		EventBus.getDefault().postSticky(new EventSearchResultReceived(searchResults));
	}

	/**
	 * The history check here compares in lowercase without a locale. Each hit is cloned so the
	 * caller's history entries are not marked recent or given a match span. The trimmed text is
	 * also used for the contact pass.
	 */
	public void searchInLocalHistory(List<PeerDescription> localHistory, String searchText)
	{
		// trim spaces from begin and end of string
		searchText = searchText.trim();
		List<PeerDescription> searchResults = new ArrayList<>();
		for (PeerDescription peerDescription : localHistory) {
			if (peerDescription.getId().toLowerCase().contains(searchText.toLowerCase()) || peerDescription.getDisplayName().toLowerCase().contains(searchText.toLowerCase())) {
				PeerDescription clone = peerDescription.clone();
				clone.setRecent(true); // history search result is always recent
				userHasMatch(clone, searchText);
				searchResults.add(clone);
			}
		}
		ArrayList<PeerDescription> contacts = MyProfile.getContacts().getSortedImageOfContacts().getPeerList();
		AppLogger.i("Search", "orginalPeerDesc cap" + contacts.size());
		for (PeerDescription user : contacts) {
			if (!searchResults.contains(user) && userHasMatch(user, searchText)) {
				// user present in contact list
				searchResults.add(user);
			}
		}
		EventBus.getDefault().postSticky(new EventSearchResultReceived(searchResults));
	}

	/**
	 * Reports true from search() until searchFinished() is called.
	 */
	public boolean isInProgress()
	{
		return mState == SearchState.IN_PROGRESS;
	}

	public void searchFinished()
	{
		mState = SearchState.IDLE;
	}
}
