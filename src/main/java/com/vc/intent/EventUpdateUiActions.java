/*
 * Asks for a UI action chosen by an int code, CHANGE_TITLE or START_A_NEW_CHAT. The title is
 * optional and is set separately, so it stays null unless setTitle is called.
 */
package com.vc.intent;

public class EventUpdateUiActions {

    public static final int CHANGE_TITLE = 1;
    public static final int START_A_NEW_CHAT = 2;

    private int mActionType;
    private String mTitle;

    public EventUpdateUiActions(int actionType) {
        mActionType = actionType;
    }

    public void setTitle(String title){
        mTitle = title;
    }

    public int getAction(){
        return mActionType;
    }

    public String getTitle(){
        return mTitle;
    }
}
