package com.bralevo.data.cache;

import android.content.Context;

import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the logged-in user: the info the server sent, the phone number and the password.
 */
public class UserDataCache {
    private static UserDataCache single;
    private UserInfo userInfo = new UserInfo();
    private String phone = "";
    private String password = "";

    public static synchronized UserDataCache getSingle() {
        if (single == null) {
            single = new UserDataCache();
        }
        return single;
    }

    public void setUser(UserInfo userInfo, String phone, String password) {
        this.userInfo = userInfo;
        this.phone = phone;
        this.password = password;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Fetches the user's info again with the cached phone and password, and keeps it.
     */
    public void refreshData(Context context) {
        login(phone, password, new HttpCallBackListener<UserInfo>() {
            @Override
            public void onBack(HttpResult<UserInfo> httpResult) {
                if (httpResult.errcode == 0) {
                    userInfo = httpResult.data;
                }
            }
        });
    }

    /**
     * Asks the server for the user's info with a phone number and password.
     */
    public static void login(String phone, String password, HttpCallBackListener<UserInfo> listener) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", phone);
        ps.put("password", password);
        HttpRequest.getSingle().post("/apisc/login", ps, UserInfo.class, listener);
    }

    public static class UserInfo {
        /** Sent as the single push tag when not empty. */
        public String platform;
        public AppInfo app = new AppInfo();
    }

    public static class AppInfo {
        /** The address of the callback tone. */
        public String callback_tones;
    }
}
