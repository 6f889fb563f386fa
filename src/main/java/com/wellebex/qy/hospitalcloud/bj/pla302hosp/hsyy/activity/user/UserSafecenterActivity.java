/*
 * A security-center menu with three rows, each opening a user-module screen with a back button:
 * password change, security-question change, or gesture management. The gesture row opens
 * UserFingerPasswordActivity only when a non-empty "fingerpasswd" is stored. Otherwise it opens
 * UserPasswdGuideActivity, which sets the flag and leads into the gesture editor.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;

import org.json.JSONObject;

@InjectLayer(value = R.layout.activity_usersaftcenter, parent = R.id.layout_main)
public class UserSafecenterActivity extends HsBaseActivity{

	@InjectAll
	Views vs;
	
	class Views{
		 @InjectBinder(listeners = {OnClick.class}, method = "click")
		 public RelativeLayout fragment_my_password_layout;
		 
		 @InjectBinder(listeners = {OnClick.class}, method = "click")
		 public RelativeLayout fragment_my_tippassword_layout;
		 @InjectBinder(listeners = {OnClick.class}, method = "click")
		 public RelativeLayout fragment_my_fingerpassword_layout;
	}
	
	/**
	 * All three rows route here; a view id that matches no case does nothing.
	 */
	public void click(View v){
		switch (v.getId()) {
		case R.id.fragment_my_password_layout://修改密码
			openActivity(makeStyle(UserPasswordActivity.class, ModuleConstants.MODULE_TYPE_USER, "修改密码", "back", "返回", null, null), null);
			break;
		case R.id.fragment_my_tippassword_layout://密保问题修改
			openActivity(makeStyle(PasswordQuestionAnswerActivity.class, ModuleConstants.MODULE_TYPE_USER, "密保问题修改", "back", "返回", null, null), null);
			break;
		case R.id.fragment_my_fingerpassword_layout://手势管理
			// For example, on first use with no gesture stored this opens the guide, and once a
			// non-empty value is stored the same tap opens the manager.
			if(!TextUtils.isEmpty(PreferUtils.getPrefString(mThis, "fingerpasswd", ""))){
			openActivity(makeStyle(UserFingerPasswordActivity.class, ModuleConstants.MODULE_TYPE_USER, "手势管理", "back", "返回", null, null), null);
			}else{
			openActivity(makeStyle(UserPasswdGuideActivity.class, ModuleConstants.MODULE_TYPE_USER, "手势管理", "back", "返回", null, null), null);
			}
			break;
		}
	}
	@Override
	public void renderContentView(Bundle arg0, JSONObject arg1) {
		
	}
}
