/*
 * Verifies a phone number during sign-up. The user enters a number and asks the server to send a
 * code, then submits that code; a confirmed code opens the password setup screen with the number
 * passed along as JSON. Both buttons route through click, which checks the fields and calls
 * getVerifyCode or checkVerifyCode. Each of those builds a GET URL from the hospital_id, server_ip
 * and server_port config values. A successful send starts the shared TimeCount, which locks the
 * get-code button for 60 seconds, and onDestroy cancels it.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.Utils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 手机验证
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_user_verify)
public class UserVerifyActivity extends HsBaseActivity {

	/********************************* InjectAll *********************************/

	@InjectAll
	Views vs;

	class Views {
		public ClearEditText user_verify_code_edit;
		public ClearEditText user_verify_phone_edit;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button user_verify_getcode_button;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button user_verify_next_button;
	}

	/**
	 * Set in renderContentView. The dial handlers in phoneGetCode pass it to Utils.existSim and
	 * startActivity, so they depend on renderContentView having run.
	 */
	private Context mContext;
	/**
	 * One timer per activity: 60000 ms in total with a tick every 1000 ms. It is started only when
	 * sendVcode succeeds and is cancelled in onDestroy.
	 */
	private TimeCount timeCount = new TimeCount(60000, 1000);

	/**
	 * Reads the phone field once for both buttons. Get-code needs only a phone. Next checks the
	 * phone before the code, so a missing phone is reported first, and focus moves to the first
	 * empty field. Either request is skipped when ToolUtils.isFastDoubleClick returns true, so a
	 * quick second tap sends nothing.
	 */
	public void click(View v) {
		String strPhone = vs.user_verify_phone_edit.getText().toString();
		switch (v.getId()) {
		case R.id.user_verify_getcode_button:
			if (strPhone == null || strPhone.length() == 0) {
				MessageUtils.showMessage(mThis, "请先输入您的手机号码");
			} else {
				if (!ToolUtils.isFastDoubleClick())
					getVerifyCode(strPhone);
			}
			break;
		case R.id.user_verify_next_button:
			if (strPhone == null || strPhone.length() == 0) {
				MessageUtils.showMessage(mThis, "请先输入您的手机号码");
				vs.user_verify_phone_edit.requestFocus();
			} else {
				String strCode = vs.user_verify_code_edit.getText().toString();
				if (strCode == null || strCode.length() == 0) {
					MessageUtils.showMessage(mThis, "请先输入验证码");
					vs.user_verify_code_edit.requestFocus();
				} else {
					if (!ToolUtils.isFastDoubleClick())
						checkVerifyCode(strPhone, strCode);
				}
			}
			break;
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		mContext = UserVerifyActivity.this;
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy stops further onTick and onFinish calls, which would
		// otherwise change the get-code button after the activity is gone.
		timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Asks the server whether strCode matches strPhone. Only a success result whose JSON field
	 * result is true moves on. A false result or a failed result toasts the response message, and
	 * the user stays on this screen.
	 */
	private void checkVerifyCode(final String strPhone, String strCode) {
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		// Uri.encode escapes both values for the query string, so for example +86 138 becomes
		// %2B86%20138.
		final String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/signup/v11/checkVcode?phoneNo=" + Uri.encode(strPhone) + "&vcode="
				+ Uri.encode(strCode);
		try {
			// The ioc library calls the method marked @InjectHttpOk or the one marked
			// @InjectHttpErr. reqUrl is final so that fail can report it.
			CloudUtils.sendGetRequest(reqUrl, false, mThis, new JsonResultHandler() {
				/**
				 * 请求成功，这里可以更新或者绑定数据到页面上
				 */
				@SuppressWarnings("unused")
				@InjectHttpOk
				private void success(ResponseEntity r) {
					System.out.println(r);
					if (r.isSuccessResult()) {
						boolean result = JsonUtils.getBoolean(r.getResponse(), "result");
						if (result) {
							try {
								JSONObject jsonData = new JSONObject();
								jsonData.put("phone", strPhone);
								Intent intent = makeStyle(UserSignupActivity.class, mModuleType, "设置密码", "back", "返回", null, null);
								openActivity(intent, jsonData.toString());
								// finish runs after openActivity, so this screen leaves the back
								// stack and Back from the password screen does not return here.
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtils.showToast(mThis, r.getMessage());
						}
					} else {
						ToastUtils.showToast(mThis, r.getMessage());
					}
				}

				/**
				 * 数据请求失败
				 */
				@SuppressWarnings("unused")
				@InjectHttpErr
				private void fail(ResponseEntity r) {
					ToastUtils.showToast(mThis, r.getMessage());
					CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, r.getMessage());
				}
			});
		} catch (Exception e) {
			// An exception thrown while sending is only reported to the server; the user sees no
			// message.
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}
	}

	/**
	 * Asks the server to send a code to strPhone. Success starts the countdown. A failed result
	 * toasts the msg field of the response body, while the error callback toasts r.getMessage()
	 * and reports the URL.
	 */
	private void getVerifyCode(String strPhone) {
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		final String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/signup/v11/sendVcode?phoneNo=" + Uri.encode(strPhone);
		try {
			CloudUtils.sendGetRequest(reqUrl, false, mThis, new JsonResultHandler() {
				/**
				 * 请求成功，这里可以更新或者绑定数据到页面上
				 */
				@SuppressWarnings("unused")
				@InjectHttpOk
				private void success(ResponseEntity r) {
					System.out.println(r);
					if (r.isSuccessResult()) {
						timeCount.start();
					} else {
						String msg = JsonUtils.getStr(r.getResponse(), "msg");
						ToastUtils.showToast(mThis, msg);
					}
				}

				/**
				 * 数据请求失败
				 */
				@SuppressWarnings("unused")
				@InjectHttpErr
				private void fail(ResponseEntity r) {
					ToastUtils.showToast(mThis, r.getMessage());
					CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, r.getMessage());
				}
			});
		} catch (Exception e) {
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}

	}

	/**
	 * Locks the get-code button while counting down. Each tick disables the button and shows the
	 * seconds left; onFinish enables it again with the R.string.user_verify_getcode text.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			vs.user_verify_getcode_button.setEnabled(true);
			vs.user_verify_getcode_button.setText(getResources().getString(R.string.user_verify_getcode));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			vs.user_verify_getcode_button.setEnabled(false);
			// Integer division drops the fraction, so 59980 ms left shows 再次获取(59) and 999 ms
			// shows 0.
			vs.user_verify_getcode_button.setText("再次获取(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * Shows a contact dialog with no title and three numbers, spread over the full screen width; a
	 * tap outside it or on the positive button closes it. Tapping a number places the call only
	 * when the number is non-empty and Utils.existSim(mContext) is true; otherwise a toast asks
	 * for a SIM card. Any exception is only printed.
	 */
	private void phoneGetCode() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.dialog_normal_layout2, null);
		final Dialog customDialog = new Dialog(this, R.style.MyDialogStyle);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(layout);
		customDialog.setCanceledOnTouchOutside(true);
		TextView phoneTxt1 = (TextView) layout.findViewById(R.id.phoneTxt1);
		phoneTxt1.setText("故障排除: " + "13000000000");
		TextView phoneTxt2 = (TextView) layout.findViewById(R.id.phoneTxt2);
		phoneTxt2.setText("医院热线: " + "13000000000");
		TextView phoneTxt3 = (TextView) layout.findViewById(R.id.phoneTxt3);
		phoneTxt3.setText("开发商: " + "13000000000");

		Button cancelBtn = (Button) layout.findViewById(R.id.positiveButton);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = customDialog.getWindow().getAttributes();
		// Multiplying by 1.0 keeps the full display width. The attributes are applied before show,
		// so the first layout already uses them.
		lp.width = (int) (display.getWidth() * 1.0);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		customDialog.getWindow().setAttributes(lp);

		customDialog.show();
		phoneTxt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = "13000000000";
				try {
					// 调用系统的拨号服务实现电话拨打功能
					if (!TextUtils.isEmpty(phone) && Utils.existSim(mContext)) {

						// ACTION_CALL starts the call directly instead of opening the dialer. The
						// dialog is dismissed only after startActivity returns without an
						// exception.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						mContext.startActivity(intent);
						customDialog.dismiss();
					}
					else {

						Toast.makeText(UserVerifyActivity.this, "请装手机卡!", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		phoneTxt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone2 = "13000000000";
				try {
					// 调用系统的拨号服务实现电话拨打功能
					if (!TextUtils.isEmpty(phone2) && Utils.existSim(mContext)) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone2));
						mContext.startActivity(intent);
						customDialog.dismiss();
					} else {

						Toast.makeText(UserVerifyActivity.this, "请装手机卡!", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		phoneTxt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone3 = "13000000000";
				try {
					// 调用系统的拨号服务实现电话拨打功能
					if (!TextUtils.isEmpty(phone3) && Utils.existSim(mContext)) {

						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone3));
						mContext.startActivity(intent);
						customDialog.dismiss();
					} else {

						Toast.makeText(UserVerifyActivity.this, "请装手机卡!", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
	}

}
