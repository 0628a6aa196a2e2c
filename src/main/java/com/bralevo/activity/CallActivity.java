package com.bralevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bralevo.R;

/**
 * The call tab. MainActivity reaches its number pad through context.
 */
public class CallActivity extends Activity {
    public static CallActivity context;
    private View numberPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        context = this;
        numberPad = findViewById(R.id.number_pad);
    }

    /**
     * Shows the number pad when it is hidden and hides it when it is shown.
     */
    public void showNumber() {
        numberPad.setVisibility(numberPad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
