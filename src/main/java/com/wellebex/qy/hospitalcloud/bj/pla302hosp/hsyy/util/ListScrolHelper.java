/*
 * Defers list operations by posting Runnables to the host view, so they run later on its UI thread
 * rather than at once. Selections are posted immediately, while offsets wait 50 ms and then scroll
 * smoothly over 300 ms.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.widget.AbsListView;
import android.widget.AdapterView;

public class ListScrolHelper {
	private OffsetAction mOffsetAction = new OffsetAction();
    private SelectionAction mSelectionAction = new SelectionAction();
    
    public void setSelection(AdapterView<?> host, int selected) {
        // One SelectionAction is reused, so a second call before the first runs overwrites its
        // host and index, and only the latest values apply.
        mSelectionAction.doAction(host, selected);
    }
    
    public void smoothOffset(AbsListView mHost, int i) {
    	// A fresh OffsetAction for each call keeps every pending offset separate.
    	new OffsetAction().doAction(mHost, i);
    }

	public static class OffsetAction implements Runnable {
        AbsListView host;
        int offset;
        
        public void doAction(AbsListView host, int offset) {
        	this.offset = offset;
        	this.host = host;
        	host.postDelayed(this, 50);
        }
        
        public void run() {
        	host.smoothScrollBy(offset, 300);
        }
    };
    
    public static final class SelectionAction implements Runnable {
        AdapterView<?> host;
        int selected;
        
        public void doAction(AdapterView<?> host, int selected) {
            this.selected = selected;
            this.host = host;
            host.post(this);
        }
        
        public void run() {
            host.setSelection(selected);
        }
    }
}
