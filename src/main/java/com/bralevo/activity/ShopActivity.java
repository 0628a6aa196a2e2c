/*
 * Declares an activity with no behaviour beyond the platform Activity.
 */
package com.bralevo.activity;

import android.app.Activity;

public class ShopActivity extends Activity {
}
