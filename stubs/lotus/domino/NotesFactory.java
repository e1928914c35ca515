// Stand-in for Lotus Domino's lotus.domino.NotesFactory: sessions on the data folder named by the
// system property domino.data. A session for a user checks the user and password against the
// Person documents of names.nsf (FullName, ShortName, HTTPPassword).
package lotus.domino;

import java.util.Iterator;

public class NotesFactory
{
	/** a session of the server itself */
	public static Session createSession() throws NotesException
	{
		Session s = new Session(true);
		s.userName = s.getServerName();
		return s;
	}

	/** a session for the user (Anonymous without one); host names the server and may be null */
	public static Session createSession(String host, String user, String password) throws NotesException
	{
		Session s = new Session(host != null);
		if (user == null || user.equals(""))
		{
			s.userName = "Anonymous";
			return s;
		}
		Database names = s.getDatabase(null, "names.nsf");
		for (Iterator i = names.file.documents(names).iterator(); i.hasNext(); )
		{
			Document d = (Document)i.next();
			if (!d.getItemValueString("Form").equalsIgnoreCase("Person"))
				continue;
			boolean known = d.getItemValueString("ShortName").equalsIgnoreCase(user);
			for (Iterator n = d.getItemValue("FullName").iterator(); n.hasNext(); )
			{
				Name name = new Name((String)n.next());
				known |= user.equalsIgnoreCase(name.getCanonical()) || user.equalsIgnoreCase(name.getAbbreviated()) || user.equalsIgnoreCase(name.getCommon());
			}
			if (known && d.getItemValueString("HTTPPassword").equals(password == null ? "" : password))
			{
				s.userName = (String)d.getItemValue("FullName").elementAt(0);
				return s;
			}
		}
		throw new NotesException("Password or other security violation for user name " + user);
	}
}
