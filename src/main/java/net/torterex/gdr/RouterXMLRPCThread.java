package net.torterex.gdr;

import is.hugvit.log.Log;

import java.net.InetAddress;

import org.apache.xmlrpc.WebServer;

class RouterXMLRPCThread extends Thread
{
	RouterXMLRPC parent;

	WebServer ws;
	RouterXMLRPCHandler rxh;
	Router router;
	volatile boolean thread_run;
	int port;

	final int THREAD_SLEEP = 100; // milliseconds

	public RouterXMLRPCThread(RouterXMLRPC parent, int port)
	{
		super("RouterXMLRPCThread");
		this.parent = parent;
		this.port = port;
		this.router = parent.router;
		setDaemon(true); // the web server's threads inherit it, so they do not keep the router up after EXIT
	}

	public void shutdown()
	{
		if (ws != null)
		{
			ws.shutdown();
			ws = null;
			rxh = null;
		}
		thread_run = false;
		try
		{
			Thread.sleep(THREAD_SLEEP + 1000);
		}
		catch (Exception e)
		{
		}
		router.getLog().info("XMLRPC shutdown");
	}

	@Override
	public void run()
	{
		Log log = router.getLog();
		try
		{
			// only this machine reaches the handler unless the router is set visible
			ws = router.getParameters().getBoolean("visible", false) ? new WebServer(port) : new WebServer(port, InetAddress.getLoopbackAddress());
			rxh = new RouterXMLRPCHandler( parent.getRouter() );
			ws.addHandler("gdr", rxh);
			ws.start(); // start it
			log.info("XMLRPC Created WS, will now go to sleep");
			thread_run = true;
			while (thread_run)
			{
				try
				{
					Thread.sleep(THREAD_SLEEP);
				}
				catch (Exception e)
				{
				}
			}
			log.debug("XMLRPC going down");
		}
		catch (Exception e)
		{
			log.error(e);
		}
	}
}
