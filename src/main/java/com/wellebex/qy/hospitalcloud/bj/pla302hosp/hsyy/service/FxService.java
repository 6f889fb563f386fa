/*
 * Shows a floating, non-focusable window centred on screen with a department name and a queue
 * number. onCreate builds and attaches the window once per service instance. Each start then
 * delivers a "content" JSON whose "department" and "queueNum" strings replace the two labels.
 * Tapping the button stops the service, and onDestroy then detaches the window from the
 * WindowManager. Because onCreate runs before the first onStartCommand, the text views exist
 * before any intent is handled.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FxService extends Service {

    private final static String TAG = "FxService";

    /**
     * The layout parameters, window view and WindowManager are created in createFloatView;
     * onDestroy uses the last two to remove the window.
     */
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout;
    WindowManager mWindowManager;

    TextView tv_queue_id;
    TextView tv_queue_name;

    Button mFloatView;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart by the system hands no intent: the window keeps what it shows.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String content = intent.getExtras().getString("content");

        // Empty defaults mean a parse failure clears both labels rather than leaving the previous
        // values.
        String department = "";
        String queueNum = "";

        try {
            JSONObject json = new JSONObject(content);

            department = JsonUtils.getStr(json, "department");
            queueNum = JsonUtils.getStr(json, "queueNum");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tv_queue_name.setText(department);
        tv_queue_id.setText(queueNum);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Log.i(TAG, "oncreat");

        this.createFloatView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createFloatView()
    {
        wmParams = new WindowManager.LayoutParams();
        Application application = getApplication();
        mWindowManager = (WindowManager)application.getSystemService(Application.WINDOW_SERVICE);

        // 设置window type

        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 设置图片格式，效果为背景透明

        wmParams.format = PixelFormat.RGBA_8888;

        // 设置Window flag

        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With CENTER gravity, x and y are offsets from the screen centre, so 0 and 0 place the
        // window exactly in the middle.
        wmParams.gravity = Gravity.CENTER;

          // 设置悬浮窗口长宽数据
           
        wmParams.x = 0;

        wmParams.y = 0;

        wmParams.width =  ViewGroup.LayoutParams.WRAP_CONTENT;

        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());

        // Inflated with no parent, so the window's own params decide its size; addView below
        // attaches it at once.
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
          // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);
          
        Log.i(TAG, "mFloatLayout-->left" + mFloatLayout.getLeft());

        Log.i(TAG, "mFloatLayout-->right" + mFloatLayout.getRight());
         
        Log.i(TAG, "mFloatLayout-->top" + mFloatLayout.getTop());

        Log.i(TAG, "mFloatLayout-->bottom" + mFloatLayout.getBottom());

        tv_queue_id = (TextView)mFloatLayout.findViewById(R.id.tv_queue_id);

        tv_queue_name = (TextView)mFloatLayout.findViewById(R.id.tv_queue_name);

        mFloatView = (Button)mFloatLayout.findViewById(R.id.float_id);

        // UNSPECIFIED specs let every child take its natural size, so the button's measured size
        // logged next is known before the window's layout pass.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth()/2);

        Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight()/2);


        // stopSelf ends the service, which leads to onDestroy and removal of the window.
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The reference is assigned in createFloatView; the check keeps removeView from being
        // called with null.
        if (mFloatLayout != null) {
            //移除悬浮窗口

            mWindowManager.removeView(mFloatLayout);
        }
    }
}
