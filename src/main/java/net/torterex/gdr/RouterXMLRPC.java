/*
 * Owns the XML-RPC server thread for a router: serve starts a RouterXMLRPCThread on the given port
 * unless the port is 0, and stop shuts it down if one was started.
 */
package net.torterex.gdr;

public class RouterXMLRPC
{
	Router router;
	RouterXMLRPCThread rxt = null;

	public RouterXMLRPC(Router router)
	{
		this.router = router;
	}

	public Router getRouter()
	{
		return router;
	}

	public void stop()
	{
		if (rxt != null)
			rxt.shutdown();
	}

	public void serve(int port)
	{
		if (port == 0)
		{
			router.getLog().info("XMLRPC disabled because of a 0 port");
			return;
		}
		try
		{
			rxt = new RouterXMLRPCThread(this, port);
			rxt.start();
			router.getLog().info("XMLRPC started on port " + port);
		}
		catch (Exception e)
		{
			router.getLog().error("Unable to start XMLRPC on port " + port, e);
			return;
		}
	}
}
