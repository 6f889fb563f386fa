/*
 * Shows patients as rows, each with a name and a head icon chosen by sex. list_item_userinfo is
 * inflated only when no recycled view is given.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor.UserMode;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context mContext;
	List<UserMode> usersList;

	/**
	 * 构造函数
	 */
	public UserListAdapter(Context mContext, List<UserMode> usersList) {
		this.mContext = mContext;
		this.usersList = usersList;
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * A null list counts as empty, so the list shows no rows instead of failing here.
	 */
	@Override
	public int getCount() {
		// 如果列表为null,返回0
		return usersList == null ? 0 : usersList.size();
	}

	@Override
	public UserMode getItem(int position) {
		return usersList.get(position);
	}

	/**
	 * Every row reports id 0, so ids do not tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 如果是第一次加载View,用inflater创建
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_userinfo, null);
		}
		// There is no holder, so both views are looked up on every call, whether the row is
		// recycled or new.
		TextView nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView headIcon = (ImageView) convertView.findViewById(R.id.iv_head_icon);
		UserMode mode = usersList.get(position);
		nameTextView.setText(mode.getPatientName());
		// API 16及以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// In both API branches, sex "0" gets the female icon and "1" the male icon; any other
			// value sets no background.
			if (mode.getSex().equals("0")) {
				headIcon.setBackground(mContext.getResources().getDrawable(R.drawable.user_list_female));
			} else if (mode.getSex().equals("1")) {
				headIcon.setBackground(mContext.getResources().getDrawable(R.drawable.user_list_male));
			}
		} else {// API 16以下
			if (mode.getSex().equals("0")) {
				headIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.user_list_female));
			} else if (mode.getSex().equals("1")) {
				headIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.user_list_male));
			}
		}
		return convertView;
	}
}
