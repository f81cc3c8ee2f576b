package com.vc.gui.fragments;

public class EditGroupFragment extends CtlAppStateFragment {

    public void updateGroup() {}

    /**
     * Always returns true, so this class never refuses deletion.
     */
    public boolean canDelete(){
        return true;
    }
}
