/*
 * Abstract login yielding an int session ID, and lookup of that session's user name.
 */
package net.torterex;

public abstract class Session {
	public abstract  int getSession(String strUserName, String strPassword);	
	public abstract String getUserName(int sessionID);
}
