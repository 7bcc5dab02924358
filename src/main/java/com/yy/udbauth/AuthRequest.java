/*
 * Builds the JSON request bodies that an authentication client sends, with one nested class per
 * operation. Each request class keeps its inputs in public fields set by its constructors. Its
 * marshall() puts those fields into a child JSONObject under a key specific to the operation on
 * the shared root object, in several classes writes a local log entry through LogHelper, and then
 * calls AuthBaseReq.marshall(). That base method adds op_cmd and json_ver, stores the text in json
 * and returns its bytes. Numeric fields go out as decimal strings, OpCmd supplies the op codes and
 * STRATEGY the bit flags carried in strategy fields.
 */
package com.yy.udbauth;

import com.yy.udbauth.log.LogHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder only: it keeps no instance state, and the nested request classes reach its static put
 * helpers by their bare name.
 */
public class AuthRequest {

    /**
     * Base of every request. Subclasses override opCmd() and getContext(), put their own child
     * object on getParentJsonObject() and finish by delegating to this marshall(). Marshalled on
     * its own, the base gives a root holding only op_cmd "-1" and json_ver "0".
     */
    public static class AuthBaseReq implements Serializable {
        private static final long serialVersionUID = -2155227490328940982L;
        /**
         * Holds the text of the most recent marshall() result and starts as an empty object; it is
         * the serializable copy of the request, since the root JSONObject is transient.
         */
        protected String json = "{}";
        /* store basic json header */
        private transient JSONObject mRootJsonObject = new JSONObject();

        
        /**
         * Returns the same root object on every call, so keys a subclass puts here stay on it;
         * marshalling one instance twice overwrites the same keys rather than adding new ones.
         */
        protected JSONObject getParentJsonObject(){
            return mRootJsonObject;
        }

        /**
         * Defaults to OP_INVALID_REQ (-1); each concrete request returns its own OP_CMD instead.
         */
        protected int opCmd() {
            return OpCmd.OP_INVALID_REQ;
        }

        /**
         * Null unless overridden; concrete requests return the context they were built with, which
         * they also write inside their child object.
         */
        public String getContext() {
            return null;
        }

        /**
         * No class here overrides this, so json_ver is written as "0" for every request.
         */
        protected int getJsonVer() {
            return 0;
        }

        /**
         * Must run after the subclass has put its child object, because it snapshots the root into
         * json. For LoginReq the root ends up with pwd_login, op_cmd "1" and json_ver "0".
         * getBytes() encodes with the platform default charset.
         */
        public byte[] marshall() {
            // Sent as a string, not a JSON number, in the same way subclasses write their int
            // fields.
            AuthRequest.put(mRootJsonObject, "op_cmd", Integer.toString(opCmd()));
            AuthRequest.put(mRootJsonObject, "json_ver", Integer.toString(getJsonVer()));
            json = mRootJsonObject.toString();
            return json.getBytes();
        }
    }

    /**
     * Codes sent as op_cmd: 1 to 22 in a row, then 25 and 100 to 102. OP_SMS_REG_LOGIN (5) is used
     * by both SmsRegloginReq and RegisterReq, which differ only in their type field.
     */
    public static interface OpCmd {
        public static final int OP_INVALID_REQ = -1;
        public static final int OP_PASSWORD_LOGIN = 1;
        public static final int OP_CREDIT_LOGIN = 2;
        public static final int OP_TICKET_LOGIN = 3;
        public static final int OP_SEND_SMS = 4;
        public static final int OP_SMS_REG_LOGIN = 5;
        public static final int OP_SMS_MOD_PWD = 6;
        public static final int OP_REFRESH_PIC = 7;
        public static final int OP_QUERY = 8;

        public static final int OP_QUICK_MOD_PWD = 9;
        public static final int OP_LOG_REPORT = 10;
        public static final int OP_CHECK_SMS_UP = 11;
        public static final int OP_VERIFY_SMSCODE = 12;
        public static final int OP_THIRD_LOGIN = 13;
        public static final int OP_QRCODE_LOGIN = 14;
        public static final int OP_CANCEL = 15;
        public static final int OP_CHECK_MOD_PWD = 16;
        public static final int OP_CHECK_REGISTER = 17;
        public static final int OP_CHECK_USER_EXIST = 18;

        public static final int OP_ANONYMOUS_LOGIN = 19;
        public static final int OP_QRCODE_CHECK = 20;
        public static final int OP_QRCODE_CONFIRM = 21;
        public static final int OP_QRCODE_CANCEL = 22;

        public static final int OP_GETMULTILOGIN_LIST = 25;
        public static final int OP_OPEN_APP_CHECK = 100;
        public static final int OP_OPEN_PWD_LOGIN = 101;
        public static final int OP_OPEN_CREDIT_LOGIN = 102;
    }

    /**
     * Bit flags, each a different power of two, so several can be OR-ed into one strategy int. For
     * example PICCODE | SMSCODE is 1 | 8 = 9 and is sent as "9"; NONE (0) sets no flag.
     */
    public interface STRATEGY { 
        public static final int NONE = 0;
        public static final int PICCODE = 1 << 0;
        public static final int MOBTOKEN = 1 << 1;
        public static final int HWTOKEN = 1 << 2;
        public static final int SMSCODE = 1 << 3;
        public static final int SLIDE = 1 << 4;
        public static final int SMS_UP = 1 << 5;
    }

    /**
     * Password login, sent under pwd_login with op code 1.
     */
    public static class LoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -4229409087135379087L;

        public static final int OP_CMD = OpCmd.OP_PASSWORD_LOGIN;

        public String user;
        /**
         * Sent unchanged under the key password; this class does no hashing of its own.
         */
        public String passwordSha1;
        /**
         * Bit set built from STRATEGY and written as a decimal string.
         */
        public int strategy = 0;
        public String strategyToken;
        public String context;

        public LoginReq(String user, String passwordSha1, int strategy, String strategyToken,
                String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        /**
         * Overrides widen the protected base method to public.
         */
        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        /**
         * A key whose value is null is left out, because the put helpers pass null on to
         * JSONObject.put, which then removes the name.
         */
        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            // Qualified with AuthRequest here; the other classes use the bare put, which resolves
            // to the same static helper.
            AuthRequest.put(son, "user", this.user);
            AuthRequest.put(son, "password", this.passwordSha1);
            AuthRequest.put(son, "strategy", Integer.toString(this.strategy));
            AuthRequest.put(son, "stra_token", this.strategyToken);
            AuthRequest.put(son, "context", this.context);
            AuthRequest.put(this.getParentJsonObject(), "pwd_login", son);
            // Logs on every marshall() call before the root is finished, so marshalling the same
            // request twice logs twice.
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), user, "0", Integer.toString(LoginReq.OP_CMD),Integer.toString(strategy),
                    context, "0", null);
            return super.marshall();
        }
    }

    /**
     * Login with a stored credential instead of a password, sent under credit_login with op code
     * 2.
     */
    public static class CreditLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = 7733784382956730164L;

        public static final int OP_CMD = OpCmd.OP_CREDIT_LOGIN;

        public String uid;
        public String credit;
        public int strategy = 0;
        public String strategyToken;
        public String context;

        public CreditLoginReq(String uid, String credit, int strategy, String strategyToken,
                String context) {
            this.uid = uid;
            this.credit = credit;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        /**
         * Looks up the credential for uid through AuthSDK once, at construction, and keeps that
         * value in credit.
         */
        public CreditLoginReq(String uid, int strategy, String strategyToken, String context) {
            this.uid = uid;
            this.credit = AuthSDK.getCredit(uid);
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            // The bare put resolves to AuthRequest.put because this class is nested inside it.
            put(son, "uid", this.uid);
            put(son, "credit", this.credit);
            put(son, "strategy", Integer.toString(this.strategy));
            put(son, "stra_token", this.strategyToken);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "credit_login", son);
            // Passes an empty string where LoginReq passes the user name, and passes uid in the
            // next argument.
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), "", uid, Integer.toString(CreditLoginReq.OP_CMD),
                    Integer.toString(strategy), context, "0", null);
            return super.marshall();
        }
    }

    /**
     * Ticket login, sent under ticket_login with op code 3.
     */
    public static class TicketLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -523781001157606608L;

        public static final int OP_CMD = OpCmd.OP_TICKET_LOGIN;

        public String uid;
        public String ticket;
        public String context;
        /**
         * Written as appid inside the child object; it is separate from the Global.getAppId()
         * value passed to the log entry.
         */
        public String ticketAppId;

        /**
         * Parameter order puts ticketAppId before context.
         */
        public TicketLoginReq(String uid, String ticket, String ticketAppId, String context) {
            this.uid = uid;
            this.ticket = ticket;
            this.context = context;
            this.ticketAppId = ticketAppId;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "uid", this.uid);
            put(son, "ticket", this.ticket);
            put(son, "appid", this.ticketAppId);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "ticket_login", son);
            // Passes null for the strategy argument because this request carries no strategy.
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), "", uid, Integer.toString(TicketLoginReq.OP_CMD),
                    null, context, "0", null);
                    return super.marshall();
        }
    }

    /**
     * Token login for an outside account source, sent under 3rdtoken_login with op code 13. Every
     * field is a String, strategy included, so strategy goes out exactly as assigned and is not
     * converted from an int.
     */
    public static class ThirdPartyLoginReq extends AuthBaseReq {

        private static final long serialVersionUID = -8544219987024705511L;
        public static final int OP_CMD = OpCmd.OP_THIRD_LOGIN;  
        public String source;
        public String thirdSubSystem;
        public String requestType;
        public String tokenId;
        public String partnerUid;
        public String oauthUrl;
        public String flowId;
        public String context;
        /**
         * Sent under third_login_type.
         */
        public String loginType;	
        public String strategy;			/*策略*/
        /**
         * Named after its wire key stra_token, unlike strategyToken in the other requests.
         */
        public String stra_token;
        public String thirdAppkey;
        public String tokenSecret;
        public String channel;
        public String oauthType;
        public String reserve1;
        public String reserve2;
        public String reserve3;
        /**
         * Leaves every field null; callers set the public fields directly, and any field still
         * null when marshall() runs is omitted from the JSON.
         */
        public ThirdPartyLoginReq(){}
        /**
         * Sets only five fields; the others stay null and are omitted unless assigned later.
         */
        public ThirdPartyLoginReq(String source, String third_sub_sys, String request_type,
                String tokenid, String context) {
            this.source = source;
            this.thirdSubSystem = third_sub_sys;
            this.requestType = request_type;
            this.tokenId = tokenid;
            this.context = context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "source", this.source);
            put(son, "third_sub_sys", this.thirdSubSystem);
            put(son, "request_type", this.requestType);
            put(son, "tokenid", this.tokenId);
            put(son, "third_appkey", this.thirdAppkey);
            
            put(son, "partner_uid", this.partnerUid);
            put(son, "token_secret", this.tokenSecret);
            put(son, "oauth_url", this.oauthUrl);
            put(son, "channel", this.channel);
            put(son, "oauth_type", this.oauthType);
            put(son, "flowid", this.flowId);
            put(son, "reserve1", this.reserve1); 
            put(son, "reserve2", this.reserve2);
            put(son, "reserve3", this.reserve3);

            put(son, "context", this.context);
            put(son, "third_login_type", this.loginType);
            put(son, "stra_token", this.stra_token);
            put(son, "strategy", this.strategy);
            put(this.getParentJsonObject(), "3rdtoken_login", son);
            // Logs source and partnerUid joined by an underscore. Source "a" and partnerUid "42"
            // give "a_42", and a null partnerUid gives "a_null" through Java string concatenation.
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), source + "_" + partnerUid, 10, "",
                    Integer.toString(ThirdPartyLoginReq.OP_CMD), null, context, "0", null);
            return super.marshall();
        }
    }

    /**
     * SMS-code registration that also logs in, sent under sms_reglogin with op code 5 and type "0"
     * (TYPE_REGISTER_AND_LOGIN).
     */
    public static class SmsRegloginReq extends AuthBaseReq {
        private static final long serialVersionUID = -5185074958697095217L;

        public static final int OP_CMD = OpCmd.OP_SMS_REG_LOGIN;

        /**
         * RegisterReq defines the same two values. Both classes use op code 5 and the key
         * sms_reglogin, so only the type field tells their payloads apart.
         */
        protected static final int TYPE_REGISTER_ONLY = 1;
        protected static final int TYPE_REGISTER_AND_LOGIN = 0;

        public String mobile;
        public String smsCode;
        public String passwordSha1 = null;
        public String context;

        /**
         * Without a password: passwordSha1 stays null, so the password key is left out of the
         * JSON.
         */
        public SmsRegloginReq(String mobile, String smscode, String context) {
            this.mobile = mobile;
            this.smsCode = smscode;
            this.passwordSha1 = null;
            this.context = context;
        }

        public SmsRegloginReq(String mobile, String smscode, String passwordSha1, String context) {
            this.mobile = mobile;
            this.smsCode = smscode;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        };

        public String getContext() {
            return context;
        }

        /**
         * Parses a marshalled payload, such as a json field, and returns true only when
         * sms_reglogin exists and its type reads as 0. getInt accepts the string "0" that
         * marshall() writes. Malformed JSON, a missing key or a non-numeric type gives false
         * instead of an exception.
         */
        public static boolean isSmsRegloginReq(String json) {
            try {
                JSONObject s = new JSONObject(json);
                JSONObject son = s.getJSONObject("sms_reglogin");
                return son.getInt("type") == TYPE_REGISTER_AND_LOGIN;
            } catch (JSONException e) {
                return false;
            }
        }

        /**
         * Same layout for both constructors; only whether password appears depends on passwordSha1
         * being non-null.
         */
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "mobile", this.mobile);
            put(son, "sms_code", this.smsCode);
            put(son, "password", this.passwordSha1);
            // Sent as the string "0", the value isSmsRegloginReq checks for.
            put(son, "type", Integer.toString(TYPE_REGISTER_AND_LOGIN));
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "sms_reglogin", son);
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), mobile, "0", Integer.toString(SmsRegloginReq.OP_CMD),
                    null, context, "0", null);
            return super.marshall();
        }
    }

    /**
     * Registration only. Its wire layout matches SmsRegloginReq, with the same key sms_reglogin
     * and op code 5, but type is "1".
     */
    public static class RegisterReq extends AuthBaseReq {
        private static final long serialVersionUID = -1754640489764223067L;

        public static final int OP_CMD = OpCmd.OP_SMS_REG_LOGIN;

        protected static final int TYPE_REGISTER_ONLY = 1;
        protected static final int TYPE_REGISTER_AND_LOGIN = 0;

        public String mobile;
        public String smsCode;
        public String passwordSha1 = null;
        public String context;

        public RegisterReq(String mobile, String smscode, String passwordSha1, String context) {
            this.mobile = mobile;
            this.smsCode = smscode;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        };

        public String getContext() {
            return context;
        }

        /**
         * Counterpart of isSmsRegloginReq that is true only when type reads as 1, so a payload
         * passes at most one of the two checks.
         */
        public static boolean isRegisterReq(String json) {
            try {
                JSONObject s = new JSONObject(json);
                JSONObject son = s.getJSONObject("sms_reglogin");
                return son.getInt("type") == TYPE_REGISTER_ONLY;
            } catch (JSONException e) {
                return false;
            }
        }

        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "mobile", this.mobile);
            put(son, "sms_code", this.smsCode);
            put(son, "password", this.passwordSha1);
            // Type "1" is what isRegisterReq checks for.
            put(son, "type", Integer.toString(TYPE_REGISTER_ONLY));
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "sms_reglogin", son);
            // The logged op code is taken from SmsRegloginReq.OP_CMD, which has the same value, 5,
            // as this class's OP_CMD.
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), mobile, "0", Integer.toString(SmsRegloginReq.OP_CMD),
                    null, context, "0", null);
            return super.marshall();
        }
    }

    /**
     * Password change confirmed by an SMS code, sent under sms_modpawd with op code 6. It works in
     * two modes: by login mobile (user null), or by user name plus a secondary mobile.
     */
    public static class SmsModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = 5177176641334949964L;

        public static final int OP_CMD = OpCmd.OP_SMS_MOD_PWD;

        public String user;
        public String loginMobile;
        public String secMobile;
        public String smsCode;
        public String passwordSha1;
        public String context;

        /**
         * Login-mobile mode: user is null, so the user key is omitted and mobile carries
         * loginMobile. The password argument comes before the SMS code.
         */
        public SmsModPwdReq(String loginMobile, String passwordSha1, String smsCode, String context) {
            this.loginMobile = loginMobile;
            this.user = null;
            this.passwordSha1 = passwordSha1;
            this.smsCode = smsCode;
            this.context = context;
        }

        /**
         * User mode: secMobile is what goes out under mobile, and loginMobile stays null.
         */
        public SmsModPwdReq(String user, String secMobile, String passwordSha1, String smsCode,
                String context) {
            this.user = user;
            this.secMobile = secMobile;
            this.passwordSha1 = passwordSha1;
            this.smsCode = smsCode;
            this.context = context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            // The mode depends on user alone. With user "u1" and secMobile "m2", mobile is "m2"
            // even if loginMobile was also set; with user null it is loginMobile.
            put(son, "mobile", (this.user == null) ? this.loginMobile : this.secMobile);
            put(son, "user", this.user);
            put(son, "sms_code", this.smsCode);
            // Sent under pwd, not under password as in the login requests.
            put(son, "pwd", this.passwordSha1);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "sms_modpawd", son);
            // The logged identity follows the same choice, loginMobile when user is null and
            // otherwise user.
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), (this.user == null) ? this.loginMobile : user,
                    "0", Integer.toString(SmsModPwdReq.OP_CMD),
                    null, context, "0", null);
            return super.marshall();
        }
    }

    /**
     * Password change sent under quick_modpwd with op code 9; its payload holds only user, pwd and
     * context.
     */
    public static class QuickModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = 4136757518833473988L;

        public static final int OP_CMD = OpCmd.OP_QUICK_MOD_PWD;

        public String user;
        public String passwordSha1;
        public String context;

        public QuickModPwdReq(String user, String passwordSha1, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        };

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "user", this.user);
            put(son, "pwd", this.passwordSha1);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "quick_modpwd", son);
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), user, "0", Integer.toString(QuickModPwdReq.OP_CMD),
                    null, context, "0", null);
            return super.marshall();
        }
    }

    /**
     * Requests an SMS code, sent under send_sms with op code 4. Three public constructors choose
     * the addressing mode and all delegate to the protected one.
     */
    public static class SendSmsReq extends AuthBaseReq {
        private static final long serialVersionUID = 2263399049883589649L;

        public static final int OP_CMD = OpCmd.OP_SEND_SMS;

        /**
         * Values sent in type: 1 for register-or-login, 2 for login-or-password-change.
         */
        public static final int SMS_TYPE_REGISTER_OR_LOGIN = 1;
        public static final int SMS_TYPE_LOGIN_OR_MODPWD = 2;

        /**
         * Sent in user_type to say how user is to be read: "1" when it is a uid, "0" otherwise.
         */
        private final String USER_TYPE_USERNAME = "0";
        private final String USER_TYPE_UID = "1";

        public String user;
        public String secMobile;
        public boolean isUid;
        /**
         * This default is always overwritten, because every public constructor ends in the
         * protected one that assigns smsType.
         */
        public int smsType = SMS_TYPE_REGISTER_OR_LOGIN;
        public int strategy = 0;
        public String strategyToken;
        public String context;

        /**
         * By uid: isUid is true and type is fixed at 2, so uid "100" marshals with user_type "1"
         * and type "2", and sec_mobile is omitted.
         */
        public SendSmsReq(String uid, int strategy, String strategyToken, String context) {
            this(uid, null, true, SMS_TYPE_LOGIN_OR_MODPWD, strategy, strategyToken, context);
        }

        /**
         * By login mobile with an SMS type chosen by the caller; user_type is "0" and sec_mobile
         * is omitted.
         */
        public SendSmsReq(String loginMobile, int smsType, int strategy, String strategyToken,
                String context) {
            this(loginMobile, null, false, smsType, strategy, strategyToken, context);
        }

        /**
         * By user name plus secondary mobile, with type fixed at 2 and user_type "0". It is told
         * apart from the previous overload by the type of its second argument, String here against
         * int there.
         */
        public SendSmsReq(String user, String secMobile, int strategy, String strategyToken,
                String context) {
            this(user, secMobile, false, SMS_TYPE_LOGIN_OR_MODPWD, strategy, strategyToken, context);
        }

        protected SendSmsReq(String user, String secMobile, boolean isUid, int smsType,
                int strategy, String strategyToken, String context) {
            this.user = user;
            this.secMobile = secMobile;
            this.isUid = isUid;
            this.smsType = smsType;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "user", this.user);
            put(son, "sec_mobile", this.secMobile);
            put(son, "user_type", this.isUid ? this.USER_TYPE_UID : this.USER_TYPE_USERNAME);
            put(son, "type", Integer.toString(this.smsType));
            put(son, "strategy", Integer.toString(this.strategy));
            put(son, "stra_token", this.strategyToken);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "send_sms", son);
            return super.marshall();
        }
    }

    /**
     * Sent under check_smsup with op code 11, carrying user, password and an optional retry_time.
     */
    public static class CheckSmsUpReq extends AuthBaseReq {
        private static final long serialVersionUID = 5900893581401115351L;

        public static final int OP_CMD = OpCmd.OP_CHECK_SMS_UP;

        public String user;
        public String passwordSha1 = "";
        /**
         * Stays 0 with the three-argument constructor, so retry_time is then omitted.
         */
        public long timeout;
        public String context;

        public CheckSmsUpReq(String user, String passwordSha1, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        public CheckSmsUpReq(String user, String passwordSha1, int timeout, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.timeout = timeout;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "user", this.user);
            put(son, "password", this.passwordSha1);
            // Only a positive value is sent, as a decimal string. A timeout of 30 gives "30",
            // while 0 or a negative value gives null, which leaves the key out.
            put(son, "retry_time", timeout > 0 ? timeout + "" : null);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "check_smsup", son);
            LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
                    Global.getAppId(), user, "0", Integer.toString(CheckSmsUpReq.OP_CMD),
                    null, context, "0", null);
            return super.marshall();
        }
    }

    /**
     * Carries only user and context, under check_reg with op code 17, and writes no local log
     * entry.
     */
    public static class CheckRegisterReq extends AuthBaseReq {
        private static final long serialVersionUID = -1732455313478789789L;

        public static final int OP_CMD = OpCmd.OP_CHECK_REGISTER;

        public String user;
        public String context;

        public CheckRegisterReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "user", this.user);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "check_reg", son);
            return super.marshall();
        }

    }

    /**
     * Same shape as CheckRegisterReq but keyed check_modpwd with op code 16.
     */
    public static class CheckModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = -1732455313478844972L;

        public static final int OP_CMD = OpCmd.OP_CHECK_MOD_PWD;

        public String user;
        public String context;

        public CheckModPwdReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "user", this.user);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "check_modpwd", son);
            return super.marshall();
        }

    }

    /**
     * Sent under verify_smscode with op code 12.
     */
    public static class VerifySmsCodeReq extends AuthBaseReq {
        private static final long serialVersionUID = -5620158068709905833L;

        public static final int OP_CMD = OpCmd.OP_VERIFY_SMSCODE;

        public String user;
        public String smsCode = "";
        public String context;

        public VerifySmsCodeReq(String user, String smscode, String context) {
            this.user = user;
            this.smsCode = smscode;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();
            put(son, "user", this.user);
            // The wire key is smscode with no underscore, unlike sms_code in the registration and
            // password-change requests.
            put(son, "smscode", this.smsCode);
            put(son, "context", this.context);
            put(this.getParentJsonObject(), "verify_smscode", son);
            return super.marshall();
        }

    }

    /**
     * Sent under refresh_pic with op code 7, carrying only user and context.
     */
    public static class RefreshPicReq extends AuthBaseReq {
        private static final long serialVersionUID = 6946020940099296736L;

        public static final int OP_CMD = OpCmd.OP_REFRESH_PIC;

        public String user;
        public String context;

        public RefreshPicReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "user", this.user);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "refresh_pic", son);
            return super.marshall();
        }
    }

    /**
     * Sent under qrcode_check with op code 20. Unlike the confirm and cancel requests, it has no
     * constructor that leaves mobContext null.
     */
    public static class QRCodeCheckReq extends AuthBaseReq {
        private static final long serialVersionUID = 694602094009928456L;

        public static final int OP_CMD = OpCmd.OP_QRCODE_CHECK;

        public String qrId;
        public String context;
        public String mobContext;

        public QRCodeCheckReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "qrid", this.qrId);
            put(son, "mob_context", this.mobContext);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "qrcode_check", son);
            return super.marshall();
        }
    }

    /**
     * Sent under qrcode_confirm with op code 21.
     */
    public static class QRCodeConfirmReq extends AuthBaseReq {
        private static final long serialVersionUID = 69345120099296736L;
        public static final int OP_CMD = OpCmd.OP_QRCODE_CONFIRM;
        public String qrId;
        public String context;
        public String mobContext;

        /**
         * Delegates with a null mobContext, so mob_context is left out of the payload.
         */
        public QRCodeConfirmReq(String qrId, String context) {
            this(qrId, null, context);
        }


        public QRCodeConfirmReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();
            put(son, "qrid", this.qrId);
            put(son, "mob_context",this.mobContext);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "qrcode_confirm", son);
            return super.marshall();
        }
    }

    /**
     * Sent under qrcode_cancel with op code 22, with the same fields as the confirm request.
     */
    public static class QRCodeCancelReq extends AuthBaseReq {
        private static final long serialVersionUID = 69345154326532964L;

        public static final int OP_CMD = OpCmd.OP_QRCODE_CANCEL;

        public String qrId;
        public String mobContext;

        public String context;

        /**
         * Delegates with a null mobContext, so mob_context is omitted.
         */
        public QRCodeCancelReq(String qrId, String context) {
            this(qrId, null, context);
        }

        public QRCodeCancelReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "qrid", this.qrId);
            put(son, "mob_context",this.mobContext);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "qrcode_cancel", son);
            return super.marshall();
        }
    }

    /**
     * Login from loginData with the usual strategy and stra_token pair, sent under qrcode_login
     * with op code 14.
     */
    public static class QRCodeLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = 693451564546136L;

        public static final int OP_CMD = OpCmd.OP_QRCODE_LOGIN;

        public String loginData;
        public int strategy = 0;
        public String strategyToken;

        public String context;

        public QRCodeLoginReq(String loginData, int strategy, String strategyToken, String context) {
            this.loginData = loginData;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "login_data", this.loginData);
            put(son, "strategy", Integer.toString(this.strategy));
            put(son, "stra_token", this.strategyToken);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "qrcode_login", son);
            return super.marshall();
        }
    }

    /**
     * Carries only context, under cancel_req with op code 15.
     */
    public static class CancelReq extends AuthBaseReq {
        private static final long serialVersionUID = -7809869704419138693L;

        public static final int OP_CMD = OpCmd.OP_CANCEL;

        public String context;

        public CancelReq(String context) {
            this.context = context;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();
            put(son, "context", this.context);
            put(this.getParentJsonObject(), "cancel_req", son);
            return super.marshall();
        }
    }

    /**
     * Sent under anonymous_login with op code 19.
     */
    public static class AnonymousReq extends AuthBaseReq {
        private static final long serialVersionUID = -780986970448978975L;

        public static final int OP_CMD = OpCmd.OP_ANONYMOUS_LOGIN;

        public String picCode;
        public String context;

        /**
         * Takes context first, then picCode; a null picCode leaves piccode out.
         */
        public AnonymousReq(String context,String picCode) {
            this.context = context;
            this.picCode = picCode;
        }

        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "piccode", this.picCode);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "anonymous_login", son);
            return super.marshall();
        }
    }

    /**
     * Client log report, sent under client_log with op code 10. It is protected rather than
     * public, and unlike the other requests it builds its own context instead of taking one.
     */
    protected static class ClientLogReq extends AuthBaseReq {
        private static final long serialVersionUID = -2565519774640032425L;

        public static final int OP_CMD = OpCmd.OP_LOG_REPORT;

        public String user;
        public String detail;
        public int level;
        public String localtime;
        public String context;

        public ClientLogReq(String user, int level, String detail) {
            this.user = user;
            this.level = level;
            // Filled by AUtils at construction and sent unchanged as local_time.
            this.localtime = AUtils.getSystemTime();
            // Context is the current time in milliseconds as a decimal string, so two reports
            // created in the same millisecond share a context.
            this.context = Long.toString(System.currentTimeMillis());
            this.detail = detail;
        }

        public int opCmd() {
            return OP_CMD;
        };

        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "user", this.user);
            // Level goes out as a decimal string, for example 2 as "2".
            put(son, "level", Integer.toString(this.level));
            put(son, "local_time", this.localtime);
            put(son, "detail", this.detail);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "client_log", son);
            return super.marshall();
        }
    }

    /**
     * Sent under query with op code 8. The type constants choose what is queried: 1 ticket, 2 web
     * cookie, 3 OTP.
     */
    public static class QueryReq extends AuthBaseReq {
        private static final long serialVersionUID = -1688327466240443212L;
        public static final int OP_CMD = OpCmd.OP_QUERY;

        public int queryType;
        public String uid;
        public String appid;
        /**
         * Not set by the constructor; assign it before marshall(), or product_id is omitted.
         */
        public String productId;
        public String context;

        public static final int TYPE_QUERY_TICKET = 1;
        public static final int TYPE_QUERY_WEBCOOKIE = 2;
        public static final int TYPE_QUERY_OTP = 3;

        /**
         * Parameter order is uid, appid, then type, and type is written as a decimal string.
         */
        public QueryReq(String uid, String appid, int type, String context) {
            this.queryType = type;
            this.uid = uid;
            this.appid = appid;
            this.context = context;
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "type", Integer.toString(this.queryType));
            put(son, "uid", this.uid);
            put(son, "appid", this.appid);
            put(son, "product_id", this.productId);
            put(son, "context", this.context);

            put(this.getParentJsonObject(), "query", son);
            return super.marshall();
        }
    }
    
    /**
     * Sent under app_check_req with op code 100, carrying app id, app signature and device id
     * along with uid.
     */
    public static class OpenCheckAppReq extends AuthBaseReq { 
		private static final long serialVersionUID = 5494653124928456L;

		public static final int OP_CMD = OpCmd.OP_OPEN_APP_CHECK; 

		public String appid;
		public String appSign;
		public String deviceId;
		public String uid;
		public String context;

		public OpenCheckAppReq(String appid, String appSign, String deviceId,
				String uid, String context) {
			this.appid = appid;
			this.appSign = appSign;
			this.deviceId = deviceId;
			this.uid = uid;
			this.context = context;
		}

		public int opCmd() {
			return OP_CMD;
		}

		@Override
		public String getContext() {
			return context;
		}

		@Override
		public byte[] marshall() {
			JSONObject son = new JSONObject();

			put(son, "appid", this.appid);
			put(son, "appsign", this.appSign);
			put(son, "device_id", this.deviceId);
			put(son, "uid", this.uid);
			put(son, "context", this.context);

			put(this.getParentJsonObject(), "app_check_req", son);
			return super.marshall();
		}
	}
    
    /**
     * Password login with app credentials, under pwd_login_auth with op code 101. It has the
     * fields of LoginReq plus appid, appsign and device_id, and it logs the same way.
     */
    public static class OpenPwdLoginReq extends AuthBaseReq {
		private static final long serialVersionUID = -345124578579279087L;

		public static final int OP_CMD = OpCmd.OP_OPEN_PWD_LOGIN;

		public String user;
		public String passwordSha1;
		public int strategy = 0;
		public String strategyToken;
		public String appid;
		public String appSign;
		public String deviceId;
		public String context;

		public OpenPwdLoginReq(String user, String passwordSha1, int strategy,
				String strategyToken, String appid, String appSign,
				String deviceId, String context) {
			this.user = user;
			this.passwordSha1 = passwordSha1;
			this.strategy = strategy;
			this.strategyToken = strategyToken;
			this.appid = appid;
			this.appSign = appSign;
			this.deviceId = deviceId;
			this.context = context;
		}

		@Override
		public int opCmd() {
			return OP_CMD;
		}

		@Override
		public String getContext() {
			return context;
		}

		@Override
		public byte[] marshall() {
			JSONObject son = new JSONObject();

			put(son, "user", this.user);
			put(son, "password", this.passwordSha1);
			put(son, "strategy", Integer.toString(this.strategy));
			put(son, "stra_token", this.strategyToken);
			put(son, "appid", this.appid);
			put(son, "appsign", this.appSign);
			put(son, "device_id", this.deviceId);
			put(son, "context", this.context);

			put(this.getParentJsonObject(), "pwd_login_auth", son);
			LogHelper.getInstance()
					.logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO, Global.getAppId(), user,
							"0", Integer.toString(OpenPwdLoginReq.OP_CMD),
							Integer.toString(strategy), context, "0", null);
			return super.marshall();
		}
	}
    
    /**
     * Credential login with app credentials, under credit_login_auth with op code 102. Unlike
     * CreditLoginReq it has no constructor that looks up the credential, so credit must be passed
     * in.
     */
    public static class OpenCreditLoginReq extends AuthBaseReq {
		private static final long serialVersionUID = -3798767449279087L;

		public static final int OP_CMD = OpCmd.OP_OPEN_CREDIT_LOGIN;

		public String uid;
		public String credit;
		public int strategy = 0;
		public String strategyToken;
		public String appid;
		public String appSign;
		public String deviceId;
		public String context;

		public OpenCreditLoginReq(String uid, String credit, int strategy,
				String strategyToken, String appid, String appSign,
				String deviceId, String context) {
			this.uid = uid;
			this.credit = credit;
			this.strategy = strategy;
			this.strategyToken = strategyToken;
			this.appid = appid;
			this.appSign = appSign;
			this.deviceId = deviceId;
			this.context = context;
		}

		public int opCmd() {
			return OP_CMD;
		}

		@Override
		public String getContext() {
			return context;
		}

		@Override
		public byte[] marshall() {
			JSONObject son = new JSONObject();

			put(son, "uid", this.uid);
			put(son, "credit", this.credit);
			put(son, "strategy", Integer.toString(this.strategy));
			put(son, "stra_token", this.strategyToken);
			put(son, "appid", this.appid);
			put(son, "appsign", this.appSign);
			put(son, "device_id", this.deviceId);
			put(son, "context", this.context);

			put(this.getParentJsonObject(), "credit_login_auth", son);
			// Logs uid in the argument where CreditLoginReq passes an empty string.
			LogHelper.getInstance().logToDBForCommon(LogHelper.LOG_TYPE_REG, LogHelper.LEVEL_INFO,
					Global.getAppId(), uid, "0",
					Integer.toString(OpenCreditLoginReq.OP_CMD),
					Integer.toString(strategy), context, "0", null);
			return super.marshall();
		}
	}
    /**
     * 获取多点登录列表
     */
    public static class GetMultiLoginListReq extends AuthBaseReq {

        /**
         * Op code 25. The wire key getmultiLogin is mixed case, so it must match exactly.
         */
        public static final int OP_CMD = OpCmd.OP_GETMULTILOGIN_LIST;

        public String context;
        public String uid;

        /**
         * Argument order is context first, then uid.
         */
        public GetMultiLoginListReq(String context, String uid) {
            this.context = context;
            this.uid = uid;

        }
        @Override
        public int opCmd() {
            return OP_CMD;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject son = new JSONObject();

            put(son, "uid", this.uid);
            put(son, "context", this.context);
            put(this.getParentJsonObject(), "getmultiLogin", son);
            return super.marshall();
        }
    }

    /**对象序列化时对象属性写入缓冲区 **/
    protected static void put(JSONObject jo, String name, String value) {
        // A JSONException is printed and swallowed, so that key is skipped and marshall() carries
        // on. A null value removes name from jo instead of storing JSON null.
        try {
            jo.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nests one object inside another, as every marshall() does with its child; failures are
     * handled as in the String version.
     */
    protected static void put(JSONObject jo, String name, JSONObject value) {
        try {
            jo.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
