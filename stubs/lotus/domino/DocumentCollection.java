// Stand-in for Lotus Domino's lotus.domino.DocumentCollection: a list of documents with a cursor.
package lotus.domino;

import java.util.Vector;

public class DocumentCollection
{
	private final Vector docs;
	private int cursor = -1;

	DocumentCollection(Vector docs) { this.docs = docs; }

	private Document at(int i)
	{
		cursor = i;
		return i >= 0 && i < docs.size() ? (Document)docs.elementAt(i) : null;
	}

	public int getCount() throws NotesException { return docs.size(); }
	public Document getFirstDocument() throws NotesException { return at(0); }
	public Document getNextDocument() throws NotesException { return at(cursor + 1); }
	public Document getNextDocument(Document d) throws NotesException { return at(docs.indexOf(d) + 1); }
	public Document getNthDocument(int n) throws NotesException { return n < 1 ? null : at(n - 1); }
	public void recycle() { }
}
