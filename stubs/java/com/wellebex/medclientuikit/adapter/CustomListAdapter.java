// Stands in for the maker's CustomListAdapter: a BaseAdapter over a list kept by reference; subclasses write getView.
package com.wellebex.medclientuikit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CustomListAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<T> mData;

	public CustomListAdapter(Context context, List<T> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	/** The item, or null outside the list. */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < getCount() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
