/*
 * Fetches the app's server configuration to obtain a DES key and reports request errors to a
 * monitoring endpoint. getAppConfig builds its URL from the Ioc config values and sends a GET. On
 * success it decrypts the response's "rtnObj" with HsMedDes, parses it into AppConfigData and
 * saves its desKey in preferences under AppKeyInterface.KEYVALUE. HTTP errors and exceptions
 * thrown while sending both go to sendExceptionToServer, which posts a JSON report carrying
 * terminal, hospital and user ids.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.AppConfigData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取app配置信息通用工具类
 */
public class CommonApiUpsendUtils {

    /**
     * 获取当前app配置信息
     *
     * @param mParent
     * @return
     */
    public static String getAppConfig(final Context mParent) {

        String hid = Ioc.getIoc().getConfigValue("hospital_id");
        String ip = Ioc.getIoc().getConfigValue("server_ip");
        String port = Ioc.getIoc().getConfigValue("server_port");

        // Example: host H and hospital id 7 give H + "/7/app/v11/getAppConfig". getServerHost
        // forms H itself from ip and port.
        final String reqUrl = com.android.pc.utilsplus.CloudUtils.getServerHost(ip, port) + "/"
                + hid + "/app/v11/getAppConfig";

        try {

            com.android.pc.utilsplus.CloudUtils.sendGetRequest(reqUrl,
                    false, mParent, new JsonResultHandler() {
                        @InjectHttpOk
                        private void success(ResponseEntity r) {
                            if (r.isSuccessResult()) {
                                JSONObject jsonObject = r.getResponse();
                                String rtnObj = JsonUtils.getStr(jsonObject,
                                        "rtnObj");

                                // An empty or missing rtnObj leaves the stored key unchanged, and
                                // nothing is decrypted.
                                if (!TextUtils.isEmpty(rtnObj)) {
                                    String keyConfig = HsMedDes.decDes(rtnObj, HsMedDes.HS_MED_DES_KEY);
                                    // The decrypted text is JSON for AppConfigData, and only its
                                    // desKey field is kept.
                                    AppConfigData data = (AppConfigData) ParseJsons.jsonToBean(keyConfig,
                                            AppConfigData.class);
                                    PreferUtils.setPrefString(
                                            mParent,
                                            AppKeyInterface.KEYVALUE,
                                            data.desKey);
                                }
                            } else {
                                MessageUtils.showMessage(mParent, r.getMessage());
                            }
                        }

                        @InjectHttpErr
                        private void fail(ResponseEntity r) {

                            MessageUtils.showMessage(mParent, mParent.getResources().getString(R.string.request_fail));

                            // 发送异常消息给后台
                            sendExceptionToServer(mParent, reqUrl, mParent.getResources().getString(R.string.request_fail));

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();

            // 发送异常消息给后台
            sendExceptionToServer(mParent, reqUrl, e.getMessage());
        }

        // Returns the preference as it stands now, or "" when none was ever saved. It holds the
        // key from this call's response only if the success callback has already run.
        return PreferUtils.getPrefString(mParent, AppKeyInterface.KEYVALUE, "");
    }

    /**
     * 发送异常消息给后台服务器
     *
     * @param mThis
     * @param reqUrl
     * @param errorMessage
     */
    public static void sendExceptionToServer(Context mThis, String reqUrl, String errorMessage) {

        // 发送异常消息给后台
        String errorUrl = "http://203.0.113.10:8560/med-monitor/excp/v1/appExcp/add";

        // Fields with no value here are sent as empty strings; appITypeUrl carries the failing
        // request URL.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("terminalType", AppConfig.getTerminal(mThis));
            jsonObject.put("appIType", "");
            jsonObject.put("appITypeV", "");
            jsonObject.put("appITypeUrl", reqUrl);
            jsonObject.put("hosId", AppConfig.getHospitalID(mThis));
            jsonObject.put("usId", UserManager.getUserId(mThis));
            jsonObject.put("excpMsg", errorMessage);
            jsonObject.put("remark","");

        } catch (JSONException e) {
            // A failed put still leaves the fields added so far, and the report is sent anyway.
            e.printStackTrace();
        }

        // 调用发送post方法
        com.android.pc.utilsplus.CloudUtils.sendPostRequest(errorUrl, jsonObject, true, mThis, new JsonResultHandler() {

            // The report's outcome only reaches standard output and a failure is ignored, so a
            // report never triggers another report.
            @InjectHttpOk
            private void success(ResponseEntity r) {

                System.out.println(r);

                r.isSuccessResult();
            }

            @InjectHttpErr
            private void fail(ResponseEntity r) {

            }
        });

    }

}
