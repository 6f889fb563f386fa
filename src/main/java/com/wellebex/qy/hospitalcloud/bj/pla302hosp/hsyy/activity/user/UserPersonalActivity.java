/*
 * Shows and edits a signed-in user's personal profile: renderContentView decodes the profile it is
 * given, fills the text views and then fetches the avatar. Row taps reach click through the
 * injection framework and either open an edit screen or a sex dialog. Edits return through
 * onActivityResult or the dialog listener and are posted to the updatePu endpoint, and plData and
 * the labels change only after the server answers true. Avatar changes run pick or capture, an
 * optional crop, a downscale to a PNG on external storage and then an upload. plData and
 * mAvatarUploaded are the state these paths share.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.PersonalNewData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.dialog.SexDialog;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.loopj.android.http.RequestParams;
import com.medutilities.CommonUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;
import com.medutilities.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_user_personal)
public class UserPersonalActivity extends HsBaseActivity {
	/**
	 * Holds the views the injection framework binds by field name. The six layout rows get their
	 * click listener wired to click(View), while the image and text fields are only written to.
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		public RelativeLayout lytAddress;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public RelativeLayout lytCompany;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public RelativeLayout lytMyAvatar;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public RelativeLayout lytNickname;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public RelativeLayout lytPhone;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public RelativeLayout lytSex;
		public ImageView imgUser;
		public TextView txtAddress;
		public TextView txtCompany;
		public TextView txtNickname;
		public TextView txtPhone;
		public TextView txtSex;
	}
	private static final String LOG_TAG = UserPersonalActivity.class
			.getSimpleName();
	/**
	 * Request codes that onActivityResult uses to tell image pick, camera capture, crop and the
	 * edit screen apart. REQUEST_PERSONAL_INFO is matched before the result code is checked, so
	 * results from the edit screen are handled whatever their result code.
	 */
	private static int REQUEST_CODE_GET_IMAGE = 1;
	private static int REQUEST_CODE_CAPTURE = 2;
	private static int REQUEST_CROP_IMAGE = 3;
	private static int REQUEST_PERSONAL_INFO = 4;
	@InjectAll
	Views vs;
	/**
	 * Current profile. It is null until renderContentView parses it. Edits change it only after
	 * the server confirms them, except the phone number, which is taken straight from the edit
	 * screen's result.
	 */
	private PersonalNewData plData = null;
	/**
	 * Set once a downloaded or uploaded avatar is shown. While it is false, a confirmed sex update
	 * redraws the sex-based default avatar.
	 */
	private boolean mAvatarUploaded = false;
	/**
	 * Fixed temp files in the external storage root. The camera writes to the captured path, the
	 * crop tool to the cropped path, and updateAvatar writes the downscaled PNG it uploads to the
	 * scaled path. deleteTempImages removes all three after the server answers an upload.
	 */
	private String mCapturedImagePath = Environment
			.getExternalStorageDirectory().toString()
			+ "/hs_captured.png";
	private String mCroppedImagePath = Environment.getExternalStorageDirectory()
			.toString() + "/hs_cropped.png";
	private String mScaledImagePath = Environment.getExternalStorageDirectory()
			.toString() + "/hs_scaled.png";
	
	/**
	 * Dispatches row taps. The nickname, address and company rows open ModifyActivity with a JSON
	 * payload whose result_type (2, 5 or 6) says which field to edit. onActivityResult later
	 * compares the returned result code against these same numbers.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.lytNickname: {
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("result_type", 2);
				jsonData.put("result_data", plData.toJson());
				openActivityForResult(REQUEST_PERSONAL_INFO, makeStyle(ModifyActivity.class, mModuleType, "更改昵称", "back", "返回", null, "保存"), jsonData.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.lytSex: {
			// The dialog gets the current profile JSON. The listener maps the male button to 1 and
			// any other choice to 0, and calls the server only when that differs from plData's
			// sex. The dialog is dismissed either way.
			final SexDialog dlgSex = new SexDialog(this, plData.toJson());
			dlgSex.setOnSexChangeListener(new RadioGroup.OnCheckedChangeListener() {		
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int sex = checkedId == R.id.dialog_sex_man_button ? 1 : 0;
					if (sex != plData.getSex()) {
						String hid = Ioc.getIoc().getConfigValue("hospital_id");
						String ip = Ioc.getIoc().getConfigValue("server_ip");
						String port = Ioc.getIoc().getConfigValue("server_port");
						final String reqUrl = CloudUtils.getServerHost(ip,port)
								+ "/" + hid + "/qzjData/v11/updatePu";
						try {
							// Works on a copy so plData keeps the old sex until the server
							// confirms the change.
							final PersonalNewData newData = new PersonalNewData(plData);
							newData.setSex(sex);
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("usId", newData.getUsId());
							jsonObj.put("hosId", newData.getHosId());
							jsonObj.put("mobilePhone", newData.getMobilePhone());
							// A stored value of -1 is sent as 1 for both isMarriage and sex, so
							// the server never receives -1 for these fields.
							jsonObj.put("isMarriage", -1 == newData.getIsMarriage() ? 1 : newData.getIsMarriage());
							jsonObj.put("sex", -1 != newData.getSex() ? newData.getSex() : 1);
							jsonObj.put("nickname", newData.getNickname());
							jsonObj.put("company", newData.getCompany());
							jsonObj.put("address", newData.getAddress());
							CloudUtils.sendPostRequest(reqUrl, jsonObj,false, mThis, new JsonResultHandler() {
								@InjectHttpOk
								private void success(ResponseEntity entity) {
									System.out.println(entity);
									String key = PreferUtils
											.getPrefString(mThis,
													"keyvalue", "");
									// A successful response carries rtnObj, which is decoded with
									// the key stored under keyvalue when encStatus is set. Only
									// the literal string true applies the new sex to the label and
									// to plData.
									if(entity.isSuccessResult()){
										boolean encStatus = JsonUtils.getBoolean(entity.getResponse(),"encStatus");
										String rtnObj = JsonUtils.getStr(entity.getResponse(),"rtnObj");
										if(!TextUtils.isEmpty(rtnObj)){
											String keyConfig;
											if(encStatus){
												keyConfig = HsMedDes.decDes(rtnObj,key);
											}else{
												keyConfig = rtnObj;
											}
											if("true".equals(keyConfig)){
												vs.txtSex
													.setText(1 == newData
														.getSex() ? "男"
														: "女");
												plData.setSex(newData.getSex());
											}
										}
										// The default avatar's picture depends on sex, so it is
										// redrawn unless a real avatar is already shown.
										if(!mAvatarUploaded){
											setDefaultAvatar();
										}
									}else{
										ToastUtils.showToast(mThis, entity.getMessage());
									}
								}
								@InjectHttpErr
								private void fail(ResponseEntity entity) {
									ToastUtils.showToast(mThis, 
											getResources().getString(R.string.request_fail));
									CommonApiUpsendUtils.sendExceptionToServer(mThis,
											reqUrl, entity.getMessage());
								}
							});
						} catch (Exception e) {
							CommonApiUpsendUtils.sendExceptionToServer(mThis,
									reqUrl, e.getMessage());
						}
					}
					dlgSex.dismiss();
				}
			});
			dlgSex.show();
			break;
		}
		case R.id.lytAddress: {
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("result_type", 5);
				jsonData.put("result_data", plData.toJson());
				openActivityForResult(REQUEST_PERSONAL_INFO, makeStyle(ModifyActivity.class, mModuleType, "更改地址", "back", "返回", null, "保存"), jsonData.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.lytCompany: {
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("result_type", 6);
				jsonData.put("result_data", plData.toJson());
				openActivityForResult(REQUEST_PERSONAL_INFO, makeStyle(ModifyActivity.class, mModuleType, "更改公司", "back", "返回", null, "保存"), jsonData.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.lytMyAvatar: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.avatar_dialog_title);
			builder.setItems(R.array.avatar_dialog_items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
						break;
					}
					case 1: {
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);						
						if (CommonUtils.isExternalStorageAvailable()) {
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturedImagePath)));
							intent.putExtra("return-data", true);
							startActivityForResult(intent, REQUEST_CODE_CAPTURE);
						} else {
							Toast.makeText(UserPersonalActivity.this, R.string.external_storage_alert,
									Toast.LENGTH_LONG).show();
						}
						break;
					}
					default: {
						break;
					}
					}
				}
			}).show();
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Removes whichever of the three temp image files exist and skips the missing ones.
	 */
	private void deleteTempImages() {
		File file = new File(mCapturedImagePath);
		if (file.exists()) {
			file.delete();
		}
		file = new File(mCroppedImagePath);
		if (file.exists()) {
			file.delete();
		}
		file = new File(mScaledImagePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Downloads the avatar to a file whose path arrives as the success text, then decodes and
	 * shows it. A decode that yields null leaves the current image in place, while a failed
	 * download falls back to the default avatar.
	 */
	private void downloadAvatar(String url) {
		XCloudUtils.downloadImage(this, url, new TextResultHandler() {
			@Override
			protected void onFailure(int statusCode, String text) {
				LogUtils.logInfo(LOG_TAG, "downloadImage failed!");
				setDefaultAvatar();
			}
			@Override
			protected void onSuccess(int statusCode, String text) {
				Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
				if (bitmap != null) {
					vs.imgUser.setImageBitmap(bitmap);
					mAvatarUploaded = true;
				}
				LogUtils.logInfo(LOG_TAG, "downloadImage successful! filename="
						+ text);
			}
		});
	}

	/**
	 * Picks a decode sample size so the longer side ends near 180 pixels, truncating toward a
	 * larger result. For 720x480, w is not below h, so scale = 180/720 = 0.25 and the factor is 4,
	 * which gives 180x120. For 500x300, 180/500 = 0.36 and 1/0.36 = 2.77 truncates to 2. Sizes of
	 * at most 180 on both sides, including -1 from a failed bounds decode, give factor 1.
	 */
	private int getFitinScaleFactor(int image_w, int image_h) {
		int scaleFacor;
		if (image_w <= 180 && image_h <= 180) {
			scaleFacor = 1;
		} else {
			float scale;
			if (image_w < image_h) {
				scale = 180.0f / (float) image_h;
			} else {
				scale = 180.0f / (float) image_w;
			}
			scaleFacor = (int) (1.0f / scale);
		}
		return scaleFacor;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PERSONAL_INFO) {
			try {
				Bundle bundle = data.getExtras();
				String strData;
				// Result code 3 carries a new phone number that is applied locally without a
				// server call. Every other code carries the full edited profile JSON, which is
				// posted to updatePu.
				if(3 == resultCode){
					strData = bundle.getString("result_data");
					if(strData != null){
						plData.setMobilePhone(strData);
						vs.txtPhone.setText(strData);
					}
				}else{
					strData = bundle.getString("result_data");
					JSONObject jsonData = new JSONObject(strData);
					final PersonalNewData newData = new PersonalNewData(jsonData);
					String hid = Ioc.getIoc().getConfigValue("hospital_id");
					String ip = Ioc.getIoc().getConfigValue("server_ip");
					String port = Ioc.getIoc().getConfigValue("server_port");
					final String reqUrl = CloudUtils.getServerHost(ip,port)
							+ "/" + hid + "/qzjData/v11/updatePu";
					// The result code is kept so the callback knows which single label to refresh:
					// 2 for nickname, 5 for address, 6 for company.
					final int result = resultCode;
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("usId", newData.getUsId());
					jsonObj.put("hosId", newData.getHosId());
					jsonObj.put("mobilePhone", newData.getMobilePhone());
					jsonObj.put("isMarriage", -1 == newData.getIsMarriage() ? 1 : newData.getIsMarriage());
					jsonObj.put("sex", -1 == newData.getSex() ? 1 : newData.getSex());
					jsonObj.put("nickname", newData.getNickname());
					jsonObj.put("company", newData.getCompany());
					jsonObj.put("address", newData.getAddress());
					CloudUtils.sendPostRequest(reqUrl, jsonObj, true, mThis, new JsonResultHandler() {
						@InjectHttpOk
						private void success(ResponseEntity entity) {
							System.out.println(entity);
							String key = PreferUtils
									.getPrefString(mThis,
											"keyvalue", "");
							boolean encStatus = JsonUtils.getBoolean(entity.getResponse(),"encStatus");
							if(entity.isSuccessResult()){
								String rtnObj = JsonUtils.getStr(entity.getResponse(),"rtnObj");
								if(!TextUtils.isEmpty(rtnObj)){
									String keyConfig;
									if(encStatus){
										keyConfig = HsMedDes.decDes(rtnObj,key);
									}else{
										keyConfig = rtnObj;
									}
									// Only a confirmed true replaces plData with the edited
									// profile. Any other reply leaves both plData and the labels
									// unchanged.
									if("true".equals(keyConfig)){
										plData = newData;
										if (2 == result) {
											vs.txtNickname
											.setText(newData.getNickname());
								} else if (5 == result) {
									vs.txtAddress
											.setText(newData.getAddress());
								} else if (6 == result) {
									vs.txtCompany
											.setText(newData
													.getCompany());
								}
									}
								}
							}else{
								MessageUtils.showMessage(mThis, entity.getMessage());
							}
						}
						@InjectHttpErr
						private void fail(ResponseEntity entity) {
							MessageUtils.showMessage(mThis, 
									getResources().getString(R.string.request_fail));
							CommonApiUpsendUtils.sendExceptionToServer(mThis,
									reqUrl, entity.getMessage());
						}
					});
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK) {
			// A picked image is cropped when a crop activity exists and storage is available;
			// otherwise the original file goes straight to updateAvatar. The camera branch works
			// the same way on the fixed captured file.
			if (requestCode == REQUEST_CODE_GET_IMAGE) {
				String filePath = CommonUtils.getFilePathFromURI(this, data.getData());
				if (filePath != null) {
					if (!startCropImage(Uri.fromFile(new File(filePath)))) {
						updateAvatar(filePath);
					}
				} else {
					Toast.makeText(this, R.string.file_not_exist_alert, Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE) {
				if (!startCropImage(Uri.fromFile(new File(mCapturedImagePath)))) {
					updateAvatar(mCapturedImagePath);
				}
			} else if (requestCode == REQUEST_CROP_IMAGE) {
				// The crop tool was told to write to the cropped path, so that file is the one
				// scaled and uploaded.
				updateAvatar(mCroppedImagePath);
			}
		}
	}

	/**
	 * Asks the server for the patient image record, and a url under image starts a download. Every
	 * other outcome of a completed call shows the default avatar: result false, no image object,
	 * an empty url, null json or a non-success result. An HTTP error only shows a toast and
	 * reports the exception.
	 */
	private void requestAvatar() {
		final String reqUrl = UrlConfig.getPatientImageUrl(this);
		try {
			CloudUtils.sendGetRequest(reqUrl, false, mThis, new JsonResultHandler() {
				@InjectHttpOk
				private void success(ResponseEntity entity) {
					System.out.println(entity);
					if(entity.isSuccessResult()){
						JSONObject json = entity.getResponse();
						if (json != null) {
							LogUtils.logInfo(LOG_TAG, "requestAvatar successful! json=" + json.toString());
							boolean result = JsonUtils.getBoolean(json, "result", false);
							if (result) {
								JSONObject jsonImage = JsonUtils.getJson(json, "image");
								if (jsonImage != null) {
									String url = JsonUtils.getStr(jsonImage, "url");
									if (!TextUtils.isEmpty(url)) {
										downloadAvatar(url);
									} else {
										setDefaultAvatar();
									}
								} else {
									setDefaultAvatar();
								}
							} else {
								setDefaultAvatar();
							}
						} else {
							LogUtils.logInfo(LOG_TAG, "requestAvatar successful! json=null!");
							setDefaultAvatar();
						}
					}else{
						LogUtils.logInfo(LOG_TAG, "requestAvatar failed!");
						setDefaultAvatar();
					}
				}

				@InjectHttpErr
				private void fail(ResponseEntity entity) {
					Toast.makeText(mThis, "网络请求失败", Toast.LENGTH_LONG).show();
					CommonApiUpsendUtils.sendExceptionToServer(mThis,
							reqUrl, entity.getMessage());
				}
			});
		} catch (Exception e) {
			CommonApiUpsendUtils.sendExceptionToServer(mThis,
					reqUrl, e.getMessage());
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonData) {
		setEditable(vs.lytNickname, R.id.user_personal_nickname_arrow);
		setEditable(vs.lytSex, R.id.user_personal_sex_arrow);
		setEditable(vs.lytMyAvatar, null);
		JSONObject json = CommonManager.parseToData(jsonData);
		boolean encStatus = JsonUtils.getBoolean(json,"encStatus");
		String rtnObj = JsonUtils.getStr(json,"rtnObj");
		if(encStatus){
			rtnObj = HsMedDes.decDes(rtnObj,
					PreferUtils.getPrefString(mThis, "keyvalue", ""));
		}		
		try {
			JSONObject jsonObj = new JSONObject(rtnObj);
			plData = new PersonalNewData(jsonObj);
			vs.txtNickname.setText(plData.getNickname());
			vs.txtSex.setText(1 == plData.getSex() ? "男" : "女");
			// An empty phone in the profile falls back to the number UserManager holds.
			vs.txtPhone.setText(TextUtils.isEmpty(plData.getMobilePhone()) ? UserManager.getPhone(mThis)	: plData.getMobilePhone());
			vs.txtAddress.setText(plData.getAddress());
			vs.txtCompany.setText(plData.getCompany());
			requestAvatar();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the background, not the image bitmap, to the sex-based picture. Sex 0 gives the woman
	 * drawable and every other value, including -1, gives the man drawable. Nothing happens before
	 * plData exists.
	 */
	private void setDefaultAvatar() {
		if (plData != null) {
			if ((plData.getSex() == 0)) {
				vs.imgUser
						.setBackgroundResource(R.drawable.user_woman);
			} else {
				vs.imgUser
						.setBackgroundResource(R.drawable.user_man);
			}
		}
	}

	/**
	 * Only user type 1 may edit. For any other type the row stops responding to clicks, and when
	 * an arrow id is given and found, that arrow is hidden. The avatar row passes null because it
	 * has no arrow.
	 */
	private void setEditable(RelativeLayout infoLayout,
			Integer arrowImageViewID) {
		int userType = UserManager.getUserType(this);
		if (userType == 1) {
			infoLayout.setClickable(true);
		} else {
			infoLayout.setClickable(false);
			if (arrowImageViewID != null) {
				ImageView imageView = (ImageView) findViewById(arrowImageViewID);
				if (imageView != null) {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Returns true only when a crop activity was found and started. False tells the caller to use
	 * the uncropped file, either because no activity resolves the crop intent or because external
	 * storage is unavailable.
	 */
	private boolean startCropImage(Uri uri) {
		boolean bRet = false;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		int size = list.size();
		if (size > 0) {
			// request a square 180x180 crop written to mCroppedImagePath
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 180);
			intent.putExtra("outputY", 180);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", false);
			if (CommonUtils.isExternalStorageAvailable()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						mCroppedImagePath)));
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.PNG.toString());
				startActivityForResult(intent, REQUEST_CROP_IMAGE);
				bRet = true;
			} else {
				Toast.makeText(this, R.string.external_storage_alert,
						Toast.LENGTH_LONG).show();
			}
		}
		return bRet;
	}

	/**
	 * Decodes in two passes so a large photo is never loaded at full size. The first pass reads
	 * only the dimensions, and the second decodes with the sample size from getFitinScaleFactor.
	 */
	private void updateAvatar(String filePath) {
		if (filePath != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			int scaleFactor = getFitinScaleFactor(opts.outWidth, opts.outHeight);
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scaleFactor;
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
			// A file that is missing or no picture leaves the shown picture as it is and uploads nothing.
			if (bitmap == null) {
				return;
			}
			
			vs.imgUser.setImageBitmap(bitmap);
			
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(mScaledImagePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (outputStream != null) {
				// The PNG is written to the scaled path and uploaded only if compression
				// succeeded; PNG is lossless, so the quality value 90 is ignored.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)) {
					uploadAvatar(mScaledImagePath);
				}
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace(); 
				}
			}
		}
	}

	/**
	 * Posts the file as a multipart field named file with request type 0, and a missing file sends
	 * nothing. Temp images are deleted whenever the server answers, successful or not, but kept
	 * after an HTTP error.
	 */
	private void uploadAvatar(String filePath) {
		final String reqUrl =UrlConfig.getPatientImageUrl(mThis);
		if (filePath != null) {
			try{
				File file = new File(filePath);
				if (file.exists()) {
					RequestParams submitParam = new RequestParams();
					submitParam.put("file", file);
					InternetConfig iConfig = new InternetConfig();
					iConfig.setRequest_type(0);
					iConfig.setParams(submitParam);
					CloudUtils.sendRequest(reqUrl, null, iConfig, true, mThis, new JsonResultHandler() {
						@InjectHttpOk
						private void success(ResponseEntity entity) {
							System.out.println(entity);
							if(entity.isSuccessResult()){
								deleteTempImages();
								mAvatarUploaded = true;
							}else{
								deleteTempImages();
							}
						}
						@InjectHttpErr
						private void fail(ResponseEntity entity) {
							MessageUtils.showMessage(mThis, 
									getResources().getString(R.string.request_fail));
							CommonApiUpsendUtils.sendExceptionToServer(mThis,
									reqUrl, entity.getMessage());
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
				CommonApiUpsendUtils.sendExceptionToServer(mThis,
						reqUrl, e.getMessage());
			}
		}
	}

}
