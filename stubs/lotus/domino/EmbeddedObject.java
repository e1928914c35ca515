// Stand-in for Lotus Domino's lotus.domino.EmbeddedObject: a file attached to a document, kept in
// its $FILE item.
package lotus.domino;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EmbeddedObject
{
	public static final int EMBED_ATTACHMENT = 1454;

	private final Item item;

	EmbeddedObject(Item item) { this.item = item; }

	public String getName() throws NotesException { return item.getValueString(); }
	public String getSource() throws NotesException { return item.getValueString(); }
	public int getFileSize() throws NotesException { return item.data.length; }
	public int getType() throws NotesException { return EMBED_ATTACHMENT; }
	public InputStream getInputStream() throws NotesException { return new ByteArrayInputStream(item.data); }

	public void extractFile(String path) throws NotesException
	{
		try
		{
			FileOutputStream out = new FileOutputStream(path);
			out.write(item.data);
			out.close();
		}
		catch (IOException e)
		{
			throw new NotesException("Unable to extract " + getName() + " to " + path + ": " + e.getMessage());
		}
	}
}
