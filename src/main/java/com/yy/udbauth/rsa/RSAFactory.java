package com.yy.udbauth.rsa;

/**
 * 创建 RSAForPublicKey 实例类
 *
 */
public class RSAFactory {

    /**
     * 使用指定的 公钥 创建 RSAForPublicKey 实例类
     *
     * @param  sPublicKey  指定的公钥 public key
     * @throws RSAException 如果指定的 public key 导致变形失败则抛出
     */
    public static RSA getRSAForPublicKey(String sPublicKey)
        throws RSAException {
        RSA oRSAForPublicKey = new RSAForPublicKey();
        // The key is parsed before returning, so a bad key fails here rather than on first encode.
        oRSAForPublicKey.setKey(sPublicKey);
        return oRSAForPublicKey;
    }
}
