/*
 * Unchecked exception for an invalid JNI state. The cause-only constructor uses the cause's
 * toString as the message, or null when the cause is null.
 */
package com.vc.gui.exception;

public class IllegalJniStateException extends RuntimeException 
{
    private static final long serialVersionUID = -7498019723379908158L;


	public IllegalJniStateException() {}

	public IllegalJniStateException(String detailMessage) 
	{
		super(detailMessage);
	}

	public IllegalJniStateException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public IllegalJniStateException(Throwable cause) 
	{
		super((cause == null ? null : cause.toString()), cause);
	}
}
