package net.torterex.rpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.torterex.util.Log;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;

public class TestServlet extends HttpServlet implements XmlRpcHandler
{
  XmlRpcServer xmlrpc;

  public String echoString(String s)
  {
		Log.println(s);
  	return s;
  }

  public Object execute(String method, Vector params) throws Exception
  {
   	if(method.equals("echo") )
      return params;

    return null;
  }

  byte[] getInputStreamAsByteBuffer(InputStream is)
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();

    try
    {
      byte[] tmp = new byte[100];

      int len;

      while( (len = is.read(tmp)) > 0)
      {
      	buf.write(tmp,0,len);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    return buf.toByteArray();
  }

  @Override
  public void init(ServletConfig conf)
  {
    try
    {
      Log.println("TestServlet::init");

      xmlrpc = new XmlRpcServer();
      xmlrpc.addHandler("test", this);

      Log.setDebugFile("c:\\test.log");
      
      super.init(conf);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp)
  {
    try
    {
      Log.println(this.getClass().getName()+"::doPost");
      /*
        Pass the request body to the xmlrpc handler, which parses and
        processes it and returns the response bytes that are sent back
        to the client.
      */

      byte[] inB  = getInputStreamAsByteBuffer(req.getInputStream());
      byte[] outB = xmlrpc.execute(new ByteArrayInputStream(inB));

      resp.setContentType("text/xml");
      resp.setContentLength(outB.length);

      OutputStream out = resp.getOutputStream();
      String inS = new String(inB,0,inB.length);
      String outS = new String(outB,0,outB.length);

      Log.println_to_file("\nInput message--------------------------\n"+inS);
      Log.println_to_file("\nOutput message-------------------------:\n"+outS);

      out.write(outB);
      out.flush();
    }
    catch(Exception e)
    {
			Log.print_exception(e);
    }
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
  {
 		try
	 	{
    	ServletOutputStream out = resp.getOutputStream();
	    out.println("<html>");
				out.println("<h1>"+this.getClass().getName()+"</h1>");
				out.println("<h2>"+(new Date().toString())+"</h2>");
      out.println("</html>");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
  }
}
