/*
 * Shows one floor plan image in a zoomable view. renderContentView reads "depsLayout" from the
 * parsed page data and, when it is a non-empty string, downloads it through XCloudUtils. On
 * success the returned content is used as an image file path, decoded and shown by openImage. On
 * failure a toast says no plan is available. A missing or empty value leaves the view blank with
 * no message.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientuikit.ui.widget.ImageViewTouch;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent=R.id.layout_main, value=R.layout.activity_feedetail)
public class FloorDetailActivity extends HsBaseActivity {
	
	//-------UI Views-----
	@InjectAll
	Views vs;
	class Views {
		private ImageViewTouch hospital_floor_guide_image;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		
		JSONObject json = CommonManager.parseToData(data);
		String depsLayout = JsonUtils.getStr(json, "depsLayout");
		if (depsLayout != null) {
			try {
				if (depsLayout.length() > 0) {
					XCloudUtils.downloadImage(
							mThis, depsLayout, new TextResultHandler() {
			        			@Override
			        			protected void onSuccess(int statusCode, String content) {
									openImage(content);
			        			}
			        			@Override
			        			protected void onFailure(int statusCode, String reasonPhrase) {
			        				ToastUtils.showToast(mThis, "暂无平面图！");
			        			}
					        });
				}
			} catch (Exception e) {
				// Exceptions thrown while starting the download are only printed.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * If decoding yields null, the view keeps whatever it showed before and no message appears.
	 */
	private void openImage(String strImage) {
		Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(strImage);
		if (bitmap != null) {
			vs.hospital_floor_guide_image.setImageBitmapResetBase(bitmap, true);
		}
	}
}
