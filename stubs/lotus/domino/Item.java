// Stand-in for Lotus Domino's lotus.domino.Item: a named item of a document with its type and
// values (String, Double or DateTime); an attachment item ($FILE) also holds the file's bytes.
package lotus.domino;

import java.util.Vector;

public class Item
{
	public static final int RICHTEXT = 1;
	public static final int MIME_PART = 25;
	public static final int NUMBERS = 768;
	public static final int DATETIMES = 1024;
	public static final int NAMES = 1074;
	public static final int READERS = 1075;
	public static final int AUTHORS = 1076;
	public static final int ATTACHMENT = 1084;
	public static final int TEXT = 1280;

	/** the type names of the data files, in the order of TYPES */
	static final String[] TYPE_NAMES = {"text", "number", "datetime", "richtext", "names", "readers", "authors", "attachment", "mime"};
	static final int[] TYPES = {TEXT, NUMBERS, DATETIMES, RICHTEXT, NAMES, READERS, AUTHORS, ATTACHMENT, MIME_PART};

	final String name;
	int type;
	Vector values;
	byte[] data;

	Item(String name, int type, Vector values)
	{
		this.name = name;
		this.type = type;
		this.values = values;
	}

	Item copy(Document to)
	{
		Item i = new Item(name, type, new Vector(values));
		i.data = data;
		return i;
	}

	static int typeOf(String s) throws NotesException
	{
		for (int i = 0; i < TYPE_NAMES.length; i++)
			if (TYPE_NAMES[i].equalsIgnoreCase(s))
				return TYPES[i];
		throw new NotesException("Unknown item type " + s);
	}

	static String typeName(int type)
	{
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == type)
				return TYPE_NAMES[i];
		return "text";
	}

	boolean isText()
	{
		return type == TEXT || type == NAMES || type == READERS || type == AUTHORS || type == RICHTEXT || type == ATTACHMENT || type == MIME_PART;
	}

	public String getName() throws NotesException { return name; }
	public int getType() throws NotesException { return type; }
	public Vector getValues() throws NotesException { return new Vector(values); }

	public String getValueString() throws NotesException
	{
		return values.isEmpty() || !isText() ? "" : values.elementAt(0).toString();
	}

	public String getText() throws NotesException
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.size(); i++)
			sb.append(i > 0 ? ";" : "").append(values.elementAt(i));
		return sb.toString();
	}

	public void appendToTextList(String s) throws NotesException { values.addElement(s); }

	public MIMEEntity getMIMEEntity() throws NotesException
	{
		return type == MIME_PART ? new MIMEEntity(getText()) : null;
	}
}
