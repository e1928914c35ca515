/*
 * Reads console commands line by line from System.in and hands each one to a CMDLineParser method,
 * matching it without regard to case. The outer loop wraps System.in in a fresh reader after an
 * IOException, so the console keeps working. Both loops end once stopThread clears the flag, and
 * the thread returns at end of input.
 */
package net.torterex.gdr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class CMDLineParserThread extends Thread
{
	private static final String id = 
		"$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/CMDLineParserThread.java 1     23.06.03 15:18 Dev $";

	/**
	 * volatile so that the write made by stopThread on another thread is seen by the loop tests in
	 * run().
	 */
	volatile boolean		thread_run;
	CMDLineParser		parent;

	public CMDLineParserThread(CMDLineParser parent)
	{
		super("CMDLineParserThread");
		this.parent = parent;
	}

	public void stopThread()
	{
		thread_run = false;
	}

	public void run()
	{
		BufferedReader d;
		String s;

        thread_run = true;

        while (thread_run)
        {
            d = new BufferedReader(new InputStreamReader(System.in));

            try
            {
    			while (thread_run) 
    			{
    				s = "";

    				System.out.flush();
    				System.out.print(">");
    				
    				
    				// Blocks until a line arrives, so a stop request takes effect only after the
    				// next line or end of input.
    				s = d.readLine();			// Read line
    				if (s == null)				// end of input: no more commands
    					return;
    				
    				if (s.equalsIgnoreCase("help"))
    				{
    					parent.cmd_help();
    				}
    				else if (s.equalsIgnoreCase("exit"))
    				{
    					parent.cmd_exit();
    				}
    				else if (s.equalsIgnoreCase("reload"))
    				{
    					parent.cmd_reload();
    				}
    				else if (s.equalsIgnoreCase("show readers"))
    				{
    					parent.cmd_show_readers();
    				}
    				else if (s.equalsIgnoreCase("show writers"))
    				{
    					parent.cmd_show_writers();
    				}
    				else if (s.equalsIgnoreCase("show server"))
    				{
    					parent.cmd_show_server();
    				}
    				else if (s.equalsIgnoreCase("show java properties"))
    				{
						System.getProperties().list(System.out);
    				}
    				else if (s.equalsIgnoreCase("show all"))
    				{
    					parent.cmd_show_server();
    					parent.cmd_show_readers();
    					parent.cmd_show_writers();
    				}
    				else if (s.toLowerCase().startsWith("kick"))
    				{
    					// The name starts after the fifth character, which is skipped unread. For
    					// example, "kick r1" (length 7) gives "r1", "kickr1" gives "1", "kick "
    					// gives an empty name, and a bare "kick" (length 4) gets the message.
    					if (s.length() < 5)
    						System.out.println("You have to specify which reader to kick");
    					else
    					{
						    String r = s.substring(5);
						    parent.cmd_kick_reader(r);
    					}
    				}
    				else if (s.equals(""))
    					System.out.println(">");
    				else
    					System.out.println("Command or option not recognised");
    			}
            } catch (IOException e)
            {
                // After the trace is printed, control returns to the outer loop, which builds a
                // new reader if the flag is still set.
                e.printStackTrace();
            }
        }
	}
}
