package net.torterex.rpc;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import net.torterex.util.Log;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpc;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class SimpleCRMServer
{
	Document clients;
	String filename;
	public SimpleCRMServer(String filename)
	{
		boolean bDebug;
		this.filename=filename;
		
		SAXBuilder builder = new SAXBuilder();
		try
		{
			File file = new File (filename);
			clients = builder.build(file);

			int port = Integer.parseInt(clients.getRootElement().getChild("port").getText());
			
			String debug = clients.getRootElement().getChild("debug").getText(); 
			bDebug=false;
			if(debug.equals("true")) bDebug=true;
			Log.println("Attemting to start server on port "+port+"...");
			
			WebServer server = new WebServer(port);
			XmlRpc.setDebug(bDebug);
			Log.println("Started server on port "+port);
			
			server.addHandler("crm", this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public int saveClients(int wdc)
	{
		try
		{
			Log.println("saveClients in");
			XMLOutputter xo = new XMLOutputter("  ",true,"ISO-8859-1");
			xo.output(clients, new FileOutputStream(filename));
			Log.println("saveClients out");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public int addClient(Hashtable h)
	{
		try
		{
			Log.println("addClient in");
			Element client = new Element("client");
			clients.getRootElement().getChild("clients").addContent(client);
			client.setAttribute("id", String.valueOf(System.currentTimeMillis()));
			client.setAttribute("name", (String)h.get("name"));
	
			Element items = new Element("items");
			client.addContent(items);
	
			Enumeration e = h.keys();
			while(e.hasMoreElements())
			{
				Element item = new Element("item");
				String name = (String)e.nextElement();
				item.setAttribute("name", name);
				item.addContent((String)h.get(name));
				items.addContent(item);
			}
			saveClients(0);
			Log.println("addClient out");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public Vector getClients(int max)
	{
		Log.println("getClients in");
		Vector v = new Vector();
		try
		{
			Iterator i = clients.getRootElement().getChild("clients").getChildren().iterator();
			int j=0;
			while(i.hasNext())
			{
				Element client = (Element)i.next();
				String id = client.getAttributeValue("id");
				String name = client.getAttributeValue("name");
				v.add(id+"#&#"+name);
				j++;
				if(j>=max) break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Log.println("getClients out");
		return v;
	}
	
	public Hashtable getClient(String id)
	{
		Log.println("getClient in");
		Hashtable h = new Hashtable();
		boolean bFound=false;
		try
		{
			Iterator i = clients.getRootElement().getChild("clients").getChildren().iterator();
			while(i.hasNext())
			{
				Element client = (Element)i.next();
				String tmpid = client.getAttributeValue("id");
				if(id.equals(tmpid))
				{
					bFound=true;
					h.put("id", id);
					Iterator ii = client.getChild("items").getChildren().iterator();
					while(ii.hasNext())
					{
						Element e = (Element)ii.next();
						h.put(e.getAttributeValue("name"), e.getText());
					}
					break;
				}
			}
			if(!bFound) h.put("Sorry", id+" not found");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Log.println("getClient out");
		return h;
	}

	public String removeClient(String id)
	{
		Log.println("removeClient in");

		boolean bFound=false;
		String ret="Client "+id+" removed";
		try
		{
			Iterator i = clients.getRootElement().getChild("clients").getChildren().iterator();
			while(i.hasNext())
			{
				Element client = (Element)i.next();
				String tmpid = client.getAttributeValue("id");
				if(id.equals(tmpid))
				{
					clients.getRootElement().getChild("clients").removeContent(client);
					bFound=true;
					saveClients(0);
					break;
				}
			}
			if(!bFound) ret = "Unable to remove client " + id + ". ID not found";
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Log.println("removeClient out");
		return ret;
	}

	public static void main(String[] args)
	{
		try
		{
			new SimpleCRMServer(args[0]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
