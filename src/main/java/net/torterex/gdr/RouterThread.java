/*
 * Runs one writer over one document on a thread of its own. Router.serve starts one for each
 * matching writer, passing a cloned document and its writers thread group, whose active count caps
 * concurrency and lets stop wait.
 */
package net.torterex.gdr;

import java.io.IOException;

import org.jdom.Document;

//
// This class runs a writer on a document in a thread of its own.
//
class RouterThread extends Thread
{
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/RouterThread.java 2     20.09.05 9:38 Dev $";

	Router parent;
	Document doc;
	Writer writer;

	public RouterThread(Router parent, Writer w, Document doc) throws IOException
	{
		super("RouterThread");
		this.parent = parent;
		this.doc = doc;
		writer = w;
	}

	/**
	 * Router uses this form, so these threads count toward activeWriters.activeCount().
	 */
	public RouterThread(Router parent, Writer w, Document doc, ThreadGroup group) throws IOException
	{
		super(group, "RouterThread");
		this.parent = parent;
		this.doc = doc;
		writer = w;
	}

  @Override
  public void run()
  {
		writer.executeAndWrite(doc);
	}
}
