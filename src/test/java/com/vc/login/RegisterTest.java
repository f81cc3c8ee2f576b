/*
 * Covers registration through the server's web page. A WebView shadow gives the view a real frame
 * and focus through View's own code. It also records every key event dispatched to the view, so
 * the test can check that keys typed on Register reach the page once each. The first test goes
 * from the login form's register button to Register, checks the loaded URL and sends keys. It then
 * feeds the page's "authorize" answer through the web chrome client; resuming the paused login
 * form leads to MainActivity. The second test uses WebCommandsHandler alone to show that a reply
 * without a password is invalid even after a complete one.
 */
package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The web view's engine, which Robolectric lacks: as on a device, the view gets its frame and
     * can take focus; the keys the engine is given are noted.
     */
    @Implements(WebView.class)
    public static class KeyNotingWebView extends ShadowWebView {
        /**
         * One list shared by every shadowed WebView; the test compares it as a whole, so it must
         * hold only the keys sent in this test.
         */
        static final List<String> keys = new ArrayList<>();
        @RealObject WebView view;
        /**
         * Shadow.directlyOn calls View's own setFrame on the real view, bypassing ShadowWebView's
         * version, so the view gets real bounds.
         */
        @Implementation protected boolean setFrame(int left, int top, int right, int bottom) {
            return Shadow.directlyOn(view, View.class, "setFrame", ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                    ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }
        /**
         * Likewise calls View's own requestFocus, so the page can hold focus and receive the keys
         * the activity dispatches.
         */
        @Implementation protected boolean requestFocus(int direction, Rect previous) {
            return Shadow.directlyOn(view, View.class, "requestFocus", ClassParameter.from(int.class, direction), ClassParameter.from(Rect.class, previous));
        }
        /**
         * Each call adds the key code followed by " down" or " up"; returning true marks the event
         * as handled by the page.
         */
        @Implementation protected boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event.getKeyCode() + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
            return true;
        }
    }

    /**
     * The form offers registration where the server has a registration page; the page opens with
     * the app's parameters, keys typed on it reach the page once each, and its "authorize"
     * answer ends in a sign-in with the new account.
     */
    @Test
    @Config(shadows = KeyNotingWebView.class)
    public void registrationFromTheFormSignsInWithTheNewAccount() throws Exception {
        LoginActivity login = Harness.startToLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_register).getVisibility());
        login.findViewById(R.id.login_register).performClick();
        Intent toRegister = Harness.nextStarted();
        assertEquals(Register.class.getName(), toRegister.getComponent().getClassName());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The login form is paused by hand while Register is in front; the sign-in with the new
        // account is only observed after the form is resumed below.
        instrumentation.callActivityOnPause(login);
        Register register = InTask.launch(toRegister);
        WebView page = register.findViewById(R.id.wv_register_enter_register_info);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the presence of the version and lang parameters is checked, not their values.
        assertTrue(url, url.startsWith("https://server.example/register?"));
        assertTrue(url, url.contains("version="));
        assertTrue(url, url.contains("lang="));

        // Each key goes down, then up, through the activity; the expected list holds each pair
        // once, so a key passed to the page twice would appear as a duplicate entry.
        for (int key : new int[]{KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_DPAD_DOWN}) {
            register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_E + " down", KeyEvent.KEYCODE_E + " up",
                KeyEvent.KEYCODE_DPAD_DOWN + " down", KeyEvent.KEYCODE_DPAD_DOWN + " up"), KeyNotingWebView.keys);

        String answer = "{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"erin\",\"password\":\"erin-pass\"}";
        // onJsAlert carries the page script's answer; the JsResult's callback ignores whether it
        // is confirmed or cancelled.
        shadowOf(page).getWebChromeClient().onJsAlert(page, url, answer, new JsResult(result -> { }));
        Harness.idle();
        // Register finishes once it gets an "authorize" answer.
        assertTrue(register.isFinishing());

        instrumentation.callActivityOnResume(login);
        Intent next = Harness.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored last login begins with the new account's name, showing the sign-in used the
        // credentials from the page.
        assertTrue(new PreferencesManager(login).getLastSuccessfulLogin().startsWith("erin"));
    }

    /** An "authorize" answer without a password is refused, even after a complete one. */
    @Test
    public void anAuthorizeAnswerWithoutPasswordDoesNotReuseTheLastOne() {
        WebCommandsHandler handler = new WebCommandsHandler();
        // A complete answer comes first, so a later answer could only succeed if the handler
        // carried its password over.
        handler.parseWebCallback("{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"erin\",\"password\":\"erin-pass\"}");
        WebCommandsHandler.WebCommand next = handler.parseWebCallback(
                "{\"status\":\"success\",\"command\":\"authorize\",\"login\":\"frank\"}").getWebCommand();
        assertEquals("frank", next.getLogin());
        // The login is still read from the second answer, but the command is invalid without a
        // password.
        assertFalse(next.isValid());
    }
}
