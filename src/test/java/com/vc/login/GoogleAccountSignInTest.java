package com.vc.login;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.vc.Harness;
import com.vc.intent.EventCheckLoginSequence;
import com.vc.utils.accounts.GoogleAccountsManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleAccountSignInTest {

    private final List<EventCheckLoginSequence> checks = new ArrayList<>();

    public void onEvent(EventCheckLoginSequence event) {
        checks.add(event);
    }

    /** The profile of a Google account handed to the app reaches its token listener, which asks the login sequence to go on. */
    @Test
    public void googleAccountProfileLeadsToLoginSequenceCheck() throws Exception {
        Harness.startToLogin();
        EventBus.getDefault().register(this);
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();

        GoogleAccountsManager.getAccountInfo(account);
        Harness.idle();

        assertEquals(1, checks.size());
    }
}
