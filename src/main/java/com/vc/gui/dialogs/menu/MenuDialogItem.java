/*
 * Holds one menu entry: an id, display text, an icon resource (0 when the two-argument constructor
 * is used) and a flags int that can be replaced later.
 */
package com.vc.gui.dialogs.menu;

public class MenuDialogItem
{
    private int mId;
    private String mText;
    private final int mIconResId;
    private int mFlags;

    public MenuDialogItem(int id, String text, int iconResId)
    {
        mId = id;
        mText = text;
        mIconResId = iconResId;
    }

    public MenuDialogItem(int id, String text)
    {
        mId = id;
        mText = text;
        mIconResId = 0;
    }

    public MenuDialogItem(int id, String textResId, int iconResId, int flags)
    {
        this(id, textResId, iconResId);
        mFlags = flags;
    }

    public int getIconResId()
    {
        return mIconResId;
    }

    public int getId()
    {
        return mId;
    }

    public int getFlags()
    {
        return mFlags;
    }

    /**
     * Replaces the whole flags value rather than adding bits to it.
     */
    public void setFlags(int displayIconFlag)
    {
        this.mFlags = displayIconFlag;
    }

    public String getText()
    {
        return mText;
    }
}
