package com.bralevo.push;

import com.bralevo.App;
import com.bralevo.R;

public class PushUtil {
    /**
     * The app's push key, from its settings.
     */
    public static String getPushKey() {
        return App.instance.getString(R.string.push_key);
    }
}
