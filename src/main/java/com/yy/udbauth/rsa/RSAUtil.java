package com.yy.udbauth.rsa;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;

/**
 * Hex text form of keys and ciphertext, and RSA over data longer than one block.
 */
public class RSAUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** PKCS#1 v1.5 padding takes 11 bytes of each block. */
    private static final int PKCS1_PADDING = 11;

    /**
     * The bytes as upper-case hex text.
     */
    public static String toHex(byte[] data) {
        char[] text = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // >> sign-extends a negative byte, and & 0xf keeps just the high nibble, e.g. 0xAB
            // gives "AB".
            text[2 * i] = HEX[(data[i] >> 4) & 0xf];
            text[2 * i + 1] = HEX[data[i] & 0xf];
        }
        return new String(text);
    }

    /**
     * The bytes of hex text, in either case.
     */
    public static byte[] fromHex(String text) {
        // Each byte takes two characters, so odd-length text cannot be decoded.
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length hex text");
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit accepts either case, "a" or "A" giving 10, and returns -1 for
            // anything else.
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex text at " + 2 * i);
            }
            data[i] = (byte) ((hi << 4) | lo);
        }
        return data;
    }

    /**
     * Encrypts in blocks of the modulus bytes less the padding, joining the output blocks.
     */
    public static byte[] chunkEncryptBlock(Cipher cipher, byte[] data) throws Exception {
        // getOutputSize gives the modulus bytes when encrypting, with every provider.
        return chunk(cipher, data, cipher.getOutputSize(1) - PKCS1_PADDING);
    }

    /**
     * Decrypts in blocks of the modulus bytes, joining the plaintext.
     */
    public static byte[] chunkDecryptBlock(Cipher cipher, byte[] data) throws Exception {
        // When decrypting, Conscrypt gives the modulus bytes as its block size, the JDK's provider
        // as its output size; the other figure is smaller.
        return chunk(cipher, data, Math.max(cipher.getBlockSize(), cipher.getOutputSize(1)));
    }

    private static byte[] chunk(Cipher cipher, byte[] data, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The last block takes what is left. With a 2048-bit key, encryption uses 256 - 11 = 245
        // bytes per block, so 500 bytes go in as 245 + 245 + 10 and come out as 3 x 256 = 768
        // bytes. Empty data never calls doFinal and gives an empty result.
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
