package com.bralevo.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VoIP dial SDK, an outside service that can't be had here. It only keeps what
 * it is handed: the activity and each lifecycle call, with the new intent.
 */
public class DialCall {
    public Activity activity;
    public Intent intent;
    public final List<String> calls = new ArrayList<String>();

    public void onCreate(Bundle savedInstanceState, Activity activity) {
        this.activity = activity;
        calls.add("onCreate");
    }

    public void onResume(Class<?> activityClass) {
        calls.add("onResume");
    }

    public void onNewIntent(Intent intent, Class<?> activityClass) {
        this.intent = intent;
        calls.add("onNewIntent");
    }
}
