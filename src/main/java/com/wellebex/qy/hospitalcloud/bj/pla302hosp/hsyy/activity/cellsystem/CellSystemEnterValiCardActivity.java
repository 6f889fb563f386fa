/*
 * Opens the shared under-construction screen; every behaviour is inherited from
 * UnderConstructionActivity.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.cellsystem;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;

public class CellSystemEnterValiCardActivity extends UnderConstructionActivity {
}
