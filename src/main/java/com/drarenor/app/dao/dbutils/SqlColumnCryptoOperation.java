/*
 * Functional interface for a deferred operation that produces SQL text and may fail with
 * key-derivation, encoding or JSqlParser exceptions.
 */
package com.drarenor.app.dao.dbutils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.sf.jsqlparser.JSQLParserException;

@FunctionalInterface
public interface SqlColumnCryptoOperation {
	public String applyToSql() throws NoSuchAlgorithmException, UnsupportedEncodingException, JSQLParserException;
}
