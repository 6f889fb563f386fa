// Stand-in for the com.android.pc framework's OnClick marker used in @InjectBinder.
package com.android.pc.ioc.view.listener;

public interface OnClick
{
}
