package net.torterex.gdr;

import is.hugvit.log.Log;
import is.hugvit.log.NullLog;
import is.hugvit.log.SystemLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

//
// This class implements the data router. The main idea is that data
// comes from one or more sources (readers, a source can be a file or database or a port
// or any thing that can supply new information).
// Data will then be inserted into a queue shared by the router and the writers.
// The router will try to find any writers that can handle that data, and hands
// each of them a copy of the document in a thread of its own.
//
public class Router implements Runnable
{
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/Router.java 1     23.06.03 15:18 Dev $";

	/** queue of the XML documents */
	private Documents dq;

	/** interface to all readers */
	private Readers readers;
	/** interface to all writers */
	private Writers writers;

	/** XMLRPC service for input and commands */
	private RouterXMLRPC routerXMLRPC = null;

	/** command line interface */
	private CMDLineParser cmdline = null;

	/** for logging purposes */
	private Date startDate;

	/** maximum rounds a document can be returned to the router by a writer */
	private int iMaxRounds = 4;

	/** measure how long we've been doing this job */
	private long startTime;

	/** number of documents sent to a writer */
	private long docsSentToWriters = 0;

	/** is this instance successfully initialized? */
	private boolean bInitOK = false;

	/** the known parameters with their descriptions */
	private static Hashtable hKnownParameters = new Hashtable();

	/** the sitemap for Web interface */
	private String sWebURI = "/";

	/** root directory of Web files */
	private File webroot;

	/** number of concurrent writers, default 4 */
	private int iConcurrentWriters = 4;

	/** the port for XMLRPC, default is 11 */
	private int iXMLRPCPort = 11;

	private File file;

	private volatile boolean stop_flag;
	private volatile Thread thread;

	private ThreadGroup activeWriters;

	/** the optional name for the setup file (initialization script) */
	private String name;

	private Log log;

	private Parameters parameters = new Parameters(this);
	static String[][] paramInfo =
	{
		{
			"debug",
			"false",
			"default false, optional, when specified, all debug informations will be displayed on the console and put into the log file. If you have to report a bug to <a href=\\\"http://www.acme-software.example\\\">Acme Software</a> please run GoPro XML Router at least once with this flag set and send the log files along with the bug informations."
		},
		{
			"loglevel",
			"INFO",
			"default INFO, specifies the level of the log can have values DEBUG,INFO,WARN,ERROR"
		},
		{
			"visible",
			"false",
			"default false, specifies if this router is visible to the outside world as a web service"
		},
		{
			"concurrentwriters",
			"4",
			"default 4, mandatory.  Specifies the number of concurrent writers"
		},
		{
			"maxrounds",
			"4",
			"default 4, mandatory.  Specifies the maximum rounds a document can be returned to the router by a writer"
		},
		{
			"usexmlrpc",
			"false",
			"default false, mandatory.  Specifies if XMLRPC is used."
		},
		{
			"xmlrpcport",
			"11",
			"default 11, mandatory.  Specifies the port number for the XMLRPC interface.   On this port it accepts the following commands:<ul><li><code>gdr.kick(String)</code> with a reader name as parameter</li><li><code>gdr.put(String)</code> with a XML document as a parameter</li></ul>"
		},
		{
			"maxrounds",
			"4",
			"default 4, mandatory.  Specifies the maximum rounds a document can be returned to the router by a writer"
		},
		{
			"webroot",
			"",
			"default the current folder, optional, the root folder of the files the writers produce, such as FOPWriter's under tmp"
		},
		{
			"debugdir",
			"",
			"default empty, optional, when specified, all documents going through GoPro XML Router will be saved there. This can be very helpfull when debugging data transformations and for data recovery."
		},
	};

	public int getMaxRounds()
	{
		return iMaxRounds;
	}

	public static Hashtable getKnownParameters()
	{
		return hKnownParameters;
	}

	String getDebugDir()
	{
		return parameters.getString("debugdir");
	}

	static
	{
		for (int i = 0; i < paramInfo.length; ++i)
		{
			String name = paramInfo[i][0];
			Parameter p = new Parameter(name, null);
			p.setDescription(paramInfo[i][2]);
			hKnownParameters.put(name, p);
		}
	}

  /** return the name of this Router, which is the name of the Router as given in the initialization script */
  public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final void setFile(File file)
	{
		this.file = file;
	}

	/** return the logger */
	public final Log getLog()
	{
		return log;
	}

	public Documents getDocuments()
	{
		return dq;
	}

	public final void put(Document doc)
	{
		dq.put(doc);
		thread.interrupt();
	}

	public Readers getReaders()
	{
		return readers;
	}

	public Writers getWriters()
	{
		return writers;
	}

  public String getWebURI() { return sWebURI; }
  public final void setWebURI(String s) { sWebURI = s; }
  public final void setWebRoot(String s) { webroot = new File(s); }
  public final String getWebRoot()
	{
  	return webroot == null ? null: webroot.getAbsolutePath();
	}
  public final boolean isStopping() { return stop_flag; }

	/**
	* <p>Load the Router. If the file specified exists, the parameters,
	* readers and writers are loaded from that init file.</p>
	*
	* <p>Using the Router:</p>
	* <pre>
	* File file = new File("setup.xml");
	* Router r = new Router(file, new SystemLog(), true);
	* r.start();
	* ...
	* // inside the Router Documents are read, manipulated, written
	* ...
	*
	* // stop it
	* r.stop();
	* </pre>
	* @param file a file with the initialization script for this Router
	* @param log the instance of the Logger where bugs, warning and such will be put
	* @param bInteractive when true it starts the Command line interface, when false it won't
	**/
	public Router(File file, Log log, boolean bInteractive)
	{
		try
		{
			this.file = file;
			this.log = log;
			startDate = new Date();

			for (int i = 0; i < paramInfo.length; ++i)
			{
				String name = paramInfo[i][0];
				String value = paramInfo[i][1];
				parameters.putString(name, value);
			}
			bInitOK = load();
			startTime = System.currentTimeMillis();
			dq = new Documents(this);

			boolean usexmlrpc = parameters.getBoolean("usexmlrpc", false);
			iXMLRPCPort = parameters.getInt("xmlrpcport",11);
			if (usexmlrpc  && iXMLRPCPort > 0)
				routerXMLRPC = new RouterXMLRPC(this);

			if (bInteractive)
				cmdline = new CMDLineParser(this);
		}
		catch (Exception e)
		{
			log.error(e);
		}
	}

	String report()
	{
		return getParameters().report();
	}

	/**
	 * Returns the parameters of the setup data, updated with the
	 * current runtime statistics.
	 * @return the parameters of this Router
	 **/
	public Parameters getParameters()
	{
		parameters.put("started", startDate.toString(), "MX");
		parameters.put("docs written", ""+docsSentToWriters, "MX");
		parameters.put("docs processed", ""+getDocuments().getDocumentsProcessed(), "MX");
		parameters.put("elapsed time", mkelapsed(getElapsedTime()), "MX");
		return parameters;
	}

	/**
	* Set parameter named name with initial value value of the Router.
	* @param name the name of the parameter
	* @param value the initial value for the parameter
	*/
	public final void setParameter(String name, String value)
	{
		parameters.put(name, value);
		refreshParameters();
	}

	/**
	* Removes parameter named name of the Router.
	* @param name the name of the parameter
	*/
	public final void removeParameter(String name)
	{
		parameters.remove(name);
	}

	private String mkelapsed(long e)
	{
	  int s = (int)(e/1000);
	  s = s==0 ? 1 : s;
	  int m = s/60;
	  s %= 60;
	  int h = m/60;
	  m %= 60;
	  int d = h/24;
	  h %= 24;
	  String sret = "";
	  sret += (d > 0 ? (d + " day(s) ") : "");
	  sret += (h > 0 ? (h + " hour(s) ") : "");
	  sret += (m > 0 ? (m + " minute(s) ") : "");
	  sret += (s > 0 ? (s + " second(s) ") : "");
	  return sret;
	}

	/**
	* Load the Router from Readers and Writers xml file as defined
	* in their respective classes. It is invoked from the constructor
	* and from reload().
	*/
	private final boolean load()
	{
		// start by setting the readers and writers fields
		readers = new Readers(this);
		writers = new Writers(this);

		if (file != null && file.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(file);
				SAXBuilder builder = new SAXBuilder();
				Document doc = new Document();
				try
				{
					doc = builder.build(fis);
				}
				finally
				{
					fis.close();
				}

				Element root = doc.getRootElement();
				if (root != null)
				{
					name = root.getAttributeValue("name"); // get the optional name
					{
						Element p = root.getChild("parameters");
						if (p != null)
							parameters.addFromElement(p);
						refreshParameters();

						{
							Element r = root.getChild("readers");
							Element w = root.getChild("writers");
							if (r!= null)
								readers.load(r);
							if (w != null)
								writers.load(w);
						}
					}
				}
			}
			catch (Exception e)
			{
				log.error("Error parsing init file " + file.getAbsoluteFile(), e);
				return false;
			}
		}
		return true;
	}

	/**
	* Save the Router parameters and readers and writers setups
 	* in their respective xml file as defined
	* in their respective classes.
	*/
	public final void save() throws IOException
	{
		Element root = new Element("gdr"); // create a container for router specific rules and such
		if (name != null)
			root.setAttribute("name", name);
		Document doc = new Document(root);
		{
			parameters.addContent(root);
			readers.addContent(root);
			writers.addContent(root);
		}

		XMLOutputter xo = new XMLOutputter();
		xo.setEncoding("ISO-8859-1");
		xo.setIndent(true);
		xo.setIndentSize(2);
		xo.setNewlines(true);

		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			xo.output(doc, fos);
		}
		finally
		{
			fos.close();
		}
	}

	/**
 	 * Refreshes state attributes like the log level
	 * from the parameters
	 **/
	private final void refreshParameters()
	{
		{
			String s = parameters.getString("loglevel", "INFO");
			log.setLevel(parameters.getBoolean("debug", false) ? Log.DEBUG : NullLog.getLogLevel(s));
			iMaxRounds = parameters.getInt("maxrounds", 4);
			iXMLRPCPort = parameters.getInt("xmlrpcport", 11);
			iConcurrentWriters = parameters.getInt("concurrentwriters", 4);
			iConcurrentWriters = iConcurrentWriters > 0 ? iConcurrentWriters : 4;
			String root = parameters.getString("webroot", "");
			setWebRoot(root.equals("") ? "." : root);
		}
	}

	/**
	* Stops the readers and writers and loads them again from the setup file.
	*/
	final void reload()
	{
		readers.stop();
		writers.stop();
		load();
		readers.serve();
	}

	/**
	* Start the Router.
	* Start the serving thread
	*/
	public final void start()
	{
		thread = new Thread(this);
		activeWriters = new ThreadGroup("writers");
		stop_flag = false;
		thread.start();
	}

	/**
	* Stops the Router, after the queue is empty and all writers are done.
	*/
	public void stop()
	{
    while (dq.size() > 0 || activeWriters.activeCount() > 0){
      try {Thread.sleep(100);}catch (InterruptedException e) {}
    }
		stop_flag = true;
		thread.interrupt();
		try {thread.join();}catch (InterruptedException e) {}
		readers.stop();
		writers.stop();

		if (routerXMLRPC != null)
			routerXMLRPC.stop();

			if (cmdline != null)
				cmdline.stop();
		cmdline = null;
	}

	/** The main service loop. It keeps looking for Documents in the queue
	* and hands each of them to the matching writers. */
	private final void serve()
	{
		try
		{
			if (!bInitOK)
				return;

			readers.serve();

			if (cmdline != null)
				cmdline.serve();

			if (routerXMLRPC != null)
				routerXMLRPC.serve(iXMLRPCPort);

			while (!stop_flag)
			{
				if (dq.size() > 0)
				{
					Document d;
	        while ((d = dq.get()) != null && writers != null)
					{
						List<Writer> v;
						v = writers.getMatchingWriters(d);
						log.debug("Finding writers:" + v);
	          for (Writer w : v)
						{
							docsSentToWriters++; // we'll really send it soon
							new RouterThread(this, w, (Document)d.clone(), activeWriters).start();
	          }

						while (activeWriters.activeCount() >= iConcurrentWriters && dq.size() > 0 && !stop_flag)
						{
						 	try
							{
								log.debug("Waiting for writers: " + activeWriters.activeCount() + " are active - waiting on queue " + dq.size());
								Thread.sleep(100);
	          	}
							catch (InterruptedException je)
		      		{
							}
						}
					}
				}

				try
				{
					Thread.sleep(100);
	      }
				catch (InterruptedException je)
	      {
	      }
			}
			log.info("Server shutdown");
		}
		catch (Exception e)
		{
			log.error(e);
		}
	}

	static final void copyright()
	{
		System.out.println("\n\n" + Version.name() + ", " +
											 Version.version() + ", " +
											 Version.date() + "\n" +
											 Version.copyright() + "\n");
	}

	/**
	* Return the total time that the router has been running
	* in milliseconds.
	*/
	long getElapsedTime()
	{
		long currentTime = System.currentTimeMillis();
		long total = currentTime  - startTime;
		return total;
	}

  static final void help()
  {
    copyright();
    System.out.println("Usage: java -classpath <jars> net.torterex.gdr.Router <setup script>");
  }

	@Override
	public final void run()
	{
		serve();
	}

	/**
	* The entry point of this router on the command line. There must be one argument
	* pointing to a filename of the setup script. That script then loads
	* this Router with all its parameters, readers and writers.
	*/
	public static void main(String[] args)
	{
		try
		{
			if (args.length < 1)
			{
				help();
				return;
			}
			String filename = args[0];
			copyright();
			Router r = new Router(new File(filename), new SystemLog(), true);
			r.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
