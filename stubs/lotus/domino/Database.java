// Stand-in for Lotus Domino's lotus.domino.Database: a database file of the data folder (see
// DatabaseFile). A Database for a file that does not exist is not open, and open() fails.
package lotus.domino;

import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class Database
{
	final Session session;
	final DatabaseFile file;
	private final String server, path;
	private boolean open;

	Database(Session session, String server, String path, DatabaseFile file)
	{
		this.session = session;
		this.server = server == null ? "" : server;
		this.path = path;
		this.file = file;
		open = file.exists();
	}

	public Session getParent() throws NotesException { return session; }
	public boolean isOpen() throws NotesException { return open; }

	public boolean open() throws NotesException
	{
		if (!file.exists())
			throw new NotesException("File does not exist: " + path);
		return open = true;
	}

	/** the server as given; a database opened with no server name is on the session's own server */
	public String getServer() throws NotesException { return server.equals("") ? session.getServerName() : server; }
	public String getFilePath() throws NotesException { return path; }
	public String getTitle() throws NotesException { return file.getTitle(this); }
	public String getReplicaID() throws NotesException { return Integer.toHexString(path.toLowerCase().hashCode()).toUpperCase(); }
	public String getTemplateName() throws NotesException { return ""; }
	public DateTime getCreated() throws NotesException { return new DateTime(file.getCreated(), false); }
	public DateTime getLastModified() throws NotesException { return new DateTime(file.getCreated(), false); }

	/** the view of that name, ignoring case, or null */
	public View getView(String name) throws NotesException
	{
		for (Iterator i = file.getViews(this).iterator(); i.hasNext(); )
		{
			Element e = (Element)i.next();
			if (e.getAttributeValue("name", "").equalsIgnoreCase(name))
				return new View(this, e);
		}
		return null;
	}

	public Document createDocument() throws NotesException
	{
		file.getTitle(this);
		return file.newDocument(this);
	}

	public Document getDocumentByUNID(String unid) throws NotesException
	{
		for (Iterator i = file.documents(this).iterator(); i.hasNext(); )
		{
			Document d = (Document)i.next();
			if (d.unid.equalsIgnoreCase(unid))
				return d;
		}
		throw new NotesException("Invalid universal id: " + unid);
	}

	/** the documents the selection formula selects */
	public DocumentCollection search(String formula) throws NotesException
	{
		Formula f = new Formula(formula);
		Vector v = new Vector();
		for (Iterator i = file.documents(this).iterator(); i.hasNext(); )
		{
			Document d = (Document)i.next();
			if (f.selects(d))
				v.addElement(d);
		}
		return new DocumentCollection(v);
	}

	/** the documents that match a full-text query (see Formula.matchesQuery) */
	public DocumentCollection FTSearch(String query, int max) throws NotesException
	{
		Vector v = new Vector();
		for (Iterator i = file.documents(this).iterator(); i.hasNext(); )
		{
			Document d = (Document)i.next();
			if (Formula.matchesQuery(query, d) && (max <= 0 || v.size() < max))
				v.addElement(d);
		}
		return new DocumentCollection(v);
	}
}
