/*
 * Lists the current user's patients from a server request and opens the detail page of a tapped
 * one. onCreateView inflates the page, sends the list request (UrlConfig code 3848) and registers
 * this fragment as the item-click listener. A successful reply is parsed by
 * UserMode.parseHSUserListData into oftenUserList, wrapped in a new UserListAdapter and set on the
 * ListView. A tap takes that adapter's item and posts a detail request (code 3849) with its
 * patient id. The detail reply then starts MyPatientDetail.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor.MyPatientDetail;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor.UserMode;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter.UserListAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;

import java.util.List;

import org.json.JSONObject;

public class OftenUserListFragment extends Fragment  implements AdapterView.OnItemClickListener{

	/**
	 * Returns a new instance each time and sets no arguments.
	 */
	public static OftenUserListFragment getFragment() {
		return new OftenUserListFragment();
	}

	ListView userListView;
	/**
	 * Null until the list request succeeds; taps can only happen after that, since the ListView
	 * has no rows without an adapter.
	 */
	UserListAdapter adapter;
	List<UserMode> oftenUserList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout_ attributes on the root of the layout file are
		// not applied.
		View mView = inflater.inflate(R.layout.fragment_jz_or_often_user_list, null);
		requestMypatient();
		userListView=(ListView)mView.findViewById(R.id.lv_often);
		userListView.setOnItemClickListener(this);
		return mView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position maps straight to an adapter index, because no header views are added to
		// this ListView.
		UserMode mode=adapter.getItem(position);
		requestMypatientDetail(mode);
	}
	private void requestMypatient() {
		try {
			JSONObject urlParam = new JSONObject();
			String reqUrl = UrlConfig.getRequestUrl(
					getActivity(), 3848, urlParam);
			Log.d("dizhi", reqUrl);
			CloudUtils.sendPostRequest(reqUrl, true, getActivity(),
					new JsonResultHandler() {
						@InjectHttpOk
						private void success(
								ResponseEntity res) {
							System.out.println(res);
							// A refused result does nothing: no message is shown and the list
							// stays empty.
							if (res.isSuccessResult()) {
								
								JSONObject json =  res.getResponse();
								oftenUserList=UserMode.parseHSUserListData(json);
								adapter=new UserListAdapter(getActivity(), oftenUserList);
								userListView.setAdapter(adapter);
								
							}
						}

						@InjectHttpErr
						private void fail(ResponseEntity re) {
							// A network error shows the generic request_fail text.
							MessageUtils.showMessage(getActivity(), getResources()
									.getString(R.string.request_fail));
						}
					});
		} catch (Exception e1) {
			// Errors while building the URL or sending the request are only printed.
			e1.printStackTrace();
		}
	}
	
	private void requestMypatientDetail(UserMode mode) {
		try {
			JSONObject urlParam = new JSONObject();
			// The id comes from the tapped UserMode; a JSONException from put is caught below and
			// only printed.
			urlParam.put("id", mode.getPatId());
			String reqUrl = UrlConfig.getRequestUrl(
					getActivity(), 3849, urlParam);

			CloudUtils.sendPostRequest(reqUrl, true, getActivity(),
					new JsonResultHandler() {
						@InjectHttpOk
						private void success(
								ResponseEntity res) {
							System.out.println(res);
							// The whole response goes to the next page as the "patDetail" string
							// extra; a refused or empty answer shows the server's message instead.
							JSONObject json =  res.getResponse();
							if (!res.isSuccessResult() || json == null) {
								MessageUtils.showMessage(getActivity(), res.getMessage());
								return;
							}
							 
							  Intent intent=new Intent();
							  intent.setClass(getActivity(), MyPatientDetail.class);
							  Bundle bundle=new Bundle();
							  bundle.putString("patDetail", json.toString());
							  intent.putExtras(bundle);
							  startActivity(intent);
						}

						@InjectHttpErr
						private void fail(ResponseEntity re) {
							// As in the list request, a network error shows only the generic
							// request_fail text.
							MessageUtils.showMessage(getActivity(), getResources()
									.getString(R.string.request_fail));
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
