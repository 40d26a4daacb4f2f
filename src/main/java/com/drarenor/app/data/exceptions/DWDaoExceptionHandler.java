/*
 * Hides the SQL text inside an SQLException message when the data set properties ask for it,
 * keeping the text before "Query:" and from " Parameters:" onward. Normally the same exception
 * object is returned with its message rewritten. If the rewrite is refused, a new SQLException
 * carrying the masked message is returned instead. Any other failure is logged and the original
 * exception is returned unchanged.
 */
package com.drarenor.app.data.exceptions;

import com.drarenor.app.dao.properties.DWDaoDataSetProperties;
import com.drarenor.app.dao.properties.DWDaoProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 協助底層執行發生例外時，進行異常的攔截處理
 */
public class DWDaoExceptionHandler {
	private  static Log log = LogFactory.getLog(DWDaoExceptionHandler.class);
	
	/**
	 * @param dwDaoProperties Dao相關設定資訊
	 * @param sqlException 發生例外的SQL錯誤實體
	 * @return 異常類實體
	 */
	public static SQLException handle(DWDaoProperties dwDaoProperties,SQLException sqlException){
		try{
			DWDaoDataSetProperties dwDaoDataSetProperties =  dwDaoProperties.getDataSetProperties();
			
			if(dwDaoDataSetProperties.isDwdaoExceptionSQLMask()){
				String detailMessage = sqlException.getMessage();
				//Query:
				String tagQuery = "Query:";
				// Example: "E Query: SELECT 1 Parameters: [x]" becomes "E Query:##sql-mask##
				// Parameters: [x]".
				int queryStartIndex =  detailMessage.indexOf(tagQuery);
				int parametersStartIndex =detailMessage.indexOf(" Parameters:");
				
				// Masking needs both markers; otherwise the message is left as it is.
				if(queryStartIndex != -1 && parametersStartIndex != -1){
					
					String resultPrefix = detailMessage.substring(0,queryStartIndex + tagQuery.length() );
					String resultPostfix = detailMessage.substring(parametersStartIndex, detailMessage.length());
		
					String newDetailMessage = resultPrefix + "##sql-mask##" + resultPostfix;
					//replace throwable detail message
					Class<?> throwableClass = Throwable.class;
					// Throwable has no setter for its message, so the private field is written by
					// reflection on the same exception object; where that is denied, a new exception
					// carries the masked message instead.
					try {
						Field detailMessageField = throwableClass.getDeclaredField("detailMessage");
						detailMessageField.setAccessible(true);
						detailMessageField.set(sqlException, newDetailMessage);
					} catch (ReflectiveOperationException | RuntimeException e) {
						// The replacement copies the SQL state, vendor code, cause and chained
						// exception, but its stack trace is the one captured here.
						SQLException maskedException = new SQLException(newDetailMessage, sqlException.getSQLState(), sqlException.getErrorCode(), sqlException.getCause());
						maskedException.setNextException(sqlException.getNextException());
						return maskedException;
					}
					
				}
			}
			
		}catch(Exception e){
			// A null properties object, or a null message that makes indexOf fail, ends up here;
			// the error is logged and the unmasked exception is returned.
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
			String stackTrace = stringWriter.toString();
			log.error(stackTrace);
		}
		return sqlException;
	}
}
