/*
 * Drives the login screen under Robolectric against a stub server that is reset before every test,
 * so each test starts logged out with the same server data. The static logIn helper fills the
 * mobile and password fields and taps the login button. The tests then check which screen was
 * started next, what UserDao holds and which toast was shown last. RegisterActivityTest reuses
 * logIn to sign in a user it has just registered.
 */
package com.belroria.eliveandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.MainActivity;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.login.activity.LoginActivity;
import com.belroria.eliveandroid.login.activity.RegisterActivity;
import com.belroria.eliveandroid.utils.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // The reset must come first so that a user stored or changed by an earlier test cannot
        // leak into this one.
        StubServer.reset();
    }

    /** Types into the login screen and taps log in. */
    public static void logIn(Activity login, String mobile, String pwd) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        // Only the tap is done here, and the answer comes later, so callers wait for its effect
        // themselves.
        login.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void logInSavesTheUserAndOpensTheMainScreen() throws Exception {
        Activity login = MainActivityTest.launch();
        assertTrue(login instanceof LoginActivity);
        logIn(login, "13800000001", "123456");
        // The answer to the login request comes asynchronously, so the next started activity is
        // read only once the screen is finishing.
        Waits.until(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", UserDao.getUser().userid);
        assertEquals("13800000001", UserDao.getUser().mobile);
    }

    @Test
    public void aRefusalShowsTheServersMessageAndEmptyFieldsSendNothing() throws Exception {
        Activity login = MainActivityTest.launch();
        // An empty password is refused on the device with a toast, before any request is sent, so
        // the toast can be checked without waiting.
        logIn(login, "13800000001", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000001", "wrong");
        // A wrong password does reach the server, and the refusal text it returns is what the
        // toast shows; the screen stays open and no user is saved.
        Waits.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(UserDao.getUser());
    }

    @Test
    public void theLauncherChoosesByLoginState() throws Exception {
        // With no stored user the launcher opens the login screen; after a login and a fresh read
        // of the stored user it opens the main screen instead.
        assertTrue(MainActivityTest.launch() instanceof LoginActivity);
        MainActivityTest.login("10001");
        // A restart reads the stored user anew.
        Deeper.getInstance().mUser = new UserUtil(RuntimeEnvironment.getApplication());
        assertTrue(MainActivityTest.launch() instanceof MainActivity);
    }

    @Test
    public void theLoginScreenOpensRegister() throws Exception {
        Activity login = MainActivityTest.launch();
        login.findViewById(R.id.tv_register).performClick();
        // Tapping register only starts the register screen, so the intent can be checked without
        // waiting.
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
