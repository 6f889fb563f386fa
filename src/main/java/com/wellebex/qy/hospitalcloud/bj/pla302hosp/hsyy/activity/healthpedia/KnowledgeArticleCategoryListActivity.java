/*
 * Lists knowledge categories by name. renderContentView pulls the category array from the parsed
 * params into mCategories and shows their names. itemClick uses the tapped row's position to pick
 * the same category and opens its article list, titled with its name.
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
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "categories" of a library's 1282 reply; a category, which carries its own articles, opens
 * KnowledgeArticleListActivity with that category as data.
 */
@InjectLayer(value = R.layout.screen_list, parent = R.id.layout_main)
public class KnowledgeArticleCategoryListActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	/**
	 * Kept so a row position maps back to its category object: row i shows element i.
	 */
	private JSONArray mCategories;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		mCategories = JsonUtils.getJsonArray(CommonManager.parseToData(params), "categories");
		List<String> names = new ArrayList<String>();
		// A reply without categories gives an empty list instead of failing.
		for (int i = 0; mCategories != null && i < mCategories.length(); i++) {
			names.add(JsonUtils.getStr(JsonUtils.getJson(mCategories, i), "name"));
		}
		vs.screen_list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dep_list, R.id.item_dep_list_text, names));
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject category = JsonUtils.getJson(mCategories, position);
		// The whole category object is passed on as JSON text.
		openActivity(makeStyle(KnowledgeArticleListActivity.class, mModuleType, JsonUtils.getStr(category, "name"), "back", "返回", null, null),
				category.toString());
	}

	class Views {
		@InjectBinder(listeners = {OnItemClick.class}, method = "itemClick")
		public ListView screen_list;
	}
}
