/*
 * Reads documents through a named Domino view, taking either all of its entries or only those
 * matching viewkey, and returns them as XML documents. A private DominoHelper, built in init from
 * sessiontype, supplies the session and database, so init must precede read and term must come
 * last. Without singledoc, read builds one document per entry, optionally with responses and
 * attachments, up to the reader's maximum. With singledoc, it packs entries into documents of at
 * most singledocmax entries. The fields list is passed to every document builder. On an error it
 * records the failure, logs it and returns whatever documents were already built.
 */
package net.torterex.gdr.readers;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

import net.torterex.gdr.DominoHelper;
import net.torterex.gdr.Parameter;
import net.torterex.gdr.Reader;

public class DominoViewReader extends Reader {
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/readers/DominoViewReader.java 2     20.09.05 9:38 Xyz $";
	/**
	 * Private and null until init, so this reader keeps its own session handling, separate from
	 * DominoNOPReader's protected helper.
	 */
	private DominoHelper dh;

	private static String[][] paramInfo = {
			{ "fields"			, "default empty, optional, Comma delimeted list of fields (with or without an alias) to retrieve" },
			{ "sessiontype"		, "default <code>server</code>, optional, specifies the type of connection used to Lotus Domino server. " +
							"Possible values are: <ul>" +
							"<li><code>iiop</code> for to use the CORBA connection classes for Domino. When using <code>iiop</code> the user, server and password parameters are mandatory." +
							"<li><code>server</code> which is proper when running on a Lotus Domino Server" +
							"<li><code>local</code> when using the local installation of Lotus Notes to access the server." +
							"When using <code>local</code> the user and password parameters are mandatory." +
							"</ul>"},
			{ "user"			, "default empty, optional username for the session" },
			{ "password"		, "default empty, optional password for the session" },
			{ "server"			, "default empty, mandatory, the server" },
			{ "database"		, "default empty, mandatory, the database" },
			{ "includeresponses", "default false, optional, returns all response documents" },
			{ "includeattachments", "default false, optional, returns all response documents" },
			{ "viewname"		, "default empty, mandatory, the view to search for documents using the key specified" },
			{ "singledoc"		, "default false, optional If specified the complet resultset will be" +
							"returned in on document."},
			{ "singledocmax"	, "default 0, optional, determines the " +
							"maximum number of results to put into the return document.  If 0 then all documents will be returned"},
			{ "viewkey"			, "default empty, optional, the key used to locate documents in the view selected. If nothing is specified it will return all documents in the view. Note however that the view must be sorted on the left-most column." }
					};

	@Override
	@SuppressWarnings("rawtypes")
	public Hashtable getKnownParameters() {
		// This class extends Reader directly, so the session parameters are listed in its own
		// table rather than inherited.
		Hashtable h = super.getKnownParameters();

		for (int i = 0; i < paramInfo.length; i++) {
			String name = paramInfo[i][0];
			Parameter p = new Parameter(name, null);
			p.setDescription(paramInfo[i][1]);
			h.put(name, p);
		}

		return h;
	}

	public DominoViewReader() {
		// Defaults to fill in. An empty viewkey selects every entry in the view, and an empty
		// fields list is passed on as it is.
		parameters.putString("server", "");
		parameters.putString("database", "MyNotesDatabase.nsf");
		parameters.putString("viewname", "MyView");
		parameters.putString("viewkey", "");
		parameters.putString("fields", "");
	}

	@Override
	public void init() {
		super.init();
		String sessionType = parameters.getString("sessiontype", "server");

		dh = new DominoHelper(this, sessionType);
		dh.initThread();
		// Prepares the helper for the calling thread before its init, and term reverses the two
		// steps.
		dh.init();
	}

	@Override
	public void term() {
		// Releases thread state first, then the helper, in the reverse order of init.
		dh.termThread();
		dh.term();
	}

	@Override
	public void initThread() {
		dh.initThread();
	}

	@Override
	public void termThread() {
		dh.termThread();
	}

	@Override
	public String getType() {
		return "DominoViewReader";
	}

	@Override
	@SuppressWarnings("unchecked")
	public List read() {
		List l = new LinkedList();

		try {
			if (!dh.checkConnection())
				return l;

			String viewName = parameters.getString("viewname");
			String viewKey = parameters.getString("viewkey");
			// Both flags are used only in per-entry mode and have no effect when singledoc is set.
			boolean bResponses = parameters.getBoolean("includeresponses", false);
			boolean bAttachments = parameters.getBoolean("includeattachments", false);

			boolean bSingleDoc = parameters.getBoolean("singledoc", false);
			// An absent singledocmax falls back to Integer.MAX_VALUE, the same as 0 after the
			// check below.
			int iSingleMax = parameters.getInt("singledocmax", Integer.MAX_VALUE);
			if (iSingleMax <= 0) // 0 means no maximum, so one document holds them all
				iSingleMax = Integer.MAX_VALUE;
			boolean bMore = true;

			// Passed unchanged to every document builder, in both per-entry and singledoc mode.
			String fields = parameters.getString("fields");
			int maxReturn = getMaxReturn();

			router.getLog().debug(name + ":view key:" + viewKey);
			router.getLog().debug(name + ":view name:" + viewName);
			router.getLog().debug(name + ":maxreturn:" + maxReturn);

			Database db = dh.getDatabase();
			View view = db.getView(viewName);
			// A missing view is reported as a reading error, and the list comes back empty.
			if (view == null)
				throw new Exception("Unable to open view " + viewName);

			// Refreshes the view index so that the entry count and the entries reflect the current
			// documents.
			view.refresh();

			// Entries are looked up by key in the view's sorted column; without a key, all entries.
			ViewEntryCollection vec = viewKey == null || viewKey.equals("") ? view.getAllEntries() : view.getAllEntriesByKey(viewKey);
			int found = vec.getCount();
			router.getLog().debug(name + ":found:" + found);

			if (found > 0) {
				int idx = 0;

				if (bSingleDoc) {
					// Chunking happens only when both maxReturn and the entry count reach
					// singledocmax. Otherwise one document covers entries 1 to maxReturn. Example:
					// 3 entries with singledocmax 4 gives one call (1, maxReturn). With
					// singledocmax unset or 0, the count would have to reach Integer.MAX_VALUE, so
					// one document is built.
					if (maxReturn >= iSingleMax && vec.getCount() >= iSingleMax) {
						int iCount = 1;
						int iCountLast = 1;
						// Caps the chunks at maxReturn. Example: 10 entries, maxReturn 6 and
						// singledocmax 4 give total 6, then (1,4), and then, since 6 < 9, a last
						// call (5,2).
						int total = Math.min(maxReturn, vec.getCount());
						// Chunk starts advance by singledocmax and are bounded by the entries to
						// return. Example: 10 entries with singledocmax 4 give calls (1,4), (5,4),
						// then (9,2), the last call taking the 2 entries left.
						while (bMore) {
							if (total < (iCount + iSingleMax)) {
								bMore = false;
								// Counts the entries from iCount to total inclusive. Example:
								// total 8 with singledocmax 4 reaches this at iCount 5, which
								// gives 4.
								int iLastFew = total - iCount + 1;
								l.add(DominoHelper.makeJDOMDocument(this, vec, iCount, iLastFew, fields));
							} else {
								l.add(DominoHelper.makeJDOMDocument(this, vec, iCount, iSingleMax, fields));
							}

							iCountLast = iCount;
							iCount += iSingleMax;
						}
					} else
						l.add(DominoHelper.makeJDOMDocument(this, vec, 1, maxReturn, fields));
				} else {
					// In per-entry mode, the collection's own cursor is advanced, so the entry
					// order matches the view's sort order.
					ViewEntry entry = vec.getFirstEntry();
					while (entry != null && idx < maxReturn) {
						Document ddoc = entry.getDocument();
						// With responses, the helper's response-aware builder is used. Each branch
						// passes the attachments flag and the fields list.
						if (bResponses)
							l.add(dh.makeJDOMDocumentWithResponses(this, ddoc, bAttachments, fields));
						else
							l.add(dh.makeJDOMDocument(this, ddoc, bAttachments, fields));

						entry = vec.getNextEntry();
						idx++;
					}
				}
			}
			view.recycle(); // with the view go its entries and their documents
		} catch (NotesException ne) {
			router.getLog().error(ne);
			// For Notes errors, the exception's text is recorded, not the exception itself.
			setError("reading", ne.text);
		} catch (Exception e) {
			setError("reading", e);
			router.getLog().error(e);
		}

		return l;
	}

	public static String getDescription() {
		return "The DominoViewReader uses a Domino View to locate documents which are returned";
	}

	public static String getDocumentDesc() {
		return "DominoViewReader returns a document with content of a domino document found." +
				"  Here is an example content:<br>" +
				"<code>" +
				getStandardDocument("DominoViewReader", "(to be defined)", false) + "<br>" +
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
