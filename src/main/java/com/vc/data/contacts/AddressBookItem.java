/*
 * Base type for rows in the address book list. Each item names its group and says whether it is
 * recent. It also carries the order value of the title section it sorts under, which defaults to
 * the contacts section.
 */
package com.vc.data.contacts;

import java.util.HashMap;
import java.util.Map;

public abstract class AddressBookItem {

    public static final int RECENT_GROUP_ID = -1;
    public static final int NO_GROUP_ID = -2;

    public enum ItemType {
        CALL(1),
        CHAT(2),
        SEARCH(3),
        CHAT_MULTIRECIPIENT(4),
        CONFERENCE_MULTI(5),
        LOADING(6),
        SEARCH_PLACEHOLDER(7),
        AB_BTN(8),
        GROUP(9),
        AB_TITLE(10);

        public int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private static Map<Object, Object> map;

        static {
            map = new HashMap<>();
            for (ItemType addressBookItemType : ItemType.values()) {
                map.put(addressBookItemType.value, addressBookItemType);
            }
        }

        /**
         * Looks the constant up by its numeric value in a map built once when the enum loads; an
         * unknown value returns null instead of throwing.
         */
        public static ItemType valueOf(int peerType) {
            return (AddressBookItem.ItemType) map.get(peerType);
        }
    }

    /**
     * Order value of the title section this item belongs to
     */
    private int titleOrderValue;

    public AddressBookItem() {
        titleOrderValue = ABTitle.TitleType.CONTACTS.getOrderValue();
    }

    public abstract String getGroupName();

    public abstract boolean isRecent();

    public int getTitleOrderValue() {
        return titleOrderValue;
    }

    public void setTitleOrderValue(int title) {
        titleOrderValue = title;
    }
}
