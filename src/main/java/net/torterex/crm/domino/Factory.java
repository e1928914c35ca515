/*
 * Creates a Session and calls getSession with the user name and password; both methods do the same
 * and ignore the database argument.
 */
package net.torterex.crm.domino;

public class Factory {

    public static Object createSession(String strDatabase, String strUserName, String strPassw) {
        Session s = new Session();
        s.getSession(strUserName, strPassw);
        return(s);
    }

    public static Object createSession2(String strDatabase, String strUserName, String strPassw) {
        Session s = new Session();
        s.getSession(strUserName, strPassw);
        return(s);
    }


}
