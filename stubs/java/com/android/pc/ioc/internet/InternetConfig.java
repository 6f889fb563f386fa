// Stand-in for the com.android.pc framework's InternetConfig: request_type 1 = no session cookie; params = multipart parts.
package com.android.pc.ioc.internet;

import com.loopj.android.http.RequestParams;

public class InternetConfig
{
	private int request_type;
	private RequestParams params;

	public int getRequest_type()
	{
		return request_type;
	}

	public void setRequest_type(int request_type)
	{
		this.request_type = request_type;
	}

	public RequestParams getParams()
	{
		return params;
	}

	public void setParams(RequestParams params)
	{
		this.params = params;
	}
}
