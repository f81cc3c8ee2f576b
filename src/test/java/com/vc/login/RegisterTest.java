package com.vc.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.vc.Harness;
import com.vc.gui.activities.Register;
import com.vc.model.ActivitySwitcher;
import com.vc.model.PropertiesChecker;
import com.vc.model.VCEngine;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** The server's registration page opens with the app's parameters; its "authorize" answer closes it. */
    @Test
    public void registrationPageOpensAndClosesOnAuthorize() throws Exception {
        Harness.startToLogin();
        assertTrue(PropertiesChecker.isSavedUrlRegister());

        // As SocialRegistrationFragment.register() opens it, above the sign-in screen.
        ActivityController<Register> controller = Robolectric.buildActivity(Register.class, new Intent(Harness.app(),
                VCEngine.appInfo().getActivity(ActivitySwitcher.ActivityType.REGISTER)));
        shadowOf(controller.get()).setIsTaskRoot(false);
        Register register = controller.setup().get();
        Harness.idle();
        assertFalse(register.isFinishing());
        WebView page = register.findViewById(R.id.wv_register_enter_register_info);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://server.example/register?"));
        assertTrue(url, url.contains("version="));
        assertTrue(url, url.contains("lang="));

        String answer = "{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"erin\",\"password\":\"erin-pass\"}";
        shadowOf(page).getWebChromeClient().onJsAlert(page, url, answer, new JsResult(result -> { }));
        Harness.idle();
        assertTrue(register.isFinishing());
    }
}
