package com.yy.udbauth.rsa;

import java.security.Key;

/**
 * RSA 接口描述<br/>
 * 定义了 RSA 提供的加密以及解密功能
 */
public interface RSA {

    //---- 以下为 RSA 功能列表

    /**
     * 使用密钥提供的 key 对数据进行 RSA 加密，结果经过 hex 处理
     *
     * @param  sData 需要加密的数据
     * @return String 加密处理后的结果
     * @throws RSAException 当 key 不存在或者 加密数据 不存在时抛出
     */
    public String encode(String sData)
        throws RSAException;

    /**
     * 使用密钥提供的 key 对数据进行 RSA 解密，原始数据经过 hex 处理
     *
     * @param  sData 原始 hex 处理的字符串
     * @return String 已经解密的数据
     * @throws RSAException 当 key 不存在，或者解密数据不存在时抛出
     */
    public String decode(String sData)
        throws RSAException;

    /**
     * 传入一个 key，这个 key 需要进行 hex 处理，将这个 key 解析成为一个 java 中 Key
     * 对象
     *
     * @param  sKey 需要进行解析的 RSA 密钥
     */
    public void setKey(String sKey)
        throws RSAException;

    //---- 以下为内部使用方法

    /**
     * 获得当前的 java.security.Key 对象
     */
    Key getKey();
}
