/*
 * Opens a Domino session, turns Notes documents, document collections and view entries into JDOM
 * XML, and writes edited XML item values back into a Notes document. The owner calls init first to
 * build the session from the io parameters user, password and server. Work that touches Notes from
 * a thread is wrapped in initThread and termThread for non-iiop sessions, and checkConnection
 * rebuilds a dropped iiop session. The static single-document makeJDOMDocument builds a root with
 * metadata and an items element, and the collection variants gather those roots under a documents
 * element. The instance variants add extracted file attachments and nested response trees. Most
 * failures are recorded through setError on io or the Reader instead of being thrown;
 * updateFromJDOMDocument and dumpAttachments pass exceptions on.
 */
package net.torterex.gdr;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.DocumentCollection;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.MIMEEntity;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.NotesThread;
import lotus.domino.Session;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

import net.torterex.util.domino.GoProCaseDocumentFormatter;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class DominoHelper
{
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/DominoHelper.java 2     20.09.05 9:38 Dev $";
	/**
	 * Supplies the parameters, the router's log and the error sink used by every instance method.
	 */
	IO			io;
	Session   session;
	/**
	 * "server" creates a session with no credentials and "local" a local session with user and
	 * password; init rewrites any other value to "iiop".
	 */
	String	  sessionType = "iiop";

	/**
	 * Set true only after init has created a session and read its details, set false after an
	 * exception during creation, and returned by checkConnection.
	 */
	boolean	  bInit = false;


	public String getSessionType()
	{ return sessionType; }

	public String getServer()
	{ return io.getParameters().getString("server"); }

	public String getDB()
	{ return io.getParameters().getString("database"); }

	public Session getSession()
	{ return session; }


	/**
	 * Only stores its arguments; no session exists until init is called.
	 */
	public DominoHelper( IO io, String sessionType )
	{
		this.io = io;
		this.sessionType = sessionType;
	}

	/**
	 * Chooses how to create the session from sessionType and the io parameters. A missing user,
	 * password or (for iiop) server records an error on io and returns with bInit and session left
	 * as they were.
	 */
	public void init()
	{
		try
			{
				String sUser = io.getParameters().getString("user");
				String sPassword = io.getParameters().getString("password");

				io.getRouter().getLog().debug("User: " + sUser);
				io.getRouter().getLog().debug("Password: ********");
				io.getRouter().getLog().debug("Sessiontype: " + sessionType);
				io.getRouter().getLog().debug("Server: " + getServer());

				if (sessionType.equals("server"))
					{ session = NotesFactory.createSession(); }
				else
					{
						if ("".equals(sUser))
							{
								io.setError("missing parameter", "'user' is requried for 'local' and 'iiop' sessions'");
								return;
							}

						if ("".equals(sPassword))
							{
								io.setError("missing parameter", "'password' is requried for 'local' and 'iiop' sessions'");
								return;
							}

						if (sessionType.equals("local"))
							{ session = NotesFactory.createSession((String)null,sUser,sPassword); }
						else
							{
								// Normalizing here makes initThread, termThread and
								// checkConnection treat every unrecognized type as a remote
								// session.
								sessionType = "iiop";

								String s = getServer();

								if ("".equals(s))
									{
										io.setError("missing parameter", "'server' is requried for 'iiop' sessions'");
										return;
									}

								session = NotesFactory.createSession(getServer(),sUser,sPassword);
							}
					}

				if (session == null)
					{ io.getRouter().getLog().error("DominoHelper:<init> session = NULL "); }
				else
					{
						// Turning off MIME conversion keeps MIME items as MIME, so
						// makeJDOMDocument can see them as MIME_PART items and read them through
						// getMIMEEntity.
						session.setConvertMime( false );

						String msg = "Created " + sessionType + " session for " + session.getUserName() + " on " +
													 session.getServerName() + " which is Domino " + session.getPlatform() + " " +
													 (session.isOnServer() ? "server " : "client ") + session.getNotesVersion();
						// The description is also stored in the parameters under "session info",
						// where other code holding the same parameters can read it.
						io.getParameters().put("session info", msg);
						io.getRouter().getLog().debug(msg);

						{ bInit = true; }
					}
			}
		catch(Exception ne)
			{
				// For Notes errors only the Domino message text is recorded; other exceptions are
				// passed whole.
				if(ne instanceof NotesException)
					{ io.setError("creating session",((NotesException)ne).text); }
				else
					{ io.setError("creating session", ne); }

				io.getRouter().getLog().error(io.getType() + "." + io.getName() + ": Unable to create a session",ne);
				bInit = false;
			}
	}

	/**
	 * Local and server sessions run on native Notes threads, so each thread that uses them must
	 * call this before Notes work and termThread afterwards; iiop sessions need neither.
	 */
	public void initThread()
	{
		if (!sessionType.equals("iiop"))
			{ NotesThread.sinitThread(); }
	}

	/**
	 * Recycling frees the Domino-side handle; the session field still points at the recycled
	 * object, so init must run again before further use.
	 */
	public void term()
	{
		try
			{
				if (session != null)
					{ session.recycle(); }
			}
		catch(NotesException ne)
			{ io.getRouter().getLog().error(ne); }
	}

	public void termThread()
	{
		if (!sessionType.equals("iiop"))
			{ NotesThread.stermThread(); }
	}

	/**
	 * For iiop sessions, probes the link by opening the configured database; any exception leads
	 * to a full init, and its outcome becomes the result. For other types it only reports the
	 * state of the last init.
	 */
	public boolean checkConnection()
	{
		// Reconnect IIOP sessions that no longer respond
		if (sessionType.equals("iiop"))
			{
				try
                    {
						session.getDatabase(session.getServerName(), getDB());
						io.getRouter().getLog().debug("Session still active");
                    }
                catch(Exception e)
                    {
						io.getRouter().getLog().debug(io.getType() + "." + io.getName() + " reconnecting session");
						init();
                    }
			}

		return bInit;
	}


	/**
	 * Returns the configured database opened, or null with the error recorded on io and logged.
	 */
	public Database getDatabase()
	{
		try
			{
				if (session == null)
					{
						io.getRouter().getLog().error(io.getType() + "." + io.getName() + ": I need session");
						return null;
					}

				// Local and iiop sessions use the server the session itself is attached to.
				String server = session.getServerName();

				// With session type server it must be the defined server.
				if (sessionType.equals("server"))
					{ server = getServer(); }

				Database db = session.getDatabase(server, getDB());

				// Opening here lets callers read items without checking isOpen themselves.
				if (!db.isOpen())
					{ db.open(); }

				return db;
			}
		catch(NotesException ne)
			{
				io.setError("getting datbase", ne.text);
				io.getRouter().getLog().error(ne);
				return null;
			}
		catch(Exception e)
			{
				io.setError("getting datbase", e);
				io.getRouter().getLog().error(e);
				return null;
			}
	}

	/**
	 * Builds the item XML through the static variant, then, if bAttachments is set, extracts the
	 * files into the web root's tmp folder and lists them. For a base name B and an attachment
	 * "report.pdf", the fileattachment element holds "B.report.pdf" with name "report.pdf", the
	 * size in bytes and type "pdf".
	 */
	public Document makeJDOMDocument( Reader r, lotus.domino.Document ddoc, boolean bAttachments, String fields )
	{
		Document retdoc = makeJDOMDocument( r, ddoc, fields );

	    try
	    {
			if(bAttachments)
			{
				// where to put the attachments...
				String outputDirAttachments = r.getRouter().getWebRoot()+File.separatorChar+"tmp";
				// Creates the tmp folder if absent; the result is not checked, and a failed
				// extraction is only logged per file in handleAttachment.
				new File(outputDirAttachments).mkdirs();

				// do the dump
				Vector vAttachments = dumpAttachments(ddoc, outputDirAttachments);

				// dumpAttachments gives null when the document has no embedded objects or no $FILE
				// item, and an empty vector when $FILE holds no attachment items; neither case
				// adds a fileattachments element.
				if (vAttachments == null || vAttachments.size() <= 0)
				{
					return retdoc;
				}

				Element root = retdoc.getRootElement();

				// attach the detected attachments
				Element fa = new Element("fileattachments");
				root.addContent(fa);

				GoProCaseDocumentFormatter df = new GoProCaseDocumentFormatter();

				String fileNameReal = "";

				for(int i=0;i<vAttachments.size();i++)
				{
					Element file = new Element("fileattachment");
					fa.addContent(file);

					// file attachment is a vector of:
					//  filename, filesize and filetype
					Vector vAttachmentInfo = (Vector)vAttachments.elementAt(i);

					String filename = (String)vAttachmentInfo.elementAt(0);
					String filesize = (String)vAttachmentInfo.elementAt(1);
					String filetype = (String)vAttachmentInfo.elementAt(2);

					// Uses the same name handleAttachment gives the extracted file, so the element
					// text points at the file written under tmp.
					fileNameReal = df.getXMLBaseName(ddoc)+"."+filename;

					// the content of the tag is the real filename...
					file.addContent(fileNameReal);
					file.setAttribute("name",filename);
					file.setAttribute("size",filesize);
					file.setAttribute("type",filetype);
				}
			}
	    }
		catch(NotesException ne)
			{
				r.setError("creating xml document", ne.text);
				io.getRouter().getLog().error(ne);
			}
		catch(Exception e)
			{
				r.setError("creating xml document", e);
				io.getRouter().getLog().error(e);
			}

		return retdoc;
	}

	/**
	 * A null field list exports every item of the document.
	 */
	public static Document makeJDOMDocument(Reader r,lotus.domino.Document ddoc)
	{
		return(makeJDOMDocument(r,ddoc,null));
	}



	/**
	 * fields is a comma list in which each entry may carry an alias after a space; "Subject title,
	 * Body" exports subject under the name "title" and body under its own name. Names are
	 * lowercased and trimmed, and fields the document lacks are skipped. Without a list all items
	 * are exported.
	 */
	public static Document makeJDOMDocument( Reader r, lotus.domino.Document ddoc, String fields )
	{
		Document retdoc = IO.makeXMLDocument(r);

		try
			{
				Hashtable alias = new Hashtable();
				Vector items;

				if(fields != null && fields.length() > 0)
					{
						items = new Vector();
						Enumeration e = new StringTokenizer(fields,",");

						while(e.hasMoreElements())
							{
								String name = ((String)e.nextElement()).toLowerCase().trim();
								int pos = name.indexOf(' ');

								if ( pos > -1)
									{
										String al = name.substring(pos).trim();
										name = name.substring(0,pos).trim();
										alias.put(name, al);
									}

								// a field the document lacks is left out
								Item item = ddoc.getFirstItem(name);
								if (item != null)
									items.addElement( item );
							}
						}
					else
						{ items = ddoc.getItems(); }

				Database db = ddoc.getParentDatabase();
				// An empty server name marks a local database; the server element is then empty.
				String sServer = db.getServer().length() == 0 ? "" : db.getServer();

				Element doc = retdoc.getRootElement();

				String strURI = r.getRouter().getWebURI();
				doc.setAttribute("uri", strURI);
				doc.setAttribute("webroot", "http://" + strURI.substring(0,strURI.lastIndexOf("/")));

				doc.addContent(new Element("server").addContent(sServer));
				doc.addContent(new Element("database").addContent(db.getFilePath()));

				doc.addContent(new Element("form").addContent(ddoc.getItemValueString("form")));

				doc.addContent(new Element("noteid").addContent(ddoc.getNoteID()));
				doc.addContent(new Element("unid").addContent(ddoc.getUniversalID()));

				// Only response documents carry a parent UNID, so the element is left out
				// otherwise.
				if(!ddoc.getParentDocumentUNID().equals(""))
					{ doc.addContent(new Element("parentunid").addContent(ddoc.getParentDocumentUNID()));	}

				DateTime dt = ddoc.getCreated();

				doc.addContent(new Element("created").addContent(dt.getGMTTime()));

				dt = ddoc.getLastModified();
				doc.addContent(new Element("modified").addContent(dt.getGMTTime()));

				dt = ddoc.getLastAccessed();
				doc.addContent(new Element("accessed").addContent(dt.getGMTTime()));

				// The DateTime is reused, and setNow overwrites it only after accessed has been
				// written, so thisread holds the time of this export.
				dt.setNow();
				doc.addContent(new Element("thisread").addContent(dt.getGMTTime()));

				doc.addContent(new Element("isresponse").addContent(ddoc.isResponse()?"yes":"no"));

				Element eitems = new Element("items");

				// Items whose type is not one of the eight listed (attachments, for example) keep
				// sType null and are dropped, as is the form item already written as the form
				// element.
				for (int j = 0;j < items.size(); j++)
					{
						String	sType = null;
						Item item = (Item)items.elementAt(j);

						switch(item.getType())
							{
								case Item.TEXT:
									sType = "TEXT";
									break;
								case Item.DATETIMES:
									sType = "DATETIME";
									break;
								case Item.RICHTEXT:
									sType = "RICHTEXT";
									break;
								case Item.NUMBERS:
									sType = "NUMBER";
									break;
								case Item.MIME_PART:
									sType = "MIME";
									break;
								case Item.NAMES:
									sType = "NAME";
									break;
								case Item.READERS:
									sType = "READER";
									break;
								case Item.AUTHORS:
									sType = "AUTHOR";
									break;
							}

						String sName = item.getName().toLowerCase();
						if(sType != null && !sName.equals("form"))
							{
								// Aliases were stored under lowercased names, matching the
								// lowercased item name here.
								String al = (String)alias.get(sName);
								if (al != null)
									{ sName = al; }

								// "$revisions" becomes "__dollar__revisions";
								// updateFromJDOMDocument skips such names when writing back.
								if (sName.indexOf('$') > -1)
									{ sName = dollarEncode(sName); }

								Element eitem = new Element("item");
								eitem.setAttribute("name", sName);

								// A MIME item is written as one text value of the whole entity,
								// with type MIME.
								if( item.getType() == Item.MIME_PART )
								{
									MIMEEntity m = item.getMIMEEntity() ;

									eitem.setAttribute("type", sType);

									eitem.addContent( m.getContentAsText() );
								}
								else
								{
									Vector			vValues = item.getValues();
									// A multi-valued item gets type sType plus "LIST" and one
									// child per value named by the base type, so two names become
									// NAMELIST with two NAME children.
									if (vValues != null && vValues.size() > 1)
										{
											eitem.setAttribute("type", sType + "LIST");

											for (int i = 0; i < vValues.size(); i++)
											{
												Element listitem = new Element(sType);
												listitem.addContent(vValues.elementAt(i).toString());
												eitem.addContent(listitem);
											}
										}
										else
										{
											eitem.setAttribute("type", sType);
											String	sValue = "";
	
											// Values are written with toString; an item with no
											// value adds no element.
											if(vValues != null && vValues.size() == 1)
												{
													sValue = vValues.elementAt(0).toString();
													eitem.addContent(sValue);
												}
											else
												{
													// items without a value are left out
													continue;
												}
										}
								}

								eitems.addContent(eitem);
							}
					}

				doc.addContent(eitems);
			}
		catch(NotesException ne)
			{
				r.setError("creating xml document", ne.text);
				r.getRouter().getLog().error(ne);
			}
		catch(Exception e)
			{
				r.setError("creating xml document", e);
				r.getRouter().getLog().error(e);
			}


		return(retdoc);
	}


	/**
	 * Collects up to maxReturn documents from position startAt, each as the root built by the
	 * single-document variant, under a documents root. maxReturn of zero or less gives an empty
	 * list. An exception inside the loop skips setRootElement, so the returned document keeps its
	 * original root.
	 */
	public static Document makeJDOMDocument(Reader r, DocumentCollection coll,int startAt,int maxReturn,String fields)
	{
		Document retdoc = IO.makeXMLDocument(r);

		int idx = 0;
		Element root = new Element("documents");
		Element e1 = null;

		try
			{
				lotus.domino.Document ddoc = coll.getNthDocument(startAt);

				while(ddoc != null && idx < maxReturn)
					{
						e1 = makeJDOMDocument(r,ddoc,fields).getRootElement();
						root.addContent(e1);
						idx++;
						// Steps from the current document, so the walk follows the collection's
						// order from startAt.
						ddoc = coll.getNextDocument(ddoc);
					}

				// Set the document content now
				retdoc.setRootElement(root);
			}
		catch(NotesException ne)
			{
				r.setError("creating xml document", ne.text);
				r.getRouter().getLog().error(ne);
			}
		catch(Exception e)
			{
				r.setError("creating xml document", e);
				r.getRouter().getLog().error(e);
			}

		return(retdoc);
	}

	/**
	 * Same as the DocumentCollection variant, but walks view entries; getNextEntry relies on the
	 * collection's current position set by getNthEntry.
	 */
	public static Document makeJDOMDocument( Reader r, ViewEntryCollection coll,int startAt,int maxReturn,String fields )
	{
		Document retdoc = IO.makeXMLDocument(r);

		int idx = 0;
		Element root = new Element("documents");
		Element e1 = null;

		try {
			ViewEntry entry = coll.getNthEntry(startAt);

			// Loop as long nextDoc is valid and we haven't exceeded our maximum
			while(entry != null && idx < maxReturn)
				{
					// Push the content into the xml document
					lotus.domino.Document ddoc = entry.getDocument();
					e1 = makeJDOMDocument(r,ddoc,fields).getRootElement();
					root.addContent(e1);
					idx++;
					entry = coll.getNextEntry();
				}

				// Set the document content now
			retdoc.setRootElement(root);
		}
		catch(NotesException ne)
			{
				r.setError("creating xml document", ne.text);
				r.getRouter().getLog().error(ne);
			}
		catch(Exception e)
			{
				r.setError("creating xml document", e);
				r.getRouter().getLog().error(e);
			}

		return(retdoc);
	}

	/**
	 * Copies the item elements under items into the Notes document without saving it. Elements
	 * without a name, names starting with __dollar__, and RICHTEXT or MIME types are skipped, and
	 * a missing type counts as TEXT.
	 */
	public static void updateFromJDOMDocument(lotus.domino.Document ddoc, Document doc)
		throws Exception
	{
		// Any exception, including non-numeric NUMBER text, ends the update at that item and is
		// thrown on, so the caller does not save the partly updated document.
		try
			{
				Element items = doc.getRootElement().getChild("items");

				if (items == null)
					{ throw new Exception("Malformed document to DominoWriter, no items"); }

				List l = items.getChildren();

				Iterator i = l.iterator();

				// The session is needed only to create DateTime values in addValueToVector.
				Session session = ddoc.getParentDatabase().getParent();

				while (i.hasNext())
					{
						Element e = (Element) i.next();

						Attribute aType = e.getAttribute("type");

						String type = null;
						if (aType != null)
							{ type = aType.getValue(); }

						if (type == null || "".equals(type))
							{ type = "TEXT"; }

						String name = null;

						Attribute aName = e.getAttribute("name");
						if (aName != null && aName.getValue() != null && !"".equals(aName.getValue()))
							{
								name = aName.getValue();
							}
						else
							{
								continue;
							}

						if (name.startsWith("__dollar__"))
							{ continue; }

						if (type.equals("RICHTEXT") || type.equals("MIME"))
							{ continue; }

						Vector v = new Vector(); // Vector to get the values from

						// For LIST types each child element's text becomes one value; otherwise
						// the element's own text is the single value.
						if (type.endsWith("LIST"))
							{
								Iterator ii = e.getChildren().iterator();
								while (ii.hasNext())
									{
										Element ie = (Element) ii.next();
										addValueToVector(type, v, ie, session);
									}
							}
						else
							{ addValueToVector(type, v, e, session); }

						// A single value is stored as a scalar instead of a one-element vector; no
						// values, as in a LIST with no children, leaves the item untouched.
						if (v.size() > 1)
							{ ddoc.replaceItemValue(name,v); }
						else if (v.size() == 1)
							{ ddoc.replaceItemValue(name,v.elementAt(0)); }
					} // while (i.hasNext())
			}
		catch(NotesException ne)
			{ throw ne; }
		catch(Exception e)
			{ throw e; }
	}


	/**
	 * Converts one element's text by the type prefix, so LIST types share the base conversion:
	 * DATETIME text goes through createDateTime, NUMBER text such as "3.5" becomes the Double 3.5,
	 * and all other types are kept as strings.
	 */
	static void addValueToVector(String type,Vector v,Element ie ,Session session)
		throws NotesException
	{
		if (type.startsWith("DATETIME"))
			{ v.addElement(session.createDateTime(ie.getText())); }
		else if (type.startsWith("NUMBER"))
			{ v.addElement(new Double(ie.getText())); }
		else
			{ v.addElement(ie.getText()); }
	}


	/**
	 * Replaces every '$' with "__dollar__"; "$ref" becomes "__dollar__ref".
	 */
	static String dollarEncode(String s)
	{
		String ret = "";

		for (int i = 0; i < s.length(); i++)
			{
				if (s.charAt(i) == '$')
					{ ret += "__dollar__"; }
				else
					{ ret += s.charAt(i); }
			}

		return ret;
	}

	/**
	 * Builds the document with attachments, then appends a children element holding the full tree
	 * of each direct response from dumpRecursive. An exception after the base document is built
	 * returns null instead of a partial document.
	 */
	public Document makeJDOMDocumentWithResponses( Reader r, lotus.domino.Document ddoc, boolean bAttachments, String fields )
	{
		io.getRouter().getLog().debug("makeJDOMDocumentWithResponses");

		// Generate the regular document with everything else but responses
		Document doc = makeJDOMDocument( r, ddoc, bAttachments, fields );

		try
			{
				try
					{
						ddoc.getUniversalID();

						String strServer = getDatabase().getServer();
						String strDb     = getDatabase().getFilePath();

						session.getDatabase(strServer, strDb);
					}
				catch(Exception e)
					{ /* failures here are ignored */ }

				// Add the root to the document
				Element e = doc.getRootElement();
				// The children element is added only when there is at least one response, so
				// documents without responses carry no empty element.
				DocumentCollection dc = ddoc.getResponses();

				lotus.domino.Document rdoc = dc.getFirstDocument();

				Element children = new Element("children");

				if (rdoc != null)
					{ e.addContent(children); }

				// Dump the responses resursively
				while (rdoc != null)
					{
						children.addContent(dumpRecursive(r, rdoc, 0, bAttachments));
						rdoc = dc.getNextDocument(rdoc);
					}
			}
		catch(Exception e)
			{
				r.setError("creating xml document",e);
				io.getRouter().getLog().error(e);
				return null;
			}

		return doc;
	}


	/**
	 * Depth first: each response is exported with all its items and, per bAttachments, its files,
	 * and its own responses nest inside its children element. On error the problem is recorded and
	 * null is returned.
	 */
	private Element dumpRecursive(Reader r, lotus.domino.Document doc, int level, boolean bAttachments)
	{
		try
			{
				Element e = makeJDOMDocument(r, doc, bAttachments, null).getRootElement();
				DocumentCollection dc = doc.getResponses();

				lotus.domino.Document rdoc = dc.getFirstDocument();

				Element children = new Element("children");

				if (rdoc != null)
					{ e.addContent(children); }

				while (rdoc != null)
					{
						children.addContent(dumpRecursive(r, rdoc, level + 1,bAttachments));
						rdoc = dc.getNextDocument(rdoc);
					}

				return e;
			}
		catch(Exception e)
			{
				r.setError("creating xml document",e);
				io.getRouter().getLog().error(e);
				return null;
			}
	}


	/**
	 * Extracts each attachment item into path and returns one vector per file holding the name,
	 * the size as a string and the extension. It returns null when there are no embedded objects,
	 * path is empty, or there is no $FILE item. Embedded objects that are not attachments are only
	 * reported through handleObject.
	 */
	public Vector dumpAttachments(lotus.domino.Document ddoc, String path)
		throws Exception
	{
		Vector vReturn = null;

		// Only attachments in the document
		if (ddoc.hasEmbedded())
			{
				if(path == null || "".equals(path))
					{
						io.getRouter().getLog().debug("Skipping attachments because of missing attachment path");
						return null;
					}

				// First get the attachments in the body, they are defined in $FILE
				if (ddoc.hasItem("$FILE"))
					{
						vReturn = new Vector();
						Vector vItems = ddoc.getItems();

						for (int i = 0; i < vItems.size(); i++)
							{
								Item item = (Item) vItems.elementAt(i);

								if (item.getType() == Item.ATTACHMENT)
									{
										// The value of an attachment item is its file name, used
										// to look up the embedded object.
										String filename = item.getValueString();
										EmbeddedObject eo = ddoc.getAttachment(filename);

										Vector vEOInfo = new Vector();
										String eoname = eo.getSource();

										// 1st important information
										// which filename does the attachment have
										vEOInfo.addElement(eoname);

										// 2nd important information
										// which size does the file have
										vEOInfo.addElement(Integer.toString(eo.getFileSize()));

										// 3rd important information
										// which "type" of file is it?
										int dot = eoname.indexOf('.');
										int tmp;
										// Moves dot to the last '.' in the name: "a.tar.gz" ends
										// at "gz", and "README" with no dot gives an empty
										// extension.
										while(dot > -1)
											{
												tmp = eoname.indexOf('.', (dot + 1));

												if (tmp == -1)
													{ break; }

												dot = tmp;
											}

										String postfix = "";

										if (dot > -1)
											{ postfix = eoname.substring(dot+1); }

										vEOInfo.addElement(postfix);

										// Extraction failures are logged inside handleAttachment,
										// so the file's details are still added and the loop goes
										// on.
										handleAttachment(ddoc,eo,path);

										// Add the attachment information to the return vector
										vReturn.addElement(vEOInfo);
									}
							}
					}

				// Second get all the unfriendly stuff in the rawattachments
				Vector vEO = ddoc.getEmbeddedObjects();

				// Attachments were already handled in the first pass; only other embedded objects
				// reach handleObject.
				for (int i = 0; i < vEO.size(); i++)
					{
						EmbeddedObject eo = (EmbeddedObject) vEO.elementAt(i);
						if (eo.getType() == EmbeddedObject.EMBED_ATTACHMENT)
							{ ; }
						else
							{ handleObject(ddoc,(EmbeddedObject) vEO.elementAt(i),path); }
					}
			}

		return vReturn;
	}


	/**
	 * The target is path, a separator, then the document's base name and the attachment name. Any
	 * failure, including a name that resolves outside path, is logged as a warning and the caller
	 * continues.
	 */
	private void handleAttachment(lotus.domino.Document ddoc, EmbeddedObject eo, String path)
	{
		String filename = "";

		try
			{
				GoProCaseDocumentFormatter df = new GoProCaseDocumentFormatter();

				filename = path + File.separator + df.getXMLBaseName(ddoc)+"."+ eo.getSource();

				// A source name with ".." or separators could resolve outside path, so such a file
				// is not written.
				if (!isInsideFolder(path, filename))
					{ throw new Exception("Attachment file name leads outside of '" + path + "'"); }

				io.getRouter().getLog().debug("Attachment, " + eo.getFileSize() + " bytes, " + filename);
				eo.extractFile(filename);
			}
		catch(Exception e)
			{
				String msg = "Problem saving attachments '" + filename + "'.  I will try to continue anyway";
				io.getRouter().getLog().warn( msg,e);
			}
	}


	/**
	 * Compares canonical paths. The added trailing separator stops a file in "/web/tmp2" from
	 * passing the check for folder "/web/tmp".
	 */
	private static boolean isInsideFolder(String folder, String filename)
		throws IOException
	{
		String base = new File(folder).getCanonicalPath();
		String target = new File(filename).getCanonicalPath();

		if (!base.endsWith(File.separator))
			{ base = base + File.separator; }

		return target.startsWith(base);
	}


	/**
	 * Writes nothing: it only logs the document's subject and the object's name. The filename
	 * argument is the folder and appears only in the warning when that logging fails.
	 */
	private void handleObject(lotus.domino.Document ddoc, EmbeddedObject eo, String filename)
		throws Exception
	{
		try
			{
				GoProCaseDocumentFormatter df = new GoProCaseDocumentFormatter();
				io.getRouter().getLog().warn( "document '" + df.getSubject(ddoc) + "' has an object which will not be dumped: '" + eo.getName() + "'");
			}
		catch(Exception e)
			{
				String msg = "Problem saving attachments '" + filename + "'.  I will try to continue anyway";
				io.getRouter().getLog().warn( msg,e);
			}
	}
}
