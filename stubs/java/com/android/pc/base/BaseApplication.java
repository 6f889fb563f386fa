// Stand-in for the com.android.pc framework's BaseApplication: keeps the running Application in a static field.
package com.android.pc.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application
{
	public static BaseApplication application;

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		application = this;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		application = this;
	}
}
