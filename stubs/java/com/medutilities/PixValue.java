// Stands in for the maker's com.medutilities.PixValue: the screen's display metrics.
package com.medutilities;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class PixValue {

	public static DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
}
