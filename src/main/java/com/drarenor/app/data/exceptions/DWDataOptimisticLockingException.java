/*
 * Exception raised when an optimistic lock check fails. It always reports "13006" through its
 * getErrorCode override, whatever code it was given at construction. It is built either from
 * locking info, giving "<info> - Locking Failure!", or through rethrow, which adds the table, row
 * state and row index to the message.
 */
package com.drarenor.app.data.exceptions;

import com.drarenor.app.dao.DWDataSetSqlInfo;
import com.drarenor.app.data.DWDataOptimisticLockingInfo;

/**
 * 樂觀鎖定被觸發的時候處理相關的例外
 * <span class="JFunctionFont">
 * 例如：
 * <pre>
 * try{
 *	//some code or call some api
 * }catch(DWDataOptimisticLockingException e){
 * 	        //other exception handle
 * 		throw e;
 * }catch(Exception e){
 *		throw new DWException(e.getMessage(), e);
 * }
 * </pre>
 * </span>
 */
public class DWDataOptimisticLockingException extends DWDataException {

	private static final long serialVersionUID = 1L;
	
	@Override
	public String getErrorCode() {
		return "13006";
	}
	
	public DWDataOptimisticLockingException() {
		super();
	}	
	
	public DWDataOptimisticLockingException(DWDataOptimisticLockingInfo lockingInfo) {
		super(createMessage(lockingInfo));
	}
	
	@Override
	public void rethrow(Throwable cause, String dataTableName, String rowState, DWDataSetSqlInfo datasqlInfo, int dataRowIndex) {
		String errorMessage = DWDataException.errorMessageFormatter(cause, dataTableName, rowState, datasqlInfo, dataRowIndex);
		// The fixed "13006" is passed as the error code, so the rethrown exception carries the
		// same code as this one.
		DWDataOptimisticLockingException lock = new DWDataOptimisticLockingException(getErrorCode(),errorMessage);
    	// The new exception takes this instance's stack trace, so the trace points to where this
    	// exception was created rather than to rethrow.
    	lock.setStackTrace(this.getStackTrace());
		throw lock;
	}

	public DWDataOptimisticLockingException(String ec, String message){
		super(ec,message);
	}
	
	private static String createMessage(DWDataOptimisticLockingInfo lockingInfo) {
		return String.format("%s - Locking Failure!", lockingInfo.toString());
	}
}
