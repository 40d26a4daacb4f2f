/*
 * Two key kinds, global and private, paralleling the two key providers.
 */
package com.drarenor.app.dao.dbutils;

public enum AesKeyType {
	GLOBAL,PRIVATE
}
