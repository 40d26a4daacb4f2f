/*
 * Runtime exception that only wraps a cause; DWDataException's message formatter reports its
 * cause's message.
 */
package com.drarenor.app.data.exceptions;

import com.drarenor.app.container.exceptions.DWRuntimeException;

/**
 * 執行時的例外
 */
public class ExecuteException extends DWRuntimeException {
    
	private static final long serialVersionUID = 1L;
	
	public ExecuteException(Throwable cause) {
		super("",cause,true,false);
	}
}
