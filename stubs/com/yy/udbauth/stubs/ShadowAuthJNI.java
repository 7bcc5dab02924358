/*
 * Stand-in for the native sign-in engine behind AuthJNI, which can't be had here. A Robolectric
 * shadow of AuthJNI's native methods, named in robolectric.properties. It keeps the app and device
 * info, passes requests to the host and replies back as events, keeps credits per uid, and
 * computes tokens, OTPs and cookies from them. It is not the real engine and speaks no protocol.
 */
package com.yy.udbauth.stubs;

import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.IUdbAuthCallback;
import com.yy.udbauth.UdbAuthSDKProxy.AuthNetState;

import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AuthJNI.class)
public class ShadowAuthJNI {

    private static final String[] DEVICE_FIELDS = {"deviceid", "devicename", "imei", "mac", "systemver"};

    private static JSONObject sUdbInfo;
    private static int sSeq;
    private static final Map<String, String> sCredits = new HashMap<String, String>();
    private static String sLastUid;
    private static String sVerifyAppid;
    private static int sCarrierType;
    private static int sNetStatus;
    private static long sClockOffsetSeconds;

    @Implementation
    protected static synchronized boolean nativeInit(int netType, int mode, byte[] config) {
        return sUdbInfo != null;
    }

    @Implementation
    protected static synchronized boolean setUdbInfo(byte[] info) {
        try {
            JSONObject json = new JSONObject(new String(info, "UTF-8"));
            if (json.optString("appid").isEmpty()) {
                return false;
            }
            sUdbInfo = json;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected static synchronized void insertVerifyAppid(byte[] appid) {
        sVerifyAppid = new String(appid);
    }

    /** The device fields of the kept info as URL-safe base64 of their JSON. */
    @Implementation
    protected static synchronized byte[] getDeviceData() throws Exception {
        if (sUdbInfo == null) {
            return null;
        }
        JSONObject device = new JSONObject();
        for (String field : DEVICE_FIELDS) {
            device.put(field, sUdbInfo.opt(field));
        }
        return Base64.getUrlEncoder().withoutPadding().encode(device.toString().getBytes("UTF-8"));
    }

    /** The query parameters of the scanned text as JSON. */
    @Implementation
    protected static byte[] decodeQRLoginData(byte[] qrData) throws Exception {
        String text = new String(qrData, "UTF-8");
        String query = text.substring(text.indexOf('?') + 1);
        JSONObject params = new JSONObject();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params.toString().getBytes("UTF-8");
    }

    @Implementation
    protected static synchronized byte[] getCredit(byte[] uid) {
        String credit = sCredits.get(new String(uid));
        return credit == null ? null : credit.getBytes();
    }

    @Implementation
    protected static synchronized void clearCredit(byte[] uid) {
        sCredits.remove(new String(uid));
    }

    @Implementation
    protected static synchronized byte[] getToken(byte[] uid, int encode) {
        return digest(encode, sCredits.get(new String(uid)), new String(uid));
    }

    @Implementation
    protected static synchronized byte[] getTokenByPassport(byte[] passport, byte[] feature, int encode) {
        return digest(encode, lastCredit(), new String(passport), new String(feature));
    }

    @Implementation
    protected static synchronized byte[] getToken2(byte[] uid, int encode, byte[] pid) {
        return digest(encode, sCredits.get(new String(uid)), new String(uid), new String(pid));
    }

    @Implementation
    protected static synchronized byte[] getWebToken() {
        return digest(2, lastCredit(), sLastUid, "web");
    }

    @Implementation
    protected static synchronized byte[] getOTP(byte[] fId) {
        return otp(lastCredit(), new String(fId));
    }

    @Implementation
    protected static synchronized byte[] getOTPByUid(byte[] uid, byte[] bizId) {
        return otp(sCredits.get(new String(uid)), new String(bizId));
    }

    @Implementation
    protected static synchronized byte[] getYYCookies() {
        byte[] token = digest(2, lastCredit(), sLastUid, "cookie");
        return token == null ? null : ("uid=" + sLastUid + "; token=" + new String(token)).getBytes();
    }

    @Implementation
    protected static byte[] getSerNameApp(byte[] uri) throws Exception {
        String host = new URI(new String(uri, "UTF-8")).getHost();
        return host == null ? null : host.getBytes("UTF-8");
    }

    @Implementation
    protected static synchronized void setCarrierType(int type) {
        sCarrierType = type;
    }

    /**
     * Hands the request on to the host. While the network is closed or in error, answers with a
     * timeout event for it instead.
     */
    @Implementation
    protected static void sendRequest(byte[] request) throws Exception {
        IUdbAuthCallback callback = AuthJNI.instance().getIUdbAuthCallback();
        int seq;
        boolean offline;
        synchronized (ShadowAuthJNI.class) {
            seq = ++sSeq;
            offline = sNetStatus == AuthNetState.UDBAUTH_NETSTATUS_CLOSE.ordinal()
                    || sNetStatus == AuthNetState.UDBAUTH_NETSTATUS_ERROR.ordinal();
        }
        if (callback == null) {
            return;
        }
        if (!offline) {
            callback.sendReqToServer(seq, request);
            return;
        }
        JSONObject req = new JSONObject(new String(request, "UTF-8"));
        JSONObject timeout = new JSONObject();
        timeout.put("op_cmd", req.optString("op_cmd"));
        JSONObject payload = payload(req);
        timeout.put("context", payload == null ? null : payload.opt("context"));
        JSONObject event = new JSONObject();
        event.put("timeout", timeout);
        event.put("op_cmd", Integer.toString(AuthEvent.OP_TIMEOUT));
        event.put("json_ver", "0");
        callback.sendEventToUI(AuthEvent.OP_TIMEOUT, event.toString().getBytes("UTF-8"));
    }

    /** Keeps the credit of a reply that carries a uid and a credit, then hands it to the UI. */
    @Implementation
    protected static void handleResponse(byte[] response) {
        int event = -1;
        try {
            JSONObject reply = new JSONObject(new String(response, "UTF-8"));
            event = reply.getInt("op_cmd");
            JSONObject payload = payload(reply);
            if (payload != null && payload.has("uid") && payload.has("credit")) {
                synchronized (ShadowAuthJNI.class) {
                    sLastUid = payload.getString("uid");
                    sCredits.put(sLastUid, payload.getString("credit"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IUdbAuthCallback callback = AuthJNI.instance().getIUdbAuthCallback();
        if (callback != null) {
            callback.sendEventToUI(event, response);
        }
    }

    @Implementation
    protected static synchronized void setNetStatus(int status) {
        sNetStatus = status;
    }

    /** Sets the engine's clock to the server's time, in seconds. */
    @Implementation
    protected static synchronized void syncServerTime(int serverTime) {
        sClockOffsetSeconds = serverTime - System.currentTimeMillis() / 1000;
    }

    /** Sends a credit login for the last uid that has a credit. */
    @Implementation
    protected static void reAuth() throws Exception {
        JSONObject login = new JSONObject();
        int seq;
        synchronized (ShadowAuthJNI.class) {
            String credit = lastCredit();
            if (credit == null) {
                return;
            }
            seq = ++sSeq;
            login.put("uid", sLastUid);
            login.put("credit", credit);
            login.put("strategy", "0");
            login.put("context", "reauth_" + seq);
        }
        JSONObject req = new JSONObject();
        req.put("credit_login", login);
        req.put("op_cmd", "2");
        req.put("json_ver", "0");
        IUdbAuthCallback callback = AuthJNI.instance().getIUdbAuthCallback();
        if (callback != null) {
            callback.sendReqToServer(seq, req.toString().getBytes("UTF-8"));
        }
    }

    @Implementation
    protected static synchronized void logout() {
        sCredits.clear();
    }

    private static String lastCredit() {
        return sLastUid == null ? null : sCredits.get(sLastUid);
    }

    private static JSONObject payload(JSONObject root) {
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            JSONObject son = root.optJSONObject(keys.next());
            if (son != null) {
                return son;
            }
        }
        return null;
    }

    private static byte[] sha1(String credit, String... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(credit.getBytes("UTF-8"));
            for (String part : parts) {
                md.update((byte) '|');
                md.update(String.valueOf(part).getBytes("UTF-8"));
            }
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA-1 over the credit and the parts: encode 2 gives hex text, encode 0 the raw bytes. */
    private static byte[] digest(int encode, String credit, String... parts) {
        if (credit == null) {
            return null;
        }
        byte[] raw = sha1(credit, parts);
        if (encode != 2) {
            return raw;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().getBytes();
    }

    /** A 6-digit code for the current 30-second window of the engine's clock. */
    private static byte[] otp(String credit, String id) {
        if (credit == null) {
            return null;
        }
        long window = (System.currentTimeMillis() / 1000 + sClockOffsetSeconds) / 30;
        byte[] h = sha1(credit, id, Long.toString(window));
        int code = ((h[0] & 0x7f) << 24 | (h[1] & 0xff) << 16 | (h[2] & 0xff) << 8 | (h[3] & 0xff)) % 1000000;
        return String.format("%06d", code).getBytes();
    }
}
