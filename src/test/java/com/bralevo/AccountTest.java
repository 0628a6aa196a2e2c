/*
 * Drives the account screens under Robolectric against the Python stub server. Server messages are
 * checked through toasts and screen changes through started-activity intents. Replies arrive on
 * the main looper, so each step that waits on the network goes through await, while local input
 * checks are asserted at once. The helpers at the end share one pattern: fill the fields, tap a
 * button, then poll for a toast, a dialog or a MainActivity start.
 */
package com.bralevo;

import static com.bralevo.StubServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.bralevo.activity.LoginActivity;
import com.bralevo.activity.MainActivity;
import com.bralevo.activity.RechargeActivity;
import com.bralevo.activity.RegisterActivity;
import com.bralevo.data.cache.UserDataCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server once for the whole class with check-code verification off;
        // checkCodeCompletesNewNumber switches it to verify mode and back.
        StubServer.start(false);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StubServer.stop();
    }

    @Before
    public void launch() {
        // Clears the cached user so that a login from an earlier test cannot satisfy a later one.
        UserDataCache.getSingle().setUser(new UserDataCache.UserInfo(), "", "");
        // Builds the screen with the intent the package manager gives for launching the package,
        // as a real start would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.bralevo");
        login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherIsLoginAndOpensRegisterAndRecharge() {
        login.findViewById(R.id.bt_register).performClick();
        assertEquals(RegisterActivity.class.getName(), started());
        login.findViewById(R.id.bt_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), started());
    }

    @Test
    public void login() throws Exception {
        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.bt_login).performClick();
        // Waits for the server's refusal toast before the second attempt, so the two responses
        // cannot be confused.
        awaitToast("用户名或密码错误");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.bt_login).performClick();
        awaitMain();
        // The stub gives this account the platform vip, and doLogin caches the password as it was
        // typed.
        assertEquals("vip", UserDataCache.getSingle().getUserInfo().platform);
        assertEquals("123456", UserDataCache.getSingle().getPassword());
    }

    @Test
    public void quickRegister() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty number and a ten-digit number are refused before any request is made, so the
        // toast is checked without waiting.
        for (String[] refused : new String[][] {{"", "请输入注册号码。"}, {"1390000000", "请输入正确的手机号码。"}}) {
            type(register, R.id.regist_editname, refused[0]);
            register.findViewById(R.id.bt_regist).performClick();
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
        }
        type(register, R.id.regist_editname, "13800000001");
        register.findViewById(R.id.bt_regist).performClick();
        awaitToast("该号码已注册");
        type(register, R.id.regist_editname, "13900000001");
        register.findViewById(R.id.bt_regist).performClick();
        // A new number leads to a dialog, and its positive button must be pressed before
        // MainActivity opens.
        confirm();
        awaitMain();
    }

    @Test
    public void recharge() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        pay(recharge, "13800000002", "100001", "111");
        // A three-digit card password is refused locally; the six-digit one below reaches the
        // server.
        assertEquals("请输入正确的卡号密码。", ShadowToast.getTextOfLatestToast());
        pay(recharge, "13800000002", "100001", "111111");
        awaitToast("充值成功");
        // A successful payment for the first phone shows a toast and finishes the screen.
        assertTrue(recharge.isFinishing());
        pay(recharge, "13900000002", "100001", "111111");
        awaitToast("该卡已使用");
        pay(recharge, "13900000002", "100002", "222222");
        confirm();
        awaitMain();
        // With no active network, the next payment is refused locally with the offline toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay(recharge, "13900000002", "100003", "333333");
        assertEquals("网络不可用，请检查网络。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkCodeCompletesNewNumber() throws Exception {
        // Restarts the stub in verify mode so that registration asks for a check code.
        StubServer.stop();
        StubServer.start(true);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.regist_editname, "13900000009");
        // First a wrong code is entered and must be refused; then null selects the real code read
        // from the server log.
        for (String code : new String[] {"000000x", null}) {
            register.findViewById(R.id.bt_regist).performClick();
            awaitToast("验证码已发送到您的手机");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(code == null ? StubServer.lastSms() : code);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (code != null) {
                awaitToast("验证码错误");
            }
        }
        awaitMain();
        StubServer.stop();
        StubServer.start(false);
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pay(RechargeActivity recharge, String phone, String card, String password) {
        type(recharge, R.id.card_phone, phone);
        type(recharge, R.id.card_number, card);
        type(recharge, R.id.card_password, password);
        recharge.findViewById(R.id.bt_card_pay).performClick();
    }

    static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void confirm() throws Exception {
        // Waits until any alert dialog exists, then presses its positive button.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void awaitMain() throws Exception {
        // started() takes one intent on each poll, so earlier starts of other screens are
        // discarded while waiting.
        await(() -> MainActivity.class.getName().equals(started()));
    }

    private static String started() {
        // Each call consumes the next intent, so calls must follow the order in which activities
        // were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
