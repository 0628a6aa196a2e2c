/*
 * Posts an empty form to /apisc/wxconfig. A success replaces config with the returned map, and
 * every result, failed or not, is then passed on to the optional listener.
 */
package com.jmwnts.youaigongxiang.wxapi;

import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;

import java.util.HashMap;

/**
 * Fetches the WeChat pay config from the server and keeps it for the pay flow.
 */
public class TenpayHelper {
    /**
     * Stays null until the first successful request; a failed request leaves the previous value in
     * place.
     */
    public static HashMap config;

    /**
     * listener may be null.
     */
    public static void requestWXConfig(final HttpCallBackListener<HashMap> listener) {
        HttpRequest.getSingle().post("/apisc/wxconfig", new HashMap<String, String>(), HashMap.class,
                new HttpCallBackListener<HashMap>() {
                    @Override
                    public void onBack(HttpResult<HashMap> httpResult) {
                        if (httpResult.errcode == 0) {
                            config = httpResult.data;
                        }
                        if (listener != null) {
                            listener.onBack(httpResult);
                        }
                    }
                });
    }
}
