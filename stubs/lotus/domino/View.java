// Stand-in for Lotus Domino's lotus.domino.View: a view declared in the database file with its
// selection formula and columns; the first column is sorted and is the key of the lookups, which
// ignore case and match a prefix unless exact. A view with responses="true" shows the responses of
// each document under it.
package lotus.domino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class View
{
	private final Database db;
	private final String name;
	private final Formula selection;
	private final Vector columns = new Vector();
	private final boolean responses;

	View(Database db, Element e) throws NotesException
	{
		this.db = db;
		name = e.getAttributeValue("name");
		selection = new Formula(e.getAttributeValue("selection", "SELECT @All"));
		String[] cols = e.getAttributeValue("columns", "").split(",");
		for (int i = 0; i < cols.length; i++)
			if (!cols[i].trim().equals(""))
				columns.addElement(cols[i].trim());
		responses = "true".equalsIgnoreCase(e.getAttributeValue("responses"));
	}

	public String getName() throws NotesException { return name; }

	/** rereads the database file when it changed */
	public void refresh() throws NotesException { db.file.documents(db); }
	public void recycle() throws NotesException { }

	private Object key(Document d)
	{
		Vector v = columns.isEmpty() ? new Vector() : d.values((String)columns.elementAt(0));
		return v.isEmpty() ? "" : v.elementAt(0);
	}

	private static int compare(Object a, Object b)
	{
		if (a instanceof Double && b instanceof Double)
			return ((Double)a).compareTo((Double)b);
		if (a instanceof DateTime && b instanceof DateTime)
			return ((DateTime)a).toJavaDate().compareTo(((DateTime)b).toJavaDate());
		return a.toString().compareToIgnoreCase(b.toString());
	}

	private void sort(List docs)
	{
		if (!columns.isEmpty())
			Collections.sort(docs, new Comparator() {
				public int compare(Object a, Object b) { return View.compare(key((Document)a), key((Document)b)); }
			});
	}

	private void addWithResponses(Vector entries, Document d, List all, int indent)
	{
		entries.addElement(new ViewEntry(d, columns, indent));
		if (!responses)
			return;
		List children = new ArrayList();
		for (Iterator i = all.iterator(); i.hasNext(); )
		{
			Document c = (Document)i.next();
			if (c.parentUnid.equals(d.unid))
				children.add(c);
		}
		sort(children);
		for (Iterator i = children.iterator(); i.hasNext(); )
			addWithResponses(entries, (Document)i.next(), all, indent + 1);
	}

	private Vector entries() throws NotesException
	{
		List all = db.file.documents(db);
		List selected = new ArrayList();
		for (Iterator i = all.iterator(); i.hasNext(); )
		{
			Document d = (Document)i.next();
			if ((!responses || d.parentUnid.equals("")) && selection.selects(d))
				selected.add(d);
		}
		sort(selected);
		Vector entries = new Vector();
		for (Iterator i = selected.iterator(); i.hasNext(); )
			addWithResponses(entries, (Document)i.next(), all, 0);
		return entries;
	}

	private static boolean matches(Object value, Object key, boolean exact)
	{
		if (key instanceof Number)
			return value instanceof Double && ((Double)value).doubleValue() == ((Number)key).doubleValue();
		if (key instanceof DateTime)
			return value instanceof DateTime && ((DateTime)value).toJavaDate().equals(((DateTime)key).toJavaDate());
		if (key instanceof DateRange)
			return value instanceof DateTime && ((DateRange)key).contains((DateTime)value);
		String v = Formula.text(value);
		String k = String.valueOf(key);
		return exact ? v.equalsIgnoreCase(k) : v.toLowerCase().startsWith(k.toLowerCase());
	}

	/** the entries whose first columns match the key (a Vector matches one column per element) */
	private Vector byKey(Object key, boolean exact) throws NotesException
	{
		Vector keys = key instanceof Vector ? (Vector)key : new Vector(Collections.singletonList(key));
		Vector found = new Vector();
		for (Iterator i = entries().iterator(); i.hasNext(); )
		{
			ViewEntry e = (ViewEntry)i.next();
			boolean all = keys.size() <= columns.size();
			for (int k = 0; all && k < keys.size(); k++)
			{
				boolean any = false;
				for (Iterator j = e.doc.values((String)columns.elementAt(k)).iterator(); j.hasNext() && !any; )
					any = matches(j.next(), keys.elementAt(k), exact);
				all = any;
			}
			if (all)
				found.addElement(e);
		}
		return found;
	}

	private static Vector documents(Vector entries)
	{
		Vector v = new Vector();
		for (Iterator i = entries.iterator(); i.hasNext(); )
			v.addElement(((ViewEntry)i.next()).doc);
		return v;
	}

	public ViewEntryCollection getAllEntries() throws NotesException { return new ViewEntryCollection(entries()); }
	public ViewEntryCollection getAllEntriesByKey(Object key) throws NotesException { return getAllEntriesByKey(key, false); }
	public ViewEntryCollection getAllEntriesByKey(Object key, boolean exact) throws NotesException { return new ViewEntryCollection(byKey(key, exact)); }
	public DocumentCollection getAllDocumentsByKey(Object key) throws NotesException { return getAllDocumentsByKey(key, false); }
	public DocumentCollection getAllDocumentsByKey(Object key, boolean exact) throws NotesException { return new DocumentCollection(documents(byKey(key, exact))); }
	public Document getDocumentByKey(Object key) throws NotesException { return getDocumentByKey(key, false); }

	public Document getDocumentByKey(Object key, boolean exact) throws NotesException
	{
		Vector v = byKey(key, exact);
		return v.isEmpty() ? null : ((ViewEntry)v.elementAt(0)).doc;
	}
}
