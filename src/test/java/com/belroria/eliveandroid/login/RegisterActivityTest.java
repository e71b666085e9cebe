/*
 * Walks the three-step register screen: ask for a code for a phone number, type that code, then
 * give a user name, password and email. The stub server issues the code and stores it in its
 * register_codes table, and the test reads it from there instead of predicting it. The happy path
 * ends by logging in with the new account through LoginActivityTest.logIn. The other test checks
 * that typing no number or a wrong code stops the flow before step three.
 */
package com.belroria.eliveandroid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.login.activity.LoginActivity;
import com.belroria.eliveandroid.login.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String PHONE = "13912345678";
    private StubServer server;
    private Activity register;

    @Before
    public void setUp() {
        // The reset server is kept so its tables can be read and checked later in the test.
        server = StubServer.reset();
        // setup() runs the activity through create, start and resume, so its views exist and their
        // clicks work.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private void sendCode() {
        type(R.id.et_phone, PHONE);
        register.findViewById(R.id.tv_send).performClick();
        // The send button turns disabled once the code request is sent. Waiting for that means the
        // issued code can already be read and the countdown text is running.
        Waits.until(() -> !register.findViewById(R.id.tv_send).isEnabled());
    }

    @Test
    public void threeStepsMakeAUserWhoCanLogIn() {
        sendCode();
        // While the countdown runs, the button text ends with the seconds character.
        assertTrue(((TextView) register.findViewById(R.id.tv_send)).getText().toString().endsWith("秒"));
        // The code comes from the server's own table, so the test does not depend on how codes are
        // made.
        type(R.id.et_yanzhengma, server.db.getJSONObject("register_codes").getString(PHONE));
        register.findViewById(R.id.tv_next).performClick();
        Waits.until(() -> register.findViewById(R.id.step3).getVisibility() == View.VISIBLE);

        register.findViewById(R.id.tv_over).performClick();
        // Finishing with an empty user name is refused on the device with a toast, and nothing is
        // sent.
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        // values with a space, an ampersand, a plus sign and Chinese letters reach the server as typed
        type(R.id.et_user, "new comer");
        type(R.id.et_pwd, "秘密 1&2");
        type(R.id.et_email, "newcomer+elive@mail.example");
        register.findViewById(R.id.tv_over).performClick();
        Waits.until(() -> register.findViewById(R.id.ll_step_last_success).getVisibility() == View.VISIBLE);
        // The server must hold the values exactly as typed, which shows that the space and the
        // plus sign survived the request encoding.
        assertEquals("new comer", Users.byMobile(server, PHONE).getString("username"));
        assertEquals("newcomer+elive@mail.example", Users.byMobile(server, PHONE).getString("email"));

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logging in with the exact password, including its space, ampersand and Chinese
        // characters, shows that it was stored unchanged.
        LoginActivityTest.logIn(login, PHONE, "秘密 1&2");
        Waits.until(login::isFinishing);
        assertEquals(PHONE, UserDao.getUser().mobile);
    }

    @Test
    public void aWrongCodeIsRefusedAtStepTwo() {
        // With no number typed, the send tap only shows a toast and no code is requested.
        register.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入号码！", ShadowToast.getTextOfLatestToast());
        sendCode();
        // This always picks a code that differs from the issued one: if the issued code is 000000
        // it types 111111, and otherwise it types 000000.
        type(R.id.et_yanzhengma, "000000".equals(server.db.getJSONObject("register_codes").getString(PHONE)) ? "111111" : "000000");
        register.findViewById(R.id.tv_next).performClick();
        Waits.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求注册失败，验证码错误"));
        // A refused code keeps the first step showing and never reaches step three.
        assertEquals(View.VISIBLE, register.findViewById(R.id.step1).getVisibility());
        assertFalse(register.findViewById(R.id.step3).getVisibility() == View.VISIBLE);
    }
}
