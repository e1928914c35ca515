/*
 * Answers XML-RPC calls, which RouterXMLRPCThread registers under the handler name gdr, by turning
 * them into router actions. kick runs a named reader, first merging any parameters sent with it,
 * while put and putGoProDocument build JDOM documents and add them to the router's document queue.
 * Each call returns a status string instead of throwing. msg is reassigned before each risky step,
 * so a caught exception reports the last stage reached, prefixed with ERROR. Form-field tables
 * become an items list under a Stuff root, and in a batch of tables the maindoc table becomes the
 * document while the others are appended as responsedoc elements.
 */
package net.torterex.gdr;

import is.hugvit.log.Log;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcHandler;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class RouterXMLRPCHandler implements XmlRpcHandler
{
	Router router;

	RouterXMLRPCHandler(Router router)
	{
		this.router = router;
	}

	/**
	 * Dispatches on the bare method name. putGoProDocument takes as its first argument either one
	 * Hashtable of fields or a Vector of such tables. Any other name or argument shape falls
	 * through to a warning plus the help text.
	 */
	public Object execute(String methodName, Vector params) throws Exception
	{
		if (methodName.equals("kick"))
			return kick(params);
		if (methodName.equals("put"))
			return put(params);
		if (methodName.equals("putGoProDocument"))
		{
			if (params.elementAt(0) instanceof Hashtable)
			{
				Hashtable h = (Hashtable)(params.elementAt(0));
				return putGoProDocument(h);
			}
			else if (params.elementAt(0) instanceof Vector)
			{
				Vector v = (Vector)(params.elementAt(0));
				return putGoProDocument(v);
			}
		}
		String msg = "XMLRPC received unknown command: " + methodName;
		router.getLog().warn(msg);
		return msg + ".\n" + help();
	}

	String help()
	{
		String msg = "Supported commands are: \n   gdr.kick(String readerName, Hashtable parameters)\n   gdr.put(String xmldoc)\n";
		return msg;
	}

	/**
	 * Params are the reader name and an optional Hashtable whose entries are copied into the
	 * reader's parameters before kick() runs.
	 */
	String kick(Vector params)
	{
		Log log = router.getLog();
		String msg = "XMLRPC Missing reader parameter";
		try
		{
			Reader r;
			Hashtable h;
      String sreader;

			log.debug("XMLRPC kick");

			if (params.size() == 0)
			{
				log.error(msg);
				return msg;
			}

			msg = "XMLRPC bad reader name";
			// A non-String first argument throws ClassCastException, which is caught below and
			// answered as ERROR with the bad reader name message.
			sreader = (String)params.elementAt(0);

			if (sreader == null)
			{
				log.error(msg);
				return msg;
			}

			msg = "XMLRPC unable to find reader: " + sreader;
			r = router.getReaders().getReaderByName(sreader);

			if (r == null)
			{
				log.error(msg);
				return msg;
			}

			// also set the parameters
			if (params.size() > 1)
			{
				h = (Hashtable)(params.elementAt(1));

				if (h == null)
				{
					log.warn("XMLRPC kick: received bad hashtable for parameters. Continuing anyway");
				}

				// now copy the parameters into the current reader
				r.parameters.putAll(h); // easy as that
			}

			// The reader is kicked whether or not a parameter table was sent.
			r.kick();

			msg = "XMLRPC kicked " + sreader + " succsessfully";
			log.info(msg);

			return msg;
		}
		catch (Exception e)
		{
			log.error(e);
			return "ERROR " + msg;
		}
	}

	/**
	 * Parses the single string argument as XML and queues it through Documents.put rather than
	 * Router.put, so the serving thread is not interrupted and picks the document up on its next
	 * 100 ms poll.
	 */
	String put(Vector params)
	{
		Log log = router.getLog();
		String msg = "XMLRPC put: Missing document to put";
		try
		{
			log.debug("XMLRPC put ");

			if (params.size() == 0)
			{
				log.error(msg);
				return msg;
			}

			msg = "XMLRPC put: bad document to put";
			String sdoc = (String)params.elementAt(0);

			if (sdoc == null)
			{
				log.error(msg);
				return msg;
			}

			msg = "XMLRPC put: unable to construct proper XML doc";
			StringReader sr = new StringReader(sdoc);
			SAXBuilder builder = new SAXBuilder();
			// the document comes from the network, so external entities and DTDs are not loaded
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Malformed XML throws here and is answered with the unable to construct message.
			Document doc = builder.build(sr);

			router.getDocuments().put(doc);

			msg = "XMLRPC put document successfully";

			return msg;
		}
		catch (Exception e)
		{
			log.error(e);
			return "ERROR " + msg;
		}
	}

	/**
	 * Builds a document from one form-field table. The document.form entry is only checked for
	 * presence, since initFieldMapping accepts every form.
	 */
	String putGoProDocument(Hashtable doc)
	{
		Log log = router.getLog();
		String msg = "XMLRPC put: Missing document to put";
		try
		{
			Document jDoc = null; //--init

			log.debug("XMLRPC putGoProDoc ");

			if (doc.size() == 0)
			{
				log.error(msg);
				return msg;
			}

			msg = "XMLRPC put: bad document to put. Not a GoPro document";

			String strForm = (String)doc.get("document.form");
			if (strForm == null)
			{
				log.error(msg);
				return msg;
			}

			// initFieldMapping returns true for every form, so jDoc is built on this path.
			if (initFieldMapping(strForm))
			{
				// init mapping;

				jDoc = makeJDOMDocument(doc);

			}

			//// Debug dump
			Documents.dump(router, "XMLRpc", "RouterXMLRPC", jDoc);

			msg = "XMLRPC put: unable to construct proper XML doc";
			router.getDocuments().put(jDoc);

			msg = "XMLRPC put document successfully";

			return msg;
		}
		catch (Exception e)
		{
			log.error(e);
			return "ERROR " + msg;
		}
	}

	/**
	 * Handles a batch of tables. Each table whose document.form is maindoc, in any case, rebuilds
	 * jDoc and appends every non-main table of the batch to it as a response, so with several
	 * maindoc tables the last one wins.
	 */
	String putGoProDocument(Vector vec)
	{
		Log log = router.getLog();
		String msg = "XMLRPC put: Missing document to put";
		try
		{
			Document jDoc = null; //--init
			Hashtable h = null;

			log.debug("XMLRPC putGoProDoc ");

			if (vec.size() == 0)
			{
				log.error(msg);
				return msg;
			}

			Enumeration e = vec.elements();
			while (e.hasMoreElements())
			{
				// Every element must be a Hashtable; anything else throws ClassCastException and
				// is answered as ERROR.
				h = (Hashtable)e.nextElement();
				String strForm = (String)h.get("document.form");

				log.debug(strForm);

				if (isMainDoc(strForm))
				{
					log.debug("1 create main doc");
					jDoc = makeJDOMDocument( h ); // MainDoc
					log.debug("2 create resp doc");
					jDoc = makeJDOMResponseDocuments(vec, jDoc);
					log.debug("3 last");
				}
			}

			//// Debug dump
			Documents.dump(router, "XMLRpc", "RouterXMLRPC", jDoc);

			msg = "XMLRPC put: unable to construct proper XML doc";

			router.getDocuments().put(jDoc);

			msg = "XMLRPC put document successfully";

			return msg;
		}
		catch (Exception e)
		{
			log.error(e);
			return "ERROR " + msg;
		}
	}

	private boolean initFieldMapping(String strForm)
	{
		// or other algorithm based on document type or form
		boolean bSuccess = true;

		return bSuccess;
	}

	/**
	 * Turns each key of the table into an item element whose name attribute is the key. A Vector
	 * of two or more values gives type LIST with one child per value, named after the key. A
	 * one-value Vector gives type TEXT with that value as its text, and other values become plain
	 * text via toString. Example: {a=[x,y]} gives item name=a type=LIST holding <a>x</a><a>y</a>.
	 * An empty Vector still adds an item carrying only its name. The document.form entry becomes
	 * an item too, and item order follows Hashtable enumeration, not insertion order.
	 */
	private Document makeJDOMDocument(Hashtable doc)
	{
		Document jdoc = IO.makeXMLDocument("Stuff", "noType", "Stuff");

		try
		{
			Element root = jdoc.getRootElement();
			Element eitems = new Element("items");

			Enumeration e = doc.keys();  // keys are field names
			while (e.hasMoreElements())
			{
				String sName = (String) e.nextElement();

				Element eitem = new Element("item");

				eitem.setAttribute("name", sName);

				Object value = doc.get(sName);
				if (value instanceof Vector)
				{
					Vector vValues = (Vector)value;
					if (vValues != null && vValues.size() > 1)
					{
						eitem.setAttribute("type", "LIST");
						for (int i = 0; i < vValues.size(); i++)
						{
							// A key that is not a legal XML name makes JDOM throw here, and the
							// exception reaches the caller.
							Element listitem = new Element(sName);
							listitem.addContent( vValues.elementAt(i).toString() );
							eitem.addContent(listitem);
						}
					}
					else if (vValues != null && vValues.size() == 1)
					{
						eitem.setAttribute("type", "TEXT");
						eitem.addContent( vValues.elementAt(0).toString() );
					}
				}
				else //String or others
				{
					String sValue = "";
					if (value == null)
						continue;
					else
						sValue = value.toString();
					eitem.addContent(sValue);
				}
				eitems.addContent(eitem);
			}
			root.addContent(eitems);
		}
		catch (Exception e)
		{
			throw e; // the caller answers with an error instead of putting an empty document
		}
		return jdoc;
	}

	/**
	 * For each non-maindoc table, builds its document and moves copies of that root's children
	 * into a new responsedoc element, which is appended to parent's root. parent ends with one
	 * responsedoc per response table, in Vector order.
	 */
	private Document makeJDOMResponseDocuments(Vector vec, Document parent)
	{
		net.torterex.util.Log.println("makeJDOMResponseDocuments - " + vec.size());
		Hashtable h = null;
		Document jDoc = null;

		try
		{
			Enumeration e = vec.elements();

			while (e.hasMoreElements())
			{
				h = (Hashtable)e.nextElement();
				String strForm = (String)h.get("document.form");

				if (isMainDoc(strForm))
				{
					continue;
				}
				else
				{
					jDoc = makeJDOMDocument(h);
					if (jDoc != null)
					{
						Element root = parent.getRootElement();
						Element rootResp = jDoc.getRootElement();
						Element rootRespNew = new Element("responsedoc");
						List l = rootResp.getChildren();
						// Each child is cloned because JDOM refuses to add an element that still
						// belongs to another parent.
						for (int i = 0; i < l.size(); i++)
							rootRespNew.addContent((Element)((Element)l.get(i)).clone());
						root.addContent(rootRespNew);
					} //end if
				} //end else
			} // end while
		}//end try
		catch (Exception e)
		{
			throw e; // the caller answers with an error instead of putting the document without its responses
		}

		return parent;
	}

	/**
	 * Compares without case and accepts null, so a table without document.form counts as a
	 * response.
	 */
	private boolean isMainDoc(String form)
	{
		if ( "maindoc".equalsIgnoreCase(form) )
			return true;
		else
			return false;
	}
}
