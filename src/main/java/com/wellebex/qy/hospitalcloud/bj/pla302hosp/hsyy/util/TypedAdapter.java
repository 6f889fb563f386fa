/*
 * A generic list adapter over a private copy of its items, where subclasses supply each position's
 * view type, the type count, view creation and view binding. getView creates a view only when none
 * is recycled and always binds values afterwards. Every mutator notifies observers unless
 * notification is blocked, and any notifyDataSetChanged call ends the block. On first observer
 * registration it reflects on the observer to find the host list.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.medutilities.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class TypedAdapter<E> extends BaseAdapter {
	private final List<E> data;
	protected abstract int getType(int pos);

	private boolean mIsBlockNotify;
	public TypedAdapter(List<E> ds){
		if (ds == null){
			throw new NullPointerException();
		}
		// Copied, so later changes to the caller's list are not seen.
		data = new ArrayList<E>(ds);
	}

	public TypedAdapter(){
		data = new ArrayList<E>();
	}

	protected abstract void getTypedViewValue(ViewGroup host, View view, int pos, int type);

	protected abstract View getTypedView(int pos, int type, ViewGroup host);

	public boolean addAll(List<E> ds){
		boolean ok = false;
		if (ds != null && ds.size() > 0 && data.addAll(ds)) {
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
			ok = true;
		}
		return ok;
	}

	public void addData(E e) {
		addData(e, data.size());
	}

	public void addData(E e, int pos) {
		if (e != null) {
			// pos may equal size to append; any larger value makes ArrayList throw.
			data.add(pos, e);
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public E getItem(int pos) {
		return pos >= 0 && pos < data.size() ? data.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		// Ids are positions, so they shift after inserts and removals.
		return pos;
	}

	@Override
	public int getItemViewType(int position) {
		return getType(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int type = getType(position);
		System.err.println("1pos:" + position + ",type:" + type + ",view:" + convertView);

		if (convertView == null) {
			convertView = getTypedView(position, type, parent);
		}

		System.err.println("2pos:" + position + ",type:" + type + ",view:" + convertView);

		getTypedViewValue(parent, convertView, position, type);
		System.err.println("3pos:" + position + ",type:" + type + ",view:" + convertView);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return getTypeCount();
	}

	protected abstract int getTypeCount();

	public int indexOf(E e){
		return data != null && data.size() > 0 ? data.indexOf(e) : -1;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the flag here means any direct call also ends a block set by
		// setBlockNotify(true).
		mIsBlockNotify = false;
		super.notifyDataSetChanged();
	}

	protected AbsListView mHost;

	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		if (mHost == null) {
			// On failure the exception is swallowed and mHost stays null, so subclasses must allow
			// for that.
			try {
				// 观察者是列表控件的内部类，通过其外部实例取得宿主列表
				mHost = (AbsListView) BaseUtil.getFieldValue(observer, "this$0");
			} catch (Exception e) {
			}
		}
		super.registerDataSetObserver(observer);
	}

	public boolean removeData(E e) {
		boolean ok = false;
		if (data.remove(e)) {
			ok = true;
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
		}
		return ok;
	}

	public E removeData(int pos) {
		E e = null;
		if (pos > -1 && pos < data.size()) {
			e = data.remove(pos);
			if (e != null && !mIsBlockNotify) {
				notifyDataSetChanged();
			}
		}
		return e;
	}


	public boolean removeData(List<E> ds){
		boolean ok = false;
		if (ds != null && ds.size() > 0 && data.removeAll(ds)) {
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
			ok = true;
		}
		return ok;
	}

	public void resetData(List<E> data){
		if (data != null){
			this.data.clear();
			// An empty list makes addAll return false, so this explicit notify still shows the
			// cleared list.
			if (!addAll(data)){
				if (!mIsBlockNotify) {
					notifyDataSetChanged();
				}
			}
		}
	}

	public void setBlockNotify(boolean block) {
		mIsBlockNotify = block;
		if (!mIsBlockNotify) {
			// Unblocking notifies at once, so changes made while blocked appear.
			notifyDataSetChanged();
		}
	}

	public E setData(E e, int pos) {
		E orignal;
		if (e != null && pos > -1 && pos < data.size()) {
			orignal = data.set(pos, e);
			if (!mIsBlockNotify) {
				notifyDataSetChanged();
			}
		} else {
			// With a null item or an out-of-range pos nothing changes and e itself is returned,
			// e.g. setData(x, -1) returns x.
			orignal = e;
		}
		return orignal;
	}

}
