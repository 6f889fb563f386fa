/*
 * Runs the registration form. renderContentView reads a phone number from a JSON string stored
 * under "data" in the launch payload and hides the phone field when that number is present. A tap
 * on the button checks the two password fields, takes the phone from the payload or from the
 * field, and calls UserManager.userSignup with an empty name. On success it opens
 * PasswordQuestionActivity with the server response as its data and finishes.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.CommonUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/** 
 * 用户注册A 
 */
@InjectLayer(parent = R.id.layout_main,value = R.layout.activity_user_signup)
public class UserSignupActivity extends HsBaseActivity
{

    class Views
    {

        public ClearEditText user_signup_nickname_edit;
        public ClearEditText user_signup_password_edit;
        public ClearEditText user_signup_confirm_edit;
        public ClearEditText user_signup_phone_edit;

        @InjectBinder(listeners = OnClick.class, method = "click")
        public Button user_signup_signup_button;
    }

    @InjectAll
    Views vs;

    /**
     * Holds the phone taken from the launch payload. When it is null or empty, userSignup reads
     * the visible phone field instead and keeps that value here for later taps.
     */
    private String strPhone = null;

    public void click(View v){
        switch(v.getId()){
            case R.id.user_signup_signup_button:
                // 注册
                userSignup();
                break;
        }
    }


    @Override
    public void renderContentView(Bundle bundle, JSONObject json)
    {
        try{
            // The "data" value is itself a JSON string, so it is parsed a second time. For
            // example, data holding {"phone":"x"} sets strPhone to x and hides the field. A
            // parsing exception is only printed, leaving strPhone null and the phone field at its
            // layout visibility.
            String strData = JsonUtils.getStr(json, "data");
            JSONObject jsonObject = new JSONObject(strData);
            strPhone = JsonUtils.getStr(jsonObject, "phone");
            if((strPhone != null) && (strPhone.length() > 0)){
                vs.user_signup_phone_edit.setVisibility(View.GONE);
            }
            else{
                vs.user_signup_phone_edit.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 用户注册
     */
    private void userSignup()
    {
        // Both fields are trimmed before the checks, so leading and trailing spaces do not count
        // toward the 6 to 16 length.
        String strPassword = vs.user_signup_password_edit.getText().toString().trim();
        String strPasswordConfirm = vs.user_signup_confirm_edit.getText().toString().trim();

        // Checks stop at the first failure: empty password, empty confirmation, mismatch, then the
        // length of each field. Because the mismatch check comes first, the confirmation length
        // check always sees the same string as the password check.
        if(CommonUtils.isEmptyString(strPassword))
        {
            MessageUtils.showMessage(this, "密码不能为空！");
            vs.user_signup_password_edit.requestFocus();
        } else if(CommonUtils.isEmptyString(strPasswordConfirm)) {
            MessageUtils.showMessage(this, "确认密码不能为空！");
            vs.user_signup_confirm_edit.requestFocus();
        } else if(!strPassword.equals(strPasswordConfirm)) {
            MessageUtils.showMessage(this, "两次输入的密码不一致！");
            vs.user_signup_password_edit.requestFocus();
        } else if((strPassword.length() < 6) || (strPassword.length() > 16)){
            ToastUtils.showToast(mThis, "请输入6-16位密码!");
            vs.user_signup_password_edit.requestFocus();
        } else if((strPasswordConfirm.length() < 6) || (strPasswordConfirm.length() > 16)){
            ToastUtils.showToast(mThis, "请输入6-16位密码!");
            vs.user_signup_confirm_edit.requestFocus();
        } else {
            // The name sent to the server is always the empty string.
            String strName = "";

            // The payload phone wins. The field is read only when no phone came in, and an empty
            // field stops the request before anything is sent.
            if(CommonUtils.isEmptyString(strPhone)){
                strPhone = vs.user_signup_phone_edit.getText().toString().trim();
                if(CommonUtils.isEmptyString(strPhone)){
                    MessageUtils.showMessage(this, "请填写您的手机号码！");
                    vs.user_signup_phone_edit.requestFocus();
                    return;
                }
            }

            UserManager.userSignup(this, strName, strPhone, strPassword, new JsonResultHandler(){

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // The response JSON becomes the data for the security-question screen, whose
                    // header also carries a skip label. finish() then removes this form, so going
                    // back does not return to it.
                    openActivity(makeStyle(PasswordQuestionActivity.class, mModuleType, "设置密保问题",
                            "back", "返回", null, "跳过"), json.toString());
                    finish();
                }
            });

        }
    }
}
