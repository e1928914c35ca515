// Stand-in for Lotus Domino's lotus.domino.Document: a note of a database with its UNID, note id,
// dates, parent (for a response) and items; item names are case-insensitive. save(), remove() and
// send() write the database file at once.
package lotus.domino;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class Document
{
	Database db;
	String unid;
	int noteId;
	Date created, modified;
	String parentUnid = "";
	LinkedHashMap items = new LinkedHashMap();
	private boolean saveOnSend;

	Document(Database db, String unid, int noteId, Date created)
	{
		this.db = db;
		this.unid = unid;
		this.noteId = noteId;
		this.created = created;
		this.modified = created;
	}

	Item item(String name) { return (Item)items.get(name.toLowerCase()); }

	/** the values of an item, an empty Vector when absent (the UNID for "$UNID") */
	Vector values(String name)
	{
		if (name.equalsIgnoreCase("$UNID"))
		{
			Vector v = new Vector();
			v.addElement(unid);
			return v;
		}
		Item i = item(name);
		return i == null ? new Vector() : i.values;
	}

	public String getUniversalID() throws NotesException { return unid; }
	public String getNoteID() throws NotesException { return Integer.toHexString(noteId).toUpperCase(); }
	public DateTime getCreated() throws NotesException { return new DateTime(created, false); }
	public DateTime getLastModified() throws NotesException { return new DateTime(modified, false); }
	public DateTime getLastAccessed() throws NotesException { return new DateTime(modified, false); }
	public Database getParentDatabase() throws NotesException { return db; }
	public String getParentDocumentUNID() throws NotesException { return parentUnid; }
	public boolean isResponse() throws NotesException { return !parentUnid.equals(""); }

	public Vector getItems() throws NotesException { return new Vector(items.values()); }
	public Item getFirstItem(String name) throws NotesException { return item(name); }
	public boolean hasItem(String name) throws NotesException { return item(name) != null; }

	public Vector getItemValue(String name) throws NotesException
	{
		Item i = item(name);
		return i == null ? new Vector() : i.getValues();
	}

	public String getItemValueString(String name) throws NotesException
	{
		Item i = item(name);
		return i == null ? "" : i.getValueString();
	}

	/** a value as the stand-in keeps it: String, Double or DateTime */
	private static Object value(Object o) throws NotesException
	{
		if (o instanceof Number)
			return new Double(((Number)o).doubleValue());
		if (o instanceof Date)
			return new DateTime((Date)o, false);
		if (o instanceof DateTime || o instanceof String)
			return o;
		if (o == null)
			return "";
		throw new NotesException("Unsupported data type for an item value: " + o.getClass().getName());
	}

	public Item replaceItemValue(String name, Object value) throws NotesException
	{
		Vector v = new Vector();
		if (value instanceof Vector)
			for (Iterator i = ((Vector)value).iterator(); i.hasNext(); )
				v.addElement(value(i.next()));
		else
			v.addElement(value(value));
		Object first = v.isEmpty() ? "" : v.elementAt(0);
		int type = first instanceof Double ? Item.NUMBERS : first instanceof DateTime ? Item.DATETIMES : Item.TEXT;
		Item old = item(name);
		if (old != null && type == Item.TEXT && old.isText() && old.type != Item.ATTACHMENT)
			type = old.type;
		Item it = new Item(old == null ? name : old.name, type, v);
		items.put(name.toLowerCase(), it);
		return it;
	}

	public Item appendItemValue(String name, Object value) throws NotesException
	{
		Item old = item(name);
		if (old == null)
			return replaceItemValue(name, value);
		old.values.addElement(value(value));
		return old;
	}

	public boolean computeWithForm(boolean doDataTypes, boolean raiseError) throws NotesException { return true; }

	public boolean save() throws NotesException { return save(true, false); }
	public boolean save(boolean force) throws NotesException { return save(force, false); }
	public boolean save(boolean force, boolean makeResponse) throws NotesException
	{
		modified = new Date();
		db.file.save(this);
		return true;
	}

	public boolean remove(boolean force) throws NotesException
	{
		db.file.remove(this);
		return true;
	}

	public void makeResponse(Document parent) throws NotesException
	{
		if (parent == null)
			throw new NotesException("Invalid parent document");
		parentUnid = parent.unid;
	}

	public DocumentCollection getResponses() throws NotesException
	{
		Vector v = new Vector();
		for (Iterator i = db.file.documents().iterator(); i.hasNext(); )
		{
			Document d = (Document)i.next();
			if (d.parentUnid.equals(unid))
				v.addElement(d);
		}
		return new DocumentCollection(v);
	}

	public boolean hasEmbedded() throws NotesException { return !getEmbeddedObjects().isEmpty(); }

	public Vector getEmbeddedObjects() throws NotesException
	{
		Vector v = new Vector();
		for (Iterator i = items.values().iterator(); i.hasNext(); )
		{
			Item it = (Item)i.next();
			if (it.type == Item.ATTACHMENT)
				v.addElement(new EmbeddedObject(it));
		}
		return v;
	}

	/** the attached file of that name, null when there is none */
	public EmbeddedObject getAttachment(String filename) throws NotesException
	{
		for (Iterator i = items.values().iterator(); i.hasNext(); )
		{
			Item it = (Item)i.next();
			if (it.type == Item.ATTACHMENT && it.getValueString().equalsIgnoreCase(filename))
				return new EmbeddedObject(it);
		}
		return null;
	}

	public void setSaveMessageOnSend(boolean b) throws NotesException { saveOnSend = b; }

	public void send(Vector recipients) throws NotesException { send(false, recipients); }

	public void send(boolean attachForm, String recipient) throws NotesException
	{
		Vector v = new Vector();
		v.addElement(recipient);
		send(attachForm, v);
	}

	/** delivers a copy to the outbox database mail.box with its recipients (SendTo when none are given) */
	public void send(boolean attachForm, Vector recipients) throws NotesException
	{
		if (recipients == null || recipients.isEmpty())
			recipients = getItemValue("SendTo");
		if (recipients.isEmpty())
			throw new NotesException("No recipient names were specified for the message");
		if (saveOnSend)
			save(true, false);
		Database outbox = db.session.getDatabase(db.getServer(), DatabaseFile.OUTBOX);
		outbox.file.create("Outbox");
		Document mail = outbox.createDocument();
		for (Iterator i = items.values().iterator(); i.hasNext(); )
		{
			Item it = ((Item)i.next()).copy(mail);
			mail.items.put(it.name.toLowerCase(), it);
		}
		mail.replaceItemValue("Recipients", recipients);
		mail.replaceItemValue("PostedDate", new DateTime(new Date(), false));
		mail.replaceItemValue("From", db.session.getUserName());
		mail.save();
	}
}
