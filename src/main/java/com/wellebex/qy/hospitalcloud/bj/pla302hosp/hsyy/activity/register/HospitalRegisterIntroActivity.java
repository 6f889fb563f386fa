/*
 * A hospital registration intro screen that only reuses UnderConstructionActivity.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.register;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;

public class HospitalRegisterIntroActivity extends UnderConstructionActivity {
}
