package net.torterex.rpc;

import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torterex.util.Log;

import org.apache.xmlrpc.XmlRpcServer;

public class CalendarServlet extends HttpServlet {

    private static String ssid="$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/rpc/CalendarServlet.java 2     20.09.05 9:38 dev $";

    private static String the_version = "0.1.0";
    private static String the_date = "12.06.2002";
    private static String the_copyright =
		"Copyright (C) 2002 Sample Corp.  All rights reserved."; 
    private static String the_copyright_html =
		"Copyright (C) 2002 <a href='http://www.vendor.example'>Sample Corp.</a>  All rights reserved."; 
    private static String the_name = "GoPro Calendar XML-RPC"; 

    static String VersionName() {
	return the_name;
    }

    static String Version() {
	return the_version;
    }

    static String VersionDate() {
	return the_date;
    }

    static String VersionCopyrightHTML() {
	return the_copyright_html;
    }

    XmlRpcServer xmlrpc;
    XmlRpcReflect xrr;
    CalendarServer server;

// and here is the code doing the initialization
    @Override
    public void init(ServletConfig conf) {
	try
	{
		// check if we must enable debug
		String debug = conf.getInitParameter("debug");
		if (debug != null)
			Log.setDebug(true);

		// check which debug file we must use
		String debugfile = conf.getInitParameter("debugfile");
		if (debugfile != null) {
			Log.setDebug(true);
			Log.setDebugFile(debugfile);
		}

		Log.debug_println("XMLRPCCalendarServlet::init");

		xmlrpc = new XmlRpcServer();

		String handlerName = "calendar";
		String handlerType = "Calendar";
		server =  new CalendarServer();
		xmlrpc.addHandler(handlerName, server);

		xrr = new XmlRpcReflect(handlerName, server);
		xmlrpc.addHandler("system", xrr);

		String msg = "\n\n";
		msg += the_name+", version "+the_version+" of "+the_date+"\n";
		msg += " "+the_copyright+"\n";
		msg += " Added "+handlerType+" handler '"+handlerName+"'\n";
		msg += "\n";
		Log.println_no_stamp(msg);

		super.init(conf);
	} catch (Exception e) {
		e.printStackTrace();
	}
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
	try
	{
	    byte[] result = xmlrpc.execute(req.getInputStream());
	    resp.setContentType("text/xml");
	    resp.setContentLength(result.length);
	    OutputStream out = resp.getOutputStream();
	    out.write(result);
	    out.flush();
	}
	catch (Exception e)
	{
	    Log.print_exception(e);
	}
    }
    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
	try
	{
		Log.debug_println("CalendarServlet::doGet");
	    resp.setContentType("text/html");
	    xrr.htmlDocument(req,resp);
	}
	catch (Exception e)
	{
	    e.printStackTrace(System.out);
	}
    }
}
