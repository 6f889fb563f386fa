/*
 * Shows a list of service articles and opens the tapped one in MediaArticleDetail, passing its
 * news_id and title. initView inflates the layout and finds the ListView. fillData initialises the
 * image loader and calls requestList, whose success callback passes the parsed list to
 * loadListView, and loadListView installs MyAdapter and the click listener. list must already be
 * found by initView when a response reaches loadListView. Each row shows a title and an icon with
 * rounded corners: the placeholder uses radius 8 and downloaded images use radius 6.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.BaseActivity2;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务
 */
public class

ServiceActivity extends BaseActivity2 {

    /**
     * Assigned in initView and used by loadListView, so initView has to run first.
     */
    public ListView list;
    /**
     * Written by every getView call and every image callback, so it holds whichever bitmap was
     * assigned last, from any row.
     */
    private Bitmap mFaceBitmap;

    @Override
    protected void fillData(JSONObject arg0) {
    	// The shared ImageLoader is initialised before the request, so it is ready when rows call
    	// displayImage.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        requestList();

    }

    private void loadListView(final List<MediaArticleListData> dataArrays) {
        // Each call installs a new adapter over the given list and sets the click listener again.
        list.setAdapter(new MyAdapter(ServiceActivity.this, dataArrays));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyAdapter adapter = (MyAdapter) parent.getAdapter();
                final MediaArticleListData data = (MediaArticleListData) adapter.getItem(position);
                JSONObject json = new JSONObject();

                try {
                    json.put("news_id", data.getID());
                    json.put("title", data.getTitle());
                    // openActivity is inside the try block, so a failed put means the detail
                    // screen is not opened at all.
                    openActivity(makeStyle(MediaArticleDetail.class, mModuleType, mTitle, "back", "返回", null, null), json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        // The layout must be added before findViewById, or list would be null.
        addMainView(R.layout.activity_media_service);
        list = (ListView) findViewById(R.id.service_list);
    }

    private void requestList() {
        try {
            // Type 3093 is requested with no parameters.
            final String reqUrl = UrlConfig.getRequestUrl(mThis, 3093, new JSONObject());
            CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity r) {
                    System.out.println(r);
                    if (r.isSuccessResult()) {
                        JSONObject json = r.getResponse();
                        List<MediaArticleListData> dataList = MediaArticleListData.parseMediaArticleListData(json);
                        loadListView(dataList);
                    } else {
                        MessageUtils.showMessage(mThis, r.getMessage());
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity r) {
                    MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are not cached in a holder. getView looks its views up again on every call and stores
     * them in the shared tv and iconImage fields.
     */
    public class MyAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater inflater;
        List<MediaArticleListData> dataList;

        public MyAdapter(Context context, List<MediaArticleListData> list) {
            mContext = context;
            this.dataList = list;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            // Every id is 0, so the click listener looks items up by position only.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list, null);
            }
            tv = (TextView) convertView.findViewById(R.id.item_name);
            iconImage = (ImageView) convertView.findViewById(R.id.icon);
            // 异步回调时iconImage字段可能已指向其他行，故保留本行的图片控件
            final ImageView rowImage = iconImage;
            //设置文字和图片
            MediaArticleListData item = (MediaArticleListData) getItem(position);
            tv.setText(item.getTitle());
            // The placeholder is decoded and rounded again on every getView call.
            final Bitmap _roundBitmap = BitmapUtil.toRoundCorner(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.list_img_null), 8);

            mFaceBitmap = _roundBitmap;

            // A row with no image URL shows the placeholder and starts no load.
            if(TextUtils.isEmpty(item.getImageUrl())){
                iconImage.setImageBitmap(_roundBitmap);
            }else{
                // The listener below overrides what the loader draws, so the row ends up with a
                // rounded copy of the result.
                ImageLoader.getInstance().displayImage
                        (item.getImageUrl(), iconImage, new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A loaded image is shown with radius-6 corners, not the
                                // placeholder's 8.
                                mFaceBitmap = BitmapUtil.toRoundCorner(loadedImage, 6);
                                rowImage.setImageBitmap(mFaceBitmap);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure the row falls back to the placeholder.
                                mFaceBitmap = _roundBitmap;
                                rowImage.setImageBitmap(_roundBitmap);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The placeholder is shown while loading, so a reused row does not
                                // keep the previous article's picture.
                                mFaceBitmap = _roundBitmap;
                                rowImage.setImageBitmap(_roundBitmap);
                            }
                        }

                        );
            }

            return convertView;
        }

        /**
         * These fields are shared by all rows and rewritten on every getView call.
         */
        private TextView tv;
        private ImageView iconImage;
    }




}
