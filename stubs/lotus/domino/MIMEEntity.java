// Stand-in for Lotus Domino's lotus.domino.MIMEEntity: the text content of a MIME item.
package lotus.domino;

public class MIMEEntity
{
	private final String text;

	MIMEEntity(String text) { this.text = text; }

	public String getContentAsText() throws NotesException { return text; }
}
