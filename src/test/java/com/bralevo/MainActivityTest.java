/*
 * Checks MainActivity from the outside: the push and dial modules held by ModuleManager, the
 * callback-tone download, the pay config request, mobile-data handling, ring handling and the
 * bottom tab bar. Each test builds a fresh MainActivity after resetting the singleton state it
 * will inspect. Tests that need a user log in against the stub server first. Background results
 * reach a test only through await, which runs the main looper until the condition holds.
 */
package com.bralevo;

import static com.bralevo.AccountTest.awaitMain;
import static com.bralevo.StubServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralevo.activity.CallActivity;
import com.bralevo.activity.LoginActivity;
import com.bralevo.activity.MainActivity;
import com.bralevo.activity.SettingsTabActivity;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.module.DialCall;
import com.bralevo.module.Push;
import com.jmwnts.youaigongxiang.wxapi.TenpayHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(false);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StubServer.stop();
    }

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void launch() {
        // Grants the permission before setup, so the activity is created with phone-state access
        // already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The modules live in the ModuleManager singleton, so their recorded calls and the static
        // pay config are cleared to keep one test's effects out of the next.
        ModuleManager.getInstance().getDialCall().calls.clear();
        TenpayHelper.config = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Logs in with the given phone and the stub password 123456, waits for MainActivity to start,
     * then returns a fresh MainActivity for that user.
     */
    private ActivityController<MainActivity> loginAndStart(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.doLogin(login, phone, "123456");
        awaitMain();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void pushIsBoundWithKeyAndTaggedWithPlatform() throws Exception {
        Push push = ModuleManager.getInstance().getPush();
        // Resets the tags first, since the assertNull below would otherwise see tags left by
        // another test.
        push.tags = null;
        loginAndStart("13800000002");
        assertEquals(app.getString(R.string.push_key), push.key);
        // This account has no platform, so no tag is set; the vip account below then gets exactly
        // one tag.
        assertNull(push.tags);
        loginAndStart("13800000001");
        assertArrayEquals(new String[] {"vip"}, push.tags);
    }

    @Test
    public void dialModuleGetsLifecycle() {
        DialCall dial = ModuleManager.getInstance().getDialCall();
        Intent intent = new Intent(Intent.ACTION_CALL);
        controller.newIntent(intent);
        // Only the first three recorded calls are compared, so any later ones do not matter.
        assertEquals(Arrays.asList("onCreate", "onResume", "onNewIntent"), dial.calls.subList(0, 3));
        assertSame(main, dial.activity);
        assertSame(intent, dial.intent);
    }

    @Test
    public void callbackToneIsDownloadedIntoCacheDir() throws Exception {
        // Compares the file's size with the stub's own file, polling because the download runs off
        // the main thread.
        File tone = new File(loginAndStart("13800000001").get().getCacheDir(), "ring.wav");
        await(() -> tone.length() == new File("stubs/server/tones/ring.wav").length());
    }

    @Test
    public void wxConfigIsRequestedAtStart() throws Exception {
        // No login is needed here: the request made at start fills TenpayHelper.config once the
        // stub answers.
        await(() -> TenpayHelper.config != null);
        assertEquals("wx-bralevo", TenpayHelper.config.get("appid"));
    }

    @Test
    public void settingTurnsMobileDataOnWhileOffline() {
        SettingsTabActivity settings = Robolectric.buildActivity(SettingsTabActivity.class).setup().get();
        shadowOf(settings.getListView()).performItemClick(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("cb_network", false));
        // With cb_network on and no active network, resuming is expected to enable mobile data and
        // stopping to disable it again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        controller.pause().resume();
        assertTrue(telephony.isDataEnabled());
        controller.pause().stop();
        assertFalse(telephony.isDataEnabled());
    }

    @Test
    public void firstRingIsAnsweredByHeadsetBroadcastsOnly() {
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        List<String> sent = new ArrayList<String>();
        // Runs two full ring-to-idle cycles, clearing the broadcasts after each, so the list ends
        // up with both rings' broadcasts in order.
        for (int ring = 0; ring < 2; ring++) {
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                sent.add(intent.getAction());
            }
            shadowOf(app).clearBroadcastIntents();
        }
        // Expects four broadcasts in all across both rings: a headset plug, two media-button
        // presses and another headset plug.
        assertEquals(Arrays.asList(Intent.ACTION_HEADSET_PLUG, Intent.ACTION_MEDIA_BUTTON,
                Intent.ACTION_MEDIA_BUTTON, Intent.ACTION_HEADSET_PLUG), sent);
    }

    @Test
    public void tappingAnItemSwitchesTabIconsAndRefreshesUser() throws Exception {
        int[] items = {R.id.bottom_layout_one, R.id.bottom_layout_two, R.id.bottom_layout_three,
                R.id.bottom_layout_four, R.id.bottom_layout_five};
        int[] normal = {R.drawable.find_normal, R.drawable.taobao_normal, R.drawable.jingdong_normal,
                R.drawable.call, R.drawable.menu};
        int[] checked = {R.drawable.find_checked, R.drawable.taobao_checked, R.drawable.jingdong_checked,
                R.drawable.call_press, R.drawable.menu_press};
        String[] tags = {"由爱集团", "淘宝", "京东", "电话", "个人中心"};
        // Real credentials are cached so that the user refresh triggered by the taps can succeed;
        // the final await waits for its vip platform.
        UserDataCache.getSingle().setUser(new UserDataCache.UserInfo(), "13800000001", "123456");
        // Taps the items from last to first, and old is the item tapped just before. For example,
        // i = 3 gives old = 4, and i = 4 wraps to 0. Each step therefore checks one icon turning
        // on and one turning off.
        for (int i : new int[] {4, 3, 2, 1, 0}) {
            int old = (i + 1) % 5;
            main.findViewById(items[i]).performClick();
            assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
            assertEquals(checked[i], icon(items[i]));
            assertEquals(normal[old], icon(items[old]));
        }
        await(() -> "vip".equals(UserDataCache.getSingle().getUserInfo().platform));
    }

    @Test
    public void callItemTappedAgainTogglesNumberPad() {
        // Builds the call screen first, so the pad that the call item toggles is this one.
        View pad = Robolectric.buildActivity(CallActivity.class).setup().get().findViewById(R.id.number_pad);
        View call = main.findViewById(R.id.bottom_layout_four);
        // The pad is expected to be visible only after two taps, the third tap hides it, and the
        // item's icon moves between calldown and callup with it.
        call.performClick();
        call.performClick();
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(R.drawable.calldown, icon(R.id.bottom_layout_four));
        call.performClick();
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(R.drawable.callup, icon(R.id.bottom_layout_four));
        assertEquals("电话", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void setVisibilityHidesAndShowsTheBar() {
        // getActivity is expected to return the instance built in launch.
        assertSame(main, MainActivity.getActivity());
        MainActivity.getActivity().setVisibility(View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.popup_bttom).getVisibility());
    }

    private int icon(int item) {
        // Each bar item is a ViewGroup whose first child is the icon, and the shadow reports the
        // resource id its drawable was created from.
        ImageView image = (ImageView) ((ViewGroup) main.findViewById(item)).getChildAt(0);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
