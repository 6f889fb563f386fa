package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.register;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart.ShowDoctorActivity;

/**
 * 我的医生: the listStroedDocs reply shown as ShowDoctorActivity shows a department's doctors.
 */
public class MyDoctorListActivity extends ShowDoctorActivity {
}
