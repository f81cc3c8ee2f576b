/*
 * Checks two rules with assertions alone: which strings LoginCallback.needEncryptPassword treats
 * as still plain, and how LoginResult.getType maps the engine's numeric login results.
 */
package com.vc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.callbacks.LoginCallback.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the sign-in rests on: which passwords go out encrypted, and how the engine's result codes are read. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void onlyPlainPasswordsAreEncrypted() {
        // By these cases, only a string that is exactly "$", digits, ":" and 32 hex characters
        // counts as already encrypted; 16 hex characters, or anything before the "$", still needs
        // encrypting.
        assertTrue(LoginCallback.needEncryptPassword("alice-pass"));
        assertTrue(LoginCallback.needEncryptPassword("$1:0123456789abcdef"));
        assertTrue(LoginCallback.needEncryptPassword("x$1:0123456789abcdef0123456789ABCDEF"));
        assertFalse(LoginCallback.needEncryptPassword("$1:0123456789abcdef0123456789ABCDEF"));
        assertFalse(LoginCallback.needEncryptPassword("$42:ffffffffffffffffffffffffffffffff"));
    }

    @Test
    public void engineResultCodesAreReadByValue() {
        // Codes are matched by their value, and 0xfebd maps like the small ones; 12 and -1 match
        // no value and give UNKNOWN rather than throwing.
        assertEquals(LoginResult.USER_LOGGEDIN_OK, LoginResult.getType(0));
        assertEquals(LoginResult.USER_DISABLED, LoginResult.getType(6));
        assertEquals(LoginResult.USER_PASSWORD_EXPIRED, LoginResult.getType(0xfebd));
        assertEquals(LoginResult.UNKNOWN, LoginResult.getType(12));
        assertEquals(LoginResult.UNKNOWN, LoginResult.getType(-1));
    }
}
