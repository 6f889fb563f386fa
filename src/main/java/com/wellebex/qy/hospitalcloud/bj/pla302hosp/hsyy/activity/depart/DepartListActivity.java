/*
 * Shows a grid of departments and, for the hospital module type, a hospital intro header above it.
 * fillData builds URLs from three config values and sends two independent GET requests without
 * ordering their replies. The department reply is decrypted when flagged, parsed into a list and
 * handed to showSectList, which sets header visibility and installs the grid adapter. The hospital
 * reply fills the header views and keeps its JSON text in hospitalInfo, which onClick forwards to
 * the intro screen. Tapping a grid cell runs request, which fetches that department's doctors and
 * opens the doctor screen with the department attached under "dep".
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.DepartmentNewData;
import com.wellebex.medclientengine.object.HospitalInfoData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital.HospitalIntroActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter.GridAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.BaseActivity2;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ParseJsons;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Department grid screen. With MODULE_TYPE_HOS it also shows the hospital intro header and its two
 * entry rows, filled by a second request.
 */
public class DepartListActivity extends BaseActivity2 {

    private GridView mGridView;
    private LinearLayout hospital_intro_head_layout;
    private TextView txtName, txtGrade, txtIntro;
    private ImageView imgHead;
    private RelativeLayout hospitao_js;
    private RelativeLayout hospitao_ks;
    /**
     * Parsed hospital reply; set only when the hospital request succeeds.
     */
    private HospitalInfoData hospitalData;
    /**
     * Plain JSON text of the hospital reply, decrypted if needed; stays null until that reply
     * succeeds, and onClick does nothing while it is null.
     */
    private String hospitalInfo;

    @Override
    protected void fillData(JSONObject data) {
        // The same three config keys are read again in request, so both methods always target the
        // same host and hospital.
        String hid = Ioc.getIoc().getConfigValue("hospital_id");
        String ip = Ioc.getIoc().getConfigValue("server_ip");
        String port = Ioc.getIoc().getConfigValue("server_port");

        // Everything after the host is built from the hospital id, e.g. hid "12" gives the path
        // /12/dept/v11/listDepts.
        String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/dept/v11/listDepts";

        try {
            CloudUtils.sendGetRequest(
                    reqUrl, false, mThis,
                    new JsonResultHandler() {
                        // The library calls the method marked @InjectHttpOk when a reply arrives
                        // and the one marked @InjectHttpErr when the request fails.
                        @InjectHttpOk
                        private void success(ResponseEntity entity) {
                            // A reply not marked successful only shows the server's message, and
                            // the grid keeps whatever adapter it had.
                            if (entity.isSuccessResult()) {
                                // When encStatus is true, rtnObj holds encrypted text that must be
                                // decoded with HsMedDes.decDes before it is JSON.
                                boolean encStatus = JsonUtils.getBoolean(entity.getResponse(), "encStatus");
                                String rtnObj = JsonUtils.getStr(entity.getResponse(), "rtnObj");
                                Gson g = new Gson();
                                List<DepartmentNewData> departments = null;
                                if (encStatus) {
                                    String keyStr = PreferUtils.getPrefString(mThis, "keyvalue", "");
                                    // The app config is fetched only when the stored "keyvalue"
                                    // preference is empty; otherwise s stays null and the stored
                                    // key is used.
                                    String s = TextUtils.isEmpty(keyStr) ? CommonApiUpsendUtils.getAppConfig(mThis) : null;
                                    String keyConfig = HsMedDes.decDes(rtnObj, !TextUtils.isEmpty(keyStr) ? keyStr : s);
                                    // The TypeToken carries the generic element type, so Gson
                                    // builds DepartmentNewData objects rather than plain maps.
                                    departments = g.fromJson(keyConfig,
                                            new TypeToken<List<DepartmentNewData>>() {
                                            }.getType());
                                } else {
                                    departments = g.fromJson(rtnObj,
                                            new TypeToken<List<DepartmentNewData>>() {
                                            }.getType());
                                }
                                showSectList(departments);
                            } else {
                                ToastUtils.showToast(mThis, entity.getMessage());
                            }
                        }

                        @InjectHttpErr
                        private void fail(ResponseEntity entity) {
                            // A failed request both tells the user and reports the URL with the
                            // error message.
                            ToastUtils.showToast(mThis, mThis.getResources().getString(R.string.request_fail));
                            CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, entity.getMessage());
                        }

                    });
        } catch (Exception e) {
            // An exception thrown while sending is only reported, with no toast; the hospital
            // request below is still sent.
            CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
        }

        // 医院介绍
        String reqUrl1 = CloudUtils.getServerHost(ip, port) + "/" + hid + "/hos/v11/getHos";

        // Sent straight after the department request without waiting for it, so the two replies
        // may arrive in either order.
        try {
            CloudUtils.sendGetRequest(
                    reqUrl1, true, mThis,
                    new JsonResultHandler() {
                        @InjectHttpOk
                        private void success(ResponseEntity entity) {
                            if (entity.isSuccessResult()) {
                                JSONObject jsonData = entity.getResponse();
                                boolean encStatus = JsonUtils.getBoolean(jsonData, "encStatus");
                                String rtnObj = JsonUtils.getStr(jsonData, "rtnObj");
                                Object object;
                                if (encStatus) {
                                    String keyStr = PreferUtils.getPrefString(mThis, "keyvalue", "");
                                    String s = TextUtils.isEmpty(keyStr) ? CommonApiUpsendUtils.getAppConfig(mThis) : null;
                                    // hospitalInfo keeps the decrypted text rather than rtnObj, so
                                    // onClick always forwards readable JSON.
                                    hospitalInfo = HsMedDes.decDes(rtnObj,
                                            !TextUtils.isEmpty(keyStr) ? keyStr : s);
                                    object = ParseJsons.jsonToBean(hospitalInfo, HospitalInfoData.class);
                                } else {
                                    object = ParseJsons.jsonToBean(rtnObj, HospitalInfoData.class);
                                    hospitalInfo = rtnObj;
                                }
                                // jsonToBean returns Object, so the result is cast to the
                                // requested class.
                                hospitalData = (HospitalInfoData) object;
                                // Header fields are filled for every module type; whether the
                                // header is visible is decided in showSectList.
                                txtName.setText(hospitalData.name);
                                txtGrade.setText(hospitalData.nature);

                                // An empty or null summary leaves the intro text view as the
                                // layout set it.
                                if (hospitalData.summary != null && hospitalData.summary.length() > 0) {
                                    txtIntro.setText(hospitalData.summary);
                                }
                                if (!TextUtils.isEmpty(hospitalData.logo)) {
                                    // The download handler's text is used as a local image file
                                    // path; a null bitmap or a failed download leaves the head
                                    // image unchanged.
                                    XCloudUtils.downloadImage(mThis, hospitalData.logo, new TextResultHandler() {

                                        @Override
                                        protected void onSuccess(int statusCode, String text) {
                                            Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
                                            if (bitmap != null) {
                                                imgHead.setImageBitmap(bitmap);
                                            }
                                        }

                                        @Override
                                        protected void onFailure(int statusCode, String text) {
                                        }
                                    });
                                }
                            } else {
                                // Only the server's message is shown; the header stays unfilled
                                // and hospitalInfo keeps its old value.
                                ToastUtils.showToast(mThis, entity.getMessage());
                            }
                        }

                        @InjectHttpErr
                        private void fail(ResponseEntity entity) {
                            ToastUtils.showToast(mThis, getResources().getString(R.string.request_fail));
                            // The failure is reported against the hospital URL so it can be told
                            // apart from the department request.
                            CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl1, entity.getMessage());
                        }

                    });
        } catch (Exception e) {
            CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl1, e.getMessage());
        }
    }

    /**
     * Header rows show only for MODULE_TYPE_HOS. A new adapter replaces the old one on every call.
     */
    private void showSectList(List<DepartmentNewData> departments) {
        // mModuleType is inherited from BaseActivity2; only the hospital module type shows the
        // intro header and the two entry rows.
        if (ModuleConstants.MODULE_TYPE_HOS == mModuleType) { // 医院简介进入！
            hospitao_js.setVisibility(View.VISIBLE);
            hospital_intro_head_layout.setVisibility(View.VISIBLE);
            hospitao_ks.setVisibility(View.VISIBLE);
        } else {
            hospitao_js.setVisibility(View.GONE);
            hospital_intro_head_layout.setVisibility(View.GONE);
            hospitao_ks.setVisibility(View.GONE);
        }
        // Cell text and background are set per position in getTypedViewValue.
        mGridView.setAdapter(
                new GridAdapter(mGridView, departments) {

                    @Override
                    protected void getTypedViewValue(ViewGroup parent, View typedView, final int position, int type) {
                        TextView v = (TextView) typedView;
                        // A null item gives the cell empty text instead of throwing.
                        DepartmentNewData item = (DepartmentNewData) getItem(position);
                        v.setText(item != null ? item.getDeptName() : null);
                        // Enabled cells at even positions get the blue selector and all others the
                        // right selector, e.g. positions 0, 1, 2 give blue, right, blue; a
                        // disabled cell always gets the right selector.
                        v.setBackgroundResource(isEnabled(position) && ((position % 2) == 0) ? R.drawable.selector_module_bg_blue : R.drawable.selector_module_bg_right);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the intro row is handled, once the hospital request has stored its text, which it sends.
        if (v.getId() == R.id.hospitao_js && hospitalInfo != null) {
            // Opens the intro screen under the hospital module type, titled "医院介绍" with a "返回"
            // back label, passing the stored hospital JSON text.
            openActivity(
                    makeStyle(HospitalIntroActivity.class, ModuleConstants.MODULE_TYPE_HOS, "医院介绍", "back", "返回",null,null),
                    hospitalInfo.toString());
        }
    }

    @Override
    protected void initView() {
        // The register layout must be added before the lookups below, or findViewById would not
        // find these views.
        addMainView(R.layout.register);
        hospitao_js = (RelativeLayout) findViewById(R.id.hospitao_js);
        hospital_intro_head_layout = (LinearLayout) findViewById(R.id.hospital_intro_head_layout);
        hospitao_ks = (RelativeLayout) findViewById(R.id.hospitao_ks);
        txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
        txtIntro = (TextView) findViewById(R.id.hospital_intro_intro_text);
        txtGrade = (TextView) findViewById(R.id.hospital_intro_grade_text);
        imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
        mGridView = (GridView) findViewById(R.id.cate_grid);
        // The views bound here are used later by both reply handlers and by showSectList.
        mGridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItemAtPosition returns the adapter's item, which is the
                        // DepartmentNewData that showSectList put into the grid.
                        DepartmentNewData depData = (DepartmentNewData) parent.getItemAtPosition(position);
                        request(depData);
                    }
                });
    }

    private void request(final DepartmentNewData depData) {
        // The department is turned into JSON before sending so the success handler can attach it
        // to the doctor reply.
        final JSONObject depJson = depData.toJson();
        String hid = Ioc.getIoc().getConfigValue("hospital_id");
        String ip = Ioc.getIoc().getConfigValue("server_ip");
        String port = Ioc.getIoc().getConfigValue("server_port");
        // The department id is appended as a query parameter, e.g. deptId 15 gives
        // .../doctor/v11/listDoctors?deptId=15.
        final String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/doctor/v11/listDoctors?deptId=" + depData.getDeptId();
        try {
            CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity entity) {
                    if (entity.isSuccessResult()) {
                        JSONObject json = entity.getResponse();
                        // The department is stored under "dep" in the reply, so the doctor screen
                        // receives the doctor data and its department in one JSON string.
                        JsonUtils.put(json, "dep", depJson);
                        // The doctor screen keeps this screen's module type and title, with "科室介绍"
                        // as the last style value.
                        openActivity(
                                makeStyle(ShowDoctorActivity.class, mModuleType, mTitle, "back", "返回",null,"科室介绍"),
                                json.toString());
                    } else {
                        ToastUtils.showToast(mThis, entity.getMessage());
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity entity) {
                    ToastUtils.showToast(mThis, getResources().getString(R.string.request_fail));
                    // The report carries the fixed request_fail text rather than the reply's
                    // message.
                    CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, getResources().getString(R.string.request_fail));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
        }
    }
}
