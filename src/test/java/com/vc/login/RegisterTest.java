package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.vc.Harness;
import com.vc.InTask;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.LoginActivity;
import com.vc.gui.activities.Register;
import com.vc.gui.logic.web.WebCommandsHandler;
import com.vc.videochat.MainActivity;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The form offers registration where the server has a registration page; the page opens with
     * the app's parameters, and its "authorize" answer ends in a sign-in with the new account.
     */
    @Test
    public void registrationFromTheFormSignsInWithTheNewAccount() throws Exception {
        LoginActivity login = Harness.startToLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_register).getVisibility());
        login.findViewById(R.id.login_register).performClick();
        Intent toRegister = Harness.nextStarted();
        assertEquals(Register.class.getName(), toRegister.getComponent().getClassName());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(login);
        Register register = InTask.launch(toRegister);
        WebView page = register.findViewById(R.id.wv_register_enter_register_info);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://server.example/register?"));
        assertTrue(url, url.contains("version="));
        assertTrue(url, url.contains("lang="));

        String answer = "{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"erin\",\"password\":\"erin-pass\"}";
        shadowOf(page).getWebChromeClient().onJsAlert(page, url, answer, new JsResult(result -> { }));
        Harness.idle();
        assertTrue(register.isFinishing());

        instrumentation.callActivityOnResume(login);
        Intent next = Harness.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new PreferencesManager(login).getLastSuccessfulLogin().startsWith("erin"));
    }

    /** An "authorize" answer without a password is refused, even after a complete one. */
    @Test
    public void anAuthorizeAnswerWithoutPasswordDoesNotReuseTheLastOne() {
        WebCommandsHandler handler = new WebCommandsHandler();
        handler.parseWebCallback("{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"erin\",\"password\":\"erin-pass\"}");
        WebCommandsHandler.WebCommand next = handler.parseWebCallback(
                "{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"frank\"}").getWebCommand();
        assertEquals("frank", next.getLogin());
        assertFalse(next.isValid());
    }
}
