/*
 * Shows a hospital floor map with tappable hot areas and opens the floor detail for a tapped area.
 * renderContentView loads the area shapes from a bundled XML resource into region, draws the map
 * bitmap and registers itself as the click listener. It then fetches the server's hot-area list
 * for the district in hosDistId into regionItems. onBodyPartClicked links the two: taps are
 * ignored until regionItems has arrived, then the tapped area's ID is matched against each item's
 * hosAreaId.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.BodyPartData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.widget.GestureImageView;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.widget.MoveImageView;
import com.medutilities.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

@InjectLayer(parent=R.id.layout_main, value=R.layout.activity_floor_main)
public class FloorMainActivity extends HsBaseActivity implements
		GestureImageView.IBodyPartClickListener {
	
	//-------UI Views-----
	@InjectAll
	Views vs;
	class Views {
		public GestureImageView	       test_image;
		public MoveImageView	       press_image;
	}

	/**
	 * Area shapes parsed from the local XML; built once and reused when showPartRegion runs again.
	 */
	private ArrayList<BodyPartData> region = null;
	private String discId;
	private Bitmap bitmap;
	private Bitmap flag;
	private Bitmap merge;


	/**
	 * Hot-area items from the server. Null until a successful response arrives, and it stays null
	 * after an unsuccessful one.
	 */
	private JSONArray regionItems;
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		JSONObject json = CommonManager.parseToData(data);
		this.discId = JsonUtils.getStr(json, "hosDistId");
		
		showPartRegion();
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.floor_main);
		vs.test_image.setImageBitmapResetBase(bitmap, true);
		vs.test_image.setClickable(true);
		vs.test_image.setListener(this);
		
		try {
			String hid = Ioc.getIoc().getConfigValue("hospital_id");
			String ip =  Ioc.getIoc().getConfigValue("server_ip");
			String port =  Ioc.getIoc().getConfigValue("server_port");
			// The URL is built from the configured host, hospital id and district id; a null
			// discId becomes the text "null" in the query.
			final String reqUrl=CloudUtils.getServerHost(ip, port) + "/" + hid + "/hotArea/v11/listHotAreas?hosDistId=" + discId;
			CloudUtils.sendGetRequest(reqUrl, true, mThis,
	                new JsonResultHandler() {
	                    @InjectHttpErr
	                    protected void onFailure(ResponseEntity resp) {
	                        ToastUtils.showToast(mThis, resp.getMessage());
	                        CommonApiUpsendUtils.sendExceptionToServer(mThis,reqUrl, mThis.getResources().getString(R.string.request_fail));
	                    }
	                    @InjectHttpOk
	                    protected void onSuccess(ResponseEntity resp) {
	                    	System.out.println(resp);
	                    	if(resp.isSuccessResult()){
	                    		JSONObject json=resp.getResponse();
	                    		regionItems=JsonUtils.getJsonArray(json, "items");
	                    	}else{
	                    		ToastUtils.showToast(mThis, resp.getMessage());
	                    	}
	        			}
	        	    });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/* 显示部位区域划分 */
	private void showPartRegion() {
		if (region == null)	{
			region = new ArrayList<BodyPartData>();
			// The local shapes are what the image view receives; the server items are used only to
			// look up the matching area on a tap.
			this.loadPartRegion(R.xml.floor_main2, this.region);
		}
		vs.test_image.setDataList(region);
	}
	
	/* 从服务端加载部位区域划分 */
	private void loadPartRegionFromServer(ArrayList<BodyPartData> dataList) {
		// Requires regionItems to be loaded. Each item becomes an area built from areaPointStr,
		// with hosAreaId as ID and hosHotAreaName as name, and is appended to the given list.
		for (int i = 0; i < regionItems.length(); i++) {
			JSONObject item=JsonUtils.getJson(regionItems, i);
			BodyPartData bdData = BodyPartData.fromString(JsonUtils.getStr(item, "areaPointStr"));
			bdData.ID = JsonUtils.getStr(item, "hosAreaId");
			bdData.name = JsonUtils.getStr(item, "hosHotAreaName");
			dataList.add(bdData);
		}
	}
	
	/* 从本地加载部位区域划分 */
	private void loadPartRegion(int id, ArrayList<BodyPartData> dataList) {
		XmlResourceParser xmlParser = null;
		try {
			BodyPartData bdData;
			xmlParser = getResources().getXml(id);
			int eventType = xmlParser.getEventType();
			// Walks the pull events once. Each "part" start tag adds an area from its coords, id
			// and name attributes, and every other event is skipped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xmlParser.getName().equals("part")) {
						bdData = BodyPartData.fromString(xmlParser.getAttributeValue(null, "coords"));
						bdData.ID = xmlParser.getAttributeValue(null, "id");
						bdData.name = xmlParser.getAttributeValue(null, "name");
						dataList.add(bdData);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			// A parse error is printed, and the areas added before it stay in the list; the
			// finally block closes the parser whether or not parsing fails.
			e.printStackTrace();
		} finally {
			if (xmlParser != null) {
				xmlParser.close();
			}
		}
	}
	
	static final int NONE = 0;
	static final int DRAG = 1;
	// 放大操作
	static final int ZOOM = 2;

	Matrix matrix = null;
	Matrix savedMatrix = null;
	// 确定手指是否触屏
	int mode = NONE;
	// 拖拽是起始位置
	PointF prev = new PointF();
	PointF mid = new PointF();
	// 放大开始时两个手指之间的距离
	float dist = 1f;
	
	private boolean isFirst = true;

	@Override
	public void onBodyPartClicked(String reginTag, JSONObject object) {
		// 热区数据尚未加载成功
		if (regionItems == null) {
			return;
		}
		BodyPartData bodyPartData = new BodyPartData(object);
   		// Every item whose hosAreaId equals the tapped ID opens a detail screen with that item's
   		// JSON, so duplicate IDs open several and no match does nothing. The title is the tapped
   		// area's name.
   		for (int i = 0; i < regionItems.length(); i++) {
   			JSONObject item = JsonUtils.getJson(regionItems, i);
   			if (bodyPartData.ID.equals(JsonUtils.getStr(item, "hosAreaId"))) {
               	openActivity(makeStyle(FloorDetailActivity.class, ModuleConstants.MODULE_TYPE_DEP,
               			JsonUtils.getStr(object, "name"), "back", "返回", null, null), item.toString());
   			}
   		}
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap the size of src, with src drawn at the origin and watermark
	 * on top at (pointx, pointy), clipped at the edges. A 100x100 watermark at (750, 0) on an
	 * 800x600 src shows only its left 50 columns. src is left unchanged, but watermark is
	 * recycled, so the caller must not use it afterwards.
	 */
	public Bitmap doodle(Bitmap src, Bitmap watermark, int pointx, int pointy) {
        Bitmap newb = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);

        //在src的(pointx, pointy)位置绘制watermark
        cv.drawBitmap(watermark, pointx, pointy, null);

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        watermark.recycle();
        return newb;
    }
}
