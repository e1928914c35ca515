package net.torterex.rpc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;

class XmlRpcReflect implements XmlRpcHandler
{
  private Class cls;
  private Object obj;
  private String sHandlerName;

  XmlRpcReflect(String handlerName, Object o)
  {
     obj=o;
     cls=o.getClass();
     sHandlerName=handlerName;
  }

	String htmlFunc(String f, Vector params)
	{
    String s="";
    
    s=(String)params.elementAt(0)+" "+f+"(";
  	for(int i=1;i<params.size();i++)
    {
      if(i>1)
      {
      	s+=", ";
      }
      s+=(String)params.elementAt(i);
    }
    s+=")";
    return s;
	}

	String mkHeader(String title, int fontsize, boolean bClose)
	{
  	String s="";
  	
  	s+="<TABLE WIDTH='100%' BORDER='1' cellspacing='0' cellpadding='3'> ";
  	s+="	<TR BGCOLOR='#CCCCFF'> ";
  	s+="		<TD WIDTH='100%' colspan=2><FONT SIZE=+"+fontsize+">";
	  s+=title;
    s+="    </FONT></td></tr>";
    
    if(bClose) s+="</table>";

    return s;
	}

	// Escapes request-supplied text before it is written into the HTML page
	private static String htmlEscape(String s)
	{
    StringBuffer b = new StringBuffer();
    for(int i=0;i<s.length();i++)
    {
      char c = s.charAt(i);
      if(c=='<') b.append("&lt;");
      else if(c=='>') b.append("&gt;");
      else if(c=='&') b.append("&amp;");
      else if(c=='"') b.append("&quot;");
      else if(c=='\'') b.append("&#39;");
      else b.append(c);
    }
    return b.toString();
	}
	
	String htmlDocument(HttpServletRequest request, HttpServletResponse resp)
	{
    String s="";
    try
    {
    	String bugurl="http://tickets.vendor.example/tickets/gpcaseticket.nsf/frmticket?OpenForm&";
    		bugurl+="product=Acme%20XML-RPC&version="+DominoXMLRPCServlet.Version();
  		ServletOutputStream out = resp.getOutputStream();
		  out.println("<html>");

  		String uri;
  		uri=request.getRequestURI();
      String title = htmlEscape(DominoXMLRPCServlet.VersionName()+" at "+request.getServerName()+":"+request.getServerPort()+uri);
		  out.println("<head><title>"+title+"</title></head>");
		  Vector methods = listMethods();

      out.println(mkHeader(title,3,true));

      out.println("<p>This is ");
      out.println(DominoXMLRPCServlet.VersionName()+", version ");
      out.println(DominoXMLRPCServlet.Version()+" of ");
      out.println(DominoXMLRPCServlet.VersionDate()+" from ");
      out.println("<a href='http://www.vendor.example'>Acme Labs</a>.  ");
      out.println("Please submit a <a href='"+bugurl+"'>bug or feature</a> if you think that this product can be improved.</p>");

      out.println("<p>Information about XML-RPC implementations, specifications and communities can be found at <a href='http://www.xmlrpc.com'>xmlrpc.com</a></p>");

    	out.println(mkHeader("Method Summary",3,false));
	    for(int i=0;i<methods.size();i++)
		  {
  			String func=(String)methods.elementAt(i);
        Vector sigs = methodSignature(func);

        if(sigs.size()==0)
        {
          continue;
        }

        Vector sig = (Vector)sigs.elementAt(0);
      	out.println("<tr><td align=right>"+ (String)sig.elementAt(0)+"</td>");
        String paramlist="";
        for(int j=1;j<sig.size();j++)
        {
      		if(j>1)
      		{
      	  	paramlist+=", ";
      		}
      		paramlist+=(String)sig.elementAt(j);
    		}

  			out.println("<td><a href=\"#"+func+"\"><b><code>"+func+"</code></b></a>("+paramlist+")</td></tr>");

		  }
		  out.println("</table><br/>");

    	out.println(mkHeader("Method Details",3,true));

		  out.println("<br/>");
	    for(int i=0;i<methods.size();i++)
		  {
  			String func=(String)methods.elementAt(i);
        Vector sigs = methodSignature(func);

  			out.println("<a name=\""+func+"\"><!-- --></a>");
  			out.println("<h3>"+func+"</h3>");
  			out.println("<pre>"+htmlFunc(func, (Vector)sigs.elementAt(0))+"</pre>");
  			out.println("<dl><dd>"+methodHelp(func)+"</dd></dl><hr/>");
		  }
      out.println("<font size='-1'><p>");      

      out.println("<p>");
      out.println("Acme, Acme Case and Acme Web are trademarks or registered trademarks of ");
      out.println("<a href='http://www.vendor.example'>Acme Labs</a> in the US, Europe and other countries.</p>");            
      out.println("<p>");      
      out.println(DominoXMLRPCServlet.VersionCopyrightHTML());
      out.println("</p>");      
      out.println("</font></html>");      
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	s=e.toString();
    }
		return s;
	}
	
	private static String XMLRPCTypeName(Class type)
	{
    if(type == Integer.TYPE)
    	return "int";
    else
    if(type == String.class)
    	return "string";
    else
    if(type == Vector.class)
    	return "array";
    else
    if(type == Hashtable.class)
    	return "struct";
    else
    if(type==java.lang.Boolean.TYPE)
    	return "boolean";
    else
    if(type==java.lang.Double.TYPE)
	    return "double";
    else
    if(type==java.util.Date.class)
    	return "dateTime.iso8601";
    else
    if(type.isArray() &&
      (type.getComponentType() == Byte.TYPE))
    	return "base64";
    else
    if(type == Object.class)
    	return "any";
    else
			return "unsupported type: "+type.toString();
	}

	public Vector listMethods() throws XmlRpcException
	{
  	Method[] methods=cls.getMethods();
  	
  	Vector v = new Vector();
  	v.addElement(new String("system.listMethods"));
  	v.addElement(new String("system.methodHelp"));
  	v.addElement(new String("system.methodSignature"));

  	for(int i=0;i<methods.length;i++)
  	{
    	Method m=methods[i];
      if(m.getDeclaringClass().getName().equals("java.lang.Object")) continue;
      if(v.contains(sHandlerName+"."+m.getName())) continue;
    	v.addElement(sHandlerName+"."+m.getName());
  	}

  	return v;
	}

	Vector methodSignature(String methodName)
			throws XmlRpcException
	{
    Vector v = new Vector();

    if(methodName.equals("system.methodSignature"))
    {
      Vector sig = new Vector();
      sig.addElement(new String("array"));
      sig.addElement(new String("string"));
      v.addElement(sig);

      return v;
    }

		if(methodName.equals("system.methodHelp"))
		{
			Vector sig = new Vector();
			sig.addElement(new String("string"));
			sig.addElement(new String("string"));
			v.addElement(sig);

			return v;
		}

    if(methodName.equals("system.listMethods"))
    {
      Vector sig = new Vector();
      sig.addElement(new String("array"));
      v.addElement(sig);

      return v;
    }

  	Method[] methods=cls.getMethods();

  	for(int i=0;i<methods.length;i++)
  	{
    	Method m=methods[i];
      if(m.getDeclaringClass().getName().equals("java.lang.Object")) continue;
			String fullName = sHandlerName+"."+m.getName();
			if(fullName.equals(methodName))
    	{
				Vector sig = new Vector();
        sig.addElement(XMLRPCTypeName(m.getReturnType()));
        Class[] paramTypes = m.getParameterTypes();
        for(int j=0;j<paramTypes.length;j++)
        {
        	sig.addElement(XMLRPCTypeName(paramTypes[j]));
        }
        v.addElement(sig);
      }
    }
  	return v;
	}

	String methodHelp(String methodNameWithHandler)
			throws XmlRpcException
	{
    if(methodNameWithHandler.equals("system.methodSignature"))
    {
      return "Returns a array of signatures for this function or empty if the function doesn't exist.  Each function can have multiple signatures and each signature is an array, ['return type', 'param1',...,'paramN']";
    }
		else
    if(methodNameWithHandler.equals("system.methodHelp"))
    {
      return "Returns a help string describing the function or empty if the function doesn't exist.  The string can contain HTML";
    }
		else
    if(methodNameWithHandler.equals("system.listMethods"))
    {
      return "Returns a array of strings with the function names";
    }

		String help = "";

    String methodName=methodNameWithHandler;
    int dot=methodNameWithHandler.lastIndexOf(".");
    if(dot==-1) return help;

    methodName = methodNameWithHandler.substring(dot+1);

		try
		{
  		String helpFieldName = methodName.concat("_help");

	  	Field helpField = cls.getField(helpFieldName);

  		help = (String) helpField.get(obj);
		}
		catch(Exception e)
		{
		}

  	return help;
	}

	public Object execute(String method, Vector params)
			throws Exception
  {
    if(method.equals("listMethods"))
      return listMethods();
    else
    if(method.equals("methodSignature"))
      return methodSignature((String)params.elementAt(0));
    else
		if(method.equals("methodHelp"))
		  return methodHelp((String)params.elementAt(0));
		else
  		throw new Exception("Unknown method "+method);
  }
}
