/*
 * Runs the sign-in screen. renderContentView fills in the saved account and, when the stored user
 * type is 1, the saved password decoded with HsMedDes. It also wires the find-password text. A tap
 * on the sign-in button checks the input, encodes the password with the same key and hands it to
 * UserManager.patientSignin. On success the activity sets result 1, opens MainActivity and
 * finishes. The find-password path first asks the server through checkUserVerify whether phone
 * verification is supported, and onActivityResult passes results on to the Tencent instance that
 * UserManager holds.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.CommonUtils;
import com.medutilities.JsonUtils;
import com.medutilities.LogUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * 用户 SigninA
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_user_signin)
public class UserSigninActivity extends HsBaseActivity {

    private static final String LOG_TAG = UserSigninActivity.class.getSimpleName();

    class Views {

        public ClearEditText user_signin_account_edit;
        public ClearEditText user_signin_password_edit;
        public TextView user_signin_find_text;

        @InjectBinder(listeners = OnClick.class, method = "click")
        public Button user_signin_signin_button;
        @InjectBinder(listeners = OnClick.class, method = "click")
        public LinearLayout user_signin_signup_layout;
    }

    @InjectAll
    Views vs;


    /**
     * Handles the clicks bound in Views. The signup layout opens UserVerifyActivity directly,
     * titled for phone verification, without asking the server first.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.user_signin_signin_button:
                // 登录
                userSignin();
                break;

            case R.id.user_signin_signup_layout:
                // 注册
                openActivity(makeStyle(UserVerifyActivity.class, mModuleType, "手机验证",
                        "back", "返回", null, null), null);
                break;
        }
    }


    @Override
    public void renderContentView(Bundle bundle, JSONObject json) {

        Log.i("test", "UserSigninActivity.renderContentView()");

        String strAccount = UserManager.getUserAccount(this);
        if(!CommonUtils.isEmptyString(strAccount)){
            vs.user_signin_account_edit.setText(strAccount);
        }

        // Only type 1 restores the saved password. The stored value is decoded with the same key
        // that userSignin uses to encode, and any other type leaves the password field untouched.
        int nLoginType = UserManager.getUserType(this);
        if(1 == nLoginType){
            String strPassword= UserManager.getPassword(this);
            if(!CommonUtils.isEmptyString(strPassword)){
                vs.user_signin_password_edit.setText(HsMedDes.decDes(strPassword, HsMedDes.HS_MED_DES_KEY));
            }
        }

        vs.user_signin_signin_button.setTextColor(getResources().getColor(R.color.white_bg));
        vs.user_signin_find_text.setTextColor(getResources().getColor(R.color.gray_text));

        // The find-password text is wired by hand because Views does not bind it, and each click
        // starts the server check in findPassword.
        vs.user_signin_find_text.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                findPassword();
            }
        });
    }


    /**
     * 用户登录
     */
    private void userSignin() {
        LogUtils.logInfo("test", "UserSigningA.userSignin()");

        String strAccount = vs.user_signin_account_edit.getText().toString();
        String strPassword = vs.user_signin_password_edit.getText().toString();

        // Checks run in order and stop at the first failure, focusing the field at fault: empty
        // account, then empty password, then a length outside 6 to 16 inclusive. So a 5-character
        // password is rejected and a 16-character one passes. Neither field is trimmed here, so
        // spaces count toward the length.
        if (CommonUtils.isEmptyString(strAccount)) {
            ToastUtils.showToast(mThis, "请输入用户账号!");
            vs.user_signin_account_edit.requestFocus();
        } else if (CommonUtils.isEmptyString(strPassword)) {
            ToastUtils.showToast(mThis, "请输入用户密码!");
            vs.user_signin_password_edit.requestFocus();
        } else if( (strPassword.length() < 6) || (strPassword.length() > 16)){
            ToastUtils.showToast(mThis, "请输入6-16位密码!");
            vs.user_signin_password_edit.requestFocus();
        } else {
            // The password is sent only after encoding with HS_MED_DES_KEY, the same key
            // renderContentView uses to decode a saved one.
            String strPwd = HsMedDes.encDes(strPassword, HsMedDes.HS_MED_DES_KEY);

            UserManager.patientSignin(this, true, strAccount, strPwd, new JsonResultHandler() {

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // Result code 1 is set only on this success path and before finish(), so a
                    // caller that started this screen for a result sees 1 here and the default
                    // code otherwise.
                    UserSigninActivity.this.setResult(1);
                    Log.i("test", "UserManager.finish()");
                    UserSigninActivity.this.openActivity(UserSigninActivity.this.makeStyle(MainActivity.class, ModuleConstants.MODULE_TYPE_MAIN,
                            UserSigninActivity.this.getResources().getString(R.string.app_name), "uikit_header_navdrawer", "左边", null, null), null);
                    UserSigninActivity.this.finish();
                }
            });
        }
    }


    /**
     * Callback for checkUserVerify. onSuccess carries whether the server requires phone
     * verification, and onFailure covers an unsuccessful or thrown request.
     */
    private interface IUserVerifyListener {
        public void onSuccess(boolean isSupportVerify);

        public void onFailure();
    }

    /**
     * 验证用户操作(依赖于后台提供)
     */
    private void checkUserVerify(final IUserVerifyListener cb) {
        String logurl = null;
        try {
            // UrlConfig builds the URL from the code 512 and an empty parameter object. reqUrl is
            // copied to logurl so the catch block can report the URL, because reqUrl is scoped to
            // the try block.
            final String reqUrl = UrlConfig.getRequestUrl(mThis, 512, new JSONObject());
            logurl = reqUrl;
            CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {

                @InjectHttpOk
                private void success(ResponseEntity responseEntity) {
                    System.out.println(responseEntity);
                    if (responseEntity.isSuccessResult()) {
                        // Status 0 maps to onSuccess(false) and status 1 to onSuccess(true). For
                        // example, a response with status 1 makes findPassword open the
                        // validate-code screen and close this one.
                        int status = JsonUtils.getInt(responseEntity.getResponse(), "status");
                        if (status == 0) {// 此前端无需验证手机号
                            LogUtils.logInfo(LOG_TAG, "checkUserVerify, status=0!");
                            cb.onSuccess(false);
                        } else if (1 == status) {// 需要前端验证手机号
                            cb.onSuccess(true);
                        }
                    } else {
                        cb.onFailure();
                        LogUtils.logError(LOG_TAG, "checkUserVerify, request failed!");
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity responseEntity) {
                    // For an HTTP error, the message is shown and then reported to the server
                    // together with the request URL.
                    ToastUtils.showToast(mThis, responseEntity.getMessage());
                    CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, responseEntity.getMessage());
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is logged and reported with the
            // URL built so far (logurl is still null if URL building threw), then passed on to the
            // caller through onFailure.
            e.printStackTrace();
            LogUtils.logInfo(LOG_TAG, "checkUserVerify, exception=" + e.getLocalizedMessage() + "!");
            CommonApiUpsendUtils.sendExceptionToServer(mThis, logurl, e.getLocalizedMessage());
            cb.onFailure();
        }
    }

    /**
     * 找回密码
     */
    private void findPassword() {

        // If verification is supported, the validate-code screen opens and this one finishes. An
        // unsupported answer and a failure both show the same "unavailable" toast.
        checkUserVerify(new IUserVerifyListener() {

            @Override
            public void onSuccess(boolean isSupportVerify) {
                if (isSupportVerify) {
                    openActivity(makeStyle(MyPasswordValidateCodeActivity.class, mModuleType, "忘记密码", "back", "返回", null, null), null);
                    finish();
                } else {
                    ToastUtils.showToast(mThis, "密码重置暂不可用！");
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(mThis, "密码重置暂不可用！");
            }
        });

    }

    /**
     * 用户注册
     */
    private void userSignup() {

        checkUserVerify(new IUserVerifyListener() {

            @Override
            public void onSuccess(boolean isSupportVerify) {
                if (isSupportVerify) {
                    openActivity(makeStyle(UserVerifyActivity.class, mModuleType, "注册", "back", "返回", null, null), null);
                } else {
                    openActivity(makeStyle(UserSignupActivity.class, mModuleType, "注册", "back", "返回", null, null), null);
                }
            }

            @Override
            public void onFailure() {
                MessageUtils.showMessage(mThis, "注册暂不可用！");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results go to the Tencent SDK instance so any flow it started from this screen
        // receives them; nothing is forwarded when UserManager returns null.
        Tencent tencent = UserManager.getTencent(getApplicationContext());
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
