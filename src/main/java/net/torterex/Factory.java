/*
 * Abstract factory that opens a session from user name, password and Domino server.
 */
package net.torterex;

public abstract class Factory {
	
	public abstract Object createSession(String strUserName, String strPassword, String strDominoServer);
    
}
