package com.bralevo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
 * Registers an account using only a phone number. On success it offers to log in with the cached
 * password.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        setMidTitle("快速注册");
        addBackListener();
        initview();
    }

    private void initview() {
        final EditText registName = (EditText) findViewById(R.id.regist_editname);
        findViewById(R.id.bt_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String regName = registName.getText().toString().trim();

                if (TextUtils.isEmpty(regName)) {
                    ToastUtil.show("请输入注册号码。");
                } else if (regName.length() != 11 && regName.length() != 12) {
                    ToastUtil.show("请输入正确的手机号码。");
                } else {
                    registerAccount(regName);
                }
            }
        });
    }

    private void registerAccount(final String regName) {
        Map<String, String> ps = new HashMap<String, String>();
        ps.put("username", regName);
        // There is no network check here. The callback is trusted to report failures through
        // errcode.
        HttpRequest.getSingle().post("/apisc/quickreg", ps, String.class, new HttpCallBackListener() {

            @Override
            public void onBack(HttpResult httpResult) {
                // errcode 0 is success and 2 leads to the check-code flow. Any other code only
                // shows errmsg.
                if (httpResult.errcode == 0) {
                    showAlertDialog("温馨提示:", "恭喜你注册成功，是否直接登入",
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginActivity.loginActivity.doLogin(context, regName,
                                        UserDataCache.getSingle().getPassword());
                                    finish();
                                }
                            });

                } else if (httpResult.errcode == 2) {
                    ToastUtil.show(httpResult.errmsg);
                    LoginActivity.doCheckCode(httpResult, context, regName);
                } else {
                    ToastUtil.show(httpResult.errmsg);
                }
            }
        });
    }

}
