/*
 * Feeds a ViewPager one full-size ImageView per default drawable, preferring a cached bitmap at
 * the same index. Tapping a page opens the link stored for it with ACTION_VIEW.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.BaseUserManager;

/**
 * Banner pages: the cached bitmap when there is one, else the default drawable. A tap opens the
 * link stored for the page by BaseUserManager.setBanner (1-based index, as MainActivity stores it).
 */
public class ImagePagerAdapter extends PagerAdapter {
	private final Bitmap[] mCached;
	private final int[] mDefaults;
	private final Context mContext;

	public ImagePagerAdapter(Bitmap[] cached, int[] defaultDrawables, Context context) {
		mCached = cached;
		mDefaults = defaultDrawables;
		mContext = context;
	}

	@Override
	public int getCount() {
		// The page count comes from the defaults. A longer cached array has its extra bitmaps
		// ignored, and a shorter one falls back to the default image page by page.
		return mDefaults.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Checks for a null array, the array length and a null slot, so a bitmap not yet
		// downloaded shows the default image instead of failing.
		if (mCached != null && position < mCached.length && mCached[position] != null) {
			image.setImageBitmap(mCached[position]);
		} else {
			image.setImageResource(mDefaults[position]);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is 0-based, so page 0 reads banner1. An empty or absent link makes the
				// tap do nothing.
				String link = BaseUserManager.getBanner(mContext, position + 1);
				if (!TextUtils.isEmpty(link)) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			}
		});
		// The view itself serves as the page key, which matches the identity check in
		// isViewFromObject and the removal in destroyItem.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
