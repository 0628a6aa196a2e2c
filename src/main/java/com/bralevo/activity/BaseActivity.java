/*
 * Gives subclasses a context field and helpers for a title bar: setting the middle title, making
 * the back button finish the screen, and showing a one-button alert. The title helpers look up
 * views by id, so they work only after a subclass has set a layout that contains them.
 */
package com.bralevo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralevo.R;

/**
 * The screens with the title bar of layout title_bar.
 */
public class BaseActivity extends Activity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets anonymous listeners in subclasses refer to the activity as context instead of
        // through the outer this.
        context = this;
    }

    public void setMidTitle(String title) {
        ((TextView) findViewById(R.id.title_mid)).setText(title);
    }

    /**
     * The title bar's back button ends the screen.
     */
    public void addBackListener() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showAlertDialog(String title, String message, String button,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener).show();
    }
}
