// Stand-in for Lotus Domino's lotus.domino.ViewEntry: one document row of a view.
package lotus.domino;

import java.util.Vector;

public class ViewEntry
{
	final Document doc;
	private final Vector columns;
	private final int indent;

	ViewEntry(Document doc, Vector columns, int indent)
	{
		this.doc = doc;
		this.columns = columns;
		this.indent = indent;
	}

	public Document getDocument() throws NotesException { return doc; }
	public String getUniversalID() throws NotesException { return doc.unid; }
	public boolean isCategory() throws NotesException { return false; }
	public int getIndentLevel() throws NotesException { return indent; }

	/** one value per column: the item's value, a Vector for several values, "" when absent */
	public Vector getColumnValues() throws NotesException
	{
		Vector v = new Vector();
		for (int i = 0; i < columns.size(); i++)
		{
			Vector values = doc.values((String)columns.elementAt(i));
			v.addElement(values.isEmpty() ? "" : values.size() == 1 ? values.elementAt(0) : new Vector(values));
		}
		return v;
	}
}
