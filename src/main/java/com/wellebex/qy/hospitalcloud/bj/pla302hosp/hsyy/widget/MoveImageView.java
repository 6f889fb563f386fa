/*
 * A plain ImageView with only the constructor used by layout inflation, so it can be declared in
 * XML.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 楼层图上的标记图: only declared in activity_floor_main.
 */
public class MoveImageView extends ImageView {
	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
