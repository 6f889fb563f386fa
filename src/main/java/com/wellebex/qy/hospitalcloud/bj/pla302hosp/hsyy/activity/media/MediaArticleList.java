/*
 * Lists the articles of one category and opens a chosen article in MediaArticleDetail by its
 * news_id. renderContentView first installs the click listener, then reads the category code from
 * the launch data and calls requestList. requestList maps the category to a request type and
 * fetches the list. Each response's list_style is stored in a field before the adapter is built,
 * and MediaArticleListAdapter reads that field to pick the row layout. The hospital-news category
 * takes its own path: the list is reversed, the newest entry's time is saved through AppConfig,
 * and the list scrolls to its end.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.medutilities.CommonUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mediaarticle_list)
public class MediaArticleList extends HsBaseActivity {
    @InjectAll
    Views vs;


    /**
     * Set from each response before the adapter is created. 0 picks the compact layout with no
     * time and no dividers, and the time line is filled only when it is 1.
     */
    private int list_style;

    /**
     * Times arrive with seconds and are shown without them. "yyyy-MM-dd HH:mm:ss" is parsed with
     * the first format and re-formatted with the second, which drops the ":ss" part.
     */
    private static final SimpleDateFormat mDateFormatJSON = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    // 科普分类信息
    public final static int MEDIA_NAME_HOSPITAL_NEWS = 16;                // 医院动态
    public final static int MEDIA_NAME_POSTPARTUM_RECOVERY = 17;        // 产后恢复
    public final static int MEDIA_NAME_MILK_REPLACER = 18;                // 代乳粉
    public final static int MEDIA_NAME_NUTRITIOUS_RECIPE = 19;            // 营养配方
    public final static int MEDIA_NAME_CANCER_SCREENING = 20;            // 病症筛查
    public final static int MEDIA_NAME_SPECIAL_DOCTOR = 21;                // 特医文章
    public final static int MEDIA_NAME_OBSTETRICS_EDUCATION = 22;        // 妇产科宣教
    public final static int MEDIA_DIABETES_LIST = 23;						//糖尿病

    public final static int MEDIA_NAME_PROJECT = 35;						//项目

    // 当前浏览的类型
    public static final String KEY_MEDIA_NAME = "media_name";

    @Override
    public void renderContentView(Bundle bundle, JSONObject param) {
        // The listener is set before any data arrives. It casts the adapter to
        // MediaArticleListAdapter, which holds because requestList only ever sets that adapter
        // type.
        vs.mediaarticle_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MediaArticleListAdapter mediaArticleListAdapter = (MediaArticleListAdapter) parent.getAdapter();
                MediaArticleListData data = mediaArticleListAdapter.getItem(position);
                JSONObject json = new JSONObject();

                // If put fails, json stays {}, and the detail screen opens without an id.
                try
                {
                    json.put("news_id", data.getID());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The detail screen keeps this screen's module type and title, with a back button
                // labelled "返回".
                openActivity(makeStyle(MediaArticleDetail.class, mModuleType, mTitle, "back", "返回", null, null), json.toString());

            }
        });

        String strParam = JsonUtils.getStr(param, "data");
        try {
            JSONObject json = new JSONObject(strParam);
            int nMediaName = JsonUtils.getInt(json, KEY_MEDIA_NAME);
            // If the data is missing or unparsable, no request is made and the list stays empty.
            requestList(nMediaName);
        } catch (Exception e) {
        }

    }

    /**
     * Maps a category code to a server request type, for example 20 gives 3078 and 35 gives 3091.
     * An unknown code leaves reqType at 0, and then neither branch below runs, so nothing is
     * requested.
     */
    private void requestList(int nMediaName) {
        int reqType = 0;
        switch (nMediaName) {
            case MEDIA_NAME_PROJECT:
                reqType = 3091;
                break;
            case MEDIA_NAME_HOSPITAL_NEWS:
                reqType = 3074;
                break;
            case MEDIA_NAME_POSTPARTUM_RECOVERY:
                reqType = 3075;
                break;
            case MEDIA_NAME_MILK_REPLACER:
                reqType = 3076;
                break;
            case MEDIA_NAME_NUTRITIOUS_RECIPE:
                reqType = 3077;
                break;
            case MEDIA_NAME_CANCER_SCREENING:
                reqType = 3078;
                break;
            case MEDIA_NAME_SPECIAL_DOCTOR:
                reqType = 3079;
                break;
            case MEDIA_NAME_OBSTETRICS_EDUCATION:
                reqType = 3080;
                break;
            case MEDIA_DIABETES_LIST:
                reqType = 3089;
                break;
            default:
                break;
        }
        // Every mapped category except hospital news (3074) takes this plain path: the list is
        // shown in server order.
        if(reqType != 0 && reqType != 3074){
            final String hsReqUrl = UrlConfig.getRequestUrl(mThis, reqType, new JSONObject());
            try {
                CloudUtils.sendGetRequest(hsReqUrl, false, mThis, new JsonResultHandler() {
                    @InjectHttpOk
                    private void success(ResponseEntity r) {
                        System.out.println(r);
                        if (r.isSuccessResult()) {
                            JSONObject json = r.getResponse();
                            // Stored before setAdapter, so the adapter's first getView already
                            // sees the right style.
                            list_style = JsonUtils.getInt(json, "list_style");
                            List<MediaArticleListData> dataList = MediaArticleListData.parseMediaArticleListData(json);
                            // 显示item
                            vs.mediaarticle_list_listview.setAdapter(new MediaArticleListAdapter(MediaArticleList.this, dataList));
                            // The empty adapter is still set, which clears any earlier rows. The
                            // response's "msg" field then explains why the list is empty.
                            if (dataList.isEmpty()) {
                                MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                            }

                        } else {
                            MessageUtils.showMessage(mThis, r.getMessage());
                        }
                    }

                    @InjectHttpErr
                    private void fail(ResponseEntity r) {
						MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
						// Failures also send the URL and error message to the server through
						// CommonApiUpsendUtils.
						CommonApiUpsendUtils.sendExceptionToServer(mThis, hsReqUrl, r.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The same report is sent when the request throws before any callback.
                CommonApiUpsendUtils.sendExceptionToServer(mThis, hsReqUrl, e.getMessage());
            }
        }else if(reqType == 3074) {
            final String hsReqUrl = UrlConfig.getRequestUrl(mThis, 3074, new JSONObject());
            try {
                CloudUtils.sendGetRequest(hsReqUrl, false, mThis, new JsonResultHandler() {
                    @InjectHttpOk
                    private void success(ResponseEntity r) {
                        System.out.println(r);
                        if (r.isSuccessResult()) {
                            JSONObject json = r.getResponse();
                            list_style = JsonUtils.getInt(json, "list_style");
                            // The response is parsed twice into two lists of equal length. The
                            // loop below reads only dataList and writes only dataArrays, so every
                            // index it sets already exists.
                            List<MediaArticleListData> dataList = MediaArticleListData.parseMediaArticleListData(json);
                            List<MediaArticleListData> dataArrays = MediaArticleListData.parseMediaArticleListData(json);
                            if (dataList.size() > 0) {
                                // The loop reverses the order. With 3 items a, b, c: i=0 takes
                                // index 2, i=1 takes index 1, i=2 takes index 0, so dataArrays
                                // becomes c, b, a.
                                int j = dataList.size() - 1;
                                for (int i = 0; i < dataList.size(); i++) {
                                    dataArrays.set(i, dataList.get(j));
                                    j--;
                                }
                                // The last reversed entry is the response's first entry. Its
                                // created time is saved as the latest hospital-news time, and the
                                // hospital-news flag is set to 0.
                                MediaArticleListData data = dataArrays.get(dataList.size() - 1);
                                AppConfig.setHospitalDynamicNewData(mThis, data.getCreatedTime());
                                AppConfig.setHosDynamicIsNew(mThis, 0);
                                vs.mediaarticle_list_listview.setAdapter(new MediaArticleListAdapter(MediaArticleList.this, dataArrays));
                                // Scrolls to the bottom, where the response's first entry now
                                // sits.
                                vs.mediaarticle_list_listview.setSelection(dataArrays.size() - 1);
                            } else {
                                // Unlike the other branch, an empty result here leaves the adapter
                                // unchanged and only shows the "msg" text.
                                MessageUtils.showMessage(MediaArticleList.this, JsonUtils.getStr(json, "msg"));
                            }

                        } else {
                            MessageUtils.showMessage(mThis, r.getMessage());
                        }
                    }

                    @InjectHttpErr
                    private void fail(ResponseEntity r) {
						MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
						CommonApiUpsendUtils.sendExceptionToServer(mThis, hsReqUrl, r.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                CommonApiUpsendUtils.sendExceptionToServer(mThis, hsReqUrl, e.getMessage());
            }
        }

    }

    /**
     * Builds list rows for either list_style, keeping each row's views in a
     * MediaArticleListItemHolder stored as the row's tag, so reused rows skip findViewById.
     */
    private class MediaArticleListAdapter extends CustomListAdapter<MediaArticleListData> {

        public MediaArticleListAdapter(Context context, List<MediaArticleListData> datas) {
            super(context, datas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final MediaArticleListData data = getItem(position);
            MediaArticleListItemHolder holder = null;
            if (convertView == null)
            {
                holder = new MediaArticleListItemHolder();
                // Style 0 also reshapes the ListView itself: no dividers, and RelativeLayout
                // params filling the parent with zero margins. This runs every time a new row is
                // inflated.
                if (MediaArticleList.this.list_style == 0) {
                    vs.mediaarticle_list_listview.setDividerHeight(0);
                    vs.mediaarticle_list_listview.getLayoutParams();
                    RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    pa.setMargins(0, 0, 0, 0);
                    vs.mediaarticle_list_listview.setLayoutParams(pa);
                    // The style-0 layout has no time view, so textTime stays null. The time code
                    // below only touches it when list_style is 1.
                    convertView = mInflater.inflate(R.layout.item_hospitalnewslist2, null);
                    holder.textViewTitle = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_title2); //文章标题
                    holder.imageView = (ImageView) convertView.findViewById(R.id.item_hospitalnewslist_image2);             //文章图片
                    holder.textViewSummary = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_summary2);          //文章摘要
                } else {
                    convertView = mInflater.inflate(R.layout.item_hospitalnewslist, null);
                    holder.textTime = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_time);
                    holder.textViewTitle = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_title);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.item_hospitalnewslist_image);
                    holder.textViewSummary = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_summary);
                }
                convertView.setTag(holder);
            } else
            {
                holder = (MediaArticleListItemHolder) convertView.getTag();
            }
            // Style 0 rows alternate their colour by position, also when a row is reused.
            if (MediaArticleList.this.list_style == 0) {
                if (position % 2 == 0) {
                    int color = convertView.getResources().getColor(R.color.list_item_bg1);
                    convertView.setBackgroundColor(color);
                } else {
                    int color = convertView.getResources().getColor(R.color.list_item_bg2);
                    convertView.setBackgroundColor(color);
                }
            }

            //时间
            if (!CommonUtils.isEmptyString(data.getCreatedTime())) {
                // If the time cannot be parsed, the raw string is shown instead, so a value such
                // as "2 days ago" would appear unchanged.
                String time = null;
                try {
                    Date datetime = mDateFormatJSON.parse(data.getCreatedTime());
                    time = mDateFormat.format(datetime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    time = data.getCreatedTime();
                }
                // The formatted time is shown only for style 1. For any other style it is computed
                // and then dropped.
                if (MediaArticleList.this.list_style == 1) {
                    holder.textTime.setVisibility(View.VISIBLE);
                    holder.textTime.setText(time);
                }
            } else {
                // Hides the time line so a reused style-1 row does not keep a previous article's
                // time.
                if (MediaArticleList.this.list_style == 1)
                    holder.textTime.setVisibility(View.GONE);
            }

            //标题
            holder.textViewTitle.setText(data.getTitle());

            //图片
            if (!CommonUtils.isEmptyString(data.getImageUrl()))
            {
                // Made visible again because a reused row may have been hidden for an article
                // without an image.
                holder.imageView.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(MediaArticleList.this, data.getImageUrl(), 0, holder.imageView);
            } else {
                // Hidden as the layouts have it, so a reused row shows no earlier picture.
                holder.imageView.setVisibility(View.GONE);
            }

            //摘要
            holder.textViewSummary.setText(data.getSummary());
            return convertView;
        }

    }

    /**
     * Caches the row views. textTime is filled only for layouts that have a time view.
     */
    static class MediaArticleListItemHolder
    {
        TextView textTime;
        TextView textViewTitle;
        ImageView imageView;
        TextView textViewSummary;
    }

    class Views
    {
        public ProgressBar mediaarticle_list_progressbar;
        public ListView mediaarticle_list_listview;
    }
}
