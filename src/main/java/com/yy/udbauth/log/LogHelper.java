/*
 * Collects diagnostic records and hands all slow work to one background "log_manager" thread
 * through MyHandler messages. Callers on any thread build a JSON record, or pass a line of text,
 * and queue it. On the handler thread the text is appended to a size-capped local file. Each JSON
 * record is encrypted and uploaded, and it goes to the DBLogManager store if it can't be sent.
 * Stored records are re-sent when uploadDB is called or connectivity returns. The order of use is
 * getInstance, then init, then logging calls, then quit.
 */
package com.yy.udbauth.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.yy.udbauth.AUtils;
import com.yy.udbauth.Global;
import com.yy.udbauth.rsa.RSAFactory;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志辅助类
 *
 */
public class LogHelper {

    private static final String TAG = LogHelper.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance to another thread.
     */
    private static volatile LogHelper sLogHelper;

    /**
     * Written into the "level" field as decimal text, so LEVEL_ERROR becomes "3".
     */
    public final static int LEVEL_INFO = 1;
    public final static int LEVEL_WARN = 2;
    public final static int LEVEL_ERROR = 3;

    // 以下为日志类型,不可修改
    // 环境上报
    public final static String LOG_TYPE_REG = "req_log";
    // 服务器上报
    public final static String LOG_TYPE_CLIENT = "lg_client_log";
    // ui 埋点上报
    public final static String LOG_TYPE_UI = "ui_log";

    // 文件保存路径
    private static String LOG_PATH = "/yysdk/";
    // 日志文件名
    private static String LOG_FILE = "udbauth.txt";
    // 日志文件最大为1M
    private static long MAX_LOG_FILE_SIZE = 1024 * 1024;

    /**
     * Null until init runs. onInit falls back to Global.getContext() in that case.
     */
    private Context mContext = null;

    /**
     * Bound to the "log_manager" looper, so file writes, encryption, inserts and store scans run
     * one at a time in the order they were sent.
     */
    private Handler mHandler;
    /**
     * Touched only on the handler thread. Null means the file has not been created yet or storage
     * is unavailable, and each write retries creating it.
     */
    private File mLogFile;

    /**
     * Created by init. While it is null, records are dropped: most entry points return at once,
     * and onWriteToDB discards the rest.
     */
    private DBLogManager mDBLogHelper;
    private MyBroadcastReceiver mMyBroadcastReceiver;

    /**
     * Used only by onWriteToFile on the handler thread, so it needs no lock. mDateFormatForUpload
     * is used from caller threads, so each use locks on it because SimpleDateFormat is not
     * thread-safe.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mDateFormatForUpload;

    /**
     * Set on the handler thread and cleared on the upload worker thread, so it must be volatile
     * for each thread to see the other's writes.
     */
    private volatile boolean isUploading = false;

    /**
     * 私有构造器
     */
    private LogHelper() {
        HandlerThread ht = new HandlerThread("log_manager");
        ht.start();
        // Field initializers run before the constructor body, so mOnHandlerListener is already
        // non-null when it is passed here.
        mHandler = new MyHandler(ht.getLooper(), mOnHandlerListener);
        // Millisecond timestamp placed in front of each file line. The upload pattern below gives
        // the compact local_time form.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.getDefault());
        mDateFormatForUpload = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault());
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static LogHelper getInstance() {
        // The first check skips the lock once the instance exists. The second check inside the
        // lock stops two racing threads from both constructing one.
        if (sLogHelper == null) {
            synchronized (LogHelper.class) {
                if (sLogHelper == null) {
                    sLogHelper = new LogHelper();
                }
            }
        }
        return sLogHelper;
    }

    /**
     * 初始化,使用者需要在合适的时机调用,例如 Activity 的 onCreate
     * 请放到非UI线程，防止卡住UI
     *
     * @param context
     */
    public void init(Context context) {
        // The application context is kept so that the store and the receiver hold no Activity. It
        // is replaced on every init call.
        mContext = context.getApplicationContext();
        // The null checks make a repeated init reuse the existing store and receiver, so the
        // receiver is never registered twice.
        if (mDBLogHelper == null) {
            mDBLogHelper = new DBLogManager(mContext);
        }
        if (mMyBroadcastReceiver == null) {
            mMyBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Connectivity broadcasts now trigger an upload of stored records through
            // MyBroadcastReceiver.
            mContext.registerReceiver(mMyBroadcastReceiver, filter);
        }
    }

    /**
     * 退出时,使用者需要在合适的时机调用,例如 Activity 的 onDestroy
     */
    public void quit() {
        // After the looper quits, queued and later messages are not handled, so every logging call
        // becomes a no-op. The fields stay set, so a second quit's unregisterReceiver throws, and
        // the exception is caught here.
        try {
            if (mHandler != null && mHandler.getLooper() != null) {
                mHandler.getLooper().quit();
            }
            if (mContext != null && mMyBroadcastReceiver != null) {
                mContext.unregisterReceiver(mMyBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将本地缓存的日志上传到服务器
     */
    public void uploadDB() {
        // Only queues the request. The store is read on the handler thread by onUploadDB.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = MyHandler.MSG_UPLOAD_DB;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 写入到本地文件
     *
     * @param text
     */
    public void logToFile(String text) {
        // The text travels as msg.obj, and onWriteToFile casts it back to String.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.obj = text;
            msg.what = MyHandler.MSG_WRITE_TO_FILE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 以 error 级别记录日志
     *
     * @param appid
     * @param detail
     */
    public void logToDBOnError(String appid, String detail) {
        // An error-level client record with empty user, uid and context.
        logToDB(LEVEL_ERROR, appid, "", "", "", detail);
    }

    /**
     * 使用当前设备 id 记录日志
     *
     * @param level
     * @param appid
     * @param user
     * @param uid
     * @param context
     * @param detail
     */
    public void logToDB(int level, String appid, String user, String uid,
                        String context, String detail) {
        logToDBWithDeviceError(level, AUtils.getDeviceId(mContext), appid, user, uid, context, detail);
    }

    /**
     * 使用指定设备 id 记录日志
     *
     * @param level
     * @param device_id
     * @param appid
     * @param user
     * @param uid
     * @param context
     * @param detail
     */
    public void logToDBWithDeviceError(int level, String device_id, String appid, String user, String uid,
                                       String context, String detail) {
        // Records logged before init are dropped here.
        if (mDBLogHelper == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // The type is always LOG_TYPE_CLIENT for this path, whatever the caller logs.
            json.put("type", LOG_TYPE_CLIENT);//总log流
            json.put("json_ver", "1");
            json.put("sys", "1");
            synchronized (mDateFormatForUpload) {
                json.put("local_time", mDateFormatForUpload.format(new Date()));
            }
            json.put("device_id", device_id);
            json.put("level", Integer.toString(level));
            json.put("appid", appid);
            json.put("user", user);
            json.put("user_type", AUtils.getType(user));
            json.put("uid", uid);
            json.put("context", context);//操作上行:HelperActivity 具体指你在哪个class 使用了接口.
            json.put("detail", detail);//操作下行 message  rescode  rand  cookie:key：value  url:xxxxx
            // The app version and carrier come from Global.getContext(), not from mContext.
            json.put("app_ver", AUtils.getPackageAndVersion(Global.getContext()));
            json.put("carrier_type", AUtils.getCarrierType(Global.getContext()));
            json.put("auth_ver", Global.getVersion());
            // Once queued, the JSON object is read and changed only on the handler thread.
            Message msg = Message.obtain();
            msg.what = MyHandler.MSG_WRITE_TO_DB;
            msg.obj = json;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(this, TAG + " log to db error " + e.getMessage());
        }
    }

    /**
     * 上报默认level和type的日志
     *
     * @param type          日志类型
     * @param level
     * @param appid
     * @param user
     * @param uid           发送到服务器的uid
     * @param context       上下文
     * @param rsp_time      时间
     * @param detail
     */
    public void logToDBForCommon(String type, int level, String appid,
                                 String user, String uid, String context, String rsp_time, String detail) {
        // op_cmd and strategy are null here. Android's JSONObject.put with a null value removes
        // the key, so those fields are left out of the record.
        logToDBForCommon(type, level, appid, user, AUtils.getType(user), uid, null, null, context, rsp_time, detail);
    }

    /**
     * 上报默认level 和type的日志
     *
     * @param type          日志类型
     * @param level
     * @param appid
     * @param user
     * @param uid           发送到服务器的uid
     * @param op_cmd        操作
     * @param strategy      策略
     * @param context       上下文
     * @param rsp_time      时间
     * @param detail
     */
    public void logToDBForCommon(String type, int level, String appid,
                                 String user, String uid, String op_cmd, String strategy, String context, String rsp_time, String detail) {
        logToDBForCommon(type, level, appid, user, AUtils.getType(user), uid, op_cmd, strategy, context, rsp_time, detail);
    }

    /**
     * 上报该type的日志
     *
     * @param type
     * @param level
     * @param appid
     * @param user
     * @param user_type
     * @param uid
     * @param op_cmd
     * @param strategy
     * @param context
     * @param rsp_time
     * @param detail
     */
    public void logToDBForCommon(String type, int level, String appid,
                                 String user, int user_type, String uid, String op_cmd, String strategy, String context, String rsp_time, String detail) {
        // Same guard as above, so records logged before init are dropped.
        if (mDBLogHelper == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("json_ver", "1");
            json.put("sys", "1");
            synchronized (mDateFormatForUpload) {
                json.put("local_time", mDateFormatForUpload.format(new Date()));
            }
            json.put("device_id", AUtils.getDeviceId(mContext));
            json.put("level", Integer.toString(level));
            json.put("appid", appid);
            json.put("user", user);
            // Unlike logToDBWithDeviceError, this overload stores user_type as text, so 2 becomes
            // "2".
            json.put("user_type", Integer.toString(user_type));
            json.put("uid", uid);
            json.put("strategy", strategy);
            json.put("op_cmd", op_cmd);
            json.put("context", context);
            json.put("rsp_time", rsp_time);
            json.put("detail", detail);//操作下行 message  rescode  rand  cookie:key：value  url:xxxxx
            json.put("app_ver", AUtils.getPackageAndVersion(Global.getContext()));
            json.put("carrier_type", AUtils.getCarrierType(Global.getContext()));
            json.put("auth_ver", Global.getVersion());
            Message msg = Message.obtain();
            msg.what = MyHandler.MSG_WRITE_TO_DB;
            msg.obj = json;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.e(this, TAG + " log to db error " + e.getMessage());
        }
    }

    /**
     * 上报 open_log 类型的日志
     */
    public void logToDBForCommon(int level, String appid,
                                 String user, int user_type, String uid, String op_cmd, String rsp_time, int rescode, String detail) {
        // The type is fixed to open_log, strategy to 0, and context to empty. user_type is
        // computed from user, and rescode is stored as a number.
        try {
            JSONObject json = new JSONObject();
            json.put("type", "open_log");
            json.put("json_ver", "1");
            json.put("sys", "1");
            synchronized (mDateFormatForUpload) {
                json.put("local_time", mDateFormatForUpload.format(new Date()));
            }
            json.put("device_id", AUtils.getDeviceId(mContext));
            json.put("level", Integer.toString(level));
            json.put("appid", appid);
            json.put("user", user);
            json.put("user_type", AUtils.getType(user));//yy号 tel email qq
            json.put("uid", uid);
            json.put("strategy", 0);//策略
            json.put("op_cmd", op_cmd);
            json.put("context", "");
            json.put("rsp_time", rsp_time);
            json.put("rescode", rescode);//操作下行 message  rescode
            json.put("detail", detail);//操作下行 message  rescode  rand  cookie:key：value  url:xxxxx
            json.put("app_ver", AUtils.getPackageAndVersion(mContext));
            json.put("carrier_type", AUtils.getCarrierType(mContext));
            json.put("auth_ver", Global.getVersion());
            Message msg = Message.obtain();
            msg.what = MyHandler.MSG_WRITE_TO_DB;
            msg.obj = json;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件监听器
     */
    private MyHandler.OnHandlerListener mOnHandlerListener = new MyHandler.OnHandlerListener() {

        // Creates the log file under the app's external files directory. If storage or the context
        // is unavailable, it leaves mLogFile null.
        public void onInit() {
            try {
                Context ctx = mContext != null ? mContext : Global.getContext();
                File sdfile = ctx != null ? ctx.getExternalFilesDir(null) : null;
                // Both a non-null directory and a mounted external storage state are required.
                boolean mounted = sdfile != null && Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED);
                if (mounted) {
                    // LOG_PATH starts and ends with a slash, so the file sits in a subdirectory of
                    // the app's files directory.
                    String path = sdfile.getAbsolutePath() + LOG_PATH;
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    mLogFile = new File(path, LOG_FILE);
                    if (!mLogFile.exists()) {
                        mLogFile.createNewFile();
                    }
                } else {
                    mLogFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting to null makes the next write try to create the file again.
                mLogFile = null;
            }
        }

        public void onWriteToFile(Object text) {
            try {
                // The file is created lazily on the first write, and this is retried on each later
                // write while it stays null.
                if (mLogFile == null) {
                    onInit();
                }
                if (mLogFile == null) {
                    return;
                }
                // Once the file reaches 1,048,576 bytes, append is false and FileWriter truncates
                // it. The file then restarts with only this line, which caps its size.
                boolean append = mLogFile.length() < MAX_LOG_FILE_SIZE;
                FileWriter writer = new FileWriter(mLogFile, append);
                try {
                    writer.append(mDateFormat.format(new Date()));
                    // A non-String obj throws ClassCastException, which the outer catch swallows,
                    // so that line is lost.
                    writer.append(" ").append((String) text).append("\n");
                    writer.flush();
                } finally {
                    // Closing in finally releases the file handle even if appending fails.
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 加密后上报，上报失败则持久化到本地
         */
        public void onWriteToDB(Object obj) {
            if (mDBLogHelper == null) {
                return;
            }
            if (obj instanceof JSONObject) {
                try {
                    JSONObject json = (JSONObject) obj;

                    // A single record is wrapped in a one-element JSON array before encryption.
                    JSONArray ja = new JSONArray();
                    ja.put(json);
                    // Hex pieces joined into one public-key string for RSAFactory.
                    String mpubkey = "305C300D06092A864886F70D0101010500034B0030480241";
                    mpubkey += "00BA807F87C5B24465683959A43AEDDD7DE1D784800E8944";
                    mpubkey += "4E4B5C51D4946AEA8334560CDBB7BD610FC1085FC9C6F992";
                    mpubkey += "47A7F3BC5B172FEF3F353D24B2FF63E4E10203010001";
                    // The array text is encrypted with that public key. This ciphertext is what
                    // gets uploaded or stored.
                    String cipherText = RSAFactory.getRSAForPublicKey(mpubkey)
                            .encode(ja.toString());

                    // 如果联网上报失败，持久化到数据库
                    boolean success = false;
                    // Without a network, the record goes straight to the store, and carrier_type
                    // keeps its original value.
                    if (AUtils.isNetworkAvailable(mContext)) {
                        // 上报日志
                        success = uploadLog(cipherText);
                        Log.d(TAG, "upload:" + success);
                        // ja holds the same json object, so the put below changes ja.toString().
                        // That is why the text is encrypted again.
                        if (!success) {
                            // 标记 carrier_type
                            json.put("carrier_type", 1);
                            // 内容已修改，需要重新加密
                            cipherText = RSAFactory.getRSAForPublicKey(mpubkey)
                                    .encode(ja.toString());
                        }
                    }

                    // 如果没有上报成功
                    if (!success) {
                        // The ciphertext is stored as is, and onUploadDB later sends it unchanged
                        // as dataInfo.data.
                        mDBLogHelper.insert(cipherText);
                    }
                } catch (Exception e) {
                    // If encryption or the insert fails, the record is dropped.
                    e.printStackTrace();
                }
            }
        }

        /**
         * 只有联网并且发现数据库有记录，才上报。上报成功后则删除记录。
         */
        public void onUploadDB() {
            // It scans only when it is initialised, no earlier batch is still running, and a
            // network is available.
            if (mDBLogHelper != null && !isUploading
                    && AUtils.isNetworkAvailable(mContext)) {

                final DBLogManager helper = mDBLogHelper;
                // 一次性查询全部记录
                final List<DBLogManager.DataInfo> infos = helper.queryAll();
                // When the store is empty, the flag is never set, so a later scan is not blocked.
                if (infos != null && infos.size() > 0) {
                    // Set here, on the handler thread that checks it, so a second scan queued
                    // before this thread starts is skipped and can't upload the same records.
                    isUploading = true;
                    // Uploads run on a separate thread so network time doesn't delay queued file
                    // and DB writes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (DBLogManager.DataInfo dataInfo : infos) {
                                try {
                                    // A success deletes the row, and a failure bumps its attempt
                                    // count. An exception on one record does not stop the loop.
                                    boolean success = uploadLog(dataInfo.data);
                                    if (success) {
                                        helper.delete(dataInfo.id);
                                    } else {
                                        // 增加上传次数
                                        helper.increaseAttemptTimes(dataInfo.id);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cleared only after every snapshot record has been tried, which lets
                            // the next scan proceed.
                            isUploading = false;
                        }
                    }).start();
                }

            }
        }

    };

    /**
     * Posts one encrypted payload and returns true only when the server's JSON reply has a true
     * "isSuccess".
     */
    private boolean uploadLog(String data) {
        String result;
        try {
            // The endpoint can be overridden with the "report.url" system property.
            String url = System.getProperty("report.url", "https://report.example/report.do");
            Map<String, String> params = new HashMap<String, String>();
            params.put("act", "webudbauthsdk");
            params.put("p", data);
            // "act" is sent both in the query string and as a form field, and "p" carries the
            // ciphertext.
            result = HttpLoader.postData(url + "?act=webudbauthsdk", params);
            JSONObject json = new JSONObject(result);
            // A network error, a non-JSON body or a missing key all throw, and each of them gives
            // false below.
            return json.getBoolean("isSuccess");
        } catch (Exception e) {
            ALog.d(TAG, "uploadlog failed " + e.getMessage());
            return false;
        }
    }

    /**
     * 网络状态变化监听器，执行上报
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * It runs on the main thread and only queues a scan, so no upload work happens here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络发生变化
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())
                    && AUtils.isNetworkAvailable(mContext)) {
                mHandler.sendEmptyMessage(MyHandler.MSG_UPLOAD_DB);
            }
        }
    }

}
