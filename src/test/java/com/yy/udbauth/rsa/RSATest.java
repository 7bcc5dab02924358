/*
 * Tests RSAFactory, RSAForPublicKey and RSAUtil with a fresh 512-bit key pair from the JDK. A
 * public-key encode is checked against a PKCS#1 private-key decrypt, and a private-key encrypt
 * against a public-key decode, both going through RSAUtil's chunked block helpers and hex
 * conversion. Two further tests check that a malformed key string is refused with RSAException,
 * and that LogHelper's fixed key turns a report into 128 hex characters for every 53 bytes of
 * input.
 */
package com.yy.udbauth.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSATest {

    /** LogHelper's report key. */
    private static final String LOG_KEY = "305C300D06092A864886F70D0101010500034B0030480241"
            + "00BA807F87C5B24465683959A43AEDDD7DE1D784800E8944"
            + "4E4B5C51D4946AEA8334560CDBB7BD610FC1085FC9C6F992"
            + "47A7F3BC5B172FEF3F353D24B2FF63E4E10203010001";

    /**
     * Mixes multi-byte UTF-8 characters with ASCII so the encoded text runs past 53 bytes and has
     * to be split across more than one block.
     */
    private static final String TEXT = "登录日志 report, longer than one RSA block: "
            + "0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz";

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 512 bits gives 64-byte blocks: 128 hex characters of ciphertext per block, and at most
        // 53 bytes of plaintext per block under PKCS#1 v1.5 padding (64 minus 11).
        generator.initialize(512);
        return generator.generateKeyPair();
    }

    @Test
    public void publicKeyEncodesWhatThePrivateKeyDecrypts() throws Exception {
        KeyPair pair = keyPair();
        String hex = RSAFactory.getRSAForPublicKey(RSAUtil.toHex(pair.getPublic().getEncoded())).encode(TEXT);
        assertTrue(hex.matches("[0-9A-F]+"));
        assertEquals(0, hex.length() % 128);
        // More than one block shows that the text was split into chunks.
        assertTrue(hex.length() > 128);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals(TEXT, new String(RSAUtil.chunkDecryptBlock(cipher, RSAUtil.fromHex(hex)), "UTF-8"));
    }

    @Test
    public void publicKeyDecodesWhatThePrivateKeyEncrypts() throws Exception {
        KeyPair pair = keyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        String hex = RSAUtil.toHex(RSAUtil.chunkEncryptBlock(cipher, TEXT.getBytes("UTF-8")));
        RSAForPublicKey rsa = new RSAForPublicKey();
        rsa.setKey(RSAUtil.toHex(pair.getPublic().getEncoded()));
        assertEquals(TEXT, rsa.decode(hex));
    }

    @Test(expected = RSAException.class)
    public void malformedKeyIsRefused() throws Exception {
        RSAFactory.getRSAForPublicKey("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJB");
    }

    @Test
    public void logHelperKeyEncodesReports() throws Exception {
        StringBuilder report = new StringBuilder();
        while (report.length() < 600) {
            report.append("{\"type\":\"lg_client_log\",\"detail\":\"x\"}");
        }
        String hex = RSAFactory.getRSAForPublicKey(LOG_KEY).encode(report.toString());
        assertEquals(0, hex.length() % 128);
        // (length + 52) / 53 is the length divided by 53, rounded up. For example, 17 copies of
        // the 37-character record give 629 characters, which need 12 blocks and so 1536 hex
        // characters.
        assertEquals((report.length() + 52) / 53 * 128, hex.length());
    }
}
