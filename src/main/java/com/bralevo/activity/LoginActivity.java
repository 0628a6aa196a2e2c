/*
 * Turns the phone and password fields into a login request through UserDataCache and routes on the
 * server's errcode. The register and recharge buttons only start those screens. The static
 * loginActivity field lets the static doCheckCode finish its flow by calling doLogin on the last
 * LoginActivity created. When the server answers errcode 2, a dialog collects the code, the code
 * is posted, and a success logs in again, so the path can loop back through doLogin.
 */
package com.bralevo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bralevo.R;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher. It stays beneath RegisterActivity and RechargeActivity, which log in through it.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Set in onCreate and read by doCheckCode, so a LoginActivity must have been created before a
     * check code is accepted; otherwise that call throws a NullPointerException.
     */
    public static LoginActivity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity = this;
        final EditText phone = (EditText) findViewById(R.id.login_phone);
        final EditText password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is trimmed but the password is sent as typed, so spaces in a password
                // count.
                doLogin(context, phone.getText().toString().trim(), password.getText().toString());
            }
        });
        findViewById(R.id.bt_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });
        findViewById(R.id.bt_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RechargeActivity.class));
            }
        });
    }

    /**
     * errcode 0 caches the user and opens MainActivity, 2 goes to the check-code flow, any other
     * code shows errmsg.
     */
    public void doLogin(final Context context, final String phone, final String password) {
        // The callback runs on the main thread after the request ends, which is why it can start
        // activities and show toasts.
        UserDataCache.login(phone, password, new HttpCallBackListener<UserDataCache.UserInfo>() {
            @Override
            public void onBack(HttpResult<UserDataCache.UserInfo> httpResult) {
                if (httpResult.errcode == 0) {
                    // Only a successful login stores the credentials, so later refreshData calls
                    // reuse exactly these.
                    UserDataCache.getSingle().setUser(httpResult.data, phone, password);
                    // Uses the passed context rather than this activity, so a caller on another
                    // screen starts MainActivity from its own context.
                    context.startActivity(new Intent(context, MainActivity.class));
                } else if (httpResult.errcode == 2) {
                    ToastUtil.show(httpResult.errmsg);
                    doCheckCode(httpResult, context, phone);
                } else {
                    ToastUtil.show(httpResult.errmsg);
                }
            }
        });
    }

    /**
     * The server sent a check code to the phone. The user types it and it goes back with the phone
     * number. Once it is accepted the account is complete and the user is logged in.
     */
    public static void doCheckCode(HttpResult httpResult, final Context context, final String phone) {
        final EditText code = new EditText(context);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context).setTitle("请输入验证码").setMessage(httpResult.errmsg).setView(code)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> ps = new HashMap<String, String>();
                        ps.put("username", phone);
                        // The code is trimmed before sending; an empty field is still posted and
                        // left to the server to refuse.
                        ps.put("code", code.getText().toString().trim());
                        HttpRequest.getSingle().post("/apisc/checkcode", ps, String.class,
                                new HttpCallBackListener<String>() {
                                    @Override
                                    public void onBack(HttpResult<String> result) {
                                        if (result.errcode == 0) {
                                            // Logs in again with the password held by
                                            // UserDataCache rather than a parameter. A success
                                            // there caches the user and opens MainActivity, and
                                            // another errcode 2 opens a fresh dialog.
                                            loginActivity.doLogin(context, phone,
                                                    UserDataCache.getSingle().getPassword());
                                        } else {
                                            ToastUtil.show(result.errmsg);
                                        }
                                    }
                                });
                    }
                }).show();
    }
}
