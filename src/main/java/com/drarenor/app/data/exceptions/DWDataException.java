/*
 * Runtime exception for failures while a data set runs SQL. Every error code passes through
 * fixErrorCode, so a missing code becomes "13000". The rethrow methods build a message naming the
 * table, row state and row index, then throw a new exception. Subclasses override rethrow to throw
 * their own type. throwI18NException takes its message text from a resource bundle bean looked up
 * in the Spring context.
 */
package com.drarenor.app.data.exceptions;

import com.obnenia.component.dao.api.DaoResourceBundleProvider;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.dao.DWDataSetSqlInfo;
import com.drarenor.app.module.spring.SpringContextUtils;

/**
 * dws dataset dataException
 * RuntimeExcption use for dataset SQL excption 
 */
public class DWDataException extends DWRuntimeException {
	
    /**
     * Prefix for the default code, giving "13" + "000" = "13000".
     */
    public static String EC_PRIMARY_CATEGORY = "13";
    private static final long serialVersionUID = 1L;
	
	public DWDataException(String ec,String message){
		super(fixErrorCode(ec),message);
	}
	
	public DWDataException(){
		super();
	}
	
	public DWDataException(String message,Throwable e){
		super(fixErrorCode(null),message, e);
	}
	
	public DWDataException(String ec,String message,Throwable e){
		super(fixErrorCode(ec),message, e);
	}

	public DWDataException(String message) {
		super(fixErrorCode(null),message);
	}

	/**
	 * Never returns normally, and the exception it throws gets the default code.
	 */
	public void rethrow(Throwable cause, String tableName, String operation, DWDataSetSqlInfo datasqlInfo, int index) {
		String errorMessage = errorMessageFormatter(cause, tableName, operation, datasqlInfo, index);
		throw new DWDataException(errorMessage, cause);
	}

	public void rethrow(String errorCode, Throwable cause, String tableName, String operation, DWDataSetSqlInfo datasqlInfo, int index) {
		String errorMessage = errorMessageFormatter(cause, tableName, operation, datasqlInfo, index);
		throw new DWDataException(errorCode, errorMessage, cause);
	}
    
	static String errorMessageFormatter(Throwable cause, String tableName, String operation, DWDataSetSqlInfo datasqlInfo, int index ){
    	// The row index in the message is the one stored in the SQL info entry at position index,
    	// not index itself.
    	String errorMessage = String.format("In DWDataSet. The DWDataTableName : %s ->  DWDataRowState : %s -> DWDataRowIndex : %s is error. ", tableName, operation, datasqlInfo.get(index).getRowIndex());
    	// An ExecuteException carries no useful message of its own, so its cause's message is
    	// reported instead.
    	if(cause instanceof ExecuteException){
    		
    		errorMessage += cause.getCause().getMessage();
    	}else{
    		errorMessage += cause.getMessage();
    	}
    	return errorMessage;
    }
	
	static String fixErrorCode(String errorCode){
		if(errorCode == null){
			return EC_PRIMARY_CATEGORY + "000";
		}
		return errorCode;
	}
	
	public static void throwI18NException(String errorCode, Object...params){
		// The bean is fetched from the Spring context on each call, so this only works once that
		// context exists.
		DaoResourceBundleProvider resourceBundleProvider = (DaoResourceBundleProvider) SpringContextUtils.getBean(DaoResourceBundleProvider.BEAN_NAME);
		
		// The error code is passed both as the lookup key and as the second argument, along with
		// the message parameters.
		String message = resourceBundleProvider.getApplicationLayerValue(errorCode, errorCode,params);
		
		DWDataException exception = new DWDataException(errorCode,message);
		throw exception;
	}
}
