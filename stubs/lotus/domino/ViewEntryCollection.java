// Stand-in for Lotus Domino's lotus.domino.ViewEntryCollection: the entries of a view, in view
// order, with a cursor; FTSearch narrows the collection to the entries that match.
package lotus.domino;

import java.util.Iterator;
import java.util.Vector;

public class ViewEntryCollection
{
	private final Vector entries;
	private int cursor = -1;

	ViewEntryCollection(Vector entries) { this.entries = entries; }

	private ViewEntry at(int i)
	{
		cursor = i;
		return i >= 0 && i < entries.size() ? (ViewEntry)entries.elementAt(i) : null;
	}

	public int getCount() throws NotesException { return entries.size(); }
	public ViewEntry getFirstEntry() throws NotesException { return at(0); }
	public ViewEntry getNextEntry() throws NotesException { return at(cursor + 1); }
	public ViewEntry getNextEntry(ViewEntry e) throws NotesException { return at(entries.indexOf(e) + 1); }
	public ViewEntry getNthEntry(int n) throws NotesException { return n < 1 ? null : at(n - 1); }

	/** keeps the entries whose documents match the query (at most max when max > 0); the count kept */
	public int FTSearch(String query, int max) throws NotesException
	{
		Vector kept = new Vector();
		for (Iterator i = entries.iterator(); i.hasNext(); )
		{
			ViewEntry e = (ViewEntry)i.next();
			if (Formula.matchesQuery(query, e.doc) && (max <= 0 || kept.size() < max))
				kept.addElement(e);
		}
		entries.clear();
		entries.addAll(kept);
		cursor = -1;
		return entries.size();
	}
}
