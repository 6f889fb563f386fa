/*
 * Lets the user switch gesture-password protection on or off and change the gesture, keeping the
 * switch, the modify row and the "isfingerdec" preference in step. A checked switch goes with "0"
 * and a hidden modify row, and an unchecked switch goes with "1" and a visible row. Turning the
 * switch on with a stored "fingerpasswd" opens the verifier, and turning it off with none stored
 * opens the gesture editor. onActivityResult then confirms the switch and the flag when either
 * screen returns RESULT_OK. On every resume, onResume resets the view from whether "fingerpasswd"
 * is stored, so that value, not the flag, decides what is shown.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.GestureEditActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.GestureVerifyActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.widget.SwitchButton1;

public class UserFingerPasswordActivity extends Activity{
	private SwitchButton1 pushSwitchBtn;
	private RelativeLayout modifyFingerLayout;
	private Button goBack;
	private Context mContext;
	/**
	 * Request codes tell onActivityResult which child screen has returned; only codes 1 and 2
	 * change any state there.
	 */
	private static final int REQUESTCODE_FINGER = 1;
	private static final int REQUESTCODE_FINGERCLOSE = 2;
	private static final int REQUESTCODE_FINGERCFORGET = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fingerpassword);
		mContext=this;
		modifyFingerLayout=(RelativeLayout)findViewById(R.id.modifyFingerLayout);
		pushSwitchBtn = (SwitchButton1) findViewById(R.id.pushSwitch);
		goBack=(Button)findViewById(R.id.goback);
		goBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		// The starting view comes from the flag; the change listener is attached only further
		// down, so these setChecked calls run before any listener exists.
		String isFinger = PreferUtils.getPrefString(mContext, "isfingerdec", "");
		if ("1".equals(isFinger)) {
			pushSwitchBtn.setChecked(false);
			modifyFingerLayout.setVisibility(View.VISIBLE);
		} else {
			pushSwitchBtn.setChecked(true);
			modifyFingerLayout.setVisibility(View.GONE);
		}

		modifyFingerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The verifier opens with the extra "modifyfinger" set to "3" under code 3, and
				// onActivityResult takes no action for that code.
				Intent intent = new Intent(UserFingerPasswordActivity.this,GestureVerifyActivity.class);
				intent.putExtra("modifyfinger", "3");
				startActivityForResult(intent, REQUESTCODE_FINGERCFORGET);
			};
		});

		pushSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferUtils.setPrefString(mContext, "isfingerdec", "0");
					modifyFingerLayout.setVisibility(View.GONE);
					// Verification is asked for only when a gesture is stored; with none stored,
					// the flag and the row change and no child screen opens.
					if(!TextUtils.isEmpty(PreferUtils.getPrefString(mContext, "fingerpasswd", ""))){
						Intent intent = new Intent(UserFingerPasswordActivity.this,GestureVerifyActivity.class);
						intent.putExtra("close", "2");
						startActivityForResult(intent, REQUESTCODE_FINGERCLOSE);
					}
				} else {
					// With a gesture already stored, turning the switch off changes nothing here.
					if(TextUtils.isEmpty(PreferUtils.getPrefString(mContext, "fingerpasswd", ""))){
						Intent intent = new Intent(UserFingerPasswordActivity.this,GestureEditActivity.class);
						// startActivityForResult returns at once, so the flag and the row below
						// are set before the editor finishes; onResume later resets the switch and
						// the row from the stored gesture, but not the flag.
						startActivityForResult(intent, REQUESTCODE_FINGER);
						PreferUtils.setPrefString(mContext, "isfingerdec", "1");
						modifyFingerLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}
	
	@Override
	public void finish(){
		super.finish();
		// Applies the slide-out animation after every finish, including the one from the back
		// button.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK leave the flag and the switch as the listener set them.
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == REQUESTCODE_FINGER) {
					pushSwitchBtn.setChecked(false);
					PreferUtils.setPrefString(mContext, "isfingerdec", "1");
				}
				
				if (requestCode == REQUESTCODE_FINGERCLOSE) {
					pushSwitchBtn.setChecked(true);
					PreferUtils.setPrefString(mContext, "isfingerdec", "0");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// For example, with a gesture stored and the flag at "0", the switch still shows unchecked
		// and the row visible after this runs.
		if(TextUtils.isEmpty(PreferUtils.getPrefString(mContext, "fingerpasswd", ""))){
			pushSwitchBtn.setChecked(true);
			modifyFingerLayout.setVisibility(View.GONE);
		}else{
			pushSwitchBtn.setChecked(false);
			modifyFingerLayout.setVisibility(View.VISIBLE);
		}
	}
}
