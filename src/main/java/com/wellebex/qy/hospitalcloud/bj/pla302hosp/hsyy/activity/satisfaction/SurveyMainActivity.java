/*
 * A satisfaction survey screen that only reuses UnderConstructionActivity.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.satisfaction;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;

public class SurveyMainActivity extends UnderConstructionActivity {
}
