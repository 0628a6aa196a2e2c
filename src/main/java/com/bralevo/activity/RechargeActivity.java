package com.bralevo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralevo.R;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.util.NetworkInfoUtil;
import com.bralevo.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Recharges an account with a prepaid card number and password, then offers to log in.
 */
public class RechargeActivity extends BaseActivity {
    private EditText _cardNumber;
    private EditText _cardPassword;
    private EditText _phoneNumber;
    private Button btPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycard_activity);
        setMidTitle(getString(R.string.login_fast_recharge));

        init();
        addBackListener();

    }

    public void init() {
        _phoneNumber = (EditText) findViewById(R.id.card_phone);
        _cardNumber = (EditText) findViewById(R.id.card_number);
        _cardPassword = (EditText) findViewById(R.id.card_password);
        // These fields get a numeric keyboard. Lengths are checked separately on submit.
        _phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardPassword.setInputType(InputType.TYPE_CLASS_NUMBER);

        btPay = (Button) findViewById(R.id.bt_card_pay);
        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumer = _phoneNumber.getText().toString().trim();
                String cardNumber = _cardNumber.getText().toString().trim();
                String cardPassWord = _cardPassword.getText().toString().trim();
                // Checks run in order and only the first failure is shown. The phone number must
                // have 11 or 12 characters, and the card number and password 4 to 20 each.
                if (TextUtils.isEmpty(phoneNumer) || TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardPassWord)) {
                    ToastUtil.show("请先填写手机号码、充值卡卡号、充值卡密码。");
                } else if (phoneNumer.length() != 11 && phoneNumer.length() != 12) {
                    ToastUtil.show("请输入正确的手机号码。");
                } else if (cardNumber.length() < 4 || cardNumber.length() > 20) {
                    ToastUtil.show("请输入正确的卡号。");
                } else if (cardPassWord.length() < 4 || cardPassWord.length() > 20) {
                    ToastUtil.show("请输入正确的卡号密码。");
                } else {
                    recharge(phoneNumer, cardNumber, cardPassWord);
                }
            }
        });
    }

    private void recharge(final String phoneNumber, final String cardNumber, String cardPassword) {
        // Nothing is sent when no network is available.
        if (NetworkInfoUtil.isAvailable()) {

            Map<String, String> ps = new HashMap<String, String>();
            ps.put("username", phoneNumber);
            ps.put("cardname", cardNumber);
            ps.put("cardpass", cardPassword);
            HttpRequest.getSingle().post("/apisc/payment", ps, HashMap.class, new HttpCallBackListener<HashMap>() {
                @Override
                public void onBack(HttpResult<HashMap> httpResult) {
                    // errcode 0 means the recharge succeeded. errcode 2 goes to the check-code
                    // flow, and any other code shows the server message.
                    if (httpResult.errcode == 0) {
                        // String.valueOf turns a missing "extcode" into "null". That is not "1",
                        // so the result is the plain success toast.
                        String extCode = String.valueOf(httpResult.data.get("extcode"));
                        if ("1".equals(extCode)) {
                            showAlertDialog("温馨提示:", "恭喜您充值成功，是否直接登入",
                                    "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Login uses the password cached in UserDataCache, not
                                            // the card password.
                                            LoginActivity.loginActivity.doLogin(context, phoneNumber,
                                                UserDataCache.getSingle().getPassword());
                                            finish();
                                        }
                                    });
                            } else {
                                ToastUtil.show("充值成功");
                                finish();
                            }
                        } else if (httpResult.errcode == 2) {
                            ToastUtil.show(httpResult.errmsg);
                            LoginActivity.doCheckCode(httpResult, context, phoneNumber);
                        } else {
                            ToastUtil.show(httpResult.errmsg);
                        }
                    }
                });
            } else {
                ToastUtil.show("网络不可用，请检查网络。");
            }
    }
}
