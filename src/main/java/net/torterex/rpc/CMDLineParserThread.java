package net.torterex.rpc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class CMDLineParserThread extends Thread { // reads console commands and passes them to the CRM client
  volatile boolean thread_run;
  CRMClient parent;

  public CMDLineParserThread(CRMClient crmclient) {
    parent = crmclient;
  }

  public void stopThread() {
    thread_run = false;
  }

  public void run() {
    thread_run = true;
    while (thread_run) {

      BufferedReader d = new BufferedReader(new InputStreamReader(System.in));
      try {
        while (thread_run) {
          String s = "";
          System.out.flush();
          System.out.print(">");
          s = d.readLine();
          if (s == null) // end of input: no more commands
            return;

          if (s.equalsIgnoreCase("addclient")) {
            parent.cmd_addClient();
          }
          else if (s.equalsIgnoreCase("getclients")) {
            parent.cmd_getClients();
          }
          else if (s.toLowerCase().startsWith("getclient")) {
            if (s.length() <= 10) {
              System.out.println("You have to specify which client to get");
              continue;
            }
            String r = s.substring(10);
            r = r.trim();
            System.out.println(r);
            parent.cmd_getClient(r);
          }
          else if (s.toLowerCase().startsWith("removeclient")) {
            if (s.length() <= 13) {
              System.out.println("You have to specify which client to remove");
              continue;
            }
            String r = s.substring(13);
            r = r.trim();
            System.out.println(r);
            parent.cmd_removeClient(r);
          }
          else if (s.equalsIgnoreCase("exit")) {
            parent.cmd_exit();
          }
          else if (s.equalsIgnoreCase("help")) {
            parent.cmd_help();
          }
          else if (s.equals("")) {
            System.out.print(">");
          }
          else {
            System.out.println("Command or option not recognised");
          }
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
