/*
 * Describes one phone entry of a peer: an id string, the peer id, the number, an integer type and
 * an editable flag. There is no constructor taking these and no per-field setter, so Update
 * overwrites all five at once. Until it is called the strings are null, the type is 0 and the flag
 * is false.
 */
package com.vc.data.contacts;

import com.vc.data.enums.PhoneType;

public class PhoneDescription {

    private String TelephoneUUID;
    private String PeerId;
    private String Phone;
    private int Type;
    private  boolean Editable;

    public String getTelephoneUUID() {
        return TelephoneUUID;
    }

    public String getPeerId() {
        return PeerId;
    }

    public String getPhone() {
        return Phone;
    }

    public int getType() {
        return Type;
    }

    public boolean isEditable() {
        return Editable;
    }

    public void Update(String TelephoneUUID, String PeerId, String Phone, int Type, boolean Editable){
        this.TelephoneUUID = TelephoneUUID;
        this.PeerId = PeerId;
        this.Phone = Phone;
        this.Type = Type;
        this.Editable = Editable;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        // The integer type is printed through PhoneType.toType rather than as the raw number.
        strBuilder.append("PeerId: ").append(PeerId).append(" Phone: ").append(Phone)
        .append(" Type: ").append(PhoneType.toType(Type)).append(" IsEditable: ")
        .append(Editable).append(" UUID: ").append(TelephoneUUID);
        return strBuilder.toString();
    }

}
