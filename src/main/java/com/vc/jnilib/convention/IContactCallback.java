/*
 * Declares the contact-side callback contract: peer arrivals, removals and bulk list updates,
 * group results, phones, the ban list, search results, profile and picture changes, and user
 * status updates. Data crosses as arrays of PeerDescription, GroupActionInfo, SearchResult or
 * plain strings, and pictures arrive as Bitmap.
 */
package com.vc.jnilib.convention;

import android.graphics.Bitmap;

import com.vc.data.contacts.PeerDescription;
import com.vc.jnilib.data.GroupActionInfo;
import com.vc.jnilib.data.SearchResult;

/**
 * Interface for contact callbacks invoked from native code.
 */
public interface IContactCallback {

	String REG_TAG = "com.trueconf.videochat.VSJActivityContactsManager";

	/*
	 *	CONTACT INFO
	 */
	// PEERS
	void OnPeerArrived(String peerId, String DisplayName, int cause);
	void OnPeerDeleted(String peerId, int field);
	void OnPeerListUpdated(PeerDescription[] peers, boolean delete_if_not_exists);

	// GROUPS
	void OnGroupEndUpdate(GroupActionInfo[] groups);
	void OnGroupEndUpdateManage(GroupActionInfo[] groups);
	void OnGroupCmdDone(int command, int result); // request and result

	// PHONES
	void OnPhonesEndUpdate(String[] phones);

	// BAN MANAGEMENT
	void OnBanListUpdated();

	// SEARCH
	void OnSearchFinished(SearchResult[] results);

	// MISC INFO
	void OnPeerDetailsUpdated(String peerId);
	void OnMyProfileDetailsUpdated(int command);
	void OnMyProfilePasswordUpdate(int result);

	// PRIVATE CONTACTS
	void OnExternalContactsUpdate(String[] Id, String[] Alias);

	// PICTURES
	void OnPictureUpdate(String peerId, Bitmap bitmap);
	void OnMyPictureUpdated();

	// USER STATUSES
	void OnStatusEndUpdate(String[] peers, byte[] status_array, boolean deleteIfNotExists);
	void OnLStatusBeginUpdate();
	/**
	 * The status arrives as a plain int, matching GetLStatus in JniMethodConvention rather than
	 * the LeruaStatus enum that SetMyLStatus takes.
	 */
	void OnLStatusArrived(String peerId, int leruaStatusInt);
	void OnLStatusEndUpdate();
}
