/*
 * Personal-centre page: each tapped row either opens a screen directly or first fetches data for
 * it. onCreateView sets mParent and registers this fragment as the click listener of the rows and
 * the sign-out button. onClick tells the sender apart by comparing it with the stored views. The
 * safety, patient and record rows open their activity through mParent.makeStyle and openActivity
 * with no data. The personal, favourites and doctor rows first send a GET request, and on a
 * successful result they pass the response JSON as a string to the activity they open. Sign-out
 * shows a confirmation dialog that clears the login state and finishes the host activity.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart.RegisterListActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.healthpedia.KnowledgeArticleListActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.patient.PatientListToMyActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.register.MyDoctorListActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserPersonalActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserSafecenterActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseFragment;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;

import org.json.JSONObject;

/**
 * 个人中心首页
 * 
 */
public class MyFragment extends HsBaseFragment implements View.OnClickListener {

	/**
	 * 个人信息内容布局
	 */
	private RelativeLayout lytPersonal;

	private RelativeLayout lytFriends;
	private RelativeLayout lytPatient;
	private RelativeLayout lytRecord;
	private RelativeLayout lytKnowledge;
	private RelativeLayout lytDoctor;
	private RelativeLayout lytReport;
	private RelativeLayout saftcenterLayout;
	/**
	 * 退出按钮
	 */
	private Button btnSignout;

	/**
	 * Compares by reference with the fields set in onCreateView, so it works only after that
	 * method has run and mParent has been set.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSignout) { // 登出
			logout();

		} else if (v == lytPersonal) { // 个人信息
			// The URL is built from configuration values: with hid "h1" and user "u1" it ends in
			// "/h1/qzjData/v11/getPu?usId=u1", after the host that CloudUtils.getServerHost makes
			// from the ip and port.
			String userID = UserManager.getUserId(mParent);
			String hid = Ioc.getIoc().getConfigValue("hospital_id");
			String ip = Ioc.getIoc().getConfigValue("server_ip");
			String port = Ioc.getIoc().getConfigValue("server_port");
			String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid
					+ "/qzjData/v11/getPu?usId=" + userID;
			try {
				CloudUtils.sendGetRequest(reqUrl, true, mParent,
						new JsonResultHandler() {

							// A successful result opens the personal page with the whole response
							// as a string; a refused one shows the server's message and opens
							// nothing.
							@InjectHttpOk
							private void success(ResponseEntity res) {
								System.out.println(res);
								if (res.isSuccessResult()) {
									mParent.openActivity(
											mParent.makeStyle(
													UserPersonalActivity.class,
													ModuleConstants.MODULE_TYPE_USER,
													"个人信息", "back", "返回", null,
													null), res.getResponse()
													.toString());
								} else {
									ToastUtils.showToast(mParent, res.getMessage());
								}
							}

							@InjectHttpErr
							private void fail(ResponseEntity re) {
								// A network error shows the request_fail text and reports that
								// same text to the server, together with the URL.
								ToastUtils.showToast(mParent, getResources()
										.getString(R.string.request_fail));
								CommonApiUpsendUtils.sendExceptionToServer(
										mParent, reqUrl, getResources()
												.getString(R.string.request_fail));
							}
						});
			} catch (Exception e1) {
				// An exception thrown while sending is reported to the server but not shown to the
				// user.
				CommonApiUpsendUtils.sendExceptionToServer(mParent, reqUrl, e1.getMessage());
			}

		} else if (v == saftcenterLayout) {

			// Opens directly, with no request and null data.
			mParent.openActivity(mParent.makeStyle(
					UserSafecenterActivity.class, ModuleConstants.MODULE_TYPE_USER,
					"安全中心", "back", "返回", null, null), null);
		} else if (v == lytPatient) {
			// The only call here whose last makeStyle argument is not null ("新增"), and the only
			// one passing a literal module type instead of ModuleConstants.MODULE_TYPE_USER.
			mParent.openActivity(mParent.makeStyle(
					PatientListToMyActivity.class, 2,
					"就诊人信息列表", "back", "返回", null, "新增"), null);
		} else if (v == lytRecord) {
			mParent.openActivity(mParent.makeStyle(RegisterListActivity.class,
					ModuleConstants.MODULE_TYPE_USER, "预约记录", "back", "返回", null, null),
					null);
		} else if (v == lytKnowledge) {
			try {
				// The URL comes from UrlConfig, using code 1037 and an empty parameter object, not
				// from the configuration values used by the other two requests.
				String reqUrl = UrlConfig.getRequestUrl(mParent, 1037,
						new JSONObject());
				CloudUtils.sendGetRequest(reqUrl, true, mParent,
						new JsonResultHandler() {
							@InjectHttpOk
							private void success(ResponseEntity res) {
								System.out.println(res);
								if (res.isSuccessResult()) {
									mParent.openActivity(
											mParent.makeStyle(
													KnowledgeArticleListActivity.class,
													ModuleConstants.MODULE_TYPE_USER,
													"我的收藏", "back", "返回", null,
													null), res.getResponse()
													.toString());
								} else {
									ToastUtils.showToast(mParent, res.getMessage());
								}

							}

							@InjectHttpErr
							private void fail(ResponseEntity re) {
								// Shows fixed text, then reports the error entity's own message
								// rather than a resource string.
								ToastUtils.showToast(mParent,"网络请求失败");
								CommonApiUpsendUtils.sendExceptionToServer(
										mParent, reqUrl, re.getMessage());
							}
						});
			} catch (Exception e) {
				// Here an exception is only printed; unlike the personal and doctor branches,
				// nothing is sent to the server.
				e.printStackTrace();
			}
		} else if (v == lytDoctor) {

			String hid = Ioc.getIoc().getConfigValue("hospital_id");
			String ip = Ioc.getIoc().getConfigValue("server_ip");
			String port = Ioc.getIoc().getConfigValue("server_port");
			// Unlike the personal-info URL, this one carries no user id.
			String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid
					+ "/store/v11/listStroedDocs";
			try {
				// Unlike the other branches, the second argument here is false. A refused request
				// shows the server's message instead of opening the list.
				CloudUtils.sendGetRequest(reqUrl, false, mParent,
						new JsonResultHandler() {

							@InjectHttpOk
							private void success(ResponseEntity res) {
								System.out.println(res);
								if (!res.isSuccessResult()) {
									ToastUtils.showToast(mParent, res.getMessage());
									return;
								}
								mParent.openActivity(
										mParent.makeStyle(
												MyDoctorListActivity.class,
												ModuleConstants.MODULE_TYPE_USER, "我的医生",
												"back", "返回", null, null), res
												.getResponse().toString());
							}

							@InjectHttpErr
							private void fail(ResponseEntity re) {
								// Uses ToastUtils.showMyToast, while every other error branch in
								// this class calls showToast.
								ToastUtils.showMyToast(mParent, "网络请求失败");
								CommonApiUpsendUtils.sendExceptionToServer(
										mParent, reqUrl, re.getMessage());
							}
						});
			} catch (Exception e1) {
				CommonApiUpsendUtils.sendExceptionToServer(mParent, reqUrl, e1.getMessage());
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		// Must be set before any click, because onClick, the request callbacks and logout all go
		// through mParent.
		mParent = (HsBaseActivity) getActivity();
		// Any exception during the lookups is swallowed and the view is still returned, so every
		// listener after the failing line stays unregistered.
		try {
			lytPatient = (RelativeLayout) view
					.findViewById(R.id.fragment_my_patient_layout);
			lytFriends = (RelativeLayout) view
					.findViewById(R.id.fragment_my_friends_layout);
			lytPersonal = (RelativeLayout) view
					.findViewById(R.id.fragment_my_personal_layout);
			lytRecord = (RelativeLayout) view
					.findViewById(R.id.fragment_my_record_layout);
			lytKnowledge = (RelativeLayout) view
					.findViewById(R.id.fragment_my_knowledge_layout);

			lytDoctor = (RelativeLayout) view
					.findViewById(R.id.fragment_my_doctor_layout);
			lytReport = (RelativeLayout) view
					.findViewById(R.id.fragment_my_report_layout);

			saftcenterLayout = (RelativeLayout) view.findViewById(R.id.safecenter_my_personal_layout);
			// Registered right after its lookup, before the other rows, so it keeps its listener
			// even if a later lookup throws.
			saftcenterLayout.setOnClickListener(this);
			btnSignout = (Button) view
					.findViewById(R.id.fragment_my_signout_button);

			lytFriends.setOnClickListener(this);
			lytPersonal.setOnClickListener(this);
			lytRecord.setOnClickListener(this);
			// The patient row is forced visible and clickable here, whatever the layout file sets.
			lytPatient.setVisibility(View.VISIBLE);
			lytPatient.setClickable(true);
			lytPatient.setOnClickListener(this);
			lytKnowledge.setOnClickListener(this);
			lytDoctor.setOnClickListener(this);
			lytReport.setOnClickListener(this);
			btnSignout.setOnClickListener(this);
			btnSignout.setTextColor(getResources().getColor(R.color.white_bg));

		} catch (Exception e) {

		}
		return view;
	}

	/**
	 * Builds and shows the confirmation dialog; only its confirm button changes any state.
	 */
	private void logout() {
		LayoutInflater inflater = (LayoutInflater) mParent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_normal_layout_logout,
				null);

		TextView view = (TextView) layout.findViewById(R.id.title);

		final Dialog customDialog = new Dialog(mParent, R.style.MyDialogStyle);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(layout);
		// The view with id positiveButton only closes the dialog, and the one with id
		// negativeButton signs out, as the two listeners below show.
		Button cancelBtn = (Button) layout.findViewById(R.id.positiveButton);
		Button surelBtn = (Button) layout.findViewById(R.id.negativeButton);

		WindowManager.LayoutParams params = customDialog.getWindow()
				.getAttributes();
		// Stretches the dialog to the full display width, with height wrapping its content; it is
		// applied before show().
		params.width = mParent.getWindowManager().getDefaultDisplay().getWidth();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		customDialog.getWindow().setAttributes(params);

		customDialog.show();

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

		surelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				// Steps in order: sign out, set user type 1, store an empty password, then finish
				// the host activity, which also ends this fragment.
				UserManager.userSignout(mParent);
				UserManager.setUserType(mParent, 1);
				UserManager.setPassword(mParent, "");
				mParent.finish();
			}
		});
	}
}
