/*
 * Shows article titles from a reply passed in params. renderContentView parses the reply into
 * MediaArticleListData, keeps the list and fills the row texts. itemClick opens the detail screen
 * for the tapped article.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.healthpedia;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media.MediaArticleDetail;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Article titles of the "data" reply (a library, a category or 我的收藏, in the media list shape);
 * a row opens MediaArticleDetail with its news_id.
 */
@InjectLayer(value = R.layout.screen_list, parent = R.id.layout_main)
public class KnowledgeArticleListActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	/**
	 * Parsed articles in row order; itemClick reads the id at the tapped position from here.
	 */
	private List<MediaArticleListData> mArticles;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		mArticles = MediaArticleListData.parseMediaArticleListData(CommonManager.parseToData(params));
		List<String> titles = new ArrayList<String>();
		// Titles are added in the same order as mArticles, so row positions match list indexes.
		for (MediaArticleListData a : mArticles) {
			titles.add(a.getTitle());
		}
		vs.screen_list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dep_list, R.id.item_dep_list_text, titles));
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds params of the form {"news_id": id} for the detail screen.
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "news_id", mArticles.get(position).getID());
		// The detail screen reuses this screen's own title.
		openActivity(makeStyle(MediaArticleDetail.class, mModuleType, mTitle, "back", "返回", null, null), json.toString());
	}

	class Views {
		/**
		 * Binds row taps to itemClick.
		 */
		@InjectBinder(listeners = {OnItemClick.class}, method = "itemClick")
		public ListView screen_list;
	}
}
