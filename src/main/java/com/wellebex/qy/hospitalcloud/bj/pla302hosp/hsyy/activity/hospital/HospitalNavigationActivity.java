/*
 * Shows a hospital's name, level, logo, address, transit and phone details fetched from the
 * server, and wires three entries that lead on from them. The map entry hands the hospital name to
 * the Baidu Map app or offers its market listing. The floor entry fetches the district list and
 * opens HospitalFloorsActivity. The surroundings entry opens HospitalAroundActivity with the
 * hospital's coordinates. The response text, decrypted when flagged, is written to the
 * "navigatedata" preference, and the map and surroundings setups read it back from there, so they
 * must run after that write. No entry gets a click listener until the hospital request succeeds
 * and its record parses.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.BaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalNavigationActivity extends BaseActivity{

	
	private ImageView imgHead;

	private TextView txtName,txtAddress;
	private TextView txtBus,txtTel;

	/**
	 * Holds the "image" object of the latest hospital record; set in the success handler.
	 */
	private JSONObject jsonImage;
    private RelativeLayout mapRel,floorRel,aroundRel;
	/**
	 * JSON text of the hospital record after any decryption; the same text is stored under the
	 * "navigatedata" preference.
	 */
	private String hospitalInfo;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject bundle) {

		addMainView(R.layout.activity_hospital_navigation);

		imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);

		txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
		txtAddress = (TextView) findViewById(R.id.hospital_intro_address_text);
		txtBus = (TextView) findViewById(R.id.hospital_intro_bus_text);

		txtTel = (TextView) findViewById(R.id.hospital_intro_tel_text);

        mapRel = (RelativeLayout) findViewById(R.id.map_navigation_rel);
        floorRel= (RelativeLayout) findViewById(R.id.floor_navigation_rel);
        aroundRel = (RelativeLayout) findViewById(R.id.around_navigation_rel);

		/** 获取医院配置信息 */
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
        String ip = Ioc.getIoc().getConfigValue("server_ip");
        String port = Ioc.getIoc().getConfigValue("server_port");
		// The endpoint is the host built from the server_ip and server_port config, then the
		// hospital_id config, then the hospital path; for example, hospital id 12 gives
		// <host>/12/hos/v11/getHos.
		String reqUrl = CloudUtils.getServerHost(ip, port) + "/"
				+ hid + "/hos/v11/getHos";
		try {
			// The handler's method marked @InjectHttpOk receives the response, and the one marked
			// @InjectHttpErr receives a failed request; views are filled only from there.
			CloudUtils.sendGetRequest(reqUrl, true, mThis,
					new JsonResultHandler() {
						@SuppressWarnings("unused")
						@InjectHttpOk
						private void success(ResponseEntity r) {
							// A response can arrive but still carry a failure result; then only
							// its message is shown, and no view or entry is set up.
							if (r.isSuccessResult()) {
								JSONObject json = r.getResponse();
                                boolean encStatus = JsonUtils.getBoolean(json,"encStatus");
                                String  rtnObj = JsonUtils.getStr(json,"rtnObj");
                                // When encStatus is true, rtnObj is ciphertext decrypted with
                                // HsMedDes. The key comes from the "keyvalue" preference, and only
                                // when that is empty from CommonApiUpsendUtils.getAppConfig. When
                                // encStatus is false, rtnObj is used as it is.
                                if(encStatus){
                                    String keyStr = PreferUtils.getPrefString(mThis,"keyvalue","");
                                    String s = null;
                                    if(TextUtils.isEmpty(keyStr)){
                                        s = CommonApiUpsendUtils.getAppConfig(mThis);
                                    }
                                    hospitalInfo = HsMedDes.decDes(rtnObj,!TextUtils.isEmpty(keyStr) ? keyStr : s);
                                }else{
                                    hospitalInfo = rtnObj;
                                 }
								// Stored before the guide setups below, because getGuideData and
								// getGuideRound parse this preference rather than hospitalInfo.
								PreferUtils.setPrefString(mThis,"navigatedata",hospitalInfo);
								JSONObject jsonData = null;
								try {
									jsonData = new JSONObject(hospitalInfo);
									String strName = JsonUtils.getStr(jsonData, "name");
									String strLevel = JsonUtils.getStr(jsonData, "nature");
							    	// A missing nature shows as nothing, so name "A" with nature
							    	// "B" reads "A      B", and without a nature it reads "A
							    	// ".
							    	strLevel = strLevel == null ? "" : strLevel;
									txtName.setText(strName+"      "+strLevel);
									String logoUrl = JsonUtils.getStr(jsonData, "logo");
									// The logo replaces the header image only if the download
									// succeeds and the file decodes to a bitmap; a failed download
									// keeps the layout's image.
									XCloudUtils.downloadImage(mThis, logoUrl, new TextResultHandler() {
										protected void onSuccess(int statusCode, String path) {
											Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(path);
											if (null != bitmap) {
												imgHead.setImageBitmap(bitmap);
											}
										};

										protected void onFailure(int statusCode, String path) {

										};
									});

									String strAddress = JsonUtils.getStr(jsonData, "addr");
									// Empty or missing values clear the field rather than keep
									// earlier text; the bus and phone fields below follow the same
									// rule.
									if (null != strAddress && strAddress.length() > 0) {
										txtAddress.setText(strAddress);
									} else {
										txtAddress.setText("");
									}

									String strBus = JsonUtils.getStr(jsonData, "traffic");
									if (null != strBus && strBus.length() > 0) {
										txtBus.setText(strBus);
									} else {
										txtBus.setText("");
									}

									String strTel = JsonUtils.getStr(jsonData, "telPhone");
									if (null != strTel && strTel.length() > 0) {
										txtTel.setText(strTel);
									} else {
										txtTel.setText("");
									}

									jsonImage = JsonUtils.getJson(jsonData,
											"image");
                                    // Each of these only attaches a click listener; nothing
                                    // navigates until the user taps an entry.
                                    getGuideData();
                                    getGuideFloor();
                                    getGuideRound();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								MessageUtils.showMessage(mThis,
										r.getMessage());
							}
						}

						@SuppressWarnings("unused")
						@InjectHttpErr
						private void fail(ResponseEntity r) {
							MessageUtils.showMessage(
									mThis,
									getResources().getString(
											R.string.request_fail));
							CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl,r.getMessage());
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl,e.getMessage());
		}
	}

    /**
     * Attaches the floor entry's listener; each tap sends a new request for the district list, so
     * nothing is kept between taps.
     */
    private void getGuideFloor(){
        floorRel.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                try {
                    String hid = Ioc.getIoc().getConfigValue("hospital_id");
                    String ip = Ioc.getIoc().getConfigValue("server_ip");
                    String port = Ioc.getIoc().getConfigValue("server_port");
                    final String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/hosDist/v11/listHosDists";

                    CloudUtils.sendGetRequest(reqUrl, true,mThis,
                            new JsonResultHandler() {
                                @InjectHttpErr
                                protected void onFailure(ResponseEntity r) {
                                    MessageUtils.showMessage(mThis,getResources().getString(R.string.request_fail));
                                    CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl,r.getMessage());
                                }
                                @InjectHttpOk
                                protected void onSuccess(ResponseEntity r) {
                                    // On success the whole response object is passed as the extra
                                    // data to HospitalFloorsActivity, with the
                                    // department-navigation and floor-plan titles; a failure
                                    // result shows the response text as a toast.
                                    if (r.isSuccessResult()) {
                                        JSONObject json = r.getResponse();
                                        openActivity(makeStyle(
                                                HospitalFloorsActivity.class,
                                                ModuleConstants.MODULE_TYPE_DEP,"医院科室导航",
                                                "back", "返回",
                                                 null,"楼层平面图"),json.toString());
                                    } else {
                                        ToastUtils.showToast(mThis, r
                                                .getResponse().toString());
                                    }
                                }

                            });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the stored record back from the "navigatedata" preference and binds the surroundings
     * entry to open HospitalAroundActivity with the record's location, latitude and longitude.
     */
    private void getGuideRound(){
        try {
            String guidata = PreferUtils.getPrefString(mThis,"navigatedata","");

        JSONObject jsonObject = new JSONObject(guidata);
        final  String jsonLocation = JsonUtils.getStr(jsonObject,"location");
        final  String latitudeStr = JsonUtils.getStr(jsonObject, "latitude");
        final String longitudeStr = JsonUtils.getStr(jsonObject, "longitude");
        if(jsonObject == null){
            ToastUtils.showToast(mThis,"医院没有位置信息！");
        }else{
            aroundRel.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    // Builds a new object on each tap and renames location to name; a null value
                    // leaves its key out, since JSONObject.put with null removes the key.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name",jsonLocation);
                        jsonObject.put("longitude",longitudeStr);
                        jsonObject.put("latitude",latitudeStr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Uses the current mModuleType, unlike the floor entry, which uses the fixed
                    // MODULE_TYPE_DEP.
                    openActivity(makeStyle(
                            HospitalAroundActivity.class,
                            mModuleType,"周边商户","back", "返回",null,null),jsonObject.toString());

                }
            });
        }}catch (JSONException e1){
            e1.printStackTrace();
        }

    }

	/**
	 * Binds the map entry from the stored record; the listener uses only the record's name.
	 */
	private void getGuideData(){
        try {
            String guidata = PreferUtils.getPrefString(mThis,"navigatedata","");

            JSONObject jsonObject = new JSONObject(guidata);
            final  String jsonLocation = JsonUtils.getStr(jsonObject,"location");
            final  String latitudeStr = JsonUtils.getStr(jsonObject, "latitude");
            final String longitudeStr = JsonUtils.getStr(jsonObject, "longitude");
            final String name = JsonUtils.getStr(jsonObject, "name");
            if(jsonObject == null){
                ToastUtils.showToast(mThis,"医院没有位置信息！");
            }else{
                mapRel.setOnClickListener(new OnClickEffectiveListener() {
                    @Override
                    public void onClickEffective(View v) {
                        // If the Baidu Map package is installed, this launches its geocoder with
                        // the hospital name as the address; otherwise it shows the dialog that
                        // offers the market listing.
                        if(isAvilible(mThis,"com.baidu.BaiduMap")){//传入指定应用包名
                            try {
                                Intent intent = Intent.getIntent("intent://map/geocoder?address=" + name + "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                startActivity(intent); //启动调用
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }else{
                            downBaiduMap();
                        }
                    }

                    });

            }
        }catch (JSONException e1){
            e1.printStackTrace();
        }

	}

    /**
     * The dialog and its views are built again on every downBaiduMap call; these fields point to
     * the latest ones.
     */
    private Dialog customDialog;

    private TextView title;

    private Button cancelBtn, surelBtn;

    /**
     * Shows a full-width dialog with no title. The button held in cancelBtn only dismisses it, and
     * the one held in surelBtn dismisses it and opens the market listing.
     */
    private void downBaiduMap() {
        LayoutInflater inflater = (LayoutInflater) mThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_normal_layout_downbaidumap, null);

        title = (TextView) layout.findViewById(R.id.title);

        customDialog = new Dialog(mThis, R.style.MyDialogStyle);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        customDialog.setContentView(layout);

        // cancelBtn takes the layout's positiveButton view, and surelBtn takes its negativeButton
        // view.
        cancelBtn = (Button) layout.findViewById(R.id.positiveButton);
        surelBtn = (Button) layout.findViewById(R.id.negativeButton);

        WindowManager.LayoutParams params = customDialog.getWindow().getAttributes();
        // Width is the default display's width and height wraps the content, so the dialog spans
        // the screen horizontally.
        params.width = mThis.getWindowManager().getDefaultDisplay().getWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        customDialog.getWindow().setAttributes(params);

        customDialog.show();
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        surelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // Opens the store listing for the map app; without an app that handles market URIs
                // a toast says so.
                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(mThis, "未找到应用市场！");
                }

            }
        });
    }

    /**
     * Returns true only when an installed package has exactly this name. It copies every installed
     * package name into a list and searches it, so the cost grows with the number of installed
     * apps. A null package list counts as not installed.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

}
