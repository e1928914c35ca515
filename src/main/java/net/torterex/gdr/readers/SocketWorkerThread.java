/*
 * Reads one connection's whole input as an XML document, with external entities disabled, and
 * passes it to the worker's SocketReader. The socket is closed on success and on failure; errors
 * are reported only while the worker is still running.
 */
package net.torterex.gdr.readers;

import java.net.Socket;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

class SocketWorkerThread extends Thread {
	Socket socket;
	SocketWorker sw;

	public SocketWorkerThread(SocketWorker sw, Socket socket) {
		super("SocketWorkerThread");
		this.socket = socket;
		this.sw = sw;
	}

	public void run() {
		try {
			// create an xml document by reading from the socket stream.
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			Document d = builder.build(socket.getInputStream());
			socket.close();
			sw.getSocketReader().put(d);
		} catch (Exception e) {
			try {
				socket.close();
			} catch (java.io.IOException e2) {
			}
			// Skipping the report while exiting hides the parse failure of the empty wake-up
			// connection that stopThread makes.
			if (!sw.isExiting()) {
				sw.sr.setError("creating XML document", e);
				sw.sr.getRouter().getLog().error(e);
			}
		}
	}
}
