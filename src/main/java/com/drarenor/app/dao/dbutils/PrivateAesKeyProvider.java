/*
 * Builds the private key string from the configured appId by upper-casing its first and last
 * characters and swapping them. The result is then hashed twice, each pass hex-encoding the
 * digest.
 */
package com.drarenor.app.dao.dbutils;

import com.obnenia.component.dao.api.DaoConfigProvider;
import com.drarenor.app.module.spring.SpringContextUtils;

import jakarta.xml.bind.DatatypeConverter;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class PrivateAesKeyProvider implements AesKeyProvider {
	
	@Override
	public String getKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
    	DaoConfigProvider configProvider = (DaoConfigProvider) SpringContextUtils.getBean(DaoConfigProvider.BEAN_NAME);
    	// The empty default lets a missing appId reach the blank check below, which reports it as
    	// IllegalArgumentException.
    	String appId = configProvider.getAppId("");
        if (StringUtils.isBlank(appId)) {
            throw new IllegalArgumentException("no appId");
        }
        // For appId "abcd" the pieces are "A", "bc" and "D", giving "DbcA"; a two-character appId
        // "ab" gives "BA", while a one-character appId makes substring(1, 0) throw
        // StringIndexOutOfBoundsException.
        String first = appId.substring(0, 1).toUpperCase();
        String middle = appId.substring(1, appId.length() - 1);
        String last = appId.substring(appId.length() - 1, appId.length()).toUpperCase();
        String key = last + middle + first;
        String onceMd5 = md5(key);
        // The second pass hashes the uppercase hex text of the first digest, not its raw bytes.
        String twiceMd5 = md5(onceMd5);
        return twiceMd5;
    }
	
	private String md5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		MessageDigest messageDigest = MessageDigest.getInstance("");
		messageDigest.update(text.getBytes("UTF-8"));
		byte[] digest = messageDigest.digest();
		// printHexBinary writes each digest byte as two hex characters.
		String md5 = DatatypeConverter.printHexBinary(digest).toUpperCase();
		return md5;
	}
}
