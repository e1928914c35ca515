/*
 * Runs the console front end of a Router. serve() starts a CMDLineParserThread, which reads
 * commands from standard input and calls the package-private cmd_ methods back. Those methods
 * print reports, or pass exit, reload and kick on to the router. stop() only clears the thread's
 * run flag.
 */
package net.torterex.gdr;

public class CMDLineParser
{
	private static final String id = 
		"$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/CMDLineParser.java 2     20.09.05 9:38 Dev $";

	private Router					parent;
	
	private CMDLineParserThread		lpt;

	CMDLineParser(Router server)
	{
		parent = server;
	}

	public void stop()
	{
		// lpt is assigned only in serve(), so calling this before serve() throws
		// NullPointerException.
		lpt.stopThread();
	}

	public void serve()
	{
		lpt = new CMDLineParserThread(this);
		lpt.start();
	}

	void cmd_exit()
	{
		System.out.println("Starting server shutdown");
		parent.stop();
	}

	void cmd_reload()
	{
		parent.reload();
		System.out.println("Readers and writers reloaded");
	}

	void cmd_show_readers()
	{
		System.out.println(parent.getReaders().report());
	}

	void cmd_show_writers()
	{
		System.out.println(parent.getWriters().report());
	}

	void cmd_kick_reader(String sreader)
	{
		if (sreader != null)
		{
			Reader r = parent.getReaders().getReaderByName(sreader);
			// An unknown reader name is reported on the console rather than raising an error.
			if (r != null)
				r.kick();
			else
				System.out.println("Reader " + sreader + " not found");
		}
	}
	
	void cmd_show_server()
	{
		Router.copyright();
		System.out.println(parent.report());
	}

	void cmd_help()
	{
		String msg = "";
		msg += "EXIT                     Exit server \n";
		msg += "HELP                     Help (Displays this help information)\n";
		msg += "RELOAD                   Reload the readers and writers\n";
		msg += "KICK <reader name>       Kick a reader\n";
		msg += "SHOW                     Show information:\n";
		msg += "    READERS                  Reader specific information\n";
		msg += "    WRITERS                  Writer specific information\n";
		msg += "    SERVER                   Server information\n";
		msg += "    ALL                      All information\n";
		System.out.println(msg);
	}
}
