/*
 * Shows the under-construction screen, inheriting all behaviour from UnderConstructionActivity.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.diagnew;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;

public class SymptomCheckerBackupActivity extends UnderConstructionActivity {
}
