package com.yy.udbauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and text helpers. Every method that takes a Context accepts null and then gives an
 * empty answer instead of throwing, since the log calls may run before AuthSDK.init.
 */
public class AUtils {

	/**
	 * Any failure, including a null Context, gives null here, not "" as in the other getters.
	 */
	public static String getDeviceId(Context c) {
		try {
			return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * The app's package and version name joined by an underscore, e.g. "com.example.app_1.2".
	 */
	public static String getPackageAndVersion(Context c) {
		try {
			PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			return c.getPackageName() + "_" + info.versionName;
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * Brand, product and screen size, e.g. "google_sdk_1080x1920_420".
	 */
	public static String getDeviceInfo(Context c) {
		// Brand and product need no Context, so with a null Context the result is only
		// "brand_product".
		String info = Build.BRAND + "_" + Build.PRODUCT;
		try {
			DisplayMetrics dm = c.getResources().getDisplayMetrics();
			info += "_" + dm.widthPixels + "x" + dm.heightPixels + "_" + dm.densityDpi;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return info;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static String getIMEI(Context c) {
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			return emptyIfNull(tm.getDeviceId());
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getMacAddress(Context c) {
		try {
			WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return emptyIfNull(wm.getConnectionInfo().getMacAddress());
		} catch (Throwable e) {
			return "";
		}
	}

	/**
	 * The SIM's operator code, MCC (3 digits) followed by MNC, or "" when there is none.
	 */
	private static String getOperator(Context c) {
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			String op = tm.getSimOperator();
			// Only codes longer than 3 characters are kept, so getMCC and getMNC can always split
			// them, e.g. "46001" gives "460" and "01".
			return (op != null && op.length() > 3) ? op : "";
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getMCC(Context c) {
		String op = getOperator(c);
		return op.length() > 3 ? op.substring(0, 3) : "";
	}

	public static String getMNC(Context c) {
		String op = getOperator(c);
		return op.length() > 3 ? op.substring(3) : "";
	}

	/**
	 * File names in the app's native library folder, separated by commas.
	 */
	public static String getLibList(Context c) {
		StringBuilder sb = new StringBuilder();
		try {
			String dir = c.getApplicationInfo().nativeLibraryDir;
			// A null folder, or one that File.list cannot read, gives "".
			String[] names = dir == null ? null : new File(dir).list();
			for (int i = 0; names != null && i < names.length; i++) {
				sb.append(i > 0 ? "," : "").append(names[i]);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Lower-case hex SHA-1 of the password's UTF-8 bytes, or null if the password is null.
	 */
	public static String getPasswdSha1(String passwd) {
		try {
			// A null password throws here, and the catch turns that into null.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(passwd.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask gives 0..255, and %02x pads to two digits, e.g. 0x0a prints as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The kind of user string: 0 empty or null, 1 a number id, 2 a mobile phone number (11 digits
	 * starting with 1), 3 an e-mail address, 4 any other account id.
	 */
	public static int getType(String user) {
		if (user == null || user.length() == 0) {
			return 0;
		}
		// The phone test must come before the all-digits test, which would also match, so
		// "13800138000" gives 2 and "909012345" gives 1.
		if (user.matches("1\\d{10}")) {
			return 2;
		}
		if (user.matches("\\d+")) {
			return 1;
		}
		// Needs one "@", no whitespace and a dot after the "@", so "a@b" falls through to 4.
		if (user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return 3;
		}
		return 4;
	}

	/**
	 * The SIM's carrier from its operator code: 1 China Mobile, 2 China Unicom, 3 China Telecom,
	 * 0 unknown.
	 */
	public static int getCarrierType(Context c) {
		String op = getOperator(c);
		// matches needs the whole string, so "460011" matches none of these, and "" gives 0.
		if (op.matches("460(00|02|04|07|08)")) {
			return 1;
		}
		if (op.matches("460(01|06|09)")) {
			return 2;
		}
		if (op.matches("460(03|05|11)")) {
			return 3;
		}
		return 0;
	}

	public static boolean isNetworkAvailable(Context c) {
		try {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Throwable e) {
			return false;
		}
	}

	public static String getSystemTime() {
		// Uses the device's default locale and time zone. SimpleDateFormat keeps mutable state, so
		// a new one is made per call rather than shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}
}
