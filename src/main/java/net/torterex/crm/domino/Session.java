/*
 * Opens Domino sessions from a user name and password, keeps the credentials under a random
 * integer id, and later creates a fresh Domino session from them when given that id. m_Session and
 * m_strUser keep the most recently created session and the most recent login.
 */
package net.torterex.crm.domino;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;

public class Session extends net.torterex.Session {

	@SuppressWarnings({ "unused", "rawtypes" })
	private				Hashtable				m_hSessions= null;
	private				String					m_strUser= null;
	private				String					m_strSessionID= null;
	private           lotus.domino.Session m_Session= null;

	@SuppressWarnings("rawtypes")
	public Session()
	{
		m_hSessions= new Hashtable();
	}

	public Session(String user, String passw)
	{
		m_hSessions= new Hashtable();
	}

    public int getSession(String user, String pass)
    {
        try {
            // A null server name opens the session on the local machine.
            lotus.domino.Session session = NotesFactory.createSession((String)null, user, pass);
            if(session == null)
                return -1;
    		else
    		{
    			Hashtable h = new Hashtable();
    			// session ids act as access tokens, so they must not be predictable
    			Random r = new SecureRandom();
    			int sessionID=-1;
    			
    			
    			h.put("username", user);
    			h.put("password", pass);
    			
    			
                sessionID = r.nextInt();
                // Negates negative values, so -42 becomes 42.
                sessionID = (sessionID < 0 ? -sessionID : sessionID);
    			
                                
                // An id already present is overwritten with the new credentials.
                m_hSessions.put(Integer.toString(sessionID), h);
    			
    			m_Session= session;
				m_strUser= user;
    			return sessionID ;
            }
    		
    	} catch (Exception e) {
    		
    		e.printStackTrace();
    		return -1;
    	}
    }

	public final String getUserName(int sessionID)
	{
		try{
			lotus.domino.Session session= getSessionByID(sessionID);
			
			// An unknown session id gives "" rather than null.
			if (session == null)
			{
				return("");
			}
			
			return(session.getUserName());
		}
		catch(NotesException e)
		{
			return("");
		}
	}

	public lotus.domino.Session getSessionByID(int sessionID)
	throws NotesException
	{
		Hashtable h= (Hashtable)m_hSessions.get(Integer.toString(sessionID));
		if (h != null)
		{
            String user= (String)h.get("username"),
                pass= (String)h.get("password");
            
            // Each call logs in again and returns a new session; an unknown id returns null.
            lotus.domino.Session session= NotesFactory.createSession((String)null, user, pass);
			
			
			m_Session= session;
			return(session);
		}
		
		return(null);
	}

	public String getGpUserName()
	{
	   return(m_strUser);
	}

	public lotus.domino.Session getNotesSession()
	{
	   // Null until getSession or getSessionByID has created a session.
	   return(m_Session);
	}

    
}
