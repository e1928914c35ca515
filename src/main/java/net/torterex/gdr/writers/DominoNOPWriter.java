package net.torterex.gdr.writers;

import java.util.Hashtable;

import lotus.domino.Session;

import net.torterex.gdr.DominoHelper;
import net.torterex.gdr.Parameter;
import net.torterex.gdr.Writer;

import org.jdom.Document;

/**
 * A NOPWriter is a writter which doesn't do anything nor transform the document.
 * Useful when some other component in the router does the writting
 *
 */
public class DominoNOPWriter extends Writer
{
	private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/writers/DominoNOPWriter.java 2     20.09.05 9:38 Usr $";

	protected DominoHelper dh;

	/**
	 * Each row is a parameter name and its description. Defaults are not stored here; sessiontype
	 * falls back to server in init().
	 */
	private static String[][] paramInfo =
		{
			{
				"sessiontype",
				"default <code>server</code>, optional, specifies the type of connection used to Lotus Domino"
					+ " server. Possible values are: "
					+ "<ul><li><code>iiop</code> for to use the CORBA "
					+ "connection classes for Domino. When using <code>iiop</code> the user, "
					+ "server and password parameters are mandatory."
					+ "<li><code>server</code> which is proper when running on a Lotus Domino Server"
					+ "<li><code>local</code> when using the local installation of Lotus Notes"
					+ " to access the server."
					+ "When using <code>local</code> the user and password parameters are "
					+ "mandatory.</ul>" },
			{ "user", "default empty, optional username for the session" },
			{ "password", "default empty, optional password for the session" },
			{ "server", "default empty, mandatory, the server" }};
	/**
	 * Get a list of nown parameters and their description
	 */
	@Override
	public Hashtable getKnownParameters()
	{
		// Entries are added to the superclass table, so a name already there is replaced.
		Hashtable h = super.getKnownParameters();
		for (int i = 0; i < paramInfo.length; i++)
		{
			String name = paramInfo[i][0];
			// The value stays null; the real value is read from parameters when it is used.
			Parameter p = new Parameter(name, null);
			p.setDescription(paramInfo[i][1]);
			h.put(name, p);
		}
		return h;
	}

	/**
	 * Returns the connected domino session
	 * 
	 * @return The connected session
	 */
	public Session getSession()
	{
		return dh.getSession();
	}
	
	/* (non-Javadoc)
	 * @see net.torterex.gdr.Writer#init()
	 */
	@Override
	public void init()
	{
		super.init();
		// The helper must exist before initThread, term and write run, since they all use dh
		// without a null check.
		dh = new DominoHelper(this, parameters.getString("sessiontype", "server"));
		// Thread setup runs before the session is opened by init().
		dh.initThread();
		dh.init();
	}

	/**
	 * Closes connection to domino
	 */
	@Override
	public void term()
	{
		dh.termThread();
		dh.term();
	}
	/**
	 * Inits the thread
	 */
	@Override
	public void initThread()
	{
		dh.initThread();
	}

	/**
	 * terminates the domino thread
	 */
	@Override
	public void termThread()
	{
		dh.termThread();
	}
	
	/**
	* @see DominoWriter#getType()
	**/
 @Override
 public String getType()
 {
   return "DominoNOPWriter";
 }

	/* (non-Javadoc)
	 * @see net.torterex.gdr.Writer#write(org.jdom.Document)
	 */
	@Override
	public int write(Document doc)
	{
		try
		{
			// The returned flag is ignored. Only an exception makes this writer return 1, and the
			// document passes through unchanged.
			dh.checkConnection();
			return 0;
		} catch (Exception e)
		{
			setError("writing", e);
			router.getLog().error(e);
			return 1;
		}
	}

	/* (non-Javadoc)
	 * @see net.torterex.gdr.Transformer#getDescription()
	 */
	public static String getDescription()
	{
		return "The DominoNOPWriter is identical to NOPWriter but adds a Lotus Domino session which can be accessed via <code>theio.getSession()</code>";
	}

	/* 
	 * (non-Javadoc)
	 * @see net.torterex.gdr.Transformer#getDocumentDesc()
	 */
	public static String getDocumentDesc()
	{
		return "The incoming document can be of any type";
	}

}
