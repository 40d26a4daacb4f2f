/*
 * Supplies the global key string by Base64-decoding a stored constant and reading the resulting
 * bytes as UTF-8.
 */
package com.drarenor.app.dao.dbutils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class GlobalAesKeyProvider implements AesKeyProvider {
	
	private static final String STORED_GLOBAL_CRYPTO_KEY_STRING = "";
	
	@Override
    public String getKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The basic Base64 decoder throws IllegalArgumentException on characters outside its
        // alphabet, so the stored constant must be plain Base64 text.
        byte[] restoredGlobalCryptoKeyBytes = Base64.getDecoder().decode(STORED_GLOBAL_CRYPTO_KEY_STRING);
        String restoredOriginalGlobalCryptoKey = new String(restoredGlobalCryptoKeyBytes, StandardCharsets.UTF_8);
        return restoredOriginalGlobalCryptoKey;
    }
}
