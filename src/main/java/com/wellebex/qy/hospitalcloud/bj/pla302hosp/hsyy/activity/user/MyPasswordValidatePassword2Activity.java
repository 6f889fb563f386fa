/*
 * Runs the final step of password recovery: it takes a phone number, verification code and user id
 * from the launch payload and collects a new password twice. renderContentView decrypts the
 * payload's "rtnObj" with the stored "keyvalue" key to fill the three fields. userSignup validates
 * the inputs before sending them through UserManager.userPasswdModify, and closes the screen once
 * the server reports success.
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
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.medutilities.CommonUtils;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mypasswdvalidate3)
public class MyPasswordValidatePassword2Activity extends HsBaseActivity {
    class Views {

        @InjectBinder(listeners = OnClick.class, method = "click")
        public Button user_find_commit3_button;

        /**
         * Both password fields are trimmed before comparison, so surrounding spaces are neither
         * checked nor submitted.
         */
        public ClearEditText user_find_password3_edit, user_find_confirm3_edit;
    }

    @InjectAll
    Views vs;

    /**
     * Set once in renderContentView and passed unchanged to userPasswdModify.
     */
    private String strPhone;
    private String strCode;
    private String usID;

    public void click(View v) {
        switch (v.getId()) {
            case R.id.user_find_commit3_button:
                userSignup();
                break;
            default:
                break;
        }

    }

    /**
     * On a JSONException the trace is printed and the fields stay null, and userSignup still sends
     * them as they are.
     */
    @Override
    public void renderContentView(Bundle bundle, JSONObject json) {
        String rtnObj = JsonUtils.getStr(json, "rtnObj");
        // The stored key defaults to an empty string when none is saved.
        String strJson = HsMedDes.decDes(rtnObj,
                PreferUtils.getPrefString(mThis, "keyvalue", ""));
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            strPhone = JsonUtils.getStr(jsonObject, "phoneNo");
            strCode = JsonUtils.getStr(jsonObject, "vcode");
            usID = JsonUtils.getStr(jsonObject, "usId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order (empty password, empty confirmation, mismatch), and only the first
     * failure is shown, with focus moved to the relevant field; " abc" and "abc " pass as equal
     * after trimming.
     */
    private void userSignup() {
        String strPassword = vs.user_find_password3_edit.getText().toString()
                .trim();
        String strConfirm = vs.user_find_confirm3_edit.getText().toString()
                .trim();

        if (CommonUtils.isEmptyString(strPassword)) {
            MessageUtils.showMessage(MyPasswordValidatePassword2Activity.this,
                    "密码不能为空！");
            vs.user_find_password3_edit.requestFocus();
        } else if (CommonUtils.isEmptyString(strConfirm)) {
            MessageUtils.showMessage(MyPasswordValidatePassword2Activity.this,
                    "确认密码不能为空！");

            vs.user_find_confirm3_edit.requestFocus();
        } else if (!strPassword.equals(strConfirm)) {
            MessageUtils.showMessage(MyPasswordValidatePassword2Activity.this,
                    "两次输入的密码不一致！");

            // On mismatch, focus goes back to the first field so the user re-enters from the
            // start.
            vs.user_find_password3_edit.requestFocus();
        } else {
            // The arguments go in the order user id, code, phone, new password; only onSuccess is
            // overridden here, so failures get the handler's default handling.
            UserManager.userPasswdModify(this, usID, strCode, strPhone,
                    strPassword, new JsonResultHandler() {

                        @Override
                        protected void onSuccess(int statusCode, JSONObject data) {
                            MessageUtils.showMessage(
                                    MyPasswordValidatePassword2Activity.this.mThis,
                                    "修改密码成功！");
                            // Finishing after success keeps the user from submitting the same
                            // reset twice from this screen.
                            MyPasswordValidatePassword2Activity.this.finish();
                        }
                    });

        }
    }

}
