/*
 * Checked exception whose only content is the message passed to Exception.
 */
package com.galtador.atl.exception;

public class ATLException extends Exception {
	
	static final long serialVersionUID = 0;
	
	public ATLException(String exceptionMessage) {
		super(exceptionMessage);
	}
}
