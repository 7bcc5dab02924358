package com.yy.udbauth;

import com.yy.udbauth.AuthRequest.OpCmd;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Events that the engine hands to IUdbAuthCallback.sendEventToUI, the counterpart of AuthRequest.
 * A reply looks like {"pwd_login":{...,"context":"..."},"op_cmd":"1","json_ver":"0"}. A timeout
 * has op_cmd OP_TIMEOUT and the payload {"timeout":{"op_cmd":"1","context":"..."}}, naming the
 * request that timed out.
 */
public class AuthEvent {

	/** Op code of every timeout event in Merge mode. */
	public static final int OP_TIMEOUT = 1000;

	/**
	 * False (Merge, the starting mode): every timeout reads as OP_TIMEOUT. True (Separate): a
	 * timeout reads as the op code of the request that timed out. Read when the event is built.
	 */
	static volatile boolean useSeparateTimeoutEvent = false;

	public static class AuthBaseEvent implements Serializable {
		private static final long serialVersionUID = 4627318876024153245L;

		protected String json = "{}";
		private transient JSONObject mRootJsonObject = new JSONObject();
		protected int mOpCmd = OpCmd.OP_INVALID_REQ;
		protected int mJsonVer = 0;

		/**
		 * Bytes that don't parse leave the op code at OP_INVALID_REQ.
		 */
		public void unmarshall(byte[] data) {
			try {
				json = new String(data);
				mRootJsonObject = new JSONObject(json);
				// getInt also takes the string "1" that replies carry. A non-numeric value like
				// "x" throws and ends as OP_INVALID_REQ.
				mOpCmd = mRootJsonObject.getInt("op_cmd");
				mJsonVer = mRootJsonObject.optInt("json_ver", 0);
				JSONObject timeout = mRootJsonObject.optJSONObject("timeout");
				// The mode is read at parse time, so the same bytes read again after
				// setTimeoutMode follow the new mode.
				if (timeout != null && useSeparateTimeoutEvent) {
					mOpCmd = timeout.getInt("op_cmd");
				}
			} catch (Exception e) {
				// The JSON that parsed before the failure stays in place, so getContext can still
				// answer for it.
				mOpCmd = OpCmd.OP_INVALID_REQ;
			}
		}

		public int opCmd() {
			return mOpCmd;
		}

		/**
		 * The context inside the event's payload object, or null when there is none.
		 */
		public String getContext() {
			// Returns the first child object that holds "context". JSONObject key order is not
			// fixed, so with several such children the pick can vary.
			Iterator<String> keys = mRootJsonObject.keys();
			while (keys.hasNext()) {
				JSONObject son = mRootJsonObject.optJSONObject(keys.next());
				if (son != null && son.has("context")) {
					return son.optString("context");
				}
			}
			return null;
		}
	}

	public static AuthBaseEvent toAuthEvent(byte[] data) {
		AuthBaseEvent event = new AuthBaseEvent();
		event.unmarshall(data);
		return event;
	}
}
