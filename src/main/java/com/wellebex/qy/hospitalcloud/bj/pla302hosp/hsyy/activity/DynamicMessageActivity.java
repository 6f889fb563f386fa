/*
 * Shows a tappable news row above an optional message list. The text view doubles as the row and
 * opens the news list when tapped. The message fragment is added below it only for a signed-in
 * user.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media.MediaArticleList;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.MessageFragment;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;

import org.json.JSONObject;

/**
 * 动态消息: a row that opens the hospital news (MediaArticleList, media_name 16) and, for a
 * signed-in user, the push messages stored on the device below it.
 */
@InjectLayer(value = R.layout.screen_frame, parent = R.id.layout_main)
public class DynamicMessageActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		vs.screen_text.setText(R.string.screen_news);
		vs.screen_text.setVisibility(View.VISIBLE);
		// Sign-in is checked once, at first creation, so a user who signs in while this screen
		// stays open sees no messages until it is created again. On recreation the fragment
		// manager restores the fragment instead of adding another.
		if (savedInstanceState == null && UserManager.isSignin(this)) {
			getSupportFragmentManager().beginTransaction().add(R.id.screen_container, new MessageFragment()).commit();
		}
	}

	public void click(View v) {
		// The params are built by concatenation as one JSON object with a single key, the media
		// name key. Its value is the constant written unquoted, so it is read as a JSON literal
		// rather than a string.
		openActivity(makeStyle(MediaArticleList.class, mModuleType, getString(R.string.screen_news), "back", "返回", null, null),
				"{\"" + MediaArticleList.KEY_MEDIA_NAME + "\":" + MediaArticleList.MEDIA_NAME_HOSPITAL_NEWS + "}");
	}

	class Views {
		/**
		 * Binds taps on the text to click, which is what makes the heading work as the news row.
		 */
		@InjectBinder(listeners = {OnClick.class}, method = "click")
		public TextView screen_text;
	}
}
