package com.bralevo.module;

import android.content.Context;

/**
 * Stand-in for the push service's SDK, an outside service that can't be had here. It only keeps
 * the key it is bound with and the tags.
 */
public class Push {
    public String key;
    public String[] tags;

    public void bind(Context context, String key) {
        this.key = key;
    }

    public void setTags(Context context, String[] tags) {
        this.tags = tags;
    }
}
