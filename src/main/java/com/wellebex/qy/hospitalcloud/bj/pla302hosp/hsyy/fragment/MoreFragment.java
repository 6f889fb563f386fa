/*
 * Declares a fragment that adds nothing to HsBaseFragment.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseFragment;

public class MoreFragment extends HsBaseFragment {
}
