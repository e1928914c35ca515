/*
 * Provides a reader that opens a Lotus Domino session through a DominoHelper and, when the
 * connection check passes, returns one standard XML document, so that scripts can use the session.
 * init builds the helper from the sessiontype parameter and prepares it for the calling thread
 * before initialising it. initThread and termThread pass per-thread setup on to the helper, and
 * term releases thread state before the helper itself. The helper field is protected so that
 * subclasses can reuse its connection in their own read.
 */
package net.torterex.gdr.readers;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import lotus.domino.Session;

import net.torterex.gdr.DominoHelper;
import net.torterex.gdr.IO;
import net.torterex.gdr.Parameter;
import net.torterex.gdr.Reader;

public class DominoNOPReader extends Reader {
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/readers/DominoNOPReader.java 2     20.09.05 9:38 Xyz $";
	/**
	 * Null until init runs, and getSession, read, term and the thread methods all dereference it,
	 * so init must come first.
	 */
	protected DominoHelper dh;

	public DominoHelper getDominoHelper() {
		return dh;
	}

	public Session getSession() {
		return dh.getSession();
	}

	private static String[][] paramInfo = {
			{ "sessiontype", "default <code>server</code>, optional, specifies the type of connection used to Lotus Domino server. " +
							"Possible values are: <ul>" +
							"<li><code>iiop</code> for to use the CORBA connection classes for Domino. When using <code>iiop</code> the user, server and password parameters are mandatory." +
							"<li><code>server</code> which is proper when running on a Lotus Domino Server" +
					        "<li><code>local</code> when using the local installation of Lotus Notes to access the server." +
							"When using <code>local</code> the user and password parameters are mandatory." +
							"</ul>"},
			{ "user"		, "default empty, optional username for the session" },
			{ "password"	, "default empty, optional password for the session" },
			{ "server"		, "default empty, mandatory, the server" }
                    };

	@Override
	@SuppressWarnings("unchecked")
	public Hashtable getKnownParameters() {
		// Extends the base reader's table in place, so an entry here replaces any base entry of
		// the same name.
		Hashtable h = super.getKnownParameters();

		for (int i = 0; i < paramInfo.length; i++) {
			String name = paramInfo[i][0];
			Parameter p = new Parameter(name, null);
			p.setDescription(paramInfo[i][1]);
			h.put(name, p);
		}

		return h;
	}

	@Override
	public void init() {
		super.init();
		String sessionType = parameters.getString("sessiontype", "server");

		dh = new DominoHelper(this, sessionType);
		// The helper is prepared for the current thread before its own init, and term undoes these
		// steps in reverse order.
		dh.initThread();
		dh.init();
	}

	@Override
	public void term() {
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
		return "DominoNOPReader";
	}

	@Override
	public List read() {
		List l = new LinkedList();

		try {
			// A failed connection check gives an empty list and sets no error.
			if (!dh.checkConnection())
				return l;

			l.add(IO.makeXMLDocument(this));
		} catch (Exception e) {
			// Any exception is recorded on the reader and logged, and the empty list is still
			// returned.
			setError("reading", e);
			router.getLog().error(e);
		}

		return l;
	}

	public static String getDescription() {
		return "The DominoNOPReader is similar to the NOPReader but it initialises a Lotus Domino session that is available to scripts, via the" +
		"io.getSession().";
	}

	public static String getDocumentDesc() {
		return "DominoNOPReader returns a standard document: " + getStandardDocument("DominoNOPReader", "(to be defined)", true);
	}

}
