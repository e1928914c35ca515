package net.torterex.gdr;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * 
 * This class manages the documents to be dispatched.
 * The documents are read by reader threads 
 * and are being distributed by writer threads
 * 
 * 
 */

public class Documents
{
	/**
	 * Dispatch queue shared by reader and writer threads. put() and get() are synchronized on this
	 * instance.
	 */
	private static final String id = 
		"$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/Documents.java 1     23.06.03 15:18 Dev $";
    
    
	/**
	 * The stamp is two-digit year, month, day, 12-hour clock hour, minutes, seconds and
	 * milliseconds. For example, 050816110402600 is 05-08-16 11:04:02.600.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyMMddhhmmssSSS");

	/**
	 * One list per Documents, so each router keeps its own queue.
	 */
	volatile LinkedList<Document>	ll; 
	
	/**
	 * Counts documents put into the pool, not documents taken out.
	 */
	long 				documentsProcessed;

	Router 		servex;


	String docInfo(Document d)
	{
		String s;
		Element root = d.getRootElement();
		
		s = root.getAttributeValue("description");
		
		// A root element without a description attribute gets fixed text, so log lines never show
		// null.
		if (s == null)
			s = new String("document with no description");
		
		return s; 
	}
	
	/**
	 * Constructor
	 * @param servex server to process the documents
	 */
	Documents(Router servex)
	{
		this.servex = servex;
		ll = new LinkedList<Document>(); 
		documentsProcessed = 0;				// Statistics
	}

	/**
	 * @return The number of documents put into the pool
	 */
	long getDocumentsProcessed()
	{
		return this.documentsProcessed;
	}

	/**
	 * Writes the document to the pool of documents.
	 *
	 */
	public synchronized void put(Document d)
	{
		servex.getLog().debug("Document '"+docInfo(d)+"' received");

		// New documents go to the front and get() takes from the back. This gives first-in,
		// first-out order.
		ll.addFirst(d);

		documentsProcessed++;
	}

	/**
	 * Gets a document to be processed.
	 * @return The oldest document in the document pool (queue), 
	 * or null if the pool is empty
	 */
	public synchronized Document get()
	{
		Document d;
		
		if (ll.size() > 0)
		{
			d = ll.removeLast();
			servex.getLog().debug("Document '"+docInfo(d)+"' removed");
			return d;
		}
		else
			return null;
	}

	/**
	 * @return Returns true if the list is empty
	 */
	public boolean isEmpty()
	{
		return (ll.size() == 0);
	}

	/**
	 * @return The number of documents in the list
	 */
	public int size()
	{
		return ll.size();
	}
    
    /**
     * Registers information on the document
     * @param ior When documents can be sent from 10's of places the Router (the 
     * hub of handler threads) it is not easy to determine where it came from or what it can contain.
     * For debugging purposes it always useful to have a log on all documents passed
     * in order to register what is going on.
     * This methods logs into the router's debug directory a copy of the document with a filename that
     * contains the date  time and the ior type and ioname. 
     * e.g. 050816110402600-<ior type>-<ior name>.xml
     * @param doc The document that has to be dumped
	 * @return The filename of the doc dumped, or null when the router has no debug directory
     */
    public static String dump(IO ior, Document doc)
    {
        return dump(ior.getRouter(), ior.getType(), ior.getName(), doc);
    }
    
    /**
     * Registers information on the document
     * This methods logs into the router's debug directory a copy of the document with a filename that
     * contains the date  time and the io type and ioname. 
     * e.g. 050816110402600-<io type>-<io name>.xml
     * @param rtr The router whose debug directory, parameters and log are used
     * @param iotype The type of the io the document belongs to
     * @param ioname The name of the io the document belongs to
     * @param doc The document that has to be dumped
	 * @return The filename of the doc dumped, or null when the router has no debug directory
     */
    public static synchronized String dump(Router rtr, String iotype, String ioname, Document doc)
    {
        XMLOutputter putter;
        String name = null;
        // The file name is the directory, a separator, the date stamp, then "-type-name.xml"; a
        // second dump in the same millisecond gets ".1", ".2", ... after the stamp.
        String dir = rtr.getDebugDir();
        if (dir == null || dir.equals(""))
            return null;
        String lastpart = '-'+iotype+'-'+ioname+".xml";
        
        try {
            String datepart = df.format(new Date());
            
            name = dir+File.separatorChar+datepart+lastpart;
            for (int n = 1; new File(name).exists(); n++)
                name = dir+File.separatorChar+datepart+"."+n+lastpart;

            putter = IO.makeXMLOutputter(rtr.getParameters());
            
            try (FileOutputStream out = new FileOutputStream(name)) {
                putter.output(doc,out);
            }
        }
        catch (Exception e) {
        	rtr.getLog().error(e);
        }

        return name;
    }
     
}
