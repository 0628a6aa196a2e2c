/*
 * Declares an activity with no behaviour beyond the platform Activity.
 */
package com.jingdong.activity;

import android.app.Activity;

public class JingDongActivity extends Activity {
}
