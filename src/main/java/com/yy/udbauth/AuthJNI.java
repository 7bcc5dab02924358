package com.yy.udbauth;

/**
 * JNI binding to the native sign-in engine. The engine sends its requests to the server and its
 * events to the UI through the host's IUdbAuthCallback, which it reads back with
 * getIUdbAuthCallback.
 */
public class AuthJNI {

	/**
	 * Created once per process. The engine reaches the host's callback through this instance.
	 */
	private static final AuthJNI sInstance = new AuthJNI();

	/**
	 * These fields are volatile, so a thread other than the one that ran init or set the callback
	 * sees the latest values.
	 */
	private volatile boolean mInitSuccess = false;
	private volatile IUdbAuthCallback mCallback = null;

	public static AuthJNI instance() {
		return sInstance;
	}

	/**
	 * This must run before any native method below, or the first native call throws
	 * UnsatisfiedLinkError.
	 */
	public void loadLibrary() {
		System.loadLibrary("udbauth");
	}

	/**
	 * Starts the engine with the info that setUdbInfo handed it, and keeps the result for
	 * initSuccess.
	 */
	public boolean initLibrary(int netType, int mode, byte[] config) {
		// Each call overwrites the flag, so a failed re-init turns initSuccess back to false.
		mInitSuccess = nativeInit(netType, mode, config);
		return mInitSuccess;
	}

	public boolean initSuccess() {
		return mInitSuccess;
	}

	public void setIUdbAuthCallback(IUdbAuthCallback callback) {
		mCallback = callback;
	}

	public IUdbAuthCallback getIUdbAuthCallback() {
		return mCallback;
	}

	private static native boolean nativeInit(int netType, int mode, byte[] config);

	public static native boolean setUdbInfo(byte[] info);

	public static native void insertVerifyAppid(byte[] appid);

	public static native byte[] getDeviceData();

	public static native byte[] decodeQRLoginData(byte[] qrData);

	public static native byte[] getCredit(byte[] uid);

	public static native void clearCredit(byte[] uid);

	public static native byte[] getToken(byte[] uid, int encode);

	public static native byte[] getTokenByPassport(byte[] passport, byte[] feature, int encode);

	public static native byte[] getToken2(byte[] uid, int encode, byte[] pid);

	public static native byte[] getWebToken();

	public static native byte[] getOTP(byte[] fId);

	public static native byte[] getOTPByUid(byte[] uid, byte[] bizId);

	public static native byte[] getYYCookies();

	public static native byte[] getSerNameApp(byte[] uri);

	public static native void setCarrierType(int type);

	public static native void sendRequest(byte[] request);

	public static native void handleResponse(byte[] response);

	public static native void setNetStatus(int status);

	public static native void syncServerTime(int serverTime);

	public static native void reAuth();

	public static native void logout();
}
