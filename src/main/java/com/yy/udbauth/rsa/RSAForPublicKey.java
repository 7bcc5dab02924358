package com.yy.udbauth.rsa;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * 此类是采用 RSA/ECB/PKCS1Padding 服务，并且支持使用公钥进行加密解密方法提供者
 * 继承了：
 * RSAAbstract: 实现了所有接口方法，具体子类需要实现 setKey 实现自己定义 key
 */
public class RSAForPublicKey extends RSAAbstract {

    /**
     * 将 hex 处理过的公钥解析为 X509 格式的公钥 Key，
     * 并保存到父类的 m_oKey 中
     *
     * @param   sKey hex 处理过的公钥密钥数据
     * @throws  RSAException 如果解析密钥失败， 则抛出异常
     */
    @Override
    public void setKey(String sKey)
        throws RSAException {
        try {
            // The key text is hex and must decode to DER-encoded X.509 SubjectPublicKeyInfo
            // bytes.
            byte[] aKeyData = RSAUtil.fromHex(sKey);

            KeyFactory oKeyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec oX509EncodedKeySpec = new X509EncodedKeySpec(aKeyData);
            // The key is replaced only after parsing succeeds; on failure the previous key stays
            // in place.
            this.m_oKey = oKeyFactory.generatePublic(oX509EncodedKeySpec);

        } catch (Exception oException) {
            throw new RSAException(oException);
        }
    }
}
