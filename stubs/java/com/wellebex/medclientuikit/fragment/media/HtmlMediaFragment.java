// Stands in for the maker's HtmlMediaFragment: shows an HTML article (argument "data": JSON whose content is HTML) in a WebView.
package com.wellebex.medclientuikit.fragment.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.medutilities.JsonUtils;

public class HtmlMediaFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String html = JsonUtils.getStr(TextMediaFragment.article(this), "content");
		WebView web = new WebView(getActivity());
		web.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
		return web;
	}
}
