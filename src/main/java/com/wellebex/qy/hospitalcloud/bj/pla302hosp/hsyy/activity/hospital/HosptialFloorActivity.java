/*
 * Shows a floor plan image. The "data" string from the launch bundle is taken as an image URL and
 * downloaded through XCloudUtils, and the saved file is decoded into the injected ImageViewTouch.
 * A failed download shows a toast saying there is no floor plan, while a missing or empty "data"
 * value leaves the view blank with no message.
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
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_hospital_floor)
@SuppressLint("FloatMath")
public class HosptialFloorActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject bundle) {
		// Errors raised while reading the bundle or starting the download are only logged.
		try {
			String strData = JsonUtils.getStr(bundle, "data");
			if (null != strData && strData.length() > 0) {
				XCloudUtils.downloadImage(mThis, strData,
						new TextResultHandler() {
							protected void onSuccess(int statusCode,
									String path) {
								openImage(path);
							};

							protected void onFailure(int statusCode,
									String path) {
								ToastUtils.showToast(mThis, "暂无平面图！");
							};
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the downloaded file path; a file that does not decode to a bitmap leaves the view
	 * unchanged.
	 */
	private void openImage(String strImage) {
		Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(strImage);
		if (null != bitmap) {
			vs.hospital_floor_guide_image.setImageBitmapResetBase(bitmap, true);
		}
	}

	class Views {
		private ImageViewTouch hospital_floor_guide_image;
	}
}
