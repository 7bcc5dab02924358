package com.yy.udbauth.rsa;

/**
 * 异常信息，用于封装在 RSA 加密解密异常时的封装类
 */
public class RSAException extends Exception {

    private static final long serialVersionUID = -5880250001612327539L;

    /**
     * 空构造函数
     */
    public RSAException() {
        super();
    }

    /**
     * 使用 Exception 进行构造
     */
    public RSAException(Exception oException) {
        // Keeps only the message and the inner cause, so the wrapped exception's own stack trace
        // is dropped; a cause-less exception yields a null cause.
        super(oException.getMessage(), oException.getCause());
    }

    /**
     * 使用 Message 构造异常对象
     *
     * @param sMessage 错误信息
     */
    public RSAException(String sMessage) {
        super(sMessage);
    }

    /**
     * 使用错误信息 message 和cause信息进行构造
     *
     * @param sMessage  错误信息
     * @param oThrowable 内部错误堆栈和错误信息
     */
    public RSAException(String sMessage, Throwable oThrowable) {
        super(sMessage, oThrowable);
    }

    /**
     * 使用内部 cause 进行构造
     *
     * @param oThrowable  内部错误堆栈和错误信息
     */
    public RSAException(Throwable oThrowable) {
        super(oThrowable);
    }
}
