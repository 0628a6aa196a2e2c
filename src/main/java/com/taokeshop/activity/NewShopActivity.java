/*
 * Declares an activity with no behaviour beyond the platform Activity.
 */
package com.taokeshop.activity;

import android.app.Activity;

public class NewShopActivity extends Activity {
}
