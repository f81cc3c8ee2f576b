/*
 * Section header item in the address book. Headers sort by their type's fixed order value: recent,
 * then contacts, then server search. Two headers are equal when their types match, whatever their
 * text.
 */
package com.vc.data.contacts;

public class ABTitle extends AddressBookItem implements Comparable<ABTitle> {
	private TitleType titleType;
	private String title;

	//Ordering of title
	public enum TitleType {
		RECENT(0),
		CONTACTS(1),
		SERVER_SEARCH(2);

		private int orderValue;
		TitleType(int ov) {
			orderValue = ov;
		}

		public int getOrderValue() {
			return orderValue;
		}
	}

	public ABTitle(TitleType titleType, String title) {
		this.titleType = titleType;
		this.title = title;
	}

	public TitleType getTitleType() {
		return titleType;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		ABTitle abTitle = (ABTitle) other;
		return titleType == abTitle.titleType;
	}

	@Override
	public String getGroupName() {
		return "";
	}

	@Override
	public boolean isRecent() {
		return false;
	}

    @Override
    public int compareTo(ABTitle other) {
        // Negative when this header comes first; e.g. RECENT against SERVER_SEARCH gives 0 - 2 =
        // -2.
        return getTitleType().getOrderValue() - other.getTitleType().getOrderValue();
    }
}
