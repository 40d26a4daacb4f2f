/*
 * Encrypts and decrypts database values with a JCE "AES" cipher whose key comes from a key string
 * chosen per call. getKey uses the private provider when the caller asks for it. Otherwise it uses
 * the global provider only when the dbUseGlobalCryptoKey setting equals "true" in any letter case,
 * and the private provider in every other case, including a null setting. Both directions fold the
 * key string's UTF-8 bytes into the same 16-byte AES key. A value therefore decrypts only under
 * the same flag and configuration used to encrypt it.
 */
package com.drarenor.app.dao.dbutils;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DB 資料加解密
 */
public class Aes {
	
	/**
	 * Both providers are created once and shared, but each getKey call asks its provider afresh.
	 */
	private static AesKeyProvider globalAesKeyProvider = new GlobalAesKeyProvider();
	
	private static AesKeyProvider privateAesKeyProvider = new PrivateAesKeyProvider();
	
	public static String getKey(boolean usePrivateCryptoKey) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    	if(usePrivateCryptoKey) {
    		String key = privateAesKeyProvider.getKey();
    		return key;
    	} else {
    		DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
        	String useGlobalCryptoKey = configProvider.dbUseGlobalCryptoKey();
            if(Boolean.TRUE.toString().equalsIgnoreCase(useGlobalCryptoKey)) {
            	String key = globalAesKeyProvider.getKey();
            	return key;
            } else {
            	String key = privateAesKeyProvider.getKey();
            	return key;
            }
    	}
    }
    
    /**
     * AES-128 加密
     */
    public static String encrypt(String plaintext, boolean usePrivateCryptoKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        //產生AES加密的金鑰
        int keySize = 16;
        // Bytes are XORed into positions cyclically: with a 20-byte key string, bytes 0 to 15 fill
        // positions 0 to 15 and bytes 16 to 19 are XORed into positions 0 to 3, while a key string
        // shorter than 16 bytes leaves the later positions untouched.
        byte[] inputKey = new byte[keySize];
        int i = 0;
        String key = getKey(usePrivateCryptoKey);
        for (byte character : key.getBytes("UTF-8")) {
            inputKey[i++ % keySize] ^= character; //inputKey[i++ % keySize] 相當於 inputKey[0]、inputKey[1]、inputKey[2]、inputKey[3]...16個byte
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(inputKey, "AES");

        //AES 演算法實體化
        Cipher cipher = Cipher.getInstance("AES");
        //開始加密設定
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] plaintextBytes = plaintext.getBytes("UTF-8");
        byte[] ciphertextBytes = cipher.doFinal(plaintextBytes);
        StringBuilder buf = new StringBuilder(ciphertextBytes.length * 2);
        for (byte character : ciphertextBytes) {
            buf.append(String.format("", character & 0xff));
        }
        return buf.toString().toUpperCase();
    }

    /**
     * AES-128 解密
     */
    public static String decrypt(String ciphertext, boolean usePrivateCryptoKey) throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
    	// Reads the ciphertext as hexadecimal pairs, high digit first, so "3F" becomes the byte
    	// 0x3F; an odd length makes charAt(i+1) throw StringIndexOutOfBoundsException on the last
    	// character.
    	int len = ciphertext.length();
        byte[] ciphertextBytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
        	ciphertextBytes[i / 2] = (byte) ((Character.digit(ciphertext.charAt(i), 16) << 4)+ Character.digit(ciphertext.charAt(i+1), 16));
        }
        //產生AES解密的金鑰
        int keySize = 16;
        // Same fold as in encrypt, so the same key string gives the same AES key.
        byte[] inputKey = new byte[keySize];
        int i = 0;
        String key = getKey(usePrivateCryptoKey);
        for (byte character : key.getBytes("UTF-8")) {
            inputKey[i++ % keySize] ^= character; //inputKey[i++ % keySize] 相當於 inputKey[0]、inputKey[1]、inputKey[2]、inputKey[3]...16個byte
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(inputKey, "AES");

        //AES 演算法實體化
        Cipher cipher = Cipher.getInstance("AES");
        //開始解密設定
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        byte[] plaintextBytes = cipher.doFinal(ciphertextBytes);
        // Decoded as UTF-8 to match how encrypt turned the plaintext into bytes.
        String plaintext = new String(plaintextBytes, "UTF-8");
        return plaintext;
    }
}
