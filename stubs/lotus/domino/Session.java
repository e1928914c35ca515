// Stand-in for Lotus Domino's lotus.domino.Session: databases are XML files under the data folder
// named by the system property domino.data (the current folder when unset); environment
// variables are lines name=value of notes.ini in that folder (ServerName there names the server).
package lotus.domino;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class Session
{
	String userName;
	private final boolean onServer;

	Session(boolean onServer) { this.onServer = onServer; }

	static File dataFolder() { return new File(System.getProperty("domino.data", ".")); }

	public Database getDatabase(String server, String path) throws NotesException
	{
		File f = new File(dataFolder(), path.replace('\\', '/'));
		return new Database(this, server, path, DatabaseFile.get(f));
	}

	public String getUserName() throws NotesException { return userName; }
	public String getServerName() throws NotesException
	{
		String name = getEnvironmentString("ServerName", true);
		return name.equals("") ? "CN=Server/O=Local" : name;
	}
	public String getPlatform() throws NotesException { return System.getProperty("os.name"); }
	public String getNotesVersion() throws NotesException { return "Release 6.5 (stand-in)"; }
	public boolean isOnServer() throws NotesException { return onServer; }
	public void setConvertMime(boolean b) throws NotesException { }
	public void recycle() throws NotesException { }

	public Name createName(String name) throws NotesException { return new Name(name); }
	public DateTime createDateTime(Date d) throws NotesException { return new DateTime(d, false); }
	public DateTime createDateTime(String s) throws NotesException { return DateTime.parse(s); }
	public DateRange createDateRange(DateTime start, DateTime end) throws NotesException { return new DateRange(start, end); }

	private static synchronized Properties ini() throws NotesException
	{
		Properties p = new Properties();
		File f = new File(dataFolder(), "notes.ini");
		try
		{
			if (f.isFile())
			{
				FileInputStream in = new FileInputStream(f);
				p.load(in);
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new NotesException("Unable to read notes.ini: " + e.getMessage());
		}
		return p;
	}

	/** the variable, "" when absent; one that is not a system variable is kept with a leading $ */
	public String getEnvironmentString(String name, boolean system) throws NotesException
	{
		return ini().getProperty((system ? "" : "$") + name, "");
	}

	public void setEnvironmentVar(String name, Object value, boolean system) throws NotesException
	{
		synchronized (Session.class)
		{
		Properties p = ini();
		p.setProperty((system ? "" : "$") + name, String.valueOf(value));
		try
		{
			FileOutputStream out = new FileOutputStream(new File(dataFolder(), "notes.ini"));
			p.store(out, null);
			out.close();
		}
		catch (IOException e)
		{
			throw new NotesException("Unable to write notes.ini: " + e.getMessage());
		}
		}
	}
}
