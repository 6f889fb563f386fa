package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.job;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.AppTestBase;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;

import org.junit.Test;

public class SmokeSigninTest extends AppTestBase {
	@Test
	public void signInShowsNickname() {
		MainActivity home = signIn("13800000001", "123456");
		assertEquals("张三", ((TextView) home.findViewById(R.id.mui_profile_text)).getText().toString());
	}
}
