/*
 * Plain holder for a list row's four text views, two image views and a style flag.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	public TextView label1;
	public TextView label2;
	public TextView label3;
	public TextView label4;
	public ImageView image1;
	public ImageView image2;

	public boolean mIsLeftStyle;

}
