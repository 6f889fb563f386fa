/*
 * A feedback screen that only reuses UnderConstructionActivity and adds nothing of its own.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.leftmenu;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;

public class FeedbackActivity extends UnderConstructionActivity {
}
