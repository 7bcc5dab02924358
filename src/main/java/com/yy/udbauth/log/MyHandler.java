/*
 * Routes the four message codes posted by LogHelper to its listener on the looper's thread, so
 * each log operation runs there in posting order.
 */
package com.yy.udbauth.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 自定义的Handler，用于写日志操作
 */
class MyHandler extends Handler {

    /**
     * Codes carried in Message.what. LogHelper posts the write and upload codes.
     */
    public final static int MSG_INIT = 0;
    public final static int MSG_WRITE_TO_FILE = 1;
    public final static int MSG_WRITE_TO_DB = 2;
    public final static int MSG_UPLOAD_DB = 3;

    OnHandlerListener onHandlerListener;

    public MyHandler(Looper looper,
                     OnHandlerListener onWriteLogListener) {
        super(looper);
        this.onHandlerListener = onWriteLogListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no listener, every message is dropped.
        if (onHandlerListener == null) {
            return;
        }
        switch (msg.what) {
            case MSG_INIT:
                onHandlerListener.onInit();
                break;

            case MSG_WRITE_TO_FILE:
                onHandlerListener.onWriteToFile(msg.obj);
                break;

            case MSG_WRITE_TO_DB:
                onHandlerListener.onWriteToDB(msg.obj);
                break;

            case MSG_UPLOAD_DB:
                onHandlerListener.onUploadDB();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
        super.handleMessage(msg);
    }

    public interface OnHandlerListener {

        void onInit();

        void onWriteToFile(Object obj);

        void onWriteToDB(Object obj);

        void onUploadDB();

    }

}
