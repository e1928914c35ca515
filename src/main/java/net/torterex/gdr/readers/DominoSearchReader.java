/*
 * Runs a Domino formula search over the database reached through the inherited helper and turns
 * the hits into XML documents. The constructor sets select to @all, and read searches with it.
 * Without singledoc, read builds one document per hit, up to the reader's maximum. With singledoc,
 * it packs the hits into documents of up to singledocmax hits each. Session setup and teardown
 * come from DominoNOPReader, so init must have run before read.
 */
package net.torterex.gdr.readers;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;

import net.torterex.gdr.DominoHelper;
import net.torterex.gdr.Parameter;

public class DominoSearchReader extends DominoNOPReader {
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/readers/DominoSearchReader.java 2     20.09.05 9:38 Xyz $";

	private static String[][] paramInfo = {
			{ "database"		, "default empty, mandatory, the database" },
			{ "singledoc"		, "default false, optional If specified the complet resultset will be" +
							"returned in on document."},
			{ "singledocmax"		, "default 0, optional, determines the " +
							"maximum number of results to put into the return document.  If 0 then all documents will be returned"},
			{ "select"		, "default @all, mandatory, the selection criteria for the documents." }
					};

	@Override
	@SuppressWarnings("unchecked")
	public Hashtable getKnownParameters() {
		// The parent table already holds the session parameters (sessiontype, user, password,
		// server), and the search parameters are added to it.
		Hashtable h = super.getKnownParameters();

		for (int i = 0; i < paramInfo.length; i++) {
			String name = paramInfo[i][0];
			Parameter p = new Parameter(name, null);
			p.setDescription(paramInfo[i][1]);
			h.put(name, p);
		}

		return h;
	}

	public DominoSearchReader() {
		// Default selection, so a read with no select configured searches every document.
		parameters.putString("select", "@all");
	}

	@Override
	public String getType() {
		return "DominoSearchReader";
	}

	@Override
	public List read() {
		List l = new LinkedList();

		try {
			if (!dh.checkConnection())
				return l;

			String sCriteria = parameters.getString("select");

			boolean bSingleDoc = parameters.getBoolean("singledoc", false);
			// An absent singledocmax also falls back to Integer.MAX_VALUE, the same as 0 after the
			// check below.
			int iSingleMax = parameters.getInt("singledocmax", Integer.MAX_VALUE);
			if (iSingleMax <= 0) // 0 means no maximum, so one document holds them all
				iSingleMax = Integer.MAX_VALUE;
			boolean bMore = true;

			// Limits both the per-hit loop and the single call that packs the whole result set.
			int maxReturn = getMaxReturn();

			Database db = dh.getDatabase();
			// No database means an empty list with no error set.
			if (db == null)
				return l;

			DocumentCollection dc = db.search(sCriteria);
			// Fetched before the mode is chosen, but only the per-hit loop below uses it.
			Document ddoc = dc.getFirstDocument();

			router.getLog().debug("found: " + dc.getCount());

			if (dc.getCount() > 0) {
				if (bSingleDoc) {
					// Strictly fewer hits than singledocmax gives one document over all hits from
					// position 1, capped by maxReturn. With singledocmax unset or 0 this always
					// holds. Exactly singledocmax hits, for example 4 with singledocmax 4, goes to
					// the chunk loop instead, which makes a single call (1, 4).
					if (dc.getCount() < iSingleMax)
						l.add(DominoHelper.makeJDOMDocument(this, dc, 1, maxReturn, null));
					else {
						// Otherwise the result is split into chunks of singledocmax starting at 1,
						// 1+max, 1+2*max and so on, up to the chunk that holds the last hit.
						// Example: 10 hits with singledocmax 4 gives calls starting at 1, 5 and 9.
						int iCount = 1;
						while (bMore) {
							// The loop ends after the chunk whose range reaches the last hit.
							// Example: 8 hits with singledocmax 4 makes calls at 1 and 5, because
							// 8 < 9 stops the loop at the second.
							if (dc.getCount() < iCount + iSingleMax)
								bMore = false;

							// Every chunk passes singledocmax as its length, even for the last
							// one, and maxReturn does not bound this path.
							l.add(DominoHelper.makeJDOMDocument(this, dc, iCount, iSingleMax, null));
							iCount = iCount + iSingleMax;
						}
					}
				} else {
					int idx = 0;
					// Per-hit mode stops at the end of the collection or after maxReturn
					// documents, whichever comes first.
					while (ddoc != null && idx < maxReturn) {
						l.add(DominoHelper.makeJDOMDocument(this, ddoc));
						ddoc = dc.getNextDocument();
						idx++;
					}
				}
			}
			// Frees the collection's Domino resources once all the XML documents have been built
			// from it.
			dc.recycle();
		} catch (NotesException ne) {
			// Notes errors are recorded with their text, and other exceptions are recorded as they
			// are.
			setError("reading", ne.text);
			router.getLog().error(ne);
		} catch (Exception e) {
			setError("reading", e);
			router.getLog().error(e);
		}

		return l;
	}

	public static String getDescription() {
		return "The DominoSearchReader is similar to the DominoViewReader but performs a database search instead of using a Domino view.  This can be good when working on a small database without changing the design of it, but is not good for large databases since it has to read through all the documents.  ";
	}

	public static String getDocumentDesc() {
		return "DominoSearchReader returns a document with content of a domino document found." +
				"  Here is an example content:" + "<br>" +
				"<code>" +
				getStandardDocument("DominoSearchReader", "(to be defined)", false) +
				htmlSpace(3) + htmlTag("server") + "CN=Domino02/O=Orga01" + htmlTag("/server") + "<br>" +
				htmlSpace(3) + htmlTag("database") + "names.nsf" + htmlTag("/database") + "<br>" +
				htmlSpace(3) + htmlTag("form") + "Company" + htmlTag("/form") + "<br>" +
				htmlSpace(3) + htmlTag("noteid") + "122A" + htmlTag("/noteid") + "<br>" +
				htmlSpace(3) + htmlTag("unid") + "CC79D5F6BD3DB70900256A99004961FB" + htmlTag("/unid") + "<br>" +
				htmlSpace(3) + htmlTag("created") + "30.07.2001 13:21:32 GMT" + htmlTag("/created") + "<br>" +
				htmlSpace(3) + htmlTag("modified") + "01.08.2001 16:44:56 GMT" + htmlTag("/modified") + "<br>" +
				htmlSpace(3) + htmlTag("accessed") + "01.08.2001 16:44:56 GMT" + htmlTag("/accessed") + "<br>" +
				htmlSpace(3) + htmlTag("thisread") + "10.08.2001 13:34:38 GMT" + htmlTag("/thisread") + "<br>" +
				htmlSpace(3) + htmlTag("isresponse") + "no" + htmlTag("/isresponse") + "<br>" +
				htmlSpace(6) + htmlTag("items") + "<br>" +
				htmlSpace(6) + "&lt;item name=\\\"textfield\\\" type=\\\"TEXT\\\"&gt;text in field" + htmlTag("/item") + "<br>" +
				htmlSpace(6) + "&lt;item name=\\\"numberfield\\\" type=\\\"NUMBER\\\"&gt;3.14159" + htmlTag("/item") + "<br>" +
				htmlSpace(6) + "&lt;item name=\\\"datefield\\\" type=\\\"DATE\\\"&gt;01.08.2001 16:44:56 GMT" + htmlTag("/item") + "<br>" +
				htmlSpace(6) + "&lt;item name=\\\"textlistfield\\\" type=\\\"TEXTLIST\\\"&gt;<br>" +
				htmlSpace(9) + htmlTag("TEXT") + "text1" + htmlTag("/TEXT") + "<br>" +
				htmlSpace(9) + htmlTag("comment") + "..." + htmlTag("/comment") + "<br>" +
				htmlSpace(9) + htmlTag("TEXT") + "textN" + htmlTag("/TEXT") + "<br>" +
				htmlSpace(6) + htmlTag("/item") + "<br>" +
				htmlSpace(6) + "&lt;item name=\\\"numberlist_field\\\" type=\\\"NUMBERLIST\\\"&gt;<br>" +
				htmlSpace(9) + htmlTag("NUMBER") + "3.14159" + htmlTag("/NUMBER") + "<br>" +
				htmlSpace(9) + htmlTag("comment") + "..." + htmlTag("/comment") + "<br>" +
				htmlSpace(9) + htmlTag("NUMBER") + "2.7128128" + htmlTag("/NUMBER") + "<br>" +
				htmlSpace(6) + htmlTag("/item") + "<br>" +
				htmlSpace(6) + "&lt;item name=\\\"datelist_field\\\" type=\\\"DATELIST\\\"&gt;<br>" +
				htmlSpace(9) + htmlTag("DATE") + "01.08.2001 16:44:56 GMT" + htmlTag("/DATE") + "<br>" +
				htmlSpace(9) + htmlTag("comment") + "..." + htmlTag("/comment") + "<br>" +
				htmlSpace(9) + htmlTag("DATE") + "01.08.2001 16:44:59 GMT" + htmlTag("/DATE") + "<br>" +
				htmlSpace(6) + htmlTag("/item") + "<br>" +
				htmlSpace(3) + htmlTag("/items") +
				"<br>" + htmlTag("/document") + "</code>";
	}
}
