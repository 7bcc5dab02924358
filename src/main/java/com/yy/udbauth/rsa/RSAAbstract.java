package com.yy.udbauth.rsa;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * 虚拟类实现了 RSA 加密解密方法，具体子类需要自身提供 Key。<br/>
 * 加密，解密数据采用默认的 UTF-8 编码（可以支持大部分国家语言）
 */
public abstract class RSAAbstract implements RSA, Cloneable {

    /**
     * 保存基类 Key 对象
     */
    protected Key m_oKey = null;

    //---- 以下方法要求子类一定实现

    /**
     * 用于设置 RSA 相关 Key 方法，具体子类需要实现此方法
     */
    public abstract void setKey(String sKey)
            throws RSAException;

    //---- 以下方法是 RSA 提供的各项功能

    /**
     * 使用密钥提供的 key 对数据进行 RSA 加密，结果经过 hex 处理
     *
     * @param sData 需要加密的数据
     * @return String 加密处理后的结果
     * @throws RSAException 当 key 不存在或者 sData 不存在时抛出
     */
    @Override
    public String encode(String sData)
            throws RSAException {
        try {
            // A new Cipher is made per call, so one instance can be shared across threads without
            // sharing cipher state.
            Cipher oCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Fails here when setKey was never called, since getKey returns null; the error
            // surfaces as RSAException.
            oCipher.init(Cipher.ENCRYPT_MODE, this.getKey());
            // Plaintext is UTF-8 bytes; RSAUtil.chunkEncryptBlock splits it so input longer than
            // one RSA block still encrypts.
            byte[] aEncryptData = RSAUtil.chunkEncryptBlock(oCipher, sData.getBytes("UTF-8"));
            return RSAUtil.toHex(aEncryptData);
        } catch (Exception oException) {
            // Any failure, including null sData, is wrapped so callers only handle RSAException.
            throw new RSAException(oException);
        }
    }

    /**
     * 使用密钥提供的 key 对数据进行 RSA 解密，原始数据经过 hex 处理
     *
     * @param sData 原始 hex 处理的字符串
     * @return String 已经解密的数据
     * @throws RSAException 当 key 不存在，或者 sData 不存在时抛出
     */
    @Override
    public String decode(String sData)
            throws RSAException {
        try {
            Cipher oCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            oCipher.init(Cipher.DECRYPT_MODE, this.getKey());
            // Input is hex text; it is decoded to raw ciphertext before the chunked decryption.
            byte[] aEncryptData = RSAUtil.fromHex(sData);
            byte[] aPlainData = RSAUtil.chunkDecryptBlock(oCipher, aEncryptData);
            // Decoding must use UTF-8 to match encode, or non-ASCII text will not round-trip.
            return new String(aPlainData, "UTF-8");
        } catch (Exception oException) {
            throw new RSAException(oException);
        }
    }

    //---- 以下为内部使用方法

    /**
     * 获得当前的 java.security.Key 对象
     */
    @Override
    public Key getKey() {
        return this.m_oKey;
    }

    /**
     * Clone 一个新的 RSA 实例
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same Key object as the original.
        return super.clone();
    }
}
