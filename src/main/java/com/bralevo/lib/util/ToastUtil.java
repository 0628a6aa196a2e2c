/*
 * Shows short toasts through the application context, so callers pass no Context.
 */
package com.bralevo.lib.util;

import android.widget.Toast;

import com.bralevo.App;

public class ToastUtil {
    public static void show(String text) {
        Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show();
    }
}
