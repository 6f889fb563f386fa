/*
 * Shows a searchable list of knowledge libraries and opens the chosen library's articles.
 * renderContentView parses the libraries from the "data" string into dataList. That list stays the
 * full set while the adapter is switched between it and filtered copies, built by a case-sensitive
 * substring match on the name. Filtering runs as the user types (MODULE_TYPE_KB only) or when the
 * editor action fires, and cancel restores dataList. An item click stores the library and, for
 * MODULE_TYPE_KB, sends a GET request whose response is enriched and handed to a category list or
 * an article list screen.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.healthpedia;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.android.pc.utilsplus.CloudUtils;
import com.google.gson.Gson;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent=R.id.layout_main, value=R.layout.activity_knowledge_search_list)
public class KnowledgeSearchActivity extends HsBaseActivity
	implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

	/**
	 * Full parsed list of libraries. Every filter builds a new list from it and leaves it
	 * unchanged, so setting the adapter back to it undoes any search. It stays null if parsing in
	 * renderContentView throws.
	 */
	private List<KnowledgeLibData> dataList = null;
	
	@InjectAll
	Views vs;
	/**
	 * Holder for the injected views; item clicks on the list are bound by name to itemClick below.
	 */
	class Views {
		public RelativeLayout article_list_search_panel;
		public Button article_list_cancel_button;
		public EditText article_list_search_edit;
		@InjectBinder(listeners={OnItemClick.class}, method="itemClick")
		public ListView article_search_list_view;
	}
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		// The activity handles focus and editor actions on the search box itself: gaining focus
		// shows the cancel button, and the editor action runs the search.
		vs.article_list_search_edit.setOnFocusChangeListener(this);
		vs.article_list_search_edit.setOnEditorActionListener(this);
		// 搜索框响应事件
		vs.article_list_search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Live filtering runs only for MODULE_TYPE_KB. Other types keep the full list until
				// the editor action fires.
				if (ModuleConstants.MODULE_TYPE_KB == mModuleType) {
					String key = s.toString();
					if (key != null && key.length() > 0) {
						List<KnowledgeLibData> koList = new ArrayList<KnowledgeLibData>();
						for (int k = 0; k < dataList.size(); k++) {
							KnowledgeLibData lib = dataList.get(k);
							// indexOf is case-sensitive and matches anywhere in the name, so key
							// "art" keeps "Heart Care" but not "Art Room".
							if (-1 != lib.getName().indexOf(key))
								koList.add(lib);
						}
						
						KnowledgeLibSearchListAdapter listAdapter =
								(KnowledgeLibSearchListAdapter)vs.article_search_list_view.getAdapter();
						listAdapter.setData(koList);
					} else {
						// An empty box restores the full list, so deleting the last character
						// undoes the filter.
						KnowledgeLibSearchListAdapter listAdapter =
								(KnowledgeLibSearchListAdapter)vs.article_search_list_view.getAdapter();
						listAdapter.setData(dataList);
					}
				}
			}
		});
		vs.article_list_cancel_button.setOnClickListener(this);
		
		String datalist = JsonUtils.getStr(data, "data");
		try {
			// If the string is missing or is not a JSON array, the exception is only printed: the
			// list gets no adapter and dataList stays null.
			JSONArray jsons = new JSONArray(datalist);
			dataList = KnowledgeLibData.parseKnowledgeLibListData(jsons);
			// The adapter starts on dataList itself, the same list that later setData calls
			// restore.
			KnowledgeLibSearchListAdapter listAdapter = new KnowledgeLibSearchListAdapter(this, dataList);
			vs.article_search_list_view.setAdapter(listAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 条目点击事件响应
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item from the list's current adapter, so position refers to the filtered rows
		// on screen, not to dataList.
		KnowledgeLibSearchListAdapter listAdapter = (KnowledgeLibSearchListAdapter)parent.getAdapter();
		KnowledgeLibData data = listAdapter.getItem(position);
		REQUEST_KB_ARTICLE_LIST(data);
	}

	@Override
	public void onClick(View v) {
        // Cancel hides the keyboard and hides itself, then moves focus off the edit box. The text is
        // cleared and the full list restored, for every module type.
        if (v == vs.article_list_cancel_button) {
        	//隐藏软键盘
        	InputMethodManager inputMethodManager = (InputMethodManager)
        			getSystemService(Context.INPUT_METHOD_SERVICE);
        	// Uses the window token of the currently focused view, so this runs before focus is
        	// moved to the panel below.
        	inputMethodManager.hideSoftInputFromWindow(
        			getCurrentFocus().getWindowToken(),
        			InputMethodManager.HIDE_NOT_ALWAYS);
        	vs.article_list_cancel_button.setVisibility(View.GONE);
        	// 失去焦点
            vs.article_list_search_panel.setFocusable(true);
            // Making the panel focusable and requesting focus takes focus from the edit box; the
            // next tap on the box gains it again and onFocusChange shows the cancel button.
            vs.article_list_search_panel.setFocusableInTouchMode(true);
            vs.article_list_search_panel.requestFocus();
            // Setting empty text fires afterTextChanged, which already restores dataList for
            // MODULE_TYPE_KB; the next line does the same for the other types.
            vs.article_list_search_edit.setText("");
            ((KnowledgeLibSearchListAdapter) vs.article_search_list_view.getAdapter()).setData(dataList);
        }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles any editor action from the search box, not one particular IME action, and
        // returns true even when the key is empty, so the action is always consumed; other views
        // get false.
        if (v == vs.article_list_search_edit) {
        	String key = vs.article_list_search_edit.getText().toString();
        	// Unlike afterTextChanged, this filter runs for every module type. An empty key only
        	// shows a toast and leaves the current rows as they are.
        	if (key != null && key.length() > 0) {
        		// 根据搜索字段显示搜索结果
        		List<KnowledgeLibData> koList = new ArrayList<KnowledgeLibData>();
				for (int k = 0; k < dataList.size(); k++) {
					KnowledgeLibData lib = dataList.get(k);
					if (-1 != lib.getName().indexOf(key))
						koList.add(lib);
				}
				
				KnowledgeLibSearchListAdapter listAdapter =
						(KnowledgeLibSearchListAdapter)vs.article_search_list_view.getAdapter();
				listAdapter.setData(koList);
				
            	//隐藏软键盘
            	InputMethodManager inputMethodManager = (InputMethodManager)
            			getSystemService(Context.INPUT_METHOD_SERVICE);
            	inputMethodManager.hideSoftInputFromWindow(
            			getCurrentFocus().getWindowToken(),
            			InputMethodManager.HIDE_NOT_ALWAYS);
            	// Same closing steps as the cancel button, except the text is kept, so the
            	// filtered rows stay on screen while cancel is hidden.
            	vs.article_list_cancel_button.setVisibility(View.GONE);
            	// 失去焦点
                vs.article_list_search_panel.setFocusable(true);
                vs.article_list_search_panel.setFocusableInTouchMode(true);
                vs.article_list_search_panel.requestFocus();
        	} else {
        		ToastUtils.showToast(mThis, "搜索字段不能为空！");
        	}
        	return true;
        }
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
        // Only focus gain is handled; hiding the cancel button is done explicitly in onClick and
        // onEditorAction.
        if (v == vs.article_list_search_edit && hasFocus) {
        	vs.article_list_cancel_button.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * The library clicked most recently; the response callback reads the parameter, so each
	 * response opens the library it was asked for.
	 */
	private KnowledgeLibData clickedLibData;
	/**
	 * Only MODULE_TYPE_KB sends a request. Clicks in other types do nothing.
	 */
	private void REQUEST_KB_ARTICLE_LIST(final KnowledgeLibData libData) {
    	try {
    		// Stored before the module check, so it is updated even when no request is sent.
    		clickedLibData = libData;
    		if (ModuleConstants.MODULE_TYPE_KB == mModuleType) {
    			// The request parameters are the library serialized by Gson plus "p" = 10. The URL
    			// is built from the same serialization without "p".
    			final JSONObject submitParam =
    					new JSONObject(new Gson().toJson(clickedLibData));
		        submitParam.put("p", 10);
    			
		        final String reqUrl = UrlConfig.getRequestUrl(
		        		mThis, 1282,
		        		new JSONObject(new Gson().toJson(clickedLibData)));
		        // Results come back through the handler's methods marked InjectHttpOk and
		        // InjectHttpErr.
		        CloudUtils.sendGetRequest(
		        		reqUrl, submitParam,
		        		true, mThis, new JsonResultHandler() {
		                    @InjectHttpOk
		                    private void success(ResponseEntity entity) {
		                    	System.out.println(entity);
		                    	if (entity.isSuccessResult()) {
		                    		try {
		                    			JSONObject data = entity.getResponse();
		                    			// The response is passed on with the library's id, its
		                    			// name and the request URL added, so the next screen
		                    			// receives its parent and the URL it came from.
		                    			data.put("parentId", libData.getId());
		                    			data.put("parentName", libData.getName());
		                    			data.put("currUrl", UrlConfig.getRequestUrl(
		                    					KnowledgeSearchActivity.this,
		                    					1282, libData.toJson()));
			    						
		                    			JSONArray categories =
			    								JsonUtils.getJsonArray(data, "categories");
		                    			// A non-null "categories" array, even an empty one, opens
		                    			// the category list; without it the article list opens.
		                    			// Both screens are titled with the library name.
		                    			if (categories != null) {
		                    				openActivity(makeStyle(KnowledgeArticleCategoryListActivity.class,
			    							mModuleType, libData.getName(),
			    							"back", "返回", null, null), data.toString());
		                    			} else {
		                    				openActivity(makeStyle(KnowledgeArticleListActivity.class,
			    							mModuleType, libData.getName(),
			    							"back", "返回", null, null), data.toString());
		                    			}
										
			    					} catch (JSONException e) {
										e.printStackTrace();
									}
		                    	} else {
		                    		// On an unsuccessful result the server message is shown and
		                    		// then reported together with reqUrl.
		                    		ToastUtils.showToast(mThis, entity.getMessage());
									CommonApiUpsendUtils.sendExceptionToServer(
											mThis, reqUrl, entity.getMessage());
		                    	}
		                    }
		                    @InjectHttpErr
		                    private void fail(ResponseEntity entity) {
		                        // A network failure shows a fixed message but reports the entity's
		                        // own message with reqUrl.
		                        ToastUtils.showToast(mThis, "网络请求失败");
		                        CommonApiUpsendUtils.sendExceptionToServer(
		                        		mThis, reqUrl, entity.getMessage());
		                    }
		                });
    		}
		} catch (Exception e) {
    		// JSON errors while building the parameters are printed, and no request is sent.
    		e.printStackTrace();
        }
	}

	/**
	 * List adapter whose rows can be replaced through setData; each row shows a library name on an
	 * alternating background.
	 */
	public class KnowledgeLibSearchListAdapter extends CustomListAdapter<KnowledgeLibData> {
		
		public KnowledgeLibSearchListAdapter(Context context, List<KnowledgeLibData> listData) {
			super(context, listData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and reused, so the name and background are set again on
			// every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_dep_list, null);
			}
			
			TextView depName = (TextView) convertView.findViewById(R.id.item_dep_list_text);
			KnowledgeLibData data = getItem(position);
			if (data != null) {
				depName.setText(data.getName());
			}
			// Even positions use list_item_bg1 and odd ones list_item_bg2 (0, 2, 4 versus 1, 3).
			// Positions count in the current list, so the stripes follow the filtered order.
			if (position % 2 == 0){
				int color = convertView.getResources().getColor(R.color.list_item_bg1);
				convertView.setBackgroundColor(color);
			} else {
				int color = convertView.getResources().getColor(R.color.list_item_bg2);
				convertView.setBackgroundColor(color);
			}
			
			return convertView;
		}
		
		/**
		 * 设置数据重新加载
		 * @param list
		 */
		public void setData(List<KnowledgeLibData> list) {
			// A null list is ignored and the current rows stay; any other list, even an empty one,
			// replaces the rows and refreshes the view.
			if (list != null) {
				this.mData = list;
				this.notifyDataSetChanged();
			}
		}
	}
}
