package com.drarenor.app.data;

import com.drarenor.app.dao.dbutils.DecryptColumn;
import com.drarenor.app.dao.dbutils.DecryptColumnType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 針對DataToSQL的各種<br>
 * 相關選項提供builder，讓使用者透過此類別產生相關的<br>
 * 選項物件 
 *
 */

public class DWSQLOptionsBuilder {
	
	/**************************************
	 * 		   OPTIONS KEY NAME 		  *
	 **************************************/
	public static String OPTION_INSERT_OPTION = "insertOption";
	/**
	 * These public static names are not final, so any code can reassign a key and break every
	 * lookup that uses it.
	 */
	public static String OPTION_CASCADE_QUERIES= "cascadeQueries";
	public static String OPTION_CASCADE_DELETINGS = "cascadeDeletings" ;
	//租戶條件的開關，若設定為false，租戶欄位將不會自動加入
	public static String OPTION_TENANT_ENABLED = "tenantEnabled";
	/**
	 * 此選項可以讓指定資料表syscode免法添加
	 */
	public static String OPTION_TENANT_DISABLED_TABLE_NAMES= "tenantDisabledTableNames";
	public static String OPTION_SELECT_VERSION_FIELD_ENABLED = "selectVersionFieldEnabled";
	public static String OPTION_RELATED_TABLE_TENANT_ENABLED = "relatedTableTenantEnabled";
	public static String OPTION_CACULATE_MAX_SEQ_ENABLED = "calculateMaxSeqEnabled";
	public static String OPTION_CACULATE_MAX_SEQ_FIELD_NAME = "calculateMaxSeqFieldName";
	
	public static String OPTION_ENCRYPT = "encrypt";
	public static String OPTION_DECRYPT = "decrypt";
	public static String OPTION_USE_PRIVATE_CRYPTO_KEY = "usePrivateCryptoKey";
	
	public static String OPTION_FORCE_SELECT_DECRYPT_COLUMN_ALIAS = "forceSelectDecryptColumnAlias";
	
	public static String OPTION_LOG_OPERATION_ENABLED = "logOperationEnabled";
	
	/**************************************
	 * 		    雙向資料設定			 *
	 **************************************/
	/**
	 * 是否要自動帶入 Script 中 metadata 的預設值
	 */
	public static final String OPTION_INSERT_DEFAULT_VALUE_FROM_METADATA = "insertDefaultValueFromMetadata";
	/**
	 * Only the constants from here on are final.
	 */
	public static final String OPTION_UPDATE_DEFAULT_VALUE_FROM_METADATA = "updateDefaultValueFromMetadata";
	/**************************************
	 * 		    度量化資料設定			 *
	 **************************************/
	public static final String OPTION_CUSTOM_INSERT_DEFAULT_VALUE_FROM_METADATA = "customInsertDefaultValueFromMetadata";
	public static final String OPTION_CUSTOM_UPDATE_DEFAULT_VALUE_FROM_METADATA = "customUpdateDefaultValueFromMetadata";
	
	//table statement options
	
	public static String OPTION_TABLE_STATEMENT_OPTION = "tableStatementOption";
	public static String OPTION_SQL_ORDER_TYPE_OF_EXECUTION= "sqlOrderTypeOfExecution";
	public static String SQL_ORDER_TYPE_DELETE_HIGH_PRIORITY= "deleteHighPriority";
	public static String SQL_ORDER_TYPE_NOT_SORT_ACTION= "notSortAction";
	
	//options object
	private DWDataSetOperationOption options = new DWDataSetOperationOption();
	
	/**
	 * start custom operation option building by calling this builder.
	 * then use builder method to change the options to we want
	 * @return return a DWSQLOptionsBuilder Instance
	 */
	public static DWSQLOptionsBuilder custom() {
		return new DWSQLOptionsBuilder();
	}
	
	/**
	 * 租戶條件開關
	 * @param enabled true = 條件開,其他值=關閉
	 * @return return a DWSQLOptionsBuilder Instance
	 */
	public DWSQLOptionsBuilder setTenantEnabled(boolean enabled) {
		// Stored on the option object itself rather than under a key set here.
		options.setTenantEnabled(enabled);
		return this;
	}
	
	/**
	 * 管理欄位開關方法
	 * @param enabled 管理欄位開關用，true為開啟，反之關閉
	 * @return return a DWSQLOptionsBuilder Instance
	 */
	public DWSQLOptionsBuilder setManagementFieldEnabled(boolean enabled){
		options.setManagementFieldEnabled(enabled);
		return this;
	}
	
	public DWSQLOptionsBuilder forceSelectDecryptColumnAlias(boolean forceSelectDecryptColumnAlias){
		options.set(OPTION_FORCE_SELECT_DECRYPT_COLUMN_ALIAS, forceSelectDecryptColumnAlias);
		return this;
	}
	
	/**
	 * 使用private加解密key
	 * @return return a DWSQLOptionsBuilder Instance
	 */
	public DWSQLOptionsBuilder usePrivateCryptoKey(){
		options.set(OPTION_USE_PRIVATE_CRYPTO_KEY, true);
		return this;
	}
	
	/**
	 * 設定物件要進行加密的欄位名稱
	 * @param columnNames 加密欄位的字串陣列
	 * @return return a DWSQLOptionsBuilder Instance
	 */
	public DWSQLOptionsBuilder addEncryptColumns(String... columnNames){
		Set<String> newColumnNameSet = new HashSet<String>();
		Collections.addAll(newColumnNameSet, columnNames);
		// The stored set is added to and stored again, so repeated calls accumulate columns and
		// duplicates collapse.
		Set<String> currentColumnNameSet = options.get(OPTION_ENCRYPT, new HashSet<String>());
		currentColumnNameSet.addAll(newColumnNameSet);
		options.set(OPTION_ENCRYPT, currentColumnNameSet);
		return this;
	}
	
	/**
	 * 設定物件要進行解密的欄位名稱
	 * 以下解密動作皆以非數字型態進行
	 * @param columnNames 解密欄位的字串陣列
	 * @return return a DWSQLOptionsBuilder Instance
	 */
	public DWSQLOptionsBuilder addDecryptColumns(String ... columnNames){
		// Plain column names are always mapped to CHAR; a later call for the same column replaces
		// its earlier type.
		Map<String,DecryptColumnType> currentDecryptColumnMap =  options.get(OPTION_DECRYPT, new HashMap<String,DecryptColumnType>());

		for(String  columnName : columnNames){
			currentDecryptColumnMap.put(columnName, DecryptColumnType.CHAR);
		}
		
		options.set(OPTION_DECRYPT, currentDecryptColumnMap);
		return this;
	}
	
	/**
	 * 設定物件要進行解密的欄位名稱
	 * 依據DecryptColumn物件內容進行相關的解密動作
	 * @param decryptColumns 要設定的解密欄位設定物件陣列
	 * @return return a DWSQLOptionsBuilder Instance
	 */
	public DWSQLOptionsBuilder addDecryptColumns(DecryptColumn...decryptColumns){
		// The type comes from each DecryptColumn, overriding any earlier entry for the same column
		// name.
		Map<String,DecryptColumnType> currentDecryptColumnMap =  options.get(OPTION_DECRYPT, new HashMap<String,DecryptColumnType>());

		for(DecryptColumn decryptColumn : decryptColumns){
			currentDecryptColumnMap.put(decryptColumn.getColumnName(), decryptColumn.getDecryptColumnType());
		}
		
		options.set(OPTION_DECRYPT, currentDecryptColumnMap);
		return this;
	}
	

	/**
	 * build options
	 * @return return options instance.
	 */
	public IDWSQLOptions create() {
		// Not a copy: the returned options share state with this builder.
		return options;
	}
}
