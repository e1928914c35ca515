package net.torterex.gdr.writers;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

import net.torterex.gdr.IO;
import net.torterex.gdr.Parameter;
import net.torterex.gdr.Writer;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * SocketWriter - writes the incoming document to a socket connection. Together with SocketReader
 * a simple router cluster can be implemented.
 */

public class SocketWriter extends Writer {
  private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/writers/SocketWriter.java 1     23.06.03 15:18 Abc $";

  private Socket socket = null;

  private BufferedReader in;

  int port = 5850;

  String host = "localhost";

  private static String[][] paramInfo =
  {
    {
      "host", "default 127.0.0.1, mandatory, the host used."
    },
    {
      "port", "default 5850, mandatory, the port number used. Make sure that this port is open to the machine which is going to send documents"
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

  public SocketWriter() {
    parameters.putInt("port", 5850);
    parameters.putString("host", "127.0.0.1");
  }

  public void init() {
    super.init();
    port = parameters.getInt("port", 5850);
    host = parameters.getString("host", "localhost");
  }

  /**
   * Return the type of the Writer.
   * @return the type of the Writer
   */
  public String getType() {
    return "SocketWriter";
  }

  /**
   * Called for each incoming document to "write" it somewhere
   * @param d - the incoming document
   * @return 0 to indicate success, otherwise the document will be put back into the que
   *         and the route will be disabled
   */
  public int write(Document d) {
    try {
      router.getLog().info(getType() + " writing to " + host + ":" + port);
      socket = new Socket(host, port);
      XMLOutputter xmlout = IO.makeXMLOutputter(this);
      xmlout.output(d, socket.getOutputStream()); // xml file output to socket
      socket.close();
      return 0;
    }
    catch (IOException e) {
      setError("writing", e);
      router.getLog().error(e);
      return 1;
    }
  }

  public static String getDescription() {
    return ("The SocketWriter is a special writer which sends the incoming document through a socket " +
            "connection to a specific port on a server. SocketWriter comes paired with a SocketReader.  " +
            "The pair is able to send documents over TCPIP allowing other programs to send the router " +
            "some documents to process and for other instances of the router to share documents. " );
  }

  public static String getDocumentDesc() {
    return ("This writer sends all incoming documents to the host.");
  }
}
