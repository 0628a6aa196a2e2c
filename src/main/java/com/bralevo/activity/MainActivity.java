package com.bralevo.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.android.internal.telephony.ITelephony;
import com.bralevo.DownloadFileAsync;
import com.bralevo.ModuleManager;
import com.bralevo.R;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.util.NetworkInfoUtil;
import com.bralevo.push.PushUtil;
import com.jingdong.activity.JingDongActivity;
import com.jmwnts.youaigongxiang.wxapi.TenpayHelper;
import com.taokeshop.activity.NewShopActivity;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Hosts five tabs and swaps each bottom-bar icon between its normal and checked images by hand. It
 * also controls mobile data and can auto-answer an incoming call.
 */
public class MainActivity extends TabActivity implements View.OnClickListener {
    /**
     * The labels double as tab tags. onClick compares the current tag with TAB_MENU4, so renaming
     * a label changes the lookup too.
     */
    private static final String TAB_MENU1 = "由爱集团";
    private static final String TAB_MENU2 = "淘宝";
    private static final String TAB_MENU3 = "京东";
    private static final String TAB_MENU4 = "电话";
    private static final String TAB_MENU5 = "个人中心";
    /**
     * Holds the most recently created instance. It is null until onCreate runs.
     */
    private static MainActivity context;
    private TabHost tabs = null;
    private View tabBar;

    String imei = "";
    private View bottomLayoutFive;
    private ImageView bottomImageFive;
    private View bottomLayoutFour;
    private ImageView bottomImageFour;

    private ImageView bottomImageThree;

    private View bottomLayoutThree;
    private ImageView bottomImageTwo;
    private View bottomLayoutTwo;
    private ImageView bottomImageOne;
    private View bottomLayoutOne;
    boolean checknetwork = false;

    AudioManager audioManager;

    @Override
    protected void onStop() {
        super.onStop();

        if (checknetwork) {
            // 关闭3G
            NetworkInfoUtil.toggleMobileData(false);
        }
    }

    @Override
    protected void onResume() {
        // The dial module gets onResume before the framework call, which matches the order used in
        // onCreate.
        ModuleManager.getInstance().getDialCall().onResume(MainActivity.class);
        super.onResume();
        // The tone file is cached under the text after the last '/'. For "a/b/ring.mp3" that is
        // "ring.mp3". With no '/', the index is -1 + 1 = 0 and the whole string is used.
        String callbackUri=UserDataCache.getSingle().getUserInfo().app.callback_tones;
        if(!TextUtils.isEmpty(callbackUri)){
            File cacheFile=new File(getCacheDir(), callbackUri.substring(callbackUri.lastIndexOf("/")+1));
            if(!cacheFile.exists()){
                new DownloadFileAsync(context, callbackUri).execute(new String[] {callbackUri});
            }
        }

        // If no network is available and the "cb_network" preference is on, mobile data is
        // switched on. checknetwork records this so onStop and onDestroy switch it back off.
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (!NetworkInfoUtil.isAvailable()) {
            if (settings.getBoolean("cb_network", false)) {
                // 打开3G
                NetworkInfoUtil.toggleMobileData(true);

                checknetwork = true;
            }
        }
    }

    /**
     * Returns null before the first onCreate.
     */
    public static MainActivity getActivity() {
        return context;
    }

    TelephonyManager telManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that onResume and the click handlers can pass it as a Context.
        context = this;
        ModuleManager.getInstance().getDialCall().onCreate(savedInstanceState,MainActivity.this);


        setContentView(R.layout.activity_main);
        // 获取一个系统声音对象实例
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        imei = getImei();
        initTabWidget();

        // Resetting the counter arms auto-answer for exactly one ringing call per creation.
        iAutoCnt = 0;
        iCalling = 1;
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        iTelListener = new TelListener();
        telManager.listen(iTelListener, PhoneStateListener.LISTEN_CALL_STATE);
        ModuleManager.getInstance().getPush().bind(getApplicationContext(), PushUtil.getPushKey());
        if(!TextUtils.isEmpty(UserDataCache.getSingle().getUserInfo().platform)){
            // The platform value is sent as the single push tag, but only when it is not empty.
            String[] array= {UserDataCache.getSingle().getUserInfo().platform};
            ModuleManager.getInstance().getPush().setTags(getApplicationContext(), array);
        }
        TenpayHelper.requestWXConfig(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ModuleManager.getInstance().getDialCall().onNewIntent(intent,MainActivity.class);

    }

    private String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs READ_PHONE_STATE and can return null.
        return telephonyManager.getDeviceId();
    }

    /**
     * Tabs are added in the same order as the indexes 0–4 used by selectTab. Adding or reordering
     * tabs means changing both places.
     */
    private void initTabWidget() {
        tabs = this.getTabHost();
        TabHost.TabSpec spec = tabs.newTabSpec(TAB_MENU1).setIndicator(TAB_MENU1);
        spec.setContent(new Intent(this, ShopActivity.class));
        tabs.addTab(spec);

        spec = tabs.newTabSpec(TAB_MENU2).setIndicator(TAB_MENU2);
        spec.setContent(new Intent(this, NewShopActivity.class));
        tabs.addTab(spec);

        spec = tabs.newTabSpec(TAB_MENU3).setIndicator(TAB_MENU3);
        spec.setContent(new Intent(this, JingDongActivity.class));
        tabs.addTab(spec);

        spec = tabs.newTabSpec(TAB_MENU4).setIndicator(TAB_MENU4);
        spec.setContent(new Intent(this, CallActivity.class));
        tabs.addTab(spec);

        spec = tabs.newTabSpec(TAB_MENU5).setIndicator(TAB_MENU5);
        spec.setContent(new Intent(this, SettingsTabActivity.class));
        tabs.addTab(spec);

        tabBar = findViewById(R.id.popup_bttom);
        bottomLayoutFour = findViewById(R.id.bottom_layout_four);
        bottomLayoutTwo = findViewById(R.id.bottom_layout_two);
        bottomLayoutOne = findViewById(R.id.bottom_layout_one);
        bottomLayoutOne.setOnClickListener(this);
        bottomLayoutThree = findViewById(R.id.bottom_layout_three);
        bottomLayoutFive = findViewById(R.id.bottom_layout_five);
        bottomLayoutFour.setOnClickListener(this);
        bottomLayoutTwo.setOnClickListener(this);
        bottomLayoutThree.setOnClickListener(this);
        bottomLayoutFive.setOnClickListener(this);

        bottomImageOne = (ImageView) bottomLayoutOne.findViewById(R.id.bottom_image_one);

        // selectTab(0,1) replaces this image straight away, so the first tab starts out checked.
        bottomImageOne.setImageResource(R.drawable.shopping);


        bottomImageTwo = (ImageView) bottomLayoutTwo.findViewById(R.id.bottom_image_two);
        bottomImageTwo.setImageResource(R.drawable.taobao_normal);

        bottomImageThree = (ImageView) bottomLayoutThree.findViewById(R.id.bottom_image_three);
        bottomImageThree.setImageResource(R.drawable.jingdong_normal);

        bottomImageFour = (ImageView) bottomLayoutFour.findViewById(R.id.bottom_image_four);
        bottomImageFour.setImageResource(R.drawable.call);

        bottomImageFive = (ImageView) bottomLayoutFive.findViewById(R.id.bottom_image_five);
        bottomImageFive.setImageResource(R.drawable.menu);
        selectTab(0,1);

        tabs.setCurrentTabByTag(TAB_MENU1);
    }

    /**
     * type is a View visibility constant. The bar is looked up on demand in case this is called
     * before initTabWidget. setContentView must already have run.
     */
    public void setVisibility(int type) {
        if (tabBar == null) {
            tabBar = findViewById(R.id.popup_bttom);
        }
        tabBar.setVisibility(type);
    }

    /** tab点击监听函数 */
    @Override
    public void onClick(View v) {
        // Un-checks the previously selected icon before the new one is checked. This depends on
        // index still holding the last tab.
        selectTab(index,0);

        switch (v.getId()) {
            case R.id.bottom_layout_one:
                selectTab(0,1);
                tabs.setCurrentTabByTag(TAB_MENU1);

                UserDataCache.getSingle().refreshData(context);
                break;
            case R.id.bottom_layout_two:
                selectTab(1,1);
                tabs.setCurrentTabByTag(TAB_MENU2);
                UserDataCache.getSingle().refreshData(context);
                break;
            case R.id.bottom_layout_three:
                selectTab(2,1);
                tabs.setCurrentTabByTag(TAB_MENU3);
                UserDataCache.getSingle().refreshData(context);
                break;
            case R.id.bottom_layout_four:
                // Tapping the call tab while it is open does not reselect it. Instead it asks
                // CallActivity to show the number pad, and the icon flips between callup and
                // calldown on each tap.
                if (tabs.getCurrentTabTag().equals(TAB_MENU4)) {
                    CallActivity.context.showNumber();
                    if (ischange) {
                        bottomImageFour.setImageResource(R.drawable.callup);
                        ischange = false;

                    } else {
                        bottomImageFour.setImageResource(R.drawable.calldown);
                        ischange = true;
                    }
                } else {
                    selectTab(3,1);
                    tabs.setCurrentTabByTag(TAB_MENU4);
                }
                UserDataCache.getSingle().refreshData(context);
                break;
            case R.id.bottom_layout_five:
                selectTab(4,1);
                tabs.setCurrentTabByTag(TAB_MENU5);
                UserDataCache.getSingle().refreshData(context);
                break;
            default:
                break;
        }
    }

    private boolean ischange = false;
    private int index=0;
    /**
     * pressed == 0 shows the normal image, any other value shows the checked one. An index outside
     * 0–4 changes no image but is still stored.
     */
    private void selectTab(int index,int pressed){
        int res;
        switch (index) {
            case 0:
                if(pressed==0){
                    res=R.drawable.find_normal;
                }
                else {
                    res=R.drawable.find_checked;
                }
                bottomImageOne.setImageResource(res);
                break;
            case 1:
                if(pressed==0){
                    res=R.drawable.taobao_normal;
                }
                else {
                    res=R.drawable.taobao_checked;
                }
                bottomImageTwo.setImageResource(res);
                break;
            case 2:
                if(pressed==0){
                    res=R.drawable.jingdong_normal;
                }
                else {
                    res=R.drawable.jingdong_checked;
                }
                bottomImageThree.setImageResource(res);
                break;
            case 3:
                if(pressed==0){
                    res=R.drawable.call;
                }
                else {
                    res=R.drawable.call_press;
                }
                bottomImageFour.setImageResource(res);
                break;
            case 4:
                if(pressed==0){
                    res=R.drawable.menu;
                }
                else {
                    res=R.drawable.menu_press;
                }
                bottomImageFive.setImageResource(res);
                break;

        }
        this.index=index;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the mobile-data switch from onResume and clears the flag so it happens only once.
        if (checknetwork) {
            // 关闭3G
            NetworkInfoUtil.toggleMobileData(false);
            checknetwork = false;
        }

        // Stops call-state callbacks before the listener reference is dropped.
        if (iTelListener != null) {
            TelephonyManager telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonymanager.listen(iTelListener, PhoneStateListener.LISTEN_NONE);
            iTelListener = null;
        }
    }

    private TelListener iTelListener = null;
    private int iAutoCnt = 0;
    private int iCalling = 0;
    private class TelListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.v("Phone State", "state:" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.v("Phone State", "incoming number:" + incomingNumber + "picked up");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.v("Phone State", "incoming number:" + incomingNumber + " received");
                    try {
                        // Only the first ringing event after the counter was reset is answered.
                        // Later rings just increase the count.
                        if (iAutoCnt == 0) {
                            answerPhoneAidl();
                        }
                        iAutoCnt++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.v("Phone State", "incoming number:" + incomingNumber + " ended");
                    // On idle after at least one answered ring, iCalling drops to 0.
                    if (iCalling == 1 && iAutoCnt > 0) {
                        iCalling = 0;
                    }
                    break;
            }
        }

        /**
         * Tries the telephony binder first. If that throws anything, it falls back to emulating a
         * headset button.
         */
        private void answerPhoneAidl() {
            try {
                ITelephony telephony = getITelephony(telManager);
                telephony.answerRingingCall();
            } catch (Throwable e) {
                e.printStackTrace();
                answerRingingCall(context);
            }
        }

        public ITelephony getITelephony(TelephonyManager telMgr) throws Exception {
            // getITelephony is not public, so it is fetched by reflection and made accessible
            // before invoking.
            Method method_getITelephony = telMgr.getClass().getDeclaredMethod("getITelephony");
            method_getITelephony.setAccessible(true);
            return (ITelephony) method_getITelephony.invoke(telMgr);
        }

        /**
         * The broadcasts go out in this order: headset plugged, hook key down, hook key up,
         * headset unplugged. The key events are handled as a headset button only while a headset
         * is reported present, and the last broadcast restores the unplugged state. Each is
         * limited to dynamically registered receivers that hold CALL_PRIVILEGED.
         */
        private void answerRingingCall(Context ctx) {
            try {
                Intent plugIntent = new Intent("android.intent.action.HEADSET_PLUG");
                plugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                plugIntent.putExtra("state", 1);
                plugIntent.putExtra("microphone", 1);
                plugIntent.putExtra("name", "Headset");
                sendOrderedBroadcast(plugIntent, "android.permission.CALL_PRIVILEGED");

                Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");

                Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED");

                Intent unplugIntent = new Intent("android.intent.action.HEADSET_PLUG");
                unplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                unplugIntent.putExtra("state", 0);
                unplugIntent.putExtra("microphone", 1);
                unplugIntent.putExtra("name", "Headset");
                sendOrderedBroadcast(unplugIntent, "android.permission.CALL_PRIVILEGED");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
