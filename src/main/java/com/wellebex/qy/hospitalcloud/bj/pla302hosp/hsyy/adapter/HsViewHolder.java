/*
 * Holds injected row views. The ioc library fills the fields marked @InjectView and routes clicks
 * on image to click, which shows a long toast of 点击 followed by the clicked view's tag.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.base.BaseApplication;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;

public class HsViewHolder
{
	public class ViewHolder
	{
		@InjectView(binders = { @InjectBinder(listeners = OnClick.class, method = "click") })
		public ImageView image;
		@InjectView
		public TextView text1;
		@InjectView
		public TextView text2;
		@InjectView
		public TextView text3;
		@InjectView
		public TextView text4;
		@InjectView
		public TextView text5;

		private void click(View view)
		{
			Toast.makeText(BaseApplication.application, "点击" + view.getTag(), Toast.LENGTH_LONG).show();
		}
	}
}
