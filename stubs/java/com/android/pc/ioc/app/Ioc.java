// Stand-in for the com.android.pc framework's Ioc: the config values of assets/mvc.properties.
package com.android.pc.ioc.app;

import java.io.InputStream;
import java.util.Properties;

import com.android.pc.base.BaseApplication;

public class Ioc
{
	private static final Ioc ioc = new Ioc();
	private Properties config;

	public static Ioc getIoc()
	{
		return ioc;
	}

	public synchronized String getConfigValue(String key)
	{
		if (config == null) {
			Properties p = new Properties();
			try {
				InputStream in = BaseApplication.application.getAssets().open("mvc.properties");
				p.load(in);
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("assets/mvc.properties", e);
			}
			config = p;
		}
		return config.getProperty(key);
	}
}
