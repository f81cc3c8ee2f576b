package com.vc.interfaces;

import com.vc.model.LoginFormsStateHelper;

/**
 * Chooses the login form to show.
 */
public interface ILoginFormsStateHelper extends IManagers {
    void setSelectServer(boolean selectServer);

    void resetFormStates();

    LoginFormsStateHelper.LogginFormsStates getState();
}
