/*
 * Abstract base for the SDK's checked exceptions, so that callers such as a
 * LockScreenFailureListener can catch them all as one type. Its constructors only forward to
 * Exception.
 */
package com.seltarix.lockscreen.sdk.exception;

public abstract class LockScreenException  extends Exception
{
   public LockScreenException()
   {
       super();
   }
 
   public LockScreenException(String message)
   {
       super(message);
   }
 
   public LockScreenException(String message, Throwable cause)
   {
       super(message, cause);
   }
 
   public LockScreenException(Throwable cause)
   {
       super(cause);
   }
}
