/*
 * A report entry screen that only reuses UnderConstructionActivity, adding nothing.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.report;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;

public class ReportEnterActivity extends UnderConstructionActivity {
}
