// Part of the stand-in for the Lotus Domino Java API (the Domino server can't be had here): one
// database kept as an XML file in the data folder, shared by every Database object of the same
// file and read again when the file changes on disk. The file holds
//   <database title="..">
//     <view name=".." selection="SELECT .." columns="SortedKeyItem,Item2,.." responses="true|false"/>
//     <document unid=".." noteid=".." created="yyyy-MM-dd HH:mm:ss" modified=".." parent="unid of the main document">
//       <item name=".." type="text|number|datetime|richtext|names|readers|authors|mime|attachment">
//         <value>..</value> (one or more; a single value may stand as the item's text)
//       </item>  (an attachment: name $FILE, file="name", its bytes in base64)
//     </document>
//   </database>
package lotus.domino;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

class DatabaseFile
{
	/** the outbox database that Document.send delivers to */
	static final String OUTBOX = "mail.box";

	private static final Map FILES = new HashMap();

	private final File file;
	private long stamp = -1;
	private String title = "";
	private List views = new ArrayList();
	private LinkedHashMap docs = new LinkedHashMap();
	private int nextNoteId = 0x8F6;
	/** the Database the documents were last handed out through */
	private Database owner;

	private DatabaseFile(File file) { this.file = file; }

	static synchronized DatabaseFile get(File f)
	{
		File key = f.getAbsoluteFile();
		DatabaseFile df = (DatabaseFile)FILES.get(key.getPath());
		if (df == null)
			FILES.put(key.getPath(), df = new DatabaseFile(key));
		return df;
	}

	boolean exists() { return file.isFile(); }

	synchronized void create(String title) throws NotesException
	{
		if (!exists())
		{
			this.title = title;
			docs.clear();
			views.clear();
			write();
		}
	}

	synchronized String getTitle(Database db) throws NotesException { check(db); return title; }

	synchronized List getViews(Database db) throws NotesException { check(db); return new ArrayList(views); }

	/** every document, in the order of the file */
	synchronized List documents(Database db) throws NotesException
	{
		check(db);
		return new ArrayList(docs.values());
	}

	synchronized List documents() throws NotesException { return documents(owner); }

	Date getCreated() { return new Date(file.lastModified()); }

	private void check(Database db) throws NotesException
	{
		if (!exists())
			throw new NotesException("File does not exist: " + file.getName());
		if (stamp != file.lastModified())
			read();
		if (db != null && owner != db)
		{
			owner = db;
			for (Iterator i = docs.values().iterator(); i.hasNext(); )
				((Document)i.next()).db = db;
		}
	}

	synchronized Document newDocument(Database db)
	{
		return new Document(db, UUID.randomUUID().toString().replace("-", "").toUpperCase(), 0, new Date());
	}

	synchronized void save(Document d) throws NotesException
	{
		check(d.db);
		if (d.noteId == 0)
			d.noteId = nextNoteId += 4;
		docs.put(d.unid, d);
		write();
	}

	synchronized void remove(Document d) throws NotesException
	{
		check(d.db);
		if (docs.remove(d.unid) == null)
			throw new NotesException("Document has been deleted or is not yet saved: " + d.unid);
		write();
	}

	private static SimpleDateFormat format(boolean dateOnly)
	{
		return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
	}

	private void read() throws NotesException
	{
		try
		{
			Element root = new SAXBuilder().build(file).getRootElement();
			title = root.getAttributeValue("title", "");
			views = new ArrayList(root.getChildren("view"));
			docs = new LinkedHashMap();
			for (Iterator i = root.getChildren("document").iterator(); i.hasNext(); )
			{
				Element e = (Element)i.next();
				Date created = DateTime.parse(e.getAttributeValue("created", "2000-01-01")).toJavaDate();
				int noteId = Integer.parseInt(e.getAttributeValue("noteid", Integer.toHexString(nextNoteId + 4)), 16);
				nextNoteId = Math.max(nextNoteId, noteId);
				Document d = new Document(owner, e.getAttributeValue("unid"), noteId, created);
				d.modified = DateTime.parse(e.getAttributeValue("modified", e.getAttributeValue("created", "2000-01-01"))).toJavaDate();
				d.parentUnid = e.getAttributeValue("parent", "");
				for (Iterator j = e.getChildren("item").iterator(); j.hasNext(); )
				{
					Element ie = (Element)j.next();
					int type = Item.typeOf(ie.getAttributeValue("type", "text"));
					Vector values = new Vector();
					List vs = ie.getChildren("value");
					if (type == Item.ATTACHMENT)
						values.addElement(ie.getAttributeValue("file"));
					else if (vs.isEmpty())
						values.addElement(value(type, ie.getText()));
					for (Iterator k = vs.iterator(); k.hasNext(); )
						values.addElement(value(type, ((Element)k.next()).getText()));
					Item it = new Item(ie.getAttributeValue("name"), type, values);
					if (type == Item.ATTACHMENT)
						it.data = Base64.getMimeDecoder().decode(ie.getTextTrim());
					d.items.put(it.name.toLowerCase(), it);
				}
				docs.put(d.unid, d);
			}
			stamp = file.lastModified();
		}
		catch (NotesException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new NotesException("Unable to read database " + file + ": " + e);
		}
	}

	private static Object value(int type, String s) throws NotesException
	{
		if (type == Item.NUMBERS)
			return new Double(s.trim());
		if (type == Item.DATETIMES)
			return DateTime.parse(s);
		return s;
	}

	private static String text(Object o)
	{
		if (o instanceof DateTime)
			return format(((DateTime)o).isDateOnly()).format(((DateTime)o).toJavaDate());
		return Formula.text(o);
	}

	private void write() throws NotesException
	{
		Element root = new Element("database");
		root.setAttribute("title", title);
		for (Iterator i = views.iterator(); i.hasNext(); )
			root.addContent((Element)((Element)i.next()).clone());
		for (Iterator i = docs.values().iterator(); i.hasNext(); )
		{
			Document d = (Document)i.next();
			Element e = new Element("document");
			e.setAttribute("unid", d.unid);
			e.setAttribute("noteid", Integer.toHexString(d.noteId).toUpperCase());
			e.setAttribute("created", format(false).format(d.created));
			e.setAttribute("modified", format(false).format(d.modified));
			if (!d.parentUnid.equals(""))
				e.setAttribute("parent", d.parentUnid);
			for (Iterator j = d.items.values().iterator(); j.hasNext(); )
			{
				Item it = (Item)j.next();
				Element ie = new Element("item");
				ie.setAttribute("name", it.name);
				ie.setAttribute("type", Item.typeName(it.type));
				if (it.type == Item.ATTACHMENT)
				{
					ie.setAttribute("file", it.values.elementAt(0).toString());
					ie.addContent(Base64.getEncoder().encodeToString(it.data));
				}
				else if (it.values.size() == 1)
					ie.addContent(text(it.values.elementAt(0)));
				else
					for (Iterator k = it.values.iterator(); k.hasNext(); )
						ie.addContent(new Element("value").addContent(text(k.next())));
				e.addContent(ie);
			}
			root.addContent(e);
		}
		try
		{
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			new XMLOutputter("  ", true, "UTF-8").output(new org.jdom.Document(root), out);
			out.close();
			stamp = file.lastModified();
		}
		catch (IOException e)
		{
			throw new NotesException("Unable to write database " + file + ": " + e);
		}
	}
}
