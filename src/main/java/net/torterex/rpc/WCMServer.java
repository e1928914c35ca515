package net.torterex.rpc;

import java.util.Vector;

public interface WCMServer extends Server
{
	public String ssid="$Header: /acme/products/Acme_Web_for_J2EE/src/net/NET/gopro/rpc/WCMServer.java 1     23.06.03 15:17 Usr $";
	public Vector getPagesByName(int nParentId, String nameOfPage, int type_id, Vector def);
}
