/*
 * Shows doctors in a list that uses a single row layout. getTypedView inflates a row and stores a
 * ViewHolder in its tag. getTypedViewValue reads that holder back and fills in the name,
 * department, title, specialty and avatar of the DoctorNewData at that position. When an observer
 * registers, the adapter also sets itself as the item click listener of mHost.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.medclientengine.object.DoctorNewData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.FlagImageView;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.TypedAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ViewHolder;
import com.medutilities.ImageUtils;
import com.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public final class DoctorListAdapter extends TypedAdapter<DoctorNewData> implements AdapterView.OnItemClickListener {
    public DoctorListAdapter(List<DoctorNewData> data) {
        super(data);
    }

    @Override
    protected int getType(int position) {
        return 0;
    }

    @Override
    protected int getTypeCount() {
        return 1;
    }

    /**
     * The default avatar background is set only here, once per created row, not on each bind.
     */
    @Override
    protected View getTypedView(int position, int type, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

        ViewHolder h = new ViewHolder();
        h.label1 = (TextView) v.findViewById(R.id.cate_name);
        h.label2 = (TextView) v.findViewById(R.id.cate_doc_name);
        h.label3 = (TextView) v.findViewById(R.id.cate_doc_skill);
        h.label4 = (TextView) v.findViewById(R.id.cate_doc_money);
        h.image1 = (ImageView) v.findViewById(R.id.avatar);
        h.image1.setBackgroundResource(R.drawable.ic_avatar_default);

        v.setTag(h);

        return v;
    }

    @Override
    protected void getTypedViewValue(ViewGroup parent, View typedView, int position, int type) {
        ViewHolder h = (ViewHolder) typedView.getTag();

        DoctorNewData doc = getItem(position);
        h.label1.setText(doc.name);
        // An empty or null department hides the label instead of showing empty text.
        if(!TextUtils.isEmpty(doc.sectName)) {
            h.label2.setText(doc.sectName);
        } else {
            h.label2.setVisibility(View.GONE);
        }

        String title = doc.title;
        if(!TextUtils.isEmpty(title)) {
            h.label3.setText(title);
        }
        // A null specialty still shows the 擅长: prefix with nothing after it.
        if(doc.goodAt !=null){
            h.label4.setText("擅长:" + doc.goodAt);
        }else {
            h.label4.setText("擅长:");
        }

        // The cast needs the R.id.avatar view in list_item to be a FlagImageView. The flag is set
        // for any non-zero isExpert.
        FlagImageView img = (FlagImageView) h.image1;
        img.setFlag(doc.isExpert != 0);

        ImageUtils.loadImage(parent.getContext(), doc.headPhoto, 5, img);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DoctorNewData drData = (DoctorNewData) parent.getItemAtPosition(position);

        JSONObject jsonReq = new JSONObject();
        JsonUtils.put(jsonReq, "request_type", 776);
        JsonUtils.put(jsonReq, "request_entity", drData.toJson());

    }

    /**
     * Attaching the adapter to a list view registers a data set observer, so this is where the
     * adapter makes itself the item click listener. Nothing is attached while mHost is null.
     */
    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (mHost != null) {
            mHost.setOnItemClickListener(this);
        }
    }
}
