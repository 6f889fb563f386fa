/*
 * Wraps javax.crypto DES for two kinds of keys. A key given as a string has its bytes used as the
 * key, and its results travel as Base64 text. A SecretKey from createKey produces results that
 * stay as raw bytes. The string-key pair catches the checked crypto exceptions and returns null,
 * while the SecretKey pair lets every exception reach the caller. An encDes result decrypts with
 * the decDes of the same form and the same key.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密类
 */
public class HsMedDes {

    /**
     * getAppConfig passes this key string to decrypt the server configuration.
     */
    public static final String HS_MED_DES_KEY = "CHANGEME";

    /**
     * 生成DES密钥
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static SecretKey createKey() throws NoSuchAlgorithmException {

        // Each call returns a new random key that nothing here stores, so the caller must keep it
        // to decrypt later.
        KeyGenerator kg = KeyGenerator.getInstance("DES");
        SecureRandom secureRandom = new SecureRandom();

        kg.init(secureRandom);

        SecretKey key = kg.generateKey();

        return key;

    }

    /**
     * DES加密字符串
     *
     * @param srcStr 加密字符串
     * @param keyStr 密钥
     * @return 加密后的字符串
     */
    public static String encDes(String srcStr, String keyStr) {
        String rtn = null;
        try {
            // getBytes uses the platform default charset, and decDes builds its String with the
            // same default, so text round-trips only where both sides share it.
            byte[] srcByte =  srcStr.getBytes();

            // The bare name "DES" leaves mode and padding to the provider's defaults. Every method
            // here uses the same name, so they agree with each other.
            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyStr.getBytes(), "DES"));

            // Base64.DEFAULT breaks long output into lines and ends it with a newline; decoding
            // with DEFAULT accepts that text.
            rtn = Base64.encodeToString(cipher.doFinal(srcByte), Base64.DEFAULT);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return rtn;

    }

    /**
     * DES解密字符串
     *
     * @param src 待解密的字符串
     * @param keyStr 密钥
     * @return 解密的字符串
     */
    public static String decDes(String src, String keyStr) {
        String rtn = null;
        try {
            // Input must be Base64 text that encDes produced with the same key string. A wrong key
            // or damaged text usually ends in BadPaddingException and a null result.
            byte[] b = Base64.decode(src, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyStr.getBytes(), "DES"));

            byte[] dec = cipher.doFinal(b);

            rtn = new String(dec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    /**
     * 返回字节数组
     * @param srcStr
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] encDes(String srcStr, SecretKey key) throws Exception {

        byte[] srcByte =  srcStr.getBytes();

        Cipher cipher = Cipher.getInstance("DES");

        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] enc = cipher.doFinal(srcByte);

        return enc;

    }

    /**
     * 返回字节数组
     * @param srcByte
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decDes(byte[] srcByte, SecretKey key) throws Exception {

        Cipher cipher = Cipher.getInstance("DES");

        cipher.init(Cipher.DECRYPT_MODE, key);

        byte[] dec = cipher.doFinal(srcByte);

        return dec;
    }

}
