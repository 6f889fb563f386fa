/*
 * Integer codes that tag each module type. The values are unique but not contiguous: 10 to 15 and
 * 26 to 31 are unused.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

/**
 * 公用常量类
 * 
 * 
 */
public class ModuleConstants {

	/**以下为Module的类型*/
	public static final int MODULE_TYPE_MAIN = 0;
	public static final int MODULE_TYPE_USER = 1;
	public static final int MODULE_TYPE_REG = 2;
	public static final int MODULE_TYPE_DEP = 3;
	public static final int MODULE_TYPE_KB = 4;
	public static final int MODULE_TYPE_HOS = 5;
	public static final int MODULE_TYPE_FORUM = 6;
	public static final int MODULE_TYPE_GRAVIDA = 7;
	public static final int MODULE_TYPE_SYMPTOM = 8;
	public static final int MODULE_TYPE_BANNER = 9;
	
	public static final int MODULE_TYPE_HEALTH_ARCHIVE = 20;
	public static final int MODULE_TYPE_CARD_RECHARGE = 21;	//一卡通充值
	public static final int MODULE_TYPE_CONSULATION = 22;
	public static final int MODULE_TYPE_NAV = 23; //导航栏
	public static final int MODULE_TYPE_SATISFACTION = 24; //满意度调查
	public static final int MODULE_TYPE_BODYCLICK = 25;
	public static final int MODULE_TYPE_SERVICE = 32;
	
	public static final int MODULE_TYPE_REGION1 = 33;
	
	/**
	 * 16 to 19 are declared after 33, so the list does not read in numeric order.
	 */
	public static final int MODULE_TYPE_LINECELL = 17;
	public static final int MODULE_TYPE_GETREPORT = 16; //化验报告查询
	
	public static final int MODULE_TYPE_TJ = 19; //检查结果查询
	public static final int MODULE_TYPE_SEARCHFREE = 18; //全文检索
	 

	
}
