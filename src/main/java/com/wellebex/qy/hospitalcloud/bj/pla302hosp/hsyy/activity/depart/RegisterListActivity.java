/*
 * Shows the under-construction screen, inheriting all behaviour from UnderConstructionActivity.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;

public class RegisterListActivity extends UnderConstructionActivity {
}
