/*
 * Shows one department's details: renderContentView unwraps the incoming JSON with
 * CommonManager.parseToData and wraps it in DepartmentData, then fills a location-and-hours line,
 * a scrollable detail text and a circular picture.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(R.layout.dep_detail)
public class DepartmentDetailActivity extends HsBaseActivity {

    class Views {
        public TextView dep_document;
        public TextView dep_loc_time;
        public ImageView dep_pic;
    }

    @InjectAll
    Views vs;

    @Override
    public void renderContentView(Bundle bundle, JSONObject json) {
        JSONObject data = CommonManager.parseToData(json);
        DepartmentData d = new DepartmentData(data);
        // ScrollingMovementMethod lets the detail text scroll inside its own view when it is long.
        vs.dep_document.setMovementMethod(new ScrollingMovementMethod());
        // The work_loc_time string takes the address first, then the schedule time.
        vs.dep_loc_time.setText(getString(R.string.work_loc_time, d.getAddress(), d.getScheduleTime()));
        vs.dep_document.setText(d.getDetail());

        String url = d.getImage();
        // Only a null image URL skips loading the picture.
        if (url != null) {
            ImageUtils.loadCircledImage(this, url, vs.dep_pic);
        }
    }
}
