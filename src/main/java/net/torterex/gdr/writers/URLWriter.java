package net.torterex.gdr.writers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import net.torterex.gdr.Base64;
import net.torterex.gdr.IO;
import net.torterex.gdr.Parameter;
import net.torterex.gdr.Writer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * URLWriter - writes the body of the recieved document to a URL. Support of several 'methods' is provided
 */

public class URLWriter extends Writer {
  private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/writers/URLWriter.java 1     23.06.03 15:18 Abc $";

  private static String[][] paramInfo =
  {
    {
      "url",
      "default empty, mandatory, the URL to write to."
    },
    {
      "user",
      "default empty, optional, the username for the session"
    },
    {
      "password",
      "default empty, optional, the password for the session"
    },
    {
      "method",
      " default XML, mandatory, there are two possibilities:<ul>"
      + "<li>XML The document will be sent, URLEncoded as post data to the url.</li><li>PARAMETERS All the items will be sent as a name=value pairs as post data to the url.</li>"
      + "</ul>"
    },
    {
      "successreply",
      "default empty, optional, specifies the reply from the url upon success. If this is specified an error is raised if this string isn not replied from the url,and the document will be put back into the que"
    },
    {
      "maxretries",
      "default 10, optional, specifies the number of retries when read/write fails"
    },
    {
      "readretriesdelay",
      "default 100, optional, specifies the number of milliseconds to wait before retrying to read from the url"
    },
    {
      "writeretriesdelay",
      "default 100, optional, specifies the number of milliseconds to wait before retrying to write to the url"
    },
  };

  public Hashtable getKnownParameters() {
    Hashtable h = super.getKnownParameters();
    for (int i = 0; i < paramInfo.length; i++) {
      String name = paramInfo[i][0];
      Parameter p = new Parameter(name, null);
      p.setDescription(paramInfo[i][1]);
      h.put(name, p);
    }
    return h;
  }

  public URLWriter() {
    parameters.putString("url", "");
    parameters.putString("user", "");
    parameters.putString("password", "");

    parameters.putString("method", "XML");
    parameters.putString("successreply", "");
    parameters.putInt("maxretries", 10);
    parameters.putInt("readretriesdelay", 100);
    parameters.putInt("writeretriesdelay", 100);
  }

  /**
   * Return the type of the Writer.
   * @return the type of the Writer
   */
  public String getType() {
    return "URLWriter";
  }

  /**
   * Called for each incoming document to "write" it somewhere
   * @param d - the incoming document
   * @return 0 to indicate success, otherwise the document will be put back into the que
   *         and the route will be disabled
   */
  public int write(Document d) {
    new LinkedList();

    try {
      String stype, surl;
      stype = parameters.getString("method");
      surl = parameters.getString("url");
      if (parameters.getString("p1", null) != null) {
        surl = parameters.getParametricString(surl);
      }

      router.getLog().info(getType() + getName() + " writing to " + surl);

      String msg = "";

      String authorization = null;
      if (parameters.getString("user").length() > 0) {
        String user = parameters.getString("user");
        String pass = parameters.getString("password");
        String s = user + ":" + pass;
        String s1 = new String(Base64.encode(s.getBytes("UTF-8")));
        authorization = "Basic " + s1;
      }

      if (stype.equalsIgnoreCase("XML")) {
        router.getLog().debug("sendig XML doc");
        StringWriter sw = new StringWriter();
        XMLOutputter putter = IO.makeXMLOutputter(this);
        putter.output(d, sw);
        msg = URLEncoder.encode(sw.toString());
      }
      else if (stype.equalsIgnoreCase("PARAMETERS")) {
        router.getLog().debug("sendig parameters");
        Element items = d.getRootElement().getChild("items");
        if (items == null) {
          throw new Exception(getType() + "." + getName() + " ERROR: Missing <items>");
        }

        for (Iterator i = items.getChildren().iterator(); i.hasNext(); ) {
          Element e = (Element) i.next();
          String name = e.getAttributeValue("name");
          String value = e.getText();
          msg += name + "=" + URLEncoder.encode(value) + "&";
          router.getLog().debug(msg);
        }
      }
      else {
        throw new Exception(getType() + "." + getName() + " ERROR: unsupported method '" + stype + "'");
      }

      if (msg.length() == 0) {
        router.getLog().info(getType() + "." + getName() + " Nothing to write!");
        return 0;
      }

      int retries = parameters.getInt("maxretries");
      if (retries < 0) {
        retries = 10;
      }

      boolean bWritingDone = false; //Writing not done yet
      boolean bReadingDone = false; //Reading not done yet

      while (retries > 0) {
        try {

          URL url = new URL(surl);
          URLConnection urlc = url.openConnection();
          urlc.setDoOutput(true);
          if (authorization != null) {
            urlc.setRequestProperty("Authorization", authorization);
          }

          if (!bWritingDone) {
            PrintWriter out = new PrintWriter(urlc.getOutputStream());
            out.println(msg);
            out.close();
            bWritingDone = true;
            router.getLog().info(getType() +getName() + " done writing to " + surl);
          }

          if (!bReadingDone) {
            BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
            String inputLine;
            String msgIn = "";
            while ( (inputLine = in.readLine()) != null) {
              msgIn += inputLine;
            }
            in.close();
            bReadingDone = true;

            router.getLog().info(getType() + "." + getName() + " url '" + url + "' returns '" + msgIn + "'");
            String success = parameters.getString("successreply");
            if (success.length() > 0) {
              if (success.equals(msgIn)) {
                return 0;
              }
              else {
                router.getLog().info(getType() + "." + getName() + " expected '" + success + "'");
                return (1);
              }
            }
          }

          return 0;
        }
        catch (Exception e) {
          router.getLog().error(e);
          String what = bWritingDone? "reading" : "writing" ;
          router.getLog().info(getType() + "." + getName() + " I'll try " + what + " again " + retries + " times");
          if (retries > 1) {
            int nSleep;
            if (bWritingDone) {
              nSleep = parameters.getInt("readretriesdelay");
            } else {
              nSleep = parameters.getInt("writeretriesdelay");
            }
            router.getLog().info("Sleeping for "+ nSleep + "ms");
            Thread.sleep(nSleep);
          }
          bWritingDone = false; // the next connection posts the document again
          retries--;
        }
      }
      if (bReadingDone && bWritingDone){
        return (0);
      }else {
        return (1);
      }
    }
    catch (Exception ne) {
      setError("writing", ne);
      router.getLog().error(ne);
      return 1;
    }
  }

  public static String getDescription() {
    return "The URLWriter writes the incoming document to a URL and waits for an answer " +
        "which can be used to determine wheter or not the action was a success. " ;
  }

  public static String getDocumentDesc() {
    return ("The incoming document is written directly to the url.  There are no special format requirements for the document." +
           "");
  }
}
