/*
 * Checked exception for failures while building a lock-screen view. Its four constructors hand
 * their message and cause straight to LockScreenException and add no state of their own.
 */
package com.seltarix.lockscreen.sdk.exception;

public class LockScreenBuildViewException extends LockScreenException{
	   public LockScreenBuildViewException()
	   {
	       super();
	   }
	 
	   public LockScreenBuildViewException(String message)
	   {
	       super(message);
	   }
	 
	   public LockScreenBuildViewException(String message, Throwable cause)
	   {
	       super(message, cause);
	   }
	 
	   public LockScreenBuildViewException(Throwable cause)
	   {
	       super(cause);
	   }
}
