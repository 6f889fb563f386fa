/*
 * Shows the user's pushed messages in a pull-to-refresh list that swaps to an image when there are
 * no rows. onCreateView finds the list and its empty-view image. onResume then reloads
 * mPushDataList from DBManager and, for a signed-in user, puts a new PushListAdapter over it.
 * updateMessages adds incoming entries to the same list and posts MSG_DATASET_CHANGED to
 * ListviewHandler, which refreshes the adapter and ends the pull-to-refresh state. Calls must come
 * in that order: updateMessages reads the list that onResume fills, and the handler reads the
 * adapter that onResume sets.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.listview.PullToRefreshListView;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseFragment;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.DBManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.medutilities.CommonUtils;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends HsBaseFragment {

    /**
     * Found in onCreateView; the adapter sits on its inner ListView, which is reached through
     * getRefreshableView().
     */
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Replaced by a new query on every onResume, so anything updateMessages added to the old list
     * object is no longer what this field refers to.
     */
    private ArrayList<PushData> mPushDataList;
    /**
     * Built with the no-argument Handler constructor, so it runs messages on the Looper of the
     * thread that creates the fragment; the adapter is only notified there, even when
     * updateMessages posts from elsewhere.
     */
    private ListviewHandler mListviewHandler = new ListviewHandler();
    /**
     * Registered as the ListView's empty view, so it is shown in place of the rows while the
     * adapter has no items.
     */
    private ImageView push_list_no_data;


    /**
     * Entries whose "psTempId" matches the id of a message already in the list are not added; each
     * entry is checked on its own (the flag is reset for it), so one duplicate drops no other. The
     * array is walked from last to first, and each kept entry is inserted at index 0, so the array
     * keeps its order at the head of the list: for [a, b, c] the list starts a, b, c.
     */
    public void updateMessages(JSONArray po) {
        // An empty array changes nothing and posts no message, so the handler neither notifies the
        // adapter nor completes a refresh for it.
        if (po.length() > 0) {
            boolean flag = true;
            for (int i = po.length() - 1; i >= 0; i--) {
                // The cast expects every element to be a JSON object; any other value stored there
                // throws ClassCastException.
                JSONObject jsonObject = (JSONObject) po.opt(i);
                PushData pushData = new PushData(jsonObject);// 新拉去的信息
                flag = true;
                // Scans the whole stored list without stopping at a match: with stored ids [x, y]
                // and incoming "y", the scan sets flag to false and the entry is dropped.
                for (int j = mPushDataList.size() - 1; j >= 0; j--) {// 原封装的信息
                    PushData pushObject = mPushDataList.get(j);
                    String oldId = pushObject.getId();
                    String newId = JsonUtils.getStr(jsonObject, "psTempId");
                    if (oldId.equals(newId)) {
                        flag = false;
                    }
                }
                if (flag) {
                    mPushDataList.add(0, pushData);
                }

            }
            // Posted once per non-empty batch, even when every entry was a duplicate and nothing
            // was inserted.
            mListviewHandler.sendEmptyMessage(ListviewHandler.MSG_DATASET_CHANGED);
        } else {
            return;
        }
    }

    @SuppressLint("HandlerLeak")
    private class ListviewHandler extends Handler {
        public static final int MSG_DATASET_CHANGED = 0x100;
        public static final int MSG_DATASET_UNCHANGED = 0x101;

        @Override
        public void handleMessage(Message msg) {
            // MSG_DATASET_CHANGED redraws the rows and ends the refresh; MSG_DATASET_UNCHANGED
            // only ends the refresh.
            if (msg.what == MSG_DATASET_CHANGED) {
                ListView lv = mPullRefreshListView.getRefreshableView();
                // The cast needs the adapter that onResume sets; when the user was not signed in,
                // that adapter was never attached in onResume.
                PushListAdapter adapter = (PushListAdapter) lv.getAdapter();
                adapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
            } else if (msg.what == MSG_DATASET_UNCHANGED) {
                mPullRefreshListView.onRefreshComplete();
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onResume() {
        // 从数据库拿出数据
        mPushDataList = DBManager.getInstance().queryMsgPushData(getActivity());
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        // When signed out, no adapter is set in this call, and the ListView keeps whatever adapter
        // it already had.
        if (UserManager.isSignin(getActivity())) {
            actualListView.setAdapter(new PushListAdapter(mParent, mPushDataList));
        }
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.push_list_listview);
        push_list_no_data = (ImageView) view.findViewById(R.id.push_list_no_data);
        mPullRefreshListView.getRefreshableView().setEmptyView(push_list_no_data);
        return view;
    }


    /**
     * Builds one row per PushData, with a title, a formatted time, the content and a "new" marker.
     */
    private class PushListAdapter extends CustomListAdapter<PushData> {
        public PushListAdapter(Context context, List<PushData> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only a fresh row is inflated, with no parent.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_push_list, null);
            }
            TextView txtTitle = (TextView) convertView
                    .findViewById(R.id.item_push_list_title_text);
            TextView txtDate = (TextView) convertView
                    .findViewById(R.id.item_push_list_date_text);
            TextView txtContent = (TextView) convertView
                    .findViewById(R.id.item_push_list_content_text);
            ImageView imgNew = (ImageView) convertView
                    .findViewById(R.id.item_push_list_new_image);
            PushData psData = getItem(position);
            // A null item leaves a recycled row showing the texts of the item it last displayed.
            if (psData != null) {
                txtTitle.setText(psData.getTitle());
                txtDate.setText(CommonUtils.getStringFromTime(psData.getTime()));
                txtContent.setText(psData.getContent());
                // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows
                // line up the same way.
                if (psData.isRead()) {
                    imgNew.setVisibility(View.INVISIBLE);
                } else {
                    imgNew.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

}
