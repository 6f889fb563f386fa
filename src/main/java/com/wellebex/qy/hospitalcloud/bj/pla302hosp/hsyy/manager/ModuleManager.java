/*
 * Routes taps on the app's module tiles to the screen for each module. clickModels maps a view id
 * to one of the static request methods. Each request method asks the passed HsBaseActivity to
 * build a style with makeStyle and then opens it with openActivity, sometimes passing a JSON
 * string as payload. The makeStyle arguments are the target activity class, a module type code, a
 * title, a left button name and label, and a right button name and label. Most screens open at
 * once, but requestConsult first fetches a department list from the server and opens the list
 * screen only from the HTTP success callback. No state is kept: every method works only on the
 * activity it is given.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor.PatientList;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart.DepartListActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.diagnew.SymptomCheckerBackupActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.examine.TjEnterActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.feequery.FeeEnterActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.gravida.AntenatalStartActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.healtharchive.HealthArchiveEnterActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.healthpedia.KnowledgeMainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital.HospitalNavigationActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media.MediaArticleList;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media.ServiceActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.register.HospitalRegisterIntroActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.report.ReportEnterActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.satisfaction.SurveyMainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseFragment;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class ModuleManager extends HsBaseFragment {
	
	/**
	 * Ids that match no case fall to the default branch and open nothing. The register and pay
	 * tiles both open the under-construction screen, and card recharge reaches the same screen
	 * through requestRecharge, so three tiles share one destination.
	 */
	public static void clickModels(int resId, HsBaseActivity mParent) {
		switch (resId) {
		case R.id.mui_module_register:
			requestUnderConstruction(mParent);
			break;
		case R.id.mui_module_healthpedia:
			requestHealthpedia(mParent);
			break;
		case R.id.mui_module_gravida:
			requestGravida(mParent);
			break;
		case R.id.mui_module_medreport:
			requestGetReport(mParent);
			break;
		case R.id.mui_module_specialdep:
			requestHospitalIntro(mParent);
			break;
		case R.id.mui_module_hospital_nav:
			requestHospitalToNav(mParent);
			break;
		case R.id.mui_module_goodbirth:
			requestSymptomChecker(mParent);	
			break;
		case R.id.mui_module_medical_guide:
			requestMedicalGuide(mParent);
			break;
		case R.id.mui_module_satisfaction:
			requestSatisfaction(mParent);
			break;
		case R.id.mui_module_special_doctor:
			requestSpecialDoctor(mParent);
			break;
		case R.id.mui_module_card_recharge:
			requestRecharge(mParent);
			
			break;
		case R.id.mui_module_searchfree:
			requestFee(mParent);
			break;
		case R.id.mui_module_zhiweibing:
			requestZhi(mParent);
			break;
		case R.id.mui_module_tj:
			requestTj(mParent);
			break;
		case R.id.mui_module_linecell:
			requestLineCell(mParent);
			break;
		case R.id.mui_module_pay:
			requestUnderConstruction(mParent);
			break;
		case R.id.mui_module_cancer:
			requestConsult(mParent);
			break;
		case R.id.mui_module_health_archive:
			requestHealthArchive(mParent);
			break;
		default:
			break;
		}
	}

	

	private static void requestMedicalGuide(HsBaseActivity mParent) {
		
		// The last two makeStyle arguments are null here, as in most methods in this file.
		// requestZhi is the one that passes a right-button name and label for a scan button. The
		// payload argument is null, so the service screen gets no extra data.
		mParent.openActivity(mParent.makeStyle(ServiceActivity.class, ModuleConstants.MODULE_TYPE_SERVICE,
				"服务指南", "back", "返回", null, null), null);
	}

    private static void requestSatisfaction(HsBaseActivity mParent) {
		
		mParent.openActivity(mParent.makeStyle(SurveyMainActivity.class, ModuleConstants.MODULE_TYPE_SATISFACTION,
				"满意度调查", "back", "返回", null, null), null);
	}
	private static void requestZhi(HsBaseActivity mParent) {
		// Uses the literal module type 0x12 instead of a ModuleConstants value, and it is the only
		// style here with a second button.
		mParent.openActivity(mParent.makeStyle(PatientList.class, 0x12,
				"治未病", "back", "返回", "btn_scan", "扫描"), null);
	}
	
	

	public static void requestUnderConstruction(HsBaseActivity mParent) {
		// Public so other screens can reuse it. Its module type is the literal 0x14.
		mParent.openActivity(mParent.makeStyle(UnderConstructionActivity.class, 0x14,
				"正在建设中", "back", "返回", null, null), null);
	}

	public static void requestRegister(HsBaseActivity mParent) {
		
		JSONObject jsonReq = new JSONObject();
		// The target screen receives the payload {"flag":1} as a JSON string, not as an object.
		JsonUtils.put(jsonReq, "flag", 1);
		
		mParent.openActivity(mParent.makeStyle(HospitalRegisterIntroActivity.class, ModuleConstants.MODULE_TYPE_REG,
				"预约须知", "back", "返回", null, null), jsonReq.toString());
	}
	
	public static void requestHealthpedia(HsBaseActivity mParent) {
		mParent.openActivity(mParent.makeStyle(KnowledgeMainActivity.class, ModuleConstants.MODULE_TYPE_KB,
				"健康百科", "back", "返回", null, null), null);
	}
	
	public static void requestHospitalIntro(HsBaseActivity mParent) {
	   // Calls the private two-argument overload with MODULE_TYPE_HOS. That overload opens
	   // DepartListActivity, the same list screen requestConsult opens, so the module type is what
	   // tells the two uses apart.
	   requestRegister(ModuleConstants.MODULE_TYPE_HOS, mParent);
		}
	
	public static void requestGravida(HsBaseActivity mParent) {
		mParent.openActivity(mParent.makeStyle(AntenatalStartActivity.class, ModuleConstants.MODULE_TYPE_GRAVIDA,
				"健康孕妈", "back", "返回", null, null), null);
		}

	public static void requestGetReport(HsBaseActivity mParent) {
		mParent.openActivity(mParent.makeStyle(ReportEnterActivity.class, ModuleConstants.MODULE_TYPE_GETREPORT,
				"查报告单", "back", "返回", null, null), null);
	}

	public static void requestSymptomChecker(HsBaseActivity mParent) {
		// Module type is the literal 0x00.
		mParent.openActivity(mParent.makeStyle(SymptomCheckerBackupActivity.class, 0x00,
				"智能导诊", "back", "返回", null, null), null); 
	}

public static void requestConsult(HsBaseActivity mParent){
	
			try{
				Ioc ioc = Ioc.getIoc();
				final String hid = ioc.getConfigValue("hospital_id");
				String ip = ioc.getConfigValue("server_ip");
				String port = ioc.getConfigValue("server_port");
				// With host H from getServerHost and hospital_id 12, the URL is
				// H/12/sect/v11/listSects. The request is asynchronous, so this method returns
				// before either callback runs.
				final String reqUrl = CloudUtils.getServerHost(ip, port)
						+ "/"  + hid
						+ "/sect/v11/listSects";//获取科室信息

				CloudUtils.sendGetRequest(reqUrl, true, mParent, new JsonResultHandler() {

					@InjectHttpErr
					protected void onFailure(ResponseEntity entity) {
						// On HTTP failure the user sees the request_fail string, and the URL and
						// error message are reported to the server.
						MessageUtils.showMessage(mParent,
								mParent.getResources().getString(R.string.request_fail));
						CommonApiUpsendUtils.sendExceptionToServer(mParent, reqUrl, entity.getMessage());
					}
		
					@InjectHttpOk
					protected void onSuccess(ResponseEntity entity) {
						JSONObject json = entity.getResponse();
						// The server response is passed on with an added "module": 259 entry
						// before being turned into a string for DepartListActivity.
						JsonUtils.put(json, "module", 259);	//识别子模块
						
						mParent.openActivity(mParent.makeStyle(DepartListActivity.class, ModuleConstants.MODULE_TYPE_CONSULATION,
								"专家咨询", "back", "返回", null, null), json.toString());
					}
				});
				
			}catch(Exception e){
				e.printStackTrace();
			}
	
	}

	public static void requestLineCell(HsBaseActivity mParent) {
		mParent.openActivity(mParent.makeStyle(CellSystemEnterValiCardActivity.class, ModuleConstants.MODULE_TYPE_LINECELL,
				"就诊叫号", "back", "返回", null, null), null);
	}

	public static void requestTj(HsBaseActivity mParent) {
		mParent.openActivity(mParent.makeStyle(TjEnterActivity.class, ModuleConstants.MODULE_TYPE_TJ,
				"体检套餐", "back", "返回", null, null), null);
	}
	public static void requestSpecialDoctor(HsBaseActivity mParent) {
		 // Sends {"media_name":21} as the payload. If put or openActivity throws, the empty catch
		 // means nothing opens and nothing is reported.
		 JSONObject jsonData = new JSONObject();
            try {
     
                    jsonData.put("media_name", 21);
                    mParent.openActivity(mParent.makeStyle( MediaArticleList.class, 0x0,
            				"特色医技","back", "返回", null, null), jsonData.toString());
                    
            } catch (Exception e) {
            }
        }

	
	public static void requestHealthArchive(HsBaseActivity mParent) {
		mParent.openActivity(mParent.makeStyle(HealthArchiveEnterActivity.class, ModuleConstants.MODULE_TYPE_HEALTH_ARCHIVE,
				"健康档案", "back", "返回", null, null), null);
	}
	
	public static void requestHospitalToNav(HsBaseActivity mParent) {
		mParent.openActivity(mParent.makeStyle(HospitalNavigationActivity.class, ModuleConstants.MODULE_TYPE_NAV,
				"医院导航", "back", "返回", null, null), null);
	}
	
	public static void requestRecharge(HsBaseActivity mParent){
		// Delegates to the under-construction screen.
		requestUnderConstruction(mParent);
	}
	
	public static void requestFee(HsBaseActivity mParent){
		mParent.openActivity(mParent.makeStyle(FeeEnterActivity.class, ModuleConstants.MODULE_TYPE_SEARCHFREE,
				"费用查询", "back", "返回", null, null), null);
	}
	
	/**
	 * Overloads the public requestRegister by parameter list. It opens DepartListActivity with
	 * whatever module type the caller supplies and no payload.
	 */
	private static void requestRegister(int moduleType, HsBaseActivity mParent) {
		// 医院介绍
		mParent.openActivity(mParent.makeStyle(DepartListActivity.class, moduleType,
				"医院介绍", "back", "返回", null, null), null);
	}
}
