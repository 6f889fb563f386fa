/*
 * Fills a hospital profile screen from one server response and wires its navigation buttons.
 * renderContentView parses the data object once and writes the name, address, transit, phone,
 * website, email and summary into views held by the injected Views holder. Optional sections
 * become visible only when their field is non-empty. The logo is downloaded asynchronously and set
 * on success. Click listeners on the logo and the three bottom buttons open further screens,
 * passing the picture object's URL, the location string, or a floor-list response merged with the
 * floor-plan object.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院简介
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_hospital_intro)
public class HospitalIntroActivity extends HsBaseActivity {

    /**
     * Holds the "picId" object from the last render. The logo click listener reads it at click
     * time, so a null value makes that click do nothing.
     */
    private JSONObject jsonImage;

    @InjectAll
    Views vs;

    /**
     * Every lookup and view update runs inside one try block. An exception partway through is only
     * printed, which leaves the later sections unfilled and their listeners unset.
     */
    @Override
    public void renderContentView(Bundle savedInstanceState, final JSONObject responseData) {

        try {
            // All later field lookups read from this inner data object, not from responseData
            // itself.
            JSONObject jsonData = CommonManager.parseToData(responseData);

            String strName = JsonUtils.getStr(jsonData, "name");
            vs.hospital_intro_name_text.setText(strName);

            String logo = JsonUtils.getStr(jsonData, "logo");
            // Only null is checked here, so an empty logo string still starts a download.
            if (logo != null) {
                final String logoUrl = logo;
                XCloudUtils.downloadImage(mThis, logoUrl, new TextResultHandler() {

                    @Override
                    protected void onSuccess(int statusCode, String content) {
                        // The handler's content is decoded as an image file path. A null decode
                        // leaves whatever image the view already shows.
                        Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(content);
                        if (bitmap!= null) {
                            vs.hospital_intro_head_image.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, String content) {
                        // The user sees a toast, and the same message is reported together with
                        // the logo URL.
                        ToastUtils.showToast(mThis, "医院平面图下载失败！");
                        CommonApiUpsendUtils.sendExceptionToServer(mThis, logoUrl, "医院平面图下载失败！");
                    }
                });
            }

            String strAddress = JsonUtils.getStr(jsonData, "addr");
            // An absent or empty address sets empty text rather than leaving the view untouched.
            if (strAddress != null && strAddress.length() > 0) {
                vs.hospital_intro_address_text.setText(strAddress);
            } else {
                vs.hospital_intro_address_text.setText("");
            }

            // The traffic text goes into a single TextView without splitting. The section stays in
            // its layout-defined visibility when the field is empty.
            String strBus = JsonUtils.getStr(jsonData, "traffic");
            if (strBus != null && strBus.length() > 0) {
                vs.hospital_intro_bus_layout.setVisibility(View.VISIBLE);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // setMargins and setPadding take pixels, while setTextSize(16) is interpreted in
                // sp.
                lp.setMargins(0, 0, 26, 0);
                TextView txtBus = new TextView(this);
                txtBus.setPadding(3, 5, 3, 5);
                txtBus.setTextSize(16);
                txtBus.setTextColor(getResources().getColor(R.color.dark_text));
                txtBus.setText(strBus);
                // Views are appended without clearing the container first, so each render adds one
                // more TextView.
                vs.hospital_intro_bus_list_layout.addView(txtBus, lp);
            }

            String strTel = JsonUtils.getStr(jsonData, "telPhone");
            if (strTel != null && strTel.length() > 0) {
                vs.hospital_intro_tel_layout.setVisibility(View.VISIBLE);

                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 26, 0);

                // Each comma-separated part becomes its own TextView, so "a,b" yields two views.
                // With "a,,b" the empty middle part yields an empty view, while trailing empty
                // parts are dropped by split.
                String[] telArray = strTel.split(",");
                for (int i = 0; i < telArray.length; i++) {
                    TextView txtTel = new TextView(this);
                    txtTel.setTextSize(16);
                    txtTel.setPadding(5, 5, 5, 5);
                    // PHONE_NUMBERS auto-linking makes each number in the text tappable.
                    txtTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                    txtTel.setText(telArray[i]);
                    vs.hospital_intro_tel_list_layout.addView(txtTel, lp);

                }
            }

            String strUrl = JsonUtils.getStr(jsonData, "webSite");
            if (strUrl != null && strUrl.length() > 0) {
                vs.hospital_intro_url_layout.setVisibility(View.VISIBLE);
                vs.hospital_intro_url_text.setText(strUrl);
            }

            // Unlike the other optional sections, email is explicitly set to GONE when the field
            // is absent or empty.
            String strEmail = JsonUtils.getStr(jsonData, "email");
            if (strEmail != null && strEmail.length() > 0) {
                vs.hospital_intro_email_layout.setVisibility(View.VISIBLE);
                vs.hospital_intro_email_text.setText(strEmail);
            } else {
                vs.hospital_intro_email_layout.setVisibility(View.GONE);
            }

            String strIntro = JsonUtils.getStr(jsonData, "summary");
            if (strIntro != null && strIntro.length() > 0) {
                vs.hospital_intro_intro_layout.setVisibility(View.VISIBLE);
                vs.hospital_intro_intro_text.setText(strIntro);
            }

            // Stored in the field rather than a local variable, so the listener below sees the
            // value assigned by the latest render.
            jsonImage = JsonUtils.getJson(jsonData, "picId");
            vs.hospital_intro_head_image.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View v) {

                    if (jsonImage != null) {
                        // The next screen receives only the picture object's "url" string as its
                        // payload.
                        openActivity(makeStyle(HosptialFloorActivity.class, mModuleType, "医院介绍", "back", "返回", null, null), JsonUtils.getStr(jsonImage, "url"));
                    }
                }
            });

            // 院内地图导航
            final String jsonLocation = JsonUtils.getStr(jsonData, "location");

            // With no location only a message is shown, and the guide button gets no listener from
            // this code.
            if (TextUtils.isEmpty(jsonLocation)) {

                MessageUtils.showMessage(mThis, "医院没有位置信息！");


            } else {

                vs.hospital_intro_guide_button.setOnClickListener(new OnClickEffectiveListener() {

                    @Override
                    public void onClickEffective(View v) {

                        // jsonLocation is already a String, so toString passes the same value.
                        openActivity(makeStyle(HospitalGuideActivity.class, mModuleType, "医院地图导航", "back", "返回", null, null), jsonLocation.toString());
                    }
                });
            }

            // 全部楼层
            final JSONObject jsonFloor = JsonUtils.getJson(jsonData, "planegraphId");
            // This button is not gated on any field. Each click sends a fresh request, and
            // jsonFloor is captured even if it is null.
            vs.hospital_intro_floor_button.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View v) {
                    try {
                        // The request URL is built with an empty parameter object. Any exception
                        // from building or sending it is caught below and only printed.
                        final String reqUrl = UrlConfig.getRequestUrl(mThis, 770, new JSONObject());
                        CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {

                            @InjectHttpOk
                            private void success(ResponseEntity responseEntity) {

                                // Prints the whole response entity to standard output before it is
                                // checked.
                                System.out.println(responseEntity);
                                if (responseEntity.isSuccessResult()) {
                                    JSONObject json = responseEntity.getResponse();
                                    try {
                                        // The floor-plan object is merged into the response so the
                                        // next screen gets both in one JSON string. If put fails,
                                        // the error is printed and the screen still opens.
                                        json.put("planegraphId", jsonFloor);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Module type is fixed at MODULE_TYPE_DEP here instead of mModuleType.
                                    openActivity(makeStyle(HospitalFloorsActivity.class, ModuleConstants.MODULE_TYPE_DEP, "医院科室导航", "back", "返回", null, "楼层导航"), json.toString());
                                } else {
                                    // On a server-side rejection, the server's message is shown
                                    // and reported together with the request URL.
                                    ToastUtils.showToast(mThis, responseEntity.getMessage());
                                    CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, responseEntity.getMessage());
                                }
                            }

                            @InjectHttpErr
                            private void fail(final ResponseEntity responseEntity) {

                                // On a transport failure, the user sees the generic request_fail
                                // string, while the report carries the entity's message.
                                ToastUtils.showToast(mThis, getResources().getString(R.string.request_fail));
                                CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, responseEntity.getMessage());
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // This repeats the location check, so an empty location produces both the earlier
            // message and this toast. The around button then gets no listener from this code.
            if (TextUtils.isEmpty(jsonLocation)) {

                ToastUtils.showToast(mThis, "医院没有位置信息！");

            } else {
                // 周边商户
                vs.hospital_intro_around_button.setOnClickListener(new OnClickEffectiveListener() {

                    @Override
                    public void onClickEffective(View v) {

                        // The nearby-merchants screen receives the same location string that the
                        // guide button passes.
                        openActivity(makeStyle(HospitalAroundActivity.class, mModuleType, "周边商户", "back", "返回", null, null), jsonLocation.toString());
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Views {

        // 头像
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        private ImageView hospital_intro_head_image;

        // 医院名称
        public TextView hospital_intro_name_text;

        // 医院地址
        public TextView hospital_intro_address_text;

        // 乘车路线
        public LinearLayout hospital_intro_bus_layout;
        /**
         * Container for the dynamically built transit TextView. hospital_intro_bus_layout is the
         * wrapper whose visibility is toggled.
         */
        public LinearLayout hospital_intro_bus_list_layout;

        // 联系电话
        public LinearLayout hospital_intro_tel_layout;
        /**
         * Receives one TextView per comma-separated phone number. Its wrapper
         * hospital_intro_tel_layout is made visible only when numbers exist.
         */
        public LinearLayout hospital_intro_tel_list_layout;

        // 医院网址
        public LinearLayout hospital_intro_url_layout;
        public TextView hospital_intro_url_text;

        /**
         * Email wrapper and text, the only optional pair whose wrapper is hidden again when the
         * field is empty.
         */
        public LinearLayout hospital_intro_email_layout;
        public TextView hospital_intro_email_text;

        // 医院介绍
        public LinearLayout hospital_intro_intro_layout;
        /**
         * Holds the "summary" text. Its wrapper is shown only when the summary is non-empty.
         */
        public TextView hospital_intro_intro_text;


        // 下面三个按钮
        // 院内地图导航
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        public ImageView hospital_intro_guide_button;

        // 全部楼层
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        public ImageView hospital_intro_floor_button;

        // 周边商户
        @InjectBinder(listeners = {OnClick.class}, method = "click")
        public ImageView hospital_intro_around_button;

        public LinearLayout hostpital_intro_bottom_layout;

    }
}
