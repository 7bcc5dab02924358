/*
 * Static facade over the native AuthJNI library. init packs app and device details into one JSON
 * object and loads the library. It hands that JSON to setUdbInfo, and the result becomes the
 * sInitOK flag that initOK reports. Every other public method converts its String arguments to
 * bytes, calls one native function and turns the returned bytes back into a String. Those wrappers
 * print any Throwable and return null (or nothing) instead of propagating it, and none of them
 * checks sInitOK first. A connectivity receiver registered during init keeps the native carrier
 * type current.
 */
package com.yy.udbauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.udbauth.log.LogHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSDK {

	/**
	 * Chosen through setTimeoutMode; it only switches the shared AuthEvent.useSeparateTimeoutEvent
	 * flag.
	 */
	public static enum Mode 
    {
    	Merge,
    	Separate
    }
	
	/**
	 * Monitor for sCounter in generateContext; a zero-length array serves purely as a lock object.
	 */
	private final static byte[] slock = new byte[0];
	/**
	 * Incremented only inside slock, so concurrent generateContext calls never get the same
	 * suffix.
	 */
	private static int sCounter = 0;
	/**
	 * Volatile so initOK on any thread sees what init last wrote; true only after setUdbInfo
	 * returned true.
	 */
	private static volatile boolean sInitOK = false;


	/**
	 * A second call after a success returns true at once without re-reading its arguments, so a
	 * different appid or uid is ignored.
	 */
	public static boolean init(Context c, String appid, String appkey, String terminalType, boolean enableAnonymousLogin, String uid)
	{
		if(initOK())
		{
			return true;
		}
		String deviceId = null;
		try {
			// The application context is stored rather than the caller's, so MyBroadcastReceiver
			// can still use it after the passed Context is gone.
			Global.setContext(c.getApplicationContext());
			Global.setAppId(appid);
			Global.setAppKey(appkey);

			LogHelper.getInstance().init(c);
			// The receiver field is static, so registration happens once per process even if init
			// is retried after a failure.
			if (mMyBroadcastReceiver==null)
			{
				mMyBroadcastReceiver = new MyBroadcastReceiver();
			    IntentFilter filter = new IntentFilter();  
			    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			    c.registerReceiver(mMyBroadcastReceiver, filter);  
			}
			// A null device id does not stop init; it only triggers the extra error log below.
			deviceId = AUtils.getDeviceId(c);
			
			// getDir creates the private "auth" directory if needed; its absolute path reaches the
			// native layer as "filepath".
			File file = c.getDir("auth", Context.MODE_PRIVATE);
			
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("appid", appid);
			jsonObj.put("appkey", appkey);			
			jsonObj.put("appver", AUtils.getPackageAndVersion(c));
			jsonObj.put("deviceid", deviceId);
			jsonObj.put("sdkver", "2.0.2");
			jsonObj.put("deviceinfo", AUtils.getDeviceInfo(c));
			jsonObj.put("devicename", AUtils.getDeviceManufacturer()+" "+AUtils.getDeviceModel());
			jsonObj.put("imei", AUtils.getIMEI(c));
			jsonObj.put("mac", AUtils.getMacAddress(c));
			jsonObj.put("platform", "0");
			jsonObj.put("lcid", "2052");
			jsonObj.put("mnc", AUtils.getMNC(c));
			jsonObj.put("mcc", AUtils.getMCC(c));
			jsonObj.put("systemver", AUtils.getOSVersionName());
			jsonObj.put("enableAnony", enableAnonymousLogin);
			jsonObj.put("terminaltype", terminalType);
	        jsonObj.put("filepath", file.getAbsolutePath());
	        jsonObj.put("uid", uid);

	        // The log copy is made by re-parsing the JSON text, so removing "appkey" from logObj
	        // leaves jsonObj, which is still sent to native code, intact.
	        if (deviceId == null) {
        		jsonObj.put("libs", AUtils.getLibList(c));
        		// 日志中不记录 appkey
        		JSONObject logObj = new JSONObject(jsonObj.toString());
        		logObj.remove("appkey");
	        	String logstr = String.format("device_error:%s", logObj.toString());
	        	LogHelper.getInstance().logToDBWithDeviceError(LogHelper.LEVEL_ERROR, "", appid, "", "", "", logstr);
	        }

			AuthJNI.instance().loadLibrary();
			// The library must be loaded on the line above before this static native call; its
			// boolean becomes init's return value.
			sInitOK = AuthJNI.setUdbInfo(jsonObj.toString().getBytes());
			// Runs whether or not setUdbInfo succeeded.
			AuthJNI.insertVerifyAppid("VERIFY_APPID_PLACEHOLDER".getBytes());

			return sInitOK;	    
		} catch (JSONException e) {
			e.printStackTrace();
     	    LogHelper.getInstance().logToDBWithDeviceError(LogHelper.LEVEL_ERROR, 
     	    		deviceId, appid, "" , "", "", 
     	    		"auth_init_failed_by_json_err: " + e.getMessage() + ", libs:" + AUtils.getLibList(c));
		} catch (Throwable e) {
			e.printStackTrace();
			LogHelper.getInstance().logToDBWithDeviceError(LogHelper.LEVEL_ERROR, 
					deviceId, appid, "" , "", "", 
					"auth_init_failed_by_unknown_err : " + e.getMessage() + ", libs:" + AUtils.getLibList(c));
		}
		
		// Reached only after a throw, so a true set by setUdbInfo is cleared again if
		// insertVerifyAppid then threw.
		sInitOK = false;
		return false;
	}

	public static boolean initOK() {
		return sInitOK;
	}
	
	/**
	 * 设置超时事件模式：Separate 时区分各类超时事件，Merge 时不区分。
	 */
	public static void setTimeoutMode(Mode mode)
	{
		// A null mode matches neither branch and leaves the current setting unchanged.
		if(mode == Mode.Separate)
		{
			AuthEvent.useSeparateTimeoutEvent = true;
		}
		
		if(mode == Mode.Merge)
		{
			AuthEvent.useSeparateTimeoutEvent = false;
		}
	}
	
	public static AuthEvent.AuthBaseEvent toAuthEvent(byte[] authData)
	{
		return AuthEvent.toAuthEvent(authData);
	}
	
	public static String generateContext()
	{
		synchronized (slock)
		{
			// Appid, current milliseconds, "_" and the counter: appid "app", time 1000 and a third
			// call give "app1000_3".
			return Global.getAppId() + System.currentTimeMillis() + "_" + (++sCounter);
		}
	}
	
	public static String getPasswdSha1(String passwd) 
	{
		return AUtils.getPasswdSha1(passwd);
	}
	
	/**
	 * encryptType always comes first, so every later parameter starts with "&". Null arguments are
	 * simply omitted: encrypt true, appid "a", the other two null and no device data give
	 * "...?encryptType=1&appid=a".
	 */
	public static String getQRLoginURL(String appid, String clientType, String cbkType, boolean encrypt)
	{
		try
		{
			StringBuilder sbURL = new StringBuilder("https://lgn.login.example/open/qrcode/init.do?");
	        sbURL.append("encryptType=").append(encrypt ? 1 : 0);
	        if (appid!=null) {
	            sbURL.append("&appid=").append(appid);
	        }
	        if (clientType!=null) {
	        	sbURL.append("&clientType=").append(clientType);
	        }
	        if (cbkType!=null) {
	        	sbURL.append("&cbkType=").append(cbkType);
	        }

	        byte[] temp = AuthJNI.getDeviceData();
	        if (temp!=null) {
	        	sbURL.append("&devmsg=").append(new String(temp));
	        }
	        
	        return sbURL.toString();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A null native result makes new String throw, which is caught, so the caller gets null.
	 */
	public static String getDeviceData()
	{
		try
		{
			byte[] temp = AuthJNI.getDeviceData();
			return new String(temp);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A null argument or a null native result both end in the catch and return null.
	 */
	public static String decodeQRLoginData(String qrResultString)
	{
		try
		{
	        byte[] temp = AuthJNI.decodeQRLoginData(qrResultString.getBytes());
			return new String(temp);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String getCredit(String sid)
	{
		try
		{
			byte[] temp = AuthJNI.getCredit(sid.getBytes());
			return new String(temp);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static void clearCredit(String sid)
	{
		try
		{
			AuthJNI.clearCredit(sid.getBytes());
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Passes the caller's encode value straight through. The String overload below fixes it at 2
     * and getTokenB fixes it at 0.
     */
    @Deprecated
	public static byte[] getToken(String sid, final int encode)
	{
		try
		{
			return AuthJNI.getToken(sid.getBytes(), encode);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Same native call as getTokenByPassportB, but with encode 2 and a String result instead of 0
	 * and raw bytes.
	 */
	public static String getTokenByPassport(String loginPassport, String featureString)
	{
		try
		{
			byte[] token = AuthJNI.getTokenByPassport(loginPassport.getBytes(), featureString.getBytes(), 2);
			return new String(token);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	public static byte[] getTokenByPassportB(String loginPassport, String featureString)
	{
		try
		{
			return AuthJNI.getTokenByPassport(loginPassport.getBytes(), featureString.getBytes(), 0);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String getToken(String sid)
	{
		try
		{
			byte[] token = AuthJNI.getToken(sid.getBytes(), 2);
			return new String(token);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	public static byte[] getTokenB(String sid)
	{
		try
		{
			return AuthJNI.getToken(sid.getBytes(), 0);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	
	
	/**
	 * Like getToken(sid) but also forwards pid to getToken2; getTokenB2 differs only by using
	 * encode 0 and returning bytes.
	 */
	public static String getToken2(String sid, String pid)
	{
		try
		{
			byte[] bDst2 = AuthJNI.getToken2(sid.getBytes(), 2, pid.getBytes());
			return new String(bDst2);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	public static byte[] getTokenB2(String sid, String pid)
	{
		try
		{
			return AuthJNI.getToken2(sid.getBytes(), 0, pid.getBytes());
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	public static String getWebToken()
	{
		try
		{
			byte[] bDst = AuthJNI.getWebToken();
			return new String(bDst);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String getOTP(String fId)
	{
		try
		{
			byte[] bDst = AuthJNI.getOTP(fId.getBytes());
			return new String(bDst);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * The two-argument overload switches to the native getOTPByUid, passing bizId as the second
	 * buffer.
	 */
	public static String getOTP(String fId, String bizId)
	{
		try
		{
			byte[] bDst = AuthJNI.getOTPByUid(fId.getBytes(), bizId.getBytes());
			return new String(bDst);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static byte[] getYYCookies()
	{
		try
		{
			return AuthJNI.getYYCookies();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;		
	}

	/**
	 * The same native call init makes as its last step, exposed so callers can add more appids;
	 * failures are only printed.
	 */
	public static void insertVerifyAppid(String appid){
		try
		{
			AuthJNI.insertVerifyAppid(appid.getBytes());
		}
		catch(Throwable e)
		{		
			e.printStackTrace();
		}

	}
	
	public static String getSrvNameByUri(String str)
	{
		try
		{
			byte[] bDst = AuthJNI.getSerNameApp(str.getBytes());
			return new String(bDst);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * On each connectivity broadcast it reads the carrier type through the context stored by init
	 * and pushes it to native code. Any error is printed, not thrown out of onReceive.
	 */
	static class MyBroadcastReceiver extends BroadcastReceiver 
	{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	    	try
	    	{
				AuthJNI.setCarrierType(AUtils.getCarrierType(Global.getContext()));
	    	}
	    	catch(Throwable e)
	    	{
	    		e.printStackTrace();
	    	}
	    }  
	}  
    private static MyBroadcastReceiver mMyBroadcastReceiver = null;  	
}
