/*
 * Collects documents delivered by a SocketWorker thread that listens on the configured port, and
 * hands them out on read. init creates the queue and starts the worker, and term stops it. put and
 * get share the queue under the reader's lock, so one thread can add documents while read drains
 * them in arrival order.
 */
package net.torterex.gdr.readers;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import net.torterex.gdr.Parameter;
import net.torterex.gdr.Reader;

import org.jdom.Document;

public class SocketReader extends Reader {
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/readers/SocketReader.java 1     23.06.03 15:19 Xyz $";

	SocketWorker sw;
	/**
	 * The shared queue, null until init. New documents go in at the head and are taken from the
	 * tail, so it works first in, first out.
	 */
	LinkedList l;

	private static String[][] paramInfo = {
			{ "port", "default 5850, mandatory, the port number used. Make " +
							"sure that this port is open to the machine which is " +
							"going to send documents"}
					};

	@Override
	public Hashtable getKnownParameters() {
		Hashtable h = super.getKnownParameters();

		for (int i = 0; i < paramInfo.length; i++) {
			String name = paramInfo[i][0];
			Parameter p = new Parameter(name, null);
			p.setDescription(paramInfo[i][1]);
			h.put(name, p);
		}

		return h;
	}

	public SocketReader() {
		// Default port, which init reads when it starts the worker.
		parameters.putInt("port", 5850);
	}

	synchronized void put(Document d) {
		l.addFirst(d);
	}

	synchronized Document get() {
		// An empty queue returns null, which read treats as the signal to stop draining.
		if (l.size() > 0) {
			Document d = (Document) l.removeLast();
			return d;
		}
		return null;
	}

	@Override
	public void init() {
		super.init();
		// Created before the worker is started, so the queue exists before any other thread
		// holding this reader can call put.
		l = new LinkedList();
		int port = parameters.getInt("port");
		router.getLog().info(getType() + " listening on port " + port);
		sw = new SocketWorker(this, port);
		sw.start();
	}

	@Override
	public void term() {
		sw.stopThread();
	}

	@Override
	public String getType() {
		return "SocketReader";
	}

	@Override
	public List read() {
		List l = new LinkedList();

		try {
			Document d;

			// Each get takes the lock separately, so documents put while the queue is being
			// drained are also collected in this read. Example: put A, B, C gives the list A, B,
			// C.
			while ((d = get()) != null)
				l.add(d);
		} catch (Exception ne) {
			setError("reading", ne);
			router.getLog().error(ne);
		}

		return l;
	}

	public static String getDescription() {
		return "The SocketReader is a special reader which comes paired with " +
						"a SocketWriter.  The pair is able to send documents over TCPIP allowing other " +
						"programs to send the router some documents to process and for other instances " +
						"of the router to share documents.";
	}

	public static String getDocumentDesc() {
		return "There is no actual return document. The document received is put " +
						"into the document que in the router";
	}
}
