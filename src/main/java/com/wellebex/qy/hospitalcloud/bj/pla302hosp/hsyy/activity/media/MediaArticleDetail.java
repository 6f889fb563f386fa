/*
 * Shows one article. renderContentView reads the article id from the launch parameter, then
 * requestMediaArticle fetches that article, and its success callback hands the response to
 * loadSpecificFragment. loadSpecificFragment picks a text or HTML fragment by the article's
 * "format" value and adds it to the container, passing the whole article JSON as the fragment's
 * argument. mNewsID must be set before requestMediaArticle runs, because the request reads it.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.fragment.media.HtmlMediaFragment;
import com.wellebex.medclientuikit.fragment.media.TextMediaFragment;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mediaarticle_detail)
public class MediaArticleDetail extends HsBaseActivity
{
    @InjectAll
    Views vs;

    // 文章id
    private String mNewsID;

    @Override
    public void renderContentView(Bundle bundle, JSONObject param)
    {
        // The launch parameter carries a JSON string under "data". Both list screens in this
        // package build it with a "news_id" key, and ServiceActivity also adds a "title" key that
        // is not read here.
        String strParam = JsonUtils.getStr(param, "data");

        // If parsing fails, mNewsID stays unset and no request is sent, so the screen stays empty
        // without any message.
        try
        {
            JSONObject json = new JSONObject(strParam);
            mNewsID = JsonUtils.getStr(json, "news_id");
            requestMediaArticle();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Description:根据返回数据显示具体Fragment控件
     *
     * @param jsonArticle void
     */
    private void loadSpecificFragment(JSONObject jsonArticle)
    {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;
        // Format 0 gives a text fragment and format 2 gives an HTML fragment. Any other value, 1
        // included, only shows a message and adds nothing.
        int format = JsonUtils.getInt(jsonArticle, "format");
        if (format == 0)
        {
            fragment = new TextMediaFragment();
        }
        else if (format == 2)
        {
            fragment = new HtmlMediaFragment();
        }
        else
        {
            MessageUtils.showMessage(this, "未知文档!");
        }
        if (fragment != null)
        {
            Bundle bundleData = new Bundle();
            // The fragment gets the complete article response, not only the id, under the same
            // "data" key.
            bundleData.putString("data", jsonArticle.toString());
            fragment.setArguments(bundleData);
            // add, not replace, so each successful request puts one more fragment into the
            // container.
            fm.beginTransaction().add(R.id.mediaarticle_detail_container, fragment).commit();
        }
    }

    /**
     * 请求科普文章
     */
    public void requestMediaArticle()
    {
        try
        {
            JSONObject param = new JSONObject();
            // The server expects the article id under "archive_id", not "news_id".
            param.put("archive_id", this.mNewsID);
            final String reqUrl = UrlConfig.getRequestUrl(mThis, 3073, param);
            CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler()
            {
                @InjectHttpOk
                private void success(ResponseEntity r)
                {
                    System.out.println(r);
                    // A reply that is not a success result shows the server's message, and no
                    // fragment is added.
                    if (r.isSuccessResult())
                    {
                        JSONObject response = r.getResponse();
                        loadSpecificFragment(response);
                    }
                    else
                    {
                        MessageUtils.showMessage(mThis, r.getMessage());
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity r)
                {
                    // Transport or HTTP failures show only the generic request-failed string.
                    MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    class Views
    {
        public ProgressBar mediaarticle_detail_progressbar;
    }

}
