/*
 * Supplies the key string that Aes folds into its 16-byte AES key.
 */
package com.drarenor.app.dao.dbutils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public interface AesKeyProvider {
	
    String getKey() throws NoSuchAlgorithmException, UnsupportedEncodingException;
}
