/*
 * Carries a list of chat items and a default item id between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order: the id string first,
 * then the list.
 */
package com.vc.data.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.vc.jnilib.chat.JniChatItem;

import java.util.ArrayList;

public class ItemsData implements Parcelable{

    public final static String DATA_KEY = "MediaIItemsData";

    /**
     * The constructor stores the list the caller passed and getItems returns that same list, so
     * changes made through getItems show in this object.
     */
    private final ArrayList<JniChatItem> items;
    private final String defItemId;

    public ItemsData(ArrayList<JniChatItem> items, String defItemId){
        this.defItemId = defItemId;
        this.items = items;
    }

    public ArrayList<JniChatItem> getItems(){
        return items;
    }

    public String getDefItemId() {
        return defItemId;
    }

    public ItemsData(Parcel in) {

        defItemId = in.readString();

        items = new ArrayList<>();
        // readArrayList returns its elements as Object, so each is cast; the class loader lets
        // JniChatItem parcelables be recreated.
        for(Object p : in.readArrayList(JniChatItem.class.getClassLoader())){
           items.add((JniChatItem)p);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defItemId);
        dest.writeList(items);
    }

    public static final Creator<ItemsData> CREATOR = new Creator<ItemsData>() {
        @Override
        public ItemsData createFromParcel(Parcel in) {
            return new ItemsData(in);
        }

        @Override
        public ItemsData[] newArray(int size) {
            return new ItemsData[size];
        }
    };
}
