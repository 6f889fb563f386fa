/*
 * Shows the invite share text from the "data" extra. When the reply holds a barcode url, it
 * downloads that image and shows it beside the text. A failed download only shows a toast and
 * leaves the text in place.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.leftmenu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 分享到: the invite QR picture (barcode.url of the invite reply) and its share text.
 */
@InjectLayer(value = R.layout.screen_text, parent = R.id.layout_main)
public class FriendsActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		JSONObject data = CommonManager.parseToData(params);
		vs.screen_text.setText(JsonUtils.getStr(data, "shareText"));
		String url = JsonUtils.getStr(JsonUtils.getJson(data, "barcode"), "url");
		// A null url skips the download entirely, so the image view stays empty and no toast
		// appears.
		if (url != null) {
			XCloudUtils.downloadImage(mThis, url, new TextResultHandler() {
				@Override
				protected void onSuccess(int statusCode, String path) {
					// The handler receives the local file path of the download; a file that cannot
					// be decoded leaves the image view as it was, with no toast.
					Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(path);
					if (bitmap != null) {
						vs.screen_image.setImageBitmap(bitmap);
					}
				}

				@Override
				protected void onFailure(int statusCode, String text) {
					// Only a failed download reaches here; the share text set above is unaffected.
					ToastUtils.showToast(mThis, getString(R.string.screen_qr_fail));
				}
			});
		}
	}

	class Views {
		public ImageView screen_image;
		public TextView screen_text;
	}
}
