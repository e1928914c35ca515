package net.torterex.rpc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.torterex.util.Log;

import org.apache.xmlrpc.XmlRpcClient;

public class CRMClient {
  XmlRpcClient client;
  CMDLineParserThread lpt;

  public static void main(String args[]) {
    try {
      new CRMClient(args[0]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A CRM test client.
   * @param url CRM XML-RPC URL
   */
  public CRMClient(String url) {
    try {
      client = new XmlRpcClient(url);
      lpt = new CMDLineParserThread(this);
      welcome();
      lpt.start();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void cmd_getClients() {
    try {
      Vector v = new Vector();
      v.addElement(new Integer(100));
      Vector retv = (Vector) client.execute("crm.getClients", v);
      for (int i = 0; i < retv.size(); i++) {
        System.out.println("Client " + i + " " + retv.elementAt(i));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void cmd_getClient(String id) {
    try {
      Vector v = new Vector();
      v.addElement(id);
      Hashtable h = (Hashtable) client.execute("crm.getClient", v);
      System.out.println("======================================");
      int clientoverhead = 20, total = 0;
      String name, value;
      for (Enumeration e = h.keys(); e.hasMoreElements(); ) {
        name = (String)e.nextElement();
        int namelength = (name.length() + 3) * 2;
        value = (String) h.get(name);
        total += namelength + value.length() + clientoverhead;
        if (value.length() > 50) {
          value = value.substring(0, 50) + "...";
        }
        System.out.println(" " + name + ": " + value);
      }
      System.out.println(" record size (estimate) " + total + " bytes");
      System.out.println("======================================");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void cmd_removeClient(String id) {
    try {
      Vector v = new Vector();
      v.addElement(id);
      String s = (String) client.execute("crm.removeClient", v);
      Log.println("removeClient: " + s);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void cmd_exit() {
    lpt.stopThread();
  }

  public void cmd_addClient() {
    try {
      Hashtable h = new Hashtable();
      BufferedReader d = new BufferedReader(new InputStreamReader(System.in));
      String s = "";
      System.out.flush();
      System.out.println("======================================");
      System.out.print("    Name: ");
      s = d.readLine();
      h.put("name", s);
      System.out.print(" Address: ");
      s = d.readLine();
      h.put("address", s);
      System.out.print("   Phone: ");
      s = d.readLine();
      h.put("phone", s);
      System.out.print("   Email: ");
      s = d.readLine();
      h.put("email", s);
      System.out.println("======================================");

      Vector v = new Vector();
      v.addElement(h);
      Integer i = (Integer) client.execute("crm.addClient", v);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Prints the available commands.
   */
  void cmd_help() {
    String msg = "";
    msg += "EXIT                     Exit server \n";
    msg += "HELP                     Help (Displays this help information)\n";
    msg += "GETCLIENTS               Gets all the clients\n";
    msg += "GETCLIENT id             Gets a client with this id\n";
    msg += "ADDCLIENT                Add a client\n";
    msg += "REMOVECLIENT             Remove a client\n";
    System.out.println(msg);
  }

  void welcome() {
    String msg = "";
    msg += "Welcome to the CRM test client.\n";
    System.out.println(msg);
  }
}
