package com.bralevo.lib.http;

public interface HttpCallBackListener<T> {
    /**
     * Runs on the main thread, also when the request failed.
     */
    void onBack(HttpResult<T> httpResult);
}
