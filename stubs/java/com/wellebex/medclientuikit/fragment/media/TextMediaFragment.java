// Stands in for the maker's TextMediaFragment: shows a text article (argument "data": JSON with title, createdTime, content).
package com.wellebex.medclientuikit.fragment.media;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class TextMediaFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		JSONObject article = article(this);
		LinearLayout box = new LinearLayout(getActivity());
		box.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		box.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(getActivity());
		title.setTextSize(20);
		title.setText(JsonUtils.getStr(article, "title"));
		TextView time = new TextView(getActivity());
		time.setTextColor(Color.GRAY);
		time.setText(JsonUtils.getStr(article, "createdTime"));
		TextView text = new TextView(getActivity());
		text.setTextSize(16);
		text.setText(JsonUtils.getStr(article, "content"));
		box.addView(title);
		box.addView(time);
		box.addView(text);
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(box);
		return scroll;
	}

	/** The article JSON given under the argument "data", or null. */
	static JSONObject article(Fragment fragment) {
		try {
			return new JSONObject(fragment.getArguments().getString("data"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
