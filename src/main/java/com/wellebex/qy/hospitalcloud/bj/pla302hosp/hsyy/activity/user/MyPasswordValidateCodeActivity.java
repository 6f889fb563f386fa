/*
 * Runs the first step of password recovery: the user asks for an SMS verification code for a phone
 * number, then submits the phone and code for the server to check. getVerifyCode calls the send
 * endpoint and, on success, starts a 60-second TimeCount that locks the resend button.
 * checkVerifyCode posts the phone and code and hands a successful response to CheckDataTask. On
 * the UI thread, CheckDataTask pulls the phone, code and user id into the activity fields,
 * decrypting them with the stored "keyvalue" key when the response is flagged as encrypted. It
 * then asks for a security question for that user id and opens either the question screen or the
 * password screen before finishing this activity. A separate dialog helper offers three call
 * shortcuts.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PasswdValidateData;
import com.wellebex.medclientengine.object.PwdQuestionTipData;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ParseJsons;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.Utils;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ioc framework injects the layout into the layout_main container, and renderContentView is
 * the hook it calls with launch data.
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mypasswdvalidate2)
public class MyPasswordValidateCodeActivity extends HsBaseActivity {
    /**
     * Holds the widgets the framework binds; both buttons send their clicks to click(), which
     * tells them apart by view id.
     */
    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        public Button user_verify_getcode2_button, user_verify_next2_button;

        public ClearEditText user_verify_phone2_edit;
        public ClearEditText user_verify_code2_edit;
    }

    @InjectAll
    Views vs;

    /**
     * Created once per activity with a 60000 ms total and a 1000 ms step, so the button label
     * counts down about 60 seconds; each successful send calls start() again on this same
     * instance.
     */
    private TimeCount timeCount = new TimeCount(60000, 1000);
    /**
     * These three fields are written only by CheckDataTask and read by its security-question
     * callback; the locals of the same names in click() shadow them and never set them.
     */
    private String strPhone;
    private String strCode;
    private String usID;

    /**
     * Reads no launch data; this screen starts from empty inputs.
     */
    @Override
    public void renderContentView(Bundle bundle, JSONObject json) {

    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no further onTick or onFinish touches the buttons of
        // a destroyed activity.
        timeCount.cancel();
        super.onDestroy();
    }

    /**
     * Re-reads the phone field on every click, so an edit between "get code" and "next" is what
     * gets sent; empty input is rejected before any request.
     */
    public void click(View v) {
        String strPhone = vs.user_verify_phone2_edit.getText().toString();

        switch (v.getId()) {

            case R.id.user_verify_getcode2_button:
                if (strPhone == null || strPhone.length() == 0) {
                    ToastUtils.showToast(mThis, "请先输入您的手机号码");
                } else {
                    // A second tap that comes too soon after the previous one is ignored, so one
                    // press sends at most one code request.
                    if(!ToolUtils.isFastDoubleClick()){
                        getVerifyCode(strPhone);
                    }
                }
                break;

            case R.id.user_verify_next2_button:
                if (strPhone == null || strPhone.length() == 0) {
                    ToastUtils.showToast(mThis, "请先输入您的手机号码");
                    vs.user_verify_phone2_edit.requestFocus();
                } else {
                    // The code is read only for the "next" button; "get code" needs just the
                    // phone.
                    String strCode = vs.user_verify_code2_edit.getText()
                            .toString();

                    if (strCode == null || strCode.length() == 0) {
                        ToastUtils.showToast(mThis, "请先输入验证码");
                        vs.user_verify_code2_edit.requestFocus();
                    } else {
                        if(!ToolUtils.isFastDoubleClick()){
                            checkVerifyCode(strPhone, strCode);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts {"phoneNo", "vcode"} to base/hospital_id/password/v11/checkPwdVcode; base is final so
     * CheckDataTask can reuse the same host for the follow-up question request.
     */
    private void checkVerifyCode(String strPhone, final String strCode) {
        final String hid = Ioc.getIoc().getConfigValue("hospital_id");
        final String ip = Ioc.getIoc().getConfigValue(
                "server_ip");
        final String port = Ioc.getIoc().getConfigValue(
                "server_port");
        final String base = CloudUtils.getServerHost(ip, port);

        // 校验验证码接口地址
        final String reqUrl = base + "/" + hid + "/password/v11/checkPwdVcode";
        try {
            JSONObject submitParam = new JSONObject();
            submitParam.put("phoneNo", strPhone);
            submitParam.put("vcode", strCode);
            CloudUtils.sendPostRequest(reqUrl, submitParam,false, mThis,
                    new JsonResultHandler() {
                        @InjectHttpOk
                        private void success(ResponseEntity res) {
                            System.out.println(res);
                            // Only a success result moves the flow on, with the raw response JSON;
                            // otherwise the server's message is shown and the user stays on this
                            // screen.
                            if (res.isSuccessResult()){
                                new CheckDataTask(base, res.getResponse()).execute("");
                            } else {
                            	ToastUtils.showToast(mThis, res.getMessage());
                            }
                        }

                        @InjectHttpErr
                        private void fail(ResponseEntity res) {
                            ToastUtils.showToast(mThis, res.getMessage());
                            // Transport errors are both shown to the user and reported to the
                            // server together with the URL.
                            CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl,res.getMessage());
                        }
                    });
        } catch (Exception e) {
            // Exceptions from building the JSON or sending are reported to the server only; the
            // user sees nothing.
            CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl,e.getMessage());

        }
    }

    /**
     * Sends the phone as a query parameter; Uri.encode percent-encodes it, so "+1 2" becomes
     * "%2B1%202" and cannot break the URL.
     */
    private void getVerifyCode(final String strPhone) {
        try {
            final String hid = Ioc.getIoc().getConfigValue("hospital_id");
            final String ip = Ioc.getIoc().getConfigValue(
                    "server_ip");
            final String port = Ioc.getIoc().getConfigValue(
                    "server_port");
            // 发送验证码接口地址
            final String reqUrl = CloudUtils.getServerHost(ip, port)
                    + "/"
                    + hid
                    + "/password/v11/sendPwdVcode?phoneNo="
                    + Uri.encode(strPhone);
            CloudUtils.sendGetRequest(reqUrl,false, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity res) {
                    System.out.println(res);
                    if (res.isSuccessResult()) {
                        // The countdown starts only after the server confirms the send, so a
                        // failed request leaves the button enabled for an immediate retry.
                        timeCount.start();
                    } else {
                        // Unlike checkVerifyCode, failure text here comes from the response's
                        // "msg" field rather than res.getMessage().
                        String msg = JsonUtils.getStr(res.getResponse(), "msg");
                        ToastUtils.showToast(mThis, msg);
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity res) {
                    String msg = JsonUtils.getStr(res.getResponse(), "msg");
                    ToastUtils.showToast(mThis, msg);
                    CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl,msg);
                }
            });
        } catch (Exception e) {
            // Exceptions here are only printed, with no toast and no server report.
            e.printStackTrace();
        }
    }

    /**
     * 定时获取验证码
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * Re-enables the button and restores its label from R.string.user_verify_getcode, ending
         * the lockout.
         */
        public void onFinish() {

            vs.user_verify_getcode2_button.setEnabled(true);
            vs.user_verify_getcode2_button.setText(getResources().getString(
                    R.string.user_verify_getcode));
        }

        /**
         * Disables the button on every tick and shows whole seconds left; integer division
         * truncates, so 45800 ms shows "再次获取(45)".
         */
        public void onTick(long millisUntilFinished) {
            vs.user_verify_getcode2_button.setEnabled(false);
            vs.user_verify_getcode2_button.setText("再次获取("
                    + (millisUntilFinished / 1000) + ")");
        }

    }

    /**
     * doInBackground does no work and returns true, so onPostExecute runs right away on the UI
     * thread with the checkVerifyCode response; all parsing and the follow-up request happen
     * there.
     */
    private class CheckDataTask extends AsyncTask<String, Integer, Boolean> {
        private JSONObject datas;
        private String base;

        private CheckDataTask(String base, JSONObject jsonObject) {
            this.base = base;
            this.datas = jsonObject;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result){
                // The key comes from preferences and defaults to an empty string when none is
                // stored; the same key is used again below for the question response.
                String key = PreferUtils.getPrefString(mThis,
                        "keyvalue", "");
                // encStatus decides how rtnObj is read: when true it is decrypted with
                // HsMedDes.decDes before JSON parsing, when false it is parsed as plain JSON.
                boolean encStatus = JsonUtils.getBoolean(datas,
                        "encStatus");
                String str = JsonUtils.getStr(datas, "rtnObj");
                if (encStatus) {
                    // When rtnObj is empty under encStatus, the three fields keep their previous
                    // values (null on a first run), and the URL below then ends in "usId=null".
                    if (!TextUtils.isEmpty(str)) {
                        String json = HsMedDes.decDes(str, key);
                        System.out.println(json);
                        PasswdValidateData passwdValiData = (PasswdValidateData) ParseJsons
                                .jsonToBean(json, PasswdValidateData.class);
                        strPhone = passwdValiData.getPhoneNo();
                        strCode = passwdValiData.getVcode();
                        usID = passwdValiData.getUsId();
                    }
                } else {
                    PasswdValidateData passwdValiData = (PasswdValidateData) ParseJsons
                            .jsonToBean(str,
                                    PasswdValidateData.class);
                    strPhone = passwdValiData.getPhoneNo();
                    strCode = passwdValiData.getVcode();
                    usID = passwdValiData.getUsId();
                }
                // 查询密保问题接口地址
                final String hid = Ioc.getIoc().getConfigValue("hospital_id");
                // usID is appended without encoding, and base is the host captured in
                // checkVerifyCode.
                final String reqUrl = base + "/" + hid + "/password/v11/getUsRandomPwdQu?usId="
                        + usID;

                try {
                    // 查询密保问题
                    CloudUtils.sendGetRequest(reqUrl, false,mThis,
                            new JsonResultHandler() {
                                @InjectHttpOk
                                private void success(ResponseEntity res) {
                                    // The question response's rtnObj is always decrypted with the
                                    // stored key; there is no encStatus check for this response.
                                    String rtnObj = JsonUtils.getStr(
                                            res.getResponse(), "rtnObj");
                                    String json = HsMedDes
                                            .decDes(rtnObj,
                                                    PreferUtils
                                                            .getPrefString(
                                                                    mThis,
                                                                    "keyvalue",
                                                                    ""));
                                    // A non-empty decrypted result leads to the security-question
                                    // screen; an empty one skips straight to setting a new
                                    // password.
                                    if (!TextUtils.isEmpty(json)) {
                                        PwdQuestionTipData data = (PwdQuestionTipData) ParseJsons
                                                .jsonToBean(json,
                                                        PwdQuestionTipData.class);
                                        // Carries phoneNo, vcode, usId and the fetched question as
                                        // a JSON string to the next screen.
                                        JSONObject jsonObjectPwd = new JSONObject();

                                        try {
                                            jsonObjectPwd.put("phoneNo", strPhone);
                                            jsonObjectPwd.put("vcode", strCode);
                                            jsonObjectPwd.put("usId", usID);
                                            jsonObjectPwd.put("question",
                                                    data.getQuestion());
                                        } catch (JSONException e) {
                                            // A put failure is only printed, and the activity
                                            // still opens with whatever was added.
                                            e.printStackTrace();
                                        }
                                        // makeStyle sets the next screen's title to "忘记密码" and a
                                        // back button labelled "返回".
                                        openActivity(
                                                makeStyle(
                                                        MyPasswordValidateQuestionActivity.class,
                                                        mModuleType, "忘记密码",
                                                        "back", "返回", null, null),
                                                jsonObjectPwd.toString());
                                    } else {
                                        //密保问题为空的时候直接跳到密码设置界面
                                        JSONObject jsonData = new JSONObject();
                                        try {
                                            jsonData.put("phoneNo", strPhone);
                                            jsonData.put("vcode", strCode);
                                            jsonData.put("usId", usID);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        openActivity(
                                                makeStyle(
                                                        MyPasswordValidatePasswordActivity.class,
                                                        mModuleType, "忘记密码",
                                                        "back", "返回", null, null),
                                                jsonData.toString());
                                    }
                                    // Runs after either branch, so back from the next screen skips
                                    // this one; on fail() this activity stays open.
                                    MyPasswordValidateCodeActivity.this.finish();
                                }

                                @InjectHttpErr
                                private void fail(ResponseEntity res) {
                                    ToastUtils.showToast(mThis, res.getMessage());
                                    CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl,res.getMessage());
                                }
                            });
                } catch (Exception e) {
                    // Exceptions while sending the question request are reported to the server
                    // only.
                    CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl,e.getMessage());
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return true;
        }
    }

    /**
     * Builds a full-width, title-less dialog with three tappable phone entries and a button that
     * only dismisses it.
     */
    private void phoneGetCode() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.dialog_normal_layout2, null);
        final Dialog customDialog = new Dialog(MyPasswordValidateCodeActivity.this, R.style.MyDialogStyle);// 需要style
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(popupLayout);
        customDialog.setCanceledOnTouchOutside(true);

        TextView phoneTxt1 = (TextView) popupLayout.findViewById(R.id.phoneTxt1);
        phoneTxt1.setText("故障排除: 13000000000");
        phoneTxt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = "13000000000";
                try {
                    // ACTION_CALL dials directly rather than opening the dialer; it is attempted
                    // only when Utils.existSim reports a SIM, otherwise a toast asks for one. Any
                    // exception from startActivity is caught and printed.
                    if (!TextUtils.isEmpty(phone) && Utils.existSim(mThis)) {
                        Uri uri = Uri.parse("tel:" + phone);
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        mThis.startActivity(it);
                        // The dialog is dismissed only after a call starts, so the no-SIM case
                        // leaves it open.
                        customDialog.dismiss();
                    } else {
                        Toast.makeText(MyPasswordValidateCodeActivity.this, "请装手机卡!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TextView phoneTxt2 = (TextView) popupLayout.findViewById(R.id.phoneTxt2);
        phoneTxt2.setText("医院热线: 13000000000");
        phoneTxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = "13000000000";
                try {
                    if (!TextUtils.isEmpty(phone) && Utils.existSim(mThis)) {
                        Uri uri = Uri.parse("tel:" + phone);
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        mThis.startActivity(it);
                        customDialog.dismiss();

                    } else {
                        Toast.makeText(MyPasswordValidateCodeActivity.this, "请装手机卡!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TextView phoneTxt3 = (TextView) popupLayout.findViewById(R.id.phoneTxt3);
        phoneTxt3.setText("开发商: 13000000000");
        phoneTxt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = "13000000000";
                try {
                    if (!TextUtils.isEmpty(phone) && Utils.existSim(mThis)) {
                        Uri uri = Uri.parse("tel:" + phone);
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        mThis.startActivity(it);
                        customDialog.dismiss();

                    } else {
                        Toast.makeText(MyPasswordValidateCodeActivity.this, "请装手机卡!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The layout's positiveButton serves as the close button; its listener is attached after
        // show().
        Button cancelBtn = (Button) popupLayout.findViewById(R.id.positiveButton);

        // The window attributes are set before show(): width matches the display, and height wraps
        // the content.
        WindowManager.LayoutParams layoutParams = customDialog.getWindow().getAttributes();
        layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        customDialog.getWindow().setAttributes(layoutParams);
        customDialog.show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

    }

}
