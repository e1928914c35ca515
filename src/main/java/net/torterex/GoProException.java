/*
 * Checked exception that keeps an optional cause in its own field and folds it into the output.
 * getMessage appends the cause's message after a colon, so "save failed" with cause "timeout"
 * reads "save failed: timeout". Each printStackTrace variant prints the cause's trace after "Root
 * cause: " on the same stream.
 */
package net.torterex;

import java.io.PrintStream;
import java.io.PrintWriter;

public class GoProException extends java.lang.Exception {

    protected Throwable m_Cause = null;

    public GoProException() {
        super("Error occurred in GoPro application.");
    }

    public GoProException(String message) {
        super(message);
    }

    public GoProException(String message, Throwable cause) {
        super(message);
        this.m_Cause = cause;
    }
	public String getMessage() {
		if ( m_Cause!=null ) {
		   return super.getMessage()+": "+m_Cause.getMessage();
		} else {
			return super.getMessage();
		}
	}
	 public void printStackTrace() {
		super.printStackTrace();
		if ( m_Cause!=null ) {
		  System.err.print("Root cause: ");
		  m_Cause.printStackTrace();
		}
     }
	public void printStackTrace( PrintStream s ){
		super.printStackTrace(s);
		if ( m_Cause!=null ) {
		  s.print("Root cause: ");
		  m_Cause.printStackTrace(s);	
		}
	}
	public void printStackTrace( PrintWriter w ){
		super.printStackTrace(w);
		if ( m_Cause!=null ) {
			w.print("Root cause: ");
			m_Cause.printStackTrace(w);	
		}
		
	}	
	public Throwable getCause(){
		return m_Cause;
		
	}

   
}
