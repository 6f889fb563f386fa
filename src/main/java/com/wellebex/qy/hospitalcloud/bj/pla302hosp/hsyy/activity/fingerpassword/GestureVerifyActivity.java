/*
 * Shows the gesture-pattern unlock screen and acts on the result according to the extras it was
 * started with. renderContentView reads the intent extras and the stored preferences first, then
 * builds the views. The views include a GestureContentView that checks strokes against the saved
 * pattern and calls back on success or failure. A success opens the edit screen, clears the stored
 * pattern, opens MainActivity or just finishes. Failures are counted in time, and from the fifth
 * failure on the screen only shows a locked message. The avatar is fetched over HTTP in two steps,
 * and the forget and other-account links sign the user out.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.view.GestureContentView;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.view.GestureDrawline;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;
import com.medutilities.LogUtils;

import org.json.JSONObject;

/**
 * 手势密码
 */
public class GestureVerifyActivity extends HsBaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = GestureVerifyActivity.class.getSimpleName();

    /**
     * Intent extra keys. ObtainExtraData reads both, and the intent code defaults to 0 when the
     * extra is absent.
     */
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

    private Context mContext;
    //手机号码
    private String mParamPhoneNumber;
    //意图
    private int mParamIntentCode;
    //顶部view
    private RelativeLayout mTopLayout;
    //标题
    private TextView mTextTitle;
    //取消
    private TextView mTextCancel;
    //用户头像
    private ImageView mImgUserLogo;
    //手机
    private TextView mTextPhoneNumber;
    //密码提示
    private TextView mTextTip;
    //手势框
    private FrameLayout mGestureContainer;
    //忘记密码
    private TextView mTextForget;
    //其它
    private TextView mTextOther;

    private GestureContentView mGestureContentView;
    //回退时间
    private long mExitTime = 0;
    /**
     * Number of failed gesture checks since this activity was created. It rises only in
     * checkedFail and is never reset here, so the count lasts as long as this screen instance.
     */
    private int time;
    private String userAccount;
    //手势密码
    private String fingerKey;
    //是否修改手势密码
    private String modifyfinger;
    //是否关闭手势密码
    private String close;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject intentExtras) {
        setContentView(R.layout.activity_gesture_verify);
        mContext = this;

        // modifyfinger "3" selects modify mode and close "2" selects close mode. Any other value,
        // including null, falls through to the normal unlock path in checkedSuccess and makes the
        // back key be swallowed.
        modifyfinger = getIntent().getStringExtra("modifyfinger");
        close = getIntent().getStringExtra("close");
        // 获取用户登录帐号
        userAccount = UserManager.getUserAccount(mContext);
        // 获得手势密码
        fingerKey = PreferUtils.getPrefString(mContext, "fingerpasswd", "");
        // A stored "1" means a correct pattern should open MainActivity. A missing key reads as
        // "", which just finishes the screen.
        isloadfinger = PreferUtils.getPrefString(mContext, "isloadfinger", "");

        // These reads must come before setUpViews, because the gesture view is built with
        // fingerKey and the account text is filled from userAccount.
        ObtainExtraData();

        setUpViews();

        setUpListeners();
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private void ObtainExtraData() {
        mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);

        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
    }

    private void setUpViews() {
        mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);

        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextCancel = (TextView) findViewById(R.id.text_cancel);

        mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
        mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        mTextOther = (TextView) findViewById(R.id.text_other_account);

        // 设置手机号
        if (!TextUtils.isEmpty(userAccount)) {
            mTextPhoneNumber.setText(userAccount);
        }

        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, true, fingerKey, new GestureDrawline.GestureCallBack() {

            @Override
            // 密码正确
            public void checkedSuccess() {
                // A correct pattern is ignored once four failures have been counted. For example,
                // after fails at time 0, 1, 2 and 3, time is 4, so even the right pattern only
                // shows the locked message.
                if (time < 4) {
                    mGestureContentView.clearDrawlineState(0L);
                    ToastUtils.showToast(mThis, "密码正确");
                    // Modify mode takes priority over close mode: the user goes on to
                    // GestureEditActivity and this screen is closed.
                    if ("3".equals(modifyfinger)) {
                        Intent intent = new Intent(GestureVerifyActivity.this, GestureEditActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Close mode stores an empty pattern under "fingerpasswd", the same key
                        // renderContentView reads, and returns without opening another screen.
                        if ("2".equals(close)) {
                            //给关闭手势密码付空
                            PreferUtils.setPrefString(mContext, "fingerpasswd", "");
                            finish();
                        } else {
                            //是否需要跳转到首页
                            if ("1".equals(isloadfinger)) {
                                // Opens the main screen with the app name as its title. Afterwards
                                // the flag is stored as "0", so the next successful unlock just
                                // finishes instead of opening MainActivity again.
                                Intent i = makeStyle(MainActivity.class, -993, getResources().getString(R.string.app_name), "uikit_header_navdrawer",
                                        "左边", null,
                                        null);
                                openActivity(i, null);
                                //重新置为0
                                PreferUtils.setPrefString(mThis, "isloadfinger", "0");
                            } else {
                                finish();
                            }

                        }

                    }
                } else {
                    mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码已锁定</font>"));
                }
            }

            @Override
            // 密码错误
            public void checkedFail() {
                // The 1300 ms delay keeps the wrong stroke visible before it is cleared. A success
                // clears at once with 0.
                mGestureContentView.clearDrawlineState(1300L);
                // The check uses the count before this failure. Failures with time 0 to 3 show the
                // shaking "wrong password" tip, and the fifth failure (time 4) shows the locked
                // text.
                if (time < 4) {
                    mTextTip.setVisibility(View.VISIBLE);
                    mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));
                    // 左右移动动画
                    Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this,
                            R.anim.shake);
                    mTextTip.startAnimation(shakeAnimation);
                } else {
                    mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码已锁定</font>"));
                }
                time++;
            }

            @Override
            public void onGestureCodeInput(String inputCode) {
            }
        });

        // 设置手势解锁显示到界面
        mGestureContentView.setParentView(mGestureContainer);

        // Avatar loading starts only after mImgUserLogo has been found, because both result paths
        // write to that view.
        requestAvatar();
    }

    /**
     * Step one of the avatar load. It asks the patient-image URL for JSON, and only when "result"
     * is true and an "image" object exists does it pass that object's "url" to downloadAvatar.
     * Every other outcome of a successful response falls back to the default avatar. Exceptions
     * thrown while building or sending the request are printed and otherwise ignored.
     */
    private void requestAvatar() {
        try {
            String url = UrlConfig.getPatientImageUrl(this);

            CloudUtils.sendGetRequest(url, false, mContext, new JsonResultHandler() {

                @InjectHttpOk
                private void success(ResponseEntity entity) {
                    System.out.println(entity);
                    if (entity.isSuccessResult()) {
                        JSONObject json = entity.getResponse();
                        if (json != null) {
                            LogUtils.logInfo(LOG_TAG, "requestAvatar successful! json="
                                    + json.toString());
                            boolean result = JsonUtils.getBoolean(json, "result", false);
                            if (result) {
                                JSONObject jsonImage = JsonUtils.getJson(json, "image");
                                if (jsonImage != null) {
                                    String url = JsonUtils.getStr(jsonImage, "url");
                                    // If "image" is present but has no "url", nothing is changed
                                    // and the layout's own image stays.
                                    if (url != null) {
                                        downloadAvatar(url);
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
                    } else {
                        LogUtils.logInfo(LOG_TAG, "requestAvatar failed!");
                        setDefaultAvatar();
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity entity) {
                    // A transport error only shows a toast; the avatar view is left as it was.
                    ToastUtils.showToast(mThis, "网络请求失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step two of the avatar load. It downloads the image to a file and decodes it into the avatar
     * view. A download failure sets the default avatar, and a file that does not decode leaves the
     * view unchanged.
     */
    private void downloadAvatar(String url) {
        XCloudUtils.downloadImage(this, url, new TextResultHandler() {

            @Override
            protected void onFailure(int statusCode, String text) {
                LogUtils.logInfo(LOG_TAG, "downloadImage failed!");
                setDefaultAvatar();
            }

            @Override
            protected void onSuccess(int statusCode, String filename) {
                Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(filename);
                if (bitmap != null) {
                    mImgUserLogo.setImageBitmap(bitmap);
                }

                LogUtils.logInfo(LOG_TAG, "downloadImage successful! filename=" + filename);
            }

        });
    }

    /**
     * Both calls set the background, so the view ends with the user_man drawable as its
     * background. The image set by setImageBitmap is a separate layer and is not touched here.
     */
    private void setDefaultAvatar() {
        mImgUserLogo.setBackgroundResource(R.drawable.user_woman);
        mImgUserLogo.setBackgroundResource(R.drawable.user_man);
    }

    private void setUpListeners() {
        mTextCancel.setOnClickListener(this);
        mTextForget.setOnClickListener(this);
        mTextOther.setOnClickListener(this);
    }

    /**
     * Masks the middle four digits of an 11-character number. For example, "12345678901" becomes
     * "123****8901". Characters after the eleventh are dropped, and null, empty or shorter input
     * gives "".
     */
    private String getProtectedMobile(String phoneNumber) {
        String protectedMobile = "";

        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
            StringBuilder builder = new StringBuilder();
            builder.append(phoneNumber.subSequence(0, 3));
            builder.append("****");
            builder.append(phoneNumber.subSequence(7, 11));
            protectedMobile = builder.toString();
        }

        return protectedMobile;
    }

    /**
     * Preference value loaded in renderContentView and tested in checkedSuccess.
     */
    private String isloadfinger;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                finish();
                break;
            // Signs the user out, sets user type 1 with an empty password, opens sign-in and
            // deletes the stored pattern. This branch stores "0" in both flags, and the
            // other-account branch below differs only by storing "1".
            case R.id.text_forget_gesture:
                //清除已有信息
                UserManager.userSignout(mContext);
                UserManager.setUserType(mContext, 1);
                UserManager.setPassword(mContext, "");
                //跳转到登录页面
                CommonManager.gotoSignin(mContext);
                PreferUtils.setPrefString(mContext, "fingerpasswd", "");
                //是否点击其它账户
                PreferUtils.setPrefString(mContext, "isfingerdec", "0");
                PreferUtils.setPrefString(mContext, "loginfinger", "0");
                break;
            // Same sign-out and reset as the forget branch, but it marks both flags "1" to record
            // that another account was chosen.
            case R.id.text_other_account:
                //清除已有信息
                UserManager.userSignout(mContext);
                UserManager.setUserType(mContext, 1);
                UserManager.setPassword(mContext, "");
                CommonManager.gotoSignin(mContext);
                //清空已经设好的手势密码
                PreferUtils.setPrefString(mContext, "fingerpasswd", "");
                //是否点击其它账户
                PreferUtils.setPrefString(mContext, "isfingerdec", "1");
                PreferUtils.setPrefString(mContext, "loginfinger", "1");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //修改或关闭手势密码时返回键直接关闭页面，否则屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && ("3".equals(modifyfinger) || "2".equals(close))) {
            this.finish();
        } else {
            // Outside modify and close modes the back key is consumed, so the user can only leave
            // by unlocking, cancelling or signing out. In those two modes the screen finishes and
            // the event still goes on to super.
            if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果返回键按下
                return true;
            }
        }
        // Keys other than back are always handled by the base activity.
        return super.onKeyDown(keyCode, event);
    }


}
