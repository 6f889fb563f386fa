/*
 * Sends error reports through Umeng's MobclickAgent. mobileInfo prefixes each report with the user
 * account, device model and SDK level, and a throwable is first rendered to its stack trace text.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.os.Build;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.MedicalApplication;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.BaseUserManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class UmengAnalyticsUtil {

	/**
	 * 上报错误日志信息
	 * 
	 * @param pErrorMsg
	 *            异常错误日志信息
	 */
	public static void reportError(String pErrorMsg) {
		MobclickAgent.reportError(MedicalApplication.getInstance(),mobileInfo()+pErrorMsg);
	}

	/**
	 * 上报异常错误信息
	 * 
	 * @param pErrorThrowable
	 *            异常错误
	 */
	public static void reportError(Throwable pErrorThrowable) {
		MobclickAgent.reportError(MedicalApplication.getInstance(), mobileInfo()+exception(pErrorThrowable));
	}

	private static String mobileInfo(){
		StringBuffer errorMsg = new StringBuffer();
		errorMsg.append("userName=");
		errorMsg.append(BaseUserManager.getUserAccount(MedicalApplication.getInstance()));
		errorMsg.append(" mode=");
		errorMsg.append(Build.MODEL);
		errorMsg.append(" sdk=");
		errorMsg.append(Build.VERSION.SDK);
		// The prefix ends with this label, so the message follows it directly after the account,
		// model and SDK fields.
		errorMsg.append(" errorMsg=");
		return errorMsg.toString();
	}

	
	/**
	 * 将异常堆栈信息转换成文本
	 * 
	 * @param t
	 *            异常
	 * @return String 异常堆栈信息文本
	 */
	public static String exception(Throwable t) {
		if (t == null) {
			// A null throwable gives null, which reportError then appends as the text null.
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			t.printStackTrace(new PrintStream(baos));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// Converts the printed trace to text with the default charset.
		return baos.toString();
	}
	
}
