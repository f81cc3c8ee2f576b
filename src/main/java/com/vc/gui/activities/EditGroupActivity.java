package com.vc.gui.activities;

import android.os.Bundle;

public class EditGroupActivity extends TCBaseActivity {
    protected String TAG = EditGroupActivity.class.getSimpleName();

    public static final String EXTRA_GROUP_ID = "GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "GROUP_NAME";
    public static final String EXTRA_MEMBERS_LIST = "GROUP_MEMBERS";
    public static final String EXTRA_IT_CHAT_EDIT = "GROUP_CHAT_EDIT";

    @Override
    protected void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    protected void onResumeImpl() {
        super.onResumeImpl();
    }


}
