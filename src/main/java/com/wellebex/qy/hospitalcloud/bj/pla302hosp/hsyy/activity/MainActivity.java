/*
 * Drives the app's home screen. onCreate loads config, defaults the user type, starts a silent
 * auto sign-in, may send a launcher start to the gesture check, and queues an upgrade check.
 * renderContentView then builds the left drawer, a timed banner pager with dot indicators and a
 * two-page module pager. onResume refreshes the sign-in flag, unread count, profile and
 * hospital-news check, registers the toolbar receiver and starts the banner timer; onPause undoes
 * the receiver and the timer. Server calls go through CloudUtils with handlers whose annotated
 * success and fail methods receive the response.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.FileUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.BootCompletedReceiver;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.GestureVerifyActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.leftmenu.AboutActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.leftmenu.FeedbackActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.leftmenu.FriendsActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.leftmenu.StatementActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter.ImagePagerAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.dialog.UpgradeDialog;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.MainUIPageFragmentOne;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.MainUIPageFragmentTwo;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.DBManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.BannerImageUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.UmengAnalyticsUtil;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.XCloudUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;
import com.medutilities.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The annotation places activity_mui inside the layout_main parent; vs and
 * mui_banner_imageswitcher are the fields that renderContentView and the handlers use for views.
 */
@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mui)
public class MainActivity extends HsBaseActivity implements IMessageListener, ViewSwitcher.ViewFactory {
    /**
     * Delay in milliseconds between automatic banner moves, used for the first post in onResume
     * and for every re-post inside runnable.
     */
    private static int BANNER_TIME = 5000;
    /**
     * Fallback banner drawables; the length (4) sets the number of banner pages, the number of
     * banner dots and the point where the timer wraps back to page 0.
     */
    private static int[] mBanners = {R.drawable.mui_banner, R.drawable.mui_banner1, R.drawable.mui_banner2,
            R.drawable.mui_banner3};


    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Time of the back press that last showed the exit hint; with 0 the first press always counts
     * as more than 2000 ms ago, so it shows the hint.
     */
    private long mExitTime = 0;

    @InjectAll
    Views vs;

    @InjectView
    ViewPager mui_banner_imageswitcher;

    /**
     * Unread push-message count from DBManager, refreshed in onResume only while signed in; it is
     * added to the badge total only when isSignin is true.
     */
    private int count;
    /**
     * Boxed flag that stays null until onResume sets it, and onResume sets it before
     * checkDynamicUpdate unboxes it for the badge total.
     */
    private Boolean isSignin;


    private List<String> lstFile = new ArrayList<String>();
    private List<String> lstImageFile = new ArrayList<String>();

    /**
     * Banner descriptors from the last successful banner request, handed straight to
     * bannerImageUtils.
     */
    private JSONArray bannerItems = new JSONArray();
    private BannerImageUtils bannerImageUtils = new BannerImageUtils();
    /**
     * Filled by getBannerLocal at indexes 0 to 3 only where a saved image exists;
     * ImagePagerAdapter receives it together with mBanners.
     */
    private Bitmap[] bannerBitMap = new Bitmap[5];
    private ImagePagerAdapter imagePagerAdapter;

    /**
     * One dot per banner page, recoloured by setBannerIndicator.
     */
    private ImageView[] mIndicatorImages;
    /**
     * One dot per module page, recoloured by setModulesIndicator.
     */
    private ImageView[] mIndicatorModules;
    private float mTouchDownX;


    /**
     * Drawer labels from resources; selectItem compares them by exact text, so the resource
     * strings must match the literals there.
     */
    private String[] mLeftdrawerItems;
    private MyFragmentPagerAdapter mModulesPagerAdapter;

    private Fragment mFragment;


    /**
     * Added as "appId" to the invite response before that JSON is passed to FriendsActivity.
     */
    private String WEIXIN_APPID = "YOUR_WEIXIN_APPID";

    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private ToolbarReceiver mReceiver = new ToolbarReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs first because the later calls in onCreate read AppConfig values.
        AppConfig.init(this);

        // A stored user type of 0 becomes 1 before the auto sign-in starts.
        if (UserManager.getUserType(this) == 0) {
            UserManager.setUserType(this, 1);
        }

        // The sign-in is asynchronous and its result is only logged; onCreate goes on without
        // waiting, so later profile and badge code reads whatever sign-in state is stored at that
        // moment.
        UserManager.autoSignin(this, new JsonResultHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                LogUtils.logInfo(LOG_TAG, "autoSignin successful!");
            }

            @Override
            public void onFailure(int statusCode, JSONObject json) {
                LogUtils.logError(LOG_TAG, "autoSignin failed!");
            }
        });

        // With a gesture set, a start from the launcher asks for it first; the right pattern opens the home screen.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())
                && !TextUtils.isEmpty(PreferUtils.getPrefString(this, "fingerpasswd", ""))) {
            // The flag is stored before the verify screen starts; super.onCreate must still run
            // before the early return, since Android throws if an activity's onCreate does not
            // call through to it.
            PreferUtils.setPrefString(this, "isloadfinger", "1");
            startActivity(new Intent(this, GestureVerifyActivity.class));
            finish();
            super.onCreate(savedInstanceState);
            return;
        }

        // Automatic check: requestUpgrade(true) stays silent unless the server reports a newer
        // version.
        requestUpgrade(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void renderContentView(final Bundle savedInstanceState, final JSONObject params) {


        FileUtils.setRootFilePathWithOutMkdir(mThis);

        //显示默认图片
        getBannerLocal();
        // Shows the signed-in avatar and nickname, or the default picture and text when signed
        // out.
        updateProfile();

        addMask(new int[]{R.drawable.mask0, R.drawable.mask1});


        // A different drawer array is used when AppConfig.checkBrowser returns true for that
        // package name; selectItem dispatches only labels that appear in the array chosen here.
        if (AppConfig.checkBrowser(mThis, "com.wellebex.hundsundebug")) {
            mLeftdrawerItems = getResources().getStringArray(R.array.mui_leftdrawer_items_debug);
        } else {
            mLeftdrawerItems = getResources().getStringArray(R.array.mui_leftdrawer_items);
        }

        // Set the adapter for the list view
        vs.mui_leftdrawer.setAdapter(new ArrayAdapter<>(this, R.layout.item_mui_leftdrawer, R.id.mui_leftdrawer_item_text, mLeftdrawerItems));
        // Item taps go to selectItem with the tapped position.
        vs.mui_leftdrawer.setOnItemClickListener(new DrawerItemClickListener());


        // The adapter gets the locally loaded bitmaps and the drawable fallbacks.
        imagePagerAdapter = new ImagePagerAdapter(bannerBitMap, mBanners, this);
        mui_banner_imageswitcher.setAdapter(imagePagerAdapter);

        // 加入向导图片标记
        mIndicatorImages = new ImageView[mBanners.length];
        // Each dot starts unfocused; setBannerIndicator sets the real colours once all the dots
        // exist.
        for (int i = 0; i < mBanners.length; i++) {

            ImageView mImageView = new ImageView(this);
            mIndicatorImages[i] = mImageView;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins of 3 on each side leave 6 between neighbouring dots.
            layoutParams.rightMargin = 3;
            layoutParams.leftMargin = 3;

            mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
            vs.mui_banner_indicator.addView(mImageView, layoutParams);
        }

        // The position is reset and the dots synced before onResume starts the timer, so the
        // timer's first step moves to page 1.
        mCurrentPosition = 0;
        mui_banner_imageswitcher.setCurrentItem(mCurrentPosition);
        // The listener copies swipe positions into mCurrentPosition, so the timer continues from
        // the page the user chose.
        mui_banner_imageswitcher.setOnPageChangeListener(bannerImageChangedListener);
        setBannerIndicator(mCurrentPosition);


        mModulesPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The page-change listener only recolours the module dots and logs the position.
        vs.mui_modules.setAdapter(mModulesPagerAdapter);
        vs.mui_modules.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                setModulesIndicator(position);
                LogUtils.logInfo(LOG_TAG, "OnPageChangeListener::onPageSelected:" + position);
            }
        });

        // Sized from getCount, so there are two module dots.
        mIndicatorModules = new ImageView[mModulesPagerAdapter.getCount()];
        for (int i = 0; i < mIndicatorModules.length; i++) {

            ImageView mImageView = new ImageView(this);
            mIndicatorModules[i] = mImageView;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.rightMargin = 3;
            layoutParams.leftMargin = 3;

            mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
            vs.mui_module_indicator.addView(mImageView, layoutParams);
        }

        // The first module page starts selected.
        setModulesIndicator(0);
    }


    /**
     * Receives clicks on mui_profile and mui_messages through the Views bindings; a fast double
     * tap is dropped so a screen does not open twice.
     */
    public void click(View view) {
        if (ToolUtils.isFastDoubleClick())
            return;

        if (view == vs.mui_profile) {
            requestProfile();
        } else if (view == vs.mui_messages) {
            requestMessages();
        }
    }

    public void itemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Stops the receiver and the banner timer while the screen is not visible; resuming registers
     * and posts them again.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        handler.removeCallbacks(runnable);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Sign-in state and unread count are read here because checkDynamicUpdate, called just
        // below, uses both for the badge.
        isSignin = UserManager.isSignin(this);
        if (UserManager.isSignin(MainActivity.this)) {
            count = DBManager.getInstance().getMsgPushNoReadCount(MainActivity.this);
        }

        updateProfile();
        checkDynamicUpdate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ToolbarReceiver.getAction(this));
        registerReceiver(mReceiver, filter);

        // One post per resume; each run re-posts itself, and onPause removes it, so timers do not
        // pile up across pause and resume.
        handler.postDelayed(runnable, BANNER_TIME);

        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the timer again in case any post is still queued when the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


    /**
     * Press-twice exit: a press at time t shows the hint and stores t, and a second press at
     * t+1500 has a gap of 1500 ms, which is not above 2000, so the task goes to the background
     * without finishing the activity. A press at t+2500 would show the hint again. Back presses
     * are consumed either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MessageUtils.showMessage(this, "再按一次返回桌面");
                mExitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void clickLeftButton(View v) {
        // mui_drawerlayout is declared as View, so it is cast to DrawerLayout for each drawer
        // call; a tap toggles the drawer open or closed.
        if (((DrawerLayout) vs.mui_drawerlayout).isDrawerVisible(vs.mui_leftdrawer)) {
            ((DrawerLayout) vs.mui_drawerlayout).closeDrawer(vs.mui_leftdrawer);
        } else {
            ((DrawerLayout) vs.mui_drawerlayout).openDrawer(vs.mui_leftdrawer);
        }
    }


    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * when no fragment exists yet for a position.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the branches in getItem; any other position would get a null fragment.
            return 2;
        }

        @Override
        public Fragment getItem(int pos) {

            Fragment fragment = null;
            LogUtils.logInfo(LOG_TAG, "MyFragmentPagerAdapter::getItem:" + pos);
            if (pos == 0)
                fragment = new MainUIPageFragmentOne();
            else if (pos == 1)
                fragment = new MainUIPageFragmentTwo();

            return fragment;
        }

    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Marks one banner dot light and the rest dark; for example, a value of 2 lights index 2 and
     * darkens 0, 1 and 3.
     */
    private void setBannerIndicator(int selectItems) {
        for (int i = 0; i < mIndicatorImages.length; i++) {
            if (i == selectItems) {
                mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_light);
            } else {
                mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_dark);
            }
        }
    }

    /**
     * For each of the four slots it loads the saved image; where one exists it keeps the bitmap
     * and, if UserManager holds a newer address for slot i+1 (slots are 1-based), stores it as
     * that slot's banner. It always ends by requesting fresh banner data.
     */
    public void getBannerLocal() {
        Bitmap bannerBitmap;
        for (int i = 0; i < 4; i++) {
            //加载本地图片
            bannerBitmap = bannerImageUtils.showBannerImages(i);

            if (bannerBitmap != null) {
                bannerBitMap[i] = bannerBitmap;
                //获取最新banner地址
                String newBanner = UserManager.getNewBanner(mThis, i + 1);

                if (newBanner != null) {
                    //设置banner地址
                    UserManager.setBanner(mThis, newBanner, i + 1);
                }
            }
        }
        //请求重载json文件
        getBannerJson();
    }

    /**
     * Uses request code 3081; on success the "items" array goes to bannerImageUtils. Failures only
     * show a toast, and any exception while building the request is printed.
     */
    public void getBannerJson() {
        try {
            String urlPath = UrlConfig.getRequestUrl(mThis,
                    3081, new JSONObject());
            CloudUtils.sendGetRequest(urlPath, false, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity res) {
                    System.out.println(res);
                    if (res.isSuccessResult()) {
                        bannerItems = JsonUtils.getJsonArray(res.getContent(), "items");
                        bannerImageUtils.setBannerImages(mThis, bannerItems);
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity res) {
                    Toast.makeText(MainActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Signed-in users open StartActivity with SelectFragment set to HMC_MY; others open the
     * sign-in screen with the user module type.
     */
    private void requestProfile() {

        if (UserManager.isSignin(this)) {
            HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
            intentExtrasMap.put("SelectFragment", "HMC_MY");
            openActivity(makeStyle(StartActivity.class, 0, "个人中心", "back", "返回", null, null), null, intentExtrasMap);
        } else
            openActivity(makeStyle(UserSigninActivity.class, ModuleConstants.MODULE_TYPE_USER, "用户登录", "back", "返回", null, null), null);
    }

    private void requestMessages() {
        openActivity(makeStyle(DynamicMessageActivity.class, 0, "动态消息", "back", "返回", null, null), null, null);
    }

    /**
     * The colours are the reverse of the banner dots: the selected module dot is dark and the
     * others are light.
     */
    private void setModulesIndicator(int selectItems) {
        for (int i = 0; i < mIndicatorModules.length; i++) {
            if (i == selectItems) {
                mIndicatorModules[i].setBackgroundResource(R.drawable.ic_module_indicator_dark);
            } else {
                mIndicatorModules[i].setBackgroundResource(R.drawable.ic_module_indicator_light);
            }
        }
    }

    /**
     * ViewSwitcher.ViewFactory callback that builds a white, full-size ImageView whose image is
     * stretched with FIT_XY.
     */
    @Override
    public View makeView() {
        ImageView mImageView = new ImageView(this);
        mImageView.setBackgroundColor(Color.WHITE);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return mImageView;
    }


    /**
     * Runs only when a latest-news time is stored. It compares the createdTime of the first item
     * from request 3074 with that stored time and sets the news flag to 1 if the item is newer,
     * otherwise 0. The badge total is the unread count when signed in plus the flag: for example,
     * 2 unread and newer news gives 3, so the badge shows, while signed out with no newer news
     * gives 0 and hides it.
     */
    private void checkDynamicUpdate() {

        if (AppConfig.getHospitalDynamicNewData(mThis) != null) {
            try {
                String urlPath = UrlConfig.getRequestUrl(mThis, 3074, new JSONObject());
                CloudUtils.sendGetRequest(urlPath, false, mThis, new JsonResultHandler() {
                    @InjectHttpOk
                    private void success(ResponseEntity res) {
                        System.out.println(res);
                        if (res.isSuccessResult()) {
                            JSONObject result = res.getResponse();
                            List<MediaArticleListData> mediaArticleListDataList = MediaArticleListData.parseMediaArticleListData(result);
                            // An empty list leaves the flag and the badge as they were.
                            if (mediaArticleListDataList.size() > 0) {
                                MediaArticleListData mediaArticleListData = mediaArticleListDataList.get(0);
                                Date getTheNewer = stringToDate(mediaArticleListData.getCreatedTime());
                                Date oldDynamic = stringToDate(AppConfig.getHospitalDynamicNewData(mThis));

                                if (getTheNewer.getTime() > oldDynamic.getTime()) {
                                    AppConfig.setHosDynamicIsNew(mThis, 1);
                                } else {
                                    AppConfig.setHosDynamicIsNew(mThis, 0);
                                }

                                updateMessageBadge((isSignin ? count : 0)
                                        + AppConfig.getHosDynamicIsNew(mThis));
                            }
                        } else {
                            ToastUtils.showToast(mThis, res.getMessage());
                        }
                    }

                    @InjectHttpErr
                    private void fail(ResponseEntity res) {
                        ToastUtils.showToast(mThis, getResources().getString(R.string.request_fail));
                    }

                });
            } catch (Exception e) {
                ToastUtils.showToast(mThis, e.getMessage());
            }
        } else {
            // With no stored news time the flag is cleared and the badge shows only the unread
            // count.
            AppConfig.setHosDynamicIsNew(mThis, 0);
            updateMessageBadge((isSignin ? count : 0)
                    + AppConfig.getHosDynamicIsNew(mThis));
        }
    }

    /**
     * Parses text in the form yyyy-MM-dd HH:mm:ss with a new formatter on each call, so no
     * SimpleDateFormat state is shared; it returns null when the text does not parse.
     */
    private Date stringToDate(String pubDate) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(pubDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Position indexes mLeftdrawerItems, and the drawer closes before any screen opens; labels
     * that match none of the literals do nothing.
     */
    private void selectItem(int position) {
        if (ToolUtils.isFastDoubleClick())
            return;

        final String selectedItem = mLeftdrawerItems[position];
        ((DrawerLayout) vs.mui_drawerlayout).closeDrawer(vs.mui_leftdrawer);

        if (selectedItem.equals("建议反馈")) {
            requestFeedback();
        } else if (selectedItem.equals("关于我们")) {
            requestAbout();
        } else if (selectedItem.equals("分享到")) {
            requestSharing();
        } else if (selectedItem.equals("免责声明")) {
            requestStatement();
        } else if (selectedItem.equals("软件升级")) {
            // Manual check, so "already latest" messages are shown to the user.
            requestUpgrade(false);
        } else if (selectedItem.equals("设置")) {
            requestSettings();
        } else if (selectedItem.equals("设置服务器")) {
            requestHost();
        }
    }

    private void requestHost() {
        openActivity(makeStyle(SetHostActivity.class, 0, "设置服务器", "back", "返回", null, null), null);
    }


    /**
     * Sends os, curUpVersion, hosId and versionType "0" with request code 260. In automatic mode
     * it returns silently when the server's curUpVersion is not above the local value: for
     * example, local 12 and server 12 does nothing, while server 13 goes on. A non-empty url then
     * opens UpgradeDialog with the whole response; otherwise only manual mode tells the user the
     * app is current. A network failure shows a toast in both modes.
     */
    private void requestUpgrade(final boolean isOnCreate) {
        try {
            JSONObject submitParam = new JSONObject();
            submitParam.put("os", "Android");
            submitParam.put("curUpVersion", AppConfig.getUpgradeVersion(mThis));
            submitParam.put("hosId", AppConfig.getHospitalID(this));
            submitParam.put("versionType", "0");

            String urlPath = UrlConfig.getRequestUrl(mThis, 260, new JSONObject());
            CloudUtils.sendGetRequest(urlPath, submitParam, false, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity res) {
                    System.out.println(res);
                    if (res.isSuccessResult()) {
                        try {

                            if (isOnCreate) {
                                int curAppVersion = AppConfig.getServerVeision(MainActivity.this);
                                int serverVeision = JsonUtils.getInt(res.getContent(), "curUpVersion");
                                if (serverVeision <= curAppVersion) {
                                    System.out.println("返回");
                                    return;
                                }
                            }

                            String url = JsonUtils.getStr(res.getContent(), "url");

                            if (url != null && url.length() > 0) {
                                UpgradeDialog dialog = new UpgradeDialog(MainActivity.this, res.getResponse());
                                dialog.show();
                            } else {
                                if (!isOnCreate) {
                                    MessageUtils.showMessage(MainActivity.this, "在线升级", "客户端已经是最新版本！");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!isOnCreate) {
                            ToastUtils.showToast(mThis, "客户端已经是最新版本！");
                        }
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity res) {
                    ToastUtils.showToast(mThis, "网络请求失败");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a positive total shows the badge; zero or a negative value hides it.
     */
    private void updateMessageBadge(int nMessageCnt) {
        if (nMessageCnt > 0) {
            vs.mui_msg_badge.setVisibility(View.VISIBLE);
        } else
            vs.mui_msg_badge.setVisibility(View.GONE);
    }

    /**
     * IMessageListener callback; the "count" from the JSON text alone decides the badge, with no
     * news flag added, and parse errors are only printed.
     */
    @Override
    public void updateMessageInfo(String data) {
        try {
            JSONObject result = new JSONObject(data);
            if (result != null) {
                int count = JsonUtils.getInt(result, "count");
                updateMessageBadge(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载头像和昵称
     */
    private void updateProfile() {
        // Signed-in users get two separate requests, one for the avatar and one for the nickname;
        // signed-out users get the default picture and text.
        if (UserManager.isSignin(this)) {
            requestAvatar();
            requestNickName();
        } else {
            vs.mui_profile_image.setBackgroundResource(R.drawable.ic_mui_profile);
            vs.mui_profile_text.setText(R.string.mui_profile);
        }
    }

    // 加载头像地址
    private void requestAvatar() {
        // The avatar is downloaded only when the response has "result" true and an "image" object
        // with a non-null "url"; any other success response leaves the picture unchanged.
        try {
            String urlPath = UrlConfig.getPatientImageUrl(this);
            CloudUtils.sendGetRequest(urlPath, false, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity res) {
                    System.out.println(res);
                    if (res.isSuccessResult()) {
                        if (res.getResponse() != null) {
                            boolean result = JsonUtils.getBoolean(res.getResponse(), "result", false);
                            if (result) {
                                JSONObject imageObj = JsonUtils.getJson(res.getResponse(), "image");
                                if (imageObj != null) {
                                    String url = JsonUtils.getStr(imageObj, "url");
                                    if (url != null)
                                        downloadAvatar(url);
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(mThis, res.getMessage());
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity res) {
                    ToastUtils.showToast(mThis, res.getMessage());
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads to a file, decodes it, crops it to a circle and sets it as the background; a
     * failed download, decode or crop leaves the current picture in place.
     */
    private void downloadAvatar(String url) {
        Log.i("test",url);
        XCloudUtils.downloadImage(this, url, new TextResultHandler() {
            @Override
            protected void onSuccess(int statusCode, String fileName) {
                Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(fileName);
                if (bitmap != null) {
                    Bitmap bCircle = ImageUtils.getCircledBitmap(bitmap);
                    if (bCircle != null) {
                        BitmapDrawable drawble = new BitmapDrawable(bCircle);
                        vs.mui_profile_image.setBackgroundDrawable(drawble);
                    }
                }
            }

            @Override
            protected void onFailure(int statusCode, String fileName) {
            }
        });
    }

    private void requestNickName() {

        try {
            Log.i("test","MainAct.requestNickName()");
            // Request code 516; a missing "nickname" falls back to the default profile text.
            String urlPath = UrlConfig.getRequestUrl(mThis, 516, new JSONObject());
            CloudUtils.sendGetRequest(urlPath, false, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity res) {
                    System.out.println(res);
                    if (res.isSuccessResult()) {
                        String nickName = JsonUtils.getStr(res.getResponse(), "nickname");
                        if (nickName == null) {
                            vs.mui_profile_text.setText(R.string.mui_profile);
                        } else {
                            vs.mui_profile_text.setText(nickName);
                        }
                    } else {
                        ToastUtils.showToast(mThis, res.getMessage());
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity res) {
                    ToastUtils.showToast(mThis, "网络请求失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the timer and the swipe listener; both run on the main thread, so no locking is
     * needed.
     */
    private int mCurrentPosition;

    /**
     * Created during construction, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            try {

                // Re-posting first keeps the rotation going even when a later step throws into the
                // catch below.
                handler.postDelayed(this, BANNER_TIME);

                mCurrentPosition = mCurrentPosition + 1;
                // With four banners the position runs 0, 1, 2, 3 and then wraps to 0.
                if (mCurrentPosition >= mBanners.length) {
                    mCurrentPosition = 0;
                }

                mui_banner_imageswitcher.setCurrentItem(mCurrentPosition);

                setBannerIndicator(mCurrentPosition);
            } catch (Exception e) {
                LogUtils.logError(LOG_TAG, "定时器出错");
                UmengAnalyticsUtil
                        .reportError("定时器出错" + e);
            }
        }
    };

    /**
     * Keeps mCurrentPosition and the dots in step with manual swipes as well as with timer moves.
     */
    ViewPager.OnPageChangeListener bannerImageChangedListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            setBannerIndicator(position);
        }
    };


    private void requestAbout() {
        // Opens the about screen with this activity's module type.
        openActivity(makeStyle(AboutActivity.class, getModuleType(), "关于我们", "back", "返回", null, null), null);
    }

    private void requestFeedback() {
        openActivity(makeStyle(FeedbackActivity.class, 1, "建议反馈", "back", "返回", null, null), null);
    }

    /**
     * Opens StartActivity with SelectFragment set to HMC_MORE, titled as settings.
     */
    private void requestSettings() {
        HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
        intentExtrasMap.put("SelectFragment", "HMC_MORE");
        openActivity(makeStyle(StartActivity.class, 0, "设置", "back", "返回", null, null), null, intentExtrasMap);
    }

    /**
     * Builds the invite request with usId, or a single space when there is no user id, plus hosId,
     * os and versionType "0". On a response with "result" true it adds appId and passes the whole
     * JSON as text to FriendsActivity; otherwise it shows a toast.
     */
    private void requestSharing() {
        try {

            JSONObject params = new JSONObject();

            if (UserManager.getUserId(this) != null) {
                params.put("usId", UserManager.getUserId(this));
            } else {
                params.put("usId", " ");
            }

            params.put("hosId", AppConfig.getHospitalID(this));
            params.put("os", "Android");
            params.put("versionType", "0");

            String urlPath = "http://www.hospital-portal.example:8580/med-cloud/inviteFriend/barcode";

            CloudUtils.sendGetRequest(urlPath, params, true, mThis, new JsonResultHandler() {
                @InjectHttpOk
                private void success(ResponseEntity res) {
                    System.out.println(res);
                    if (res.isSuccessResult()) {
                        try {
                            JSONObject result = res.getResponse();

                            boolean bRet = JsonUtils.getBoolean(result, "result", false);
                            if (bRet && result != null) {
                                result.put("appId", WEIXIN_APPID);
                                openActivity(makeStyle(FriendsActivity.class, 1, "分享到", "back", "返回", null, null), result.toString());
                            } else {
                                ToastUtils.showToast(mThis, "获取邀请二维码失败！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(mThis, res.getMessage());
                    }
                }

                @InjectHttpErr
                private void fail(ResponseEntity res) {
                    ToastUtils.showToast(mThis, getResources().getString(R.string.request_fail));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestStatement() {
        openActivity(makeStyle(StatementActivity.class, getModuleType(), "免责声明", "back", "返回", null, null), null);
    }

    /**
     * Holder for the layout views; mui_profile and mui_messages send their clicks to click().
     */
    class Views {
        @InjectBinder(listeners = OnClick.class, method = "click")
        public View     mui_profile;
        public View mui_drawerlayout;
        @InjectBinder(listeners = OnItemClick.class, method = "item_click")
        public ListView mui_leftdrawer;
        public ViewPager mui_modules;
        public LinearLayout mui_module_indicator;
        public LinearLayout mui_banner_indicator;
        public TextView     mui_profile_text;
        public ImageView    mui_profile_image;
        @InjectBinder(listeners = OnClick.class, method = "click")
        public View mui_messages;
        public View mui_msg_badge;
        public View mui_banner_progress;
    }

    /**
     * Its onReceive is empty, so broadcasts delivered to it have no effect here.
     */
    private final BootCompletedReceiver receiver = new BootCompletedReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Subscribes that receiver to screen-off and screen-on broadcasts.
     */
    private void registerScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, filter);
    }
}
