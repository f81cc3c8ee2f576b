/*
 * Address book action button of one of three kinds, which returns a localized label per kind and
 * counts as recent only for the history kind.
 */
package com.vc.data.contacts;

import com.vc.model.VCEngine;
import com.vc.videochat.R;

public class ABButton extends AddressBookItem {
	private Type type;

	public enum Type { INVITE, DIRECTORY, HISTORY	 }
	
	public ABButton(Type type) {
		this.type = type;
	}
	
	public Type getType() {
		return type;
	}
	
	@Override
	public String getGroupName() {
		return "";
	}

	@Override
	public boolean isRecent() {
		return type != null && type == Type.HISTORY;
	}

	/**
	 * Labels come from app string resources, so they follow the current locale.
	 */
	public String getText() {
		switch (type) {
			case INVITE:
				return VCEngine.appInfo().getAppCtx().getString(R.string.invite);
			case DIRECTORY:
				return VCEngine.appInfo().getAppCtx().getString(R.string.menu_directory);
			case HISTORY:
				return VCEngine.appInfo().getAppCtx().getString(R.string.tab_history);
			default:
				return VCEngine.appInfo().getAppCtx().getString(R.string.invite);
		}
	}
}
