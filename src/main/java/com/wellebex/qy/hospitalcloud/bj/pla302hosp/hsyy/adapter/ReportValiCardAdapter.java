/*
 * Lists report cards, one row per ReportCardItemData, showing its sheet name, check date and
 * department. The rows come from the list given to the constructor, which is kept as is rather
 * than copied.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.medclientengine.object.ReportCardItemData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;

import java.util.List;

public class ReportValiCardAdapter extends BaseAdapter {
	private List<ReportCardItemData> mReportCards;
	private Context mContext;
	private Bitmap mFaceBitmap;

	public ReportValiCardAdapter(Context pContext, List<ReportCardItemData> reportCards) {
		this.mContext = pContext;
		this.mReportCards = reportCards;
	}

	@Override
	public int getCount() {
		// The list size is read on each call, so changes made to the caller's list show up after
		// notifyDataSetChanged.
		return mReportCards.size();
	}

	@Override
	public ReportCardItemData getItem(int position) {
		return mReportCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView _HolderView = null;
		// A row is inflated, and its views cached in a HolderView tag, only when convertView is
		// null. A recycled row reuses the cached views, so every text is set again on each call.
		if (null == convertView) {
			_HolderView = new HolderView();
			convertView = View.inflate(mContext, R.layout.activity_reportvalicardlist, null);
			_HolderView.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
			_HolderView.mContentTextView = (TextView) convertView.findViewById(R.id.msg);
			_HolderView.mReplyTextView = (TextView) convertView.findViewById(R.id.time);
			_HolderView.iconImg = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(_HolderView);

		} else {
			_HolderView = (HolderView) convertView.getTag();
		}

		ReportCardItemData reportCard = mReportCards.get(position);
		_HolderView.mTitleTextView.setText(reportCard.getSheetName());
		_HolderView.mContentTextView.setText("检查日期:" + reportCard.getCheckDate());
		_HolderView.mReplyTextView.setText(reportCard.getDeptName());
		return convertView;
	}

	/**
	 * Caches a row's views so that recycled rows skip findViewById.
	 */
	public class HolderView {
		TextView mTitleTextView, mContentTextView, mReplyTextView;
		ImageView iconImg;
	}
}
