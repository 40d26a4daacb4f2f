package com.drarenor.app.data.exceptions;

import com.drarenor.app.dao.DWDataSetSqlInfo;

/**
 * 刪除資料違反約束鍵的時候進行的例外處理。
 * <span class="JFunctionFont">
 * 例如：
 * <pre>
 * try{
 *	//some code or call some api
 * }catch(DWDataDeleteConstraintException e){
 * 	        //other exception handle
 * 		throw e;
 * }catch(Exception e){
 *		throw new DWException(e.getMessage(), e);
 * }
 * </pre>
 * </span>
 */
public class DWDataDeleteConstraintException extends DWDataException {
	private static final long serialVersionUID = 1L;
	@Override
	public String getErrorCode() {
		return "13030";
	}
	public DWDataDeleteConstraintException(){
		super();
	}
	
	@Override
	public void rethrow(Throwable e, String dataTableName, String rowState, DWDataSetSqlInfo datasqlInfo, int dataRowIndex) {
		String errorMessage = DWDataException.errorMessageFormatter(e, dataTableName, rowState, datasqlInfo, dataRowIndex);
		DWDataDeleteConstraintException deleteConstraint = new DWDataDeleteConstraintException(getErrorCode(),errorMessage);
		// Reuses this instance's stack trace instead of the trace of the point of rethrow.
		deleteConstraint.setStackTrace(this.getStackTrace());
		throw deleteConstraint;
	}
	
	public DWDataDeleteConstraintException(String ec, String message){
		super(ec,message);
	}
	public DWDataDeleteConstraintException(String message) {
		super(message);
	}
}
