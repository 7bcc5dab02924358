/*
 * Instance wrapper for hosts that move packets themselves. init runs AuthSDK.init with fixed
 * defaults and, only if that succeeds, initialises the native library. The host registers an
 * IUdbAuthCallback and feeds replies back through handleResponseByAuth. Each request method first
 * checks AuthJNI's initSuccess, doing nothing when it is false. All state lives in the AuthJNI
 * singleton, so separate proxy instances share it.
 */
package com.yy.udbauth;

import android.content.Context;

public class UdbAuthSDKProxy 
{
	static public enum AuthNetState {
		UDBAUTH_NETSTATUS_UNKNOW,
		UDBAUTH_NETSTATUS_CLOSE,
		UDBAUTH_NETSTATUS_CONNECTING,
		UDBAUTH_NETSTATUS_READY,
		UDBAUTH_NETSTATUS_RECONNECTING,
		UDBAUTH_NETSTATUS_ERROR;
	}

	public boolean init(Context c, String appid, String appkey)
	{
		// Terminal type "0", anonymous login off and uid "0". Because AuthSDK.init returns true
		// early once initialised, a repeated proxy init calls initLibrary again.
		boolean returnValue = AuthSDK.init(c, appid, appkey, "0", false, "0");
		if(returnValue){
			returnValue = AuthJNI.instance().initLibrary(1, 1, "".getBytes());
		}
		return returnValue;
	}

	public void setIUdbAuthCallback(IUdbAuthCallback p)
	{
		AuthJNI.instance().setIUdbAuthCallback(p);
	}
	
	public IUdbAuthCallback getIUdbAuthCallback()
	{
		return AuthJNI.instance().getIUdbAuthCallback();
	}
	
	// UDBAuth请求接口
	public boolean sendRequestToAuth(byte[] bytes) {
		try
		{
			if( !AuthJNI.instance().initSuccess() )
			{
				return false;
			}

			AuthJNI.sendRequest(bytes);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			return false;
		}

		return true;

	}

	// UDBAuth回应接口，接收到包后由本函数处理
	public boolean handleResponseByAuth(byte[] bytes) {
		try
		{
			if( !AuthJNI.instance().initSuccess() )
			{
				return false;
			}

			AuthJNI.handleResponse(bytes);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			return false;
		}

		return true;

	}

	// 设置当前网络状态
	public void setNetStatus(int status) {
		try
		{
			if( !AuthJNI.instance().initSuccess() )
			{
				return ;
			}

			AuthJNI.setNetStatus(status);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();

		}

	}

    // 同步服务器时间
	public void syncServerTime(int serverTime){
		try
		{
			if( !AuthJNI.instance().initSuccess() )
			{
				return ;
			}

			AuthJNI.syncServerTime(serverTime);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
	}

    // 重新认证
	public void reAuth(){
		try
		{
			if( !AuthJNI.instance().initSuccess() )
			{
				return ;
			}

			AuthJNI.reAuth();
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
	}

    // 退出
	public void logout(){
		try
		{
			if( !AuthJNI.instance().initSuccess() )
			{
				return ;
			}

			AuthJNI.logout();
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
	}

}
