// Stand-in for the Tencent QQ sign-in SDK's Tencent: a sign-in service; none is configured here.
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {

	/** Whether the result belonged to a QQ sign-in; never, here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
