/*
 * Abstract grid adapter that pads the item count up to full rows. Every cell is given a height
 * equal to the screen width divided by the column count, and isEnabled disables the padding cells.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.TypedAdapter;
import com.medutilities.PixValue;

import java.util.List;

public abstract class GridAdapter<T> extends TypedAdapter<T> {
    private GridView mGridView;

    public GridAdapter(GridView gridView, List<T> ds) {
        super(ds);
        mGridView = gridView;
    }

    @Override
    public int getCount() {
        // Rounds up to a whole number of rows: 7 items in 3 columns gives (7 / 3 + 1) * 3 = 9,
        // while an exact multiple such as 6 stays 6.
        int count = super.getCount();
        int column = mGridView.getNumColumns();
        if(count % column != 0) {
            count = (count / column + 1) * column;
        }
        return count;
    }

    @Override
    protected int getType(int position) {
        return 0;
    }

    @Override
    protected int getTypeCount() {
        return 1;
    }

    @Override
    protected View getTypedView(int position, int type, ViewGroup parent) {
        TextView v = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        v.setBackgroundResource(R.drawable.selector_module_bg_right);
        v.setGravity(Gravity.CENTER);
        // With 1080 widthPixels and 4 columns, each cell is 270 px tall.
        int height = PixValue.m.widthPixels / mGridView.getNumColumns();
        v.getLayoutParams().height = height;
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions at or past the real item count are padding cells, so they cannot be clicked.
        return position < super.getCount();

    }
}
