/*
 * RSA helpers on the BouncyCastle provider. The string encrypt and decrypt share one public key,
 * which is parsed from the embedded Base64 X.509 constant when the class loads and kept in a
 * static field, and they pass text as Base64. The byte-array variants take any Key and work block
 * by block. Caught failures print a stack trace and return null.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/*
 * RSA加密算法
 * 
 * */
public class HsMedRSA {

	public static final String HS_TEST_PBK = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCOWPPuDROy9mMfm2bC/Bhpt8VkQjC6SD1OY4q32Os7mZ8QBQ02vnuYXbju78o0rMg1PJRdUev9HR2+XYLPV3Yx4MsMcRaLKRY7tdfsLIZ4A1P7wUOX/fND+46cCTLkjnafIkcnIZBPwkcTKhlnYO0H8Mrw7BzqW7lcrppDi2EpkwIDAQAB";
	public static final String HS_TEST_PVK = "YOUR_PRIVATE_KEY";

	/**
	 * If parsing fails this is null, and both string methods then fail inside their try and return
	 * null.
	 */
	private static PublicKey pb = loadPublicKeyByStr(HS_TEST_PBK);

	/**
	 * 加密
	 * @param src
	 *            原文本
	 * @return 加密后的Base64字符串，失败时为null
	 */
	public static String encrypt(String src) {
		try {
			// Uses the default charset, which new String in decrypt(String) matches; a null src is
			// caught and gives null.
			byte[] srcByte = src.getBytes();
			Cipher cip = Cipher.getInstance("RSA", new BouncyCastleProvider());
			cip.init(Cipher.ENCRYPT_MODE, pb);
			// A single doFinal call, so src must fit in one RSA block; Base64.DEFAULT adds line
			// breaks, which decode accepts.
			return Base64.encodeToString(cip.doFinal(srcByte), Base64.DEFAULT); // 加密后的字符串
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密
	 * @param enc
	 *            加密后的Base64字符串
	 * @return 解密后的字符串，失败时为null
	 */
	public static String decrypt(String enc) {
		try {
			byte[] b = Base64.decode(enc, Base64.DEFAULT);
			Cipher cip = Cipher.getInstance("RSA", new BouncyCastleProvider());
			// Decrypts with the public key as well, so it recovers data produced with the matching
			// private key.
			cip.init(Cipher.DECRYPT_MODE, pb);
			return new String(cip.doFinal(b)); // 解密后的字符串
		} catch (Exception e) {
			System.out.println("解密异常");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 加密
	 * @param data
	 *            需要加密数据
	 * @param key
	 *            加密key
	 * @return 加密完成数据
	 */
	public static byte[] encrypt(byte[] data, Key key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA",new BouncyCastleProvider());
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockSize = cipher.getBlockSize();

			int outputSize = cipher.getOutputSize(data.length);

			int leavedSize = data.length % blockSize;
			// Ceiling division: 250 bytes with a 117-byte block leave a remainder of 16, giving 3
			// blocks.
			int blocksSize = leavedSize != 0 ? data.length / blockSize + 1
					: data.length / blockSize;
			byte[] bs = new byte[outputSize * blocksSize];

			int i = 0;
			// Continuing that example, slices 0 and 1 take 117 bytes each and slice 2 the last 16,
			// each written at i * outputSize; empty data skips the loop.
			while (data.length - i * blockSize > 0) {
				if (data.length - i * blockSize > blockSize)
					cipher.doFinal(data, i * blockSize, blockSize, bs, i
							* outputSize);
				else
					cipher.doFinal(data, i * blockSize, data.length - i
							* blockSize, bs, i * outputSize);

				i++;
			}

			return bs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密
	 * @param raw
	 *            加密数据
	 * @param key
	 *            解密key
	 * @return 解密完成数据，失败时为null
	 */
	public static byte[] decrypt(byte[] raw, Key key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA",new BouncyCastleProvider());
			cipher.init(Cipher.DECRYPT_MODE, key);

			int blockSize = cipher.getBlockSize();

			ByteArrayOutputStream bout = new ByteArrayOutputStream(64);

			int j = 0;

			// raw.length must be a multiple of blockSize; a short last slice reads past the end,
			// throws, and the method returns null.
			while (raw.length - j * blockSize > 0) {
				bout.write(cipher.doFinal(raw, j * blockSize, blockSize));
				j++;
			}
			return bout.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 加载公钥
	 * 要求公钥为X509编码格式
	 * @param pbkeyStr  公钥Base64编码的字符串
	 * @return
	 */
	public static RSAPublicKey loadPublicKeyByStr(String pbkeyStr) {
		try {
			// Only the two checked exceptions below give null; malformed Base64 throws
			// IllegalArgumentException out of this method.
			byte[] buffer = Base64.decode(pbkeyStr, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			return (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			System.out.println("无此算法");
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			System.out.println("公钥非法");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加载私钥
	 * 要求私钥为PKCS8编码格式
	 * @param prkeyStr   私钥Base64编码的字符串
	 * @return
	 */
	public static RSAPrivateKey loadPrivateKeyByStr(String prkeyStr) {
		try {
			
			// Expects Base64 PKCS#8 text; any failure, a null string included, is caught and gives
			// null.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(prkeyStr.getBytes(), Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey myprikey = keyf.generatePrivate(priPKCS8);
			return (RSAPrivateKey) myprikey;
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
