// Stand-in for Lotus Domino's lotus.domino.Name: a hierarchical name such as "CN=Srv1/O=Org".
package lotus.domino;

public class Name
{
	private final String canonical;

	Name(String name) { canonical = name == null ? "" : name; }

	/** "CN=Srv1/O=Org" gives "Srv1/Org" */
	public String getAbbreviated() throws NotesException
	{
		return canonical.replaceAll("(^|/)\\s*[A-Za-z]+=", "$1");
	}

	/** the first part of the abbreviated name */
	public String getCommon() throws NotesException
	{
		String s = getAbbreviated();
		int i = s.indexOf('/');
		return i < 0 ? s : s.substring(0, i);
	}

	public String getCanonical() throws NotesException { return canonical; }

	public String toString() { return canonical; }
}
