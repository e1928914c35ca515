package net.torterex.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import lotus.domino.NotesException;

/**
 * Process-wide logger; all state is static, so every setting affects every caller.
 */
public class Log
{
  static String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/util/Log.java 1     23.06.03 15:17 Usr $";
  static boolean m_bNoLogging = false;
  static boolean m_bDebug = false;
  static boolean m_bVerbose = false;
  static boolean m_bLogToFileOnly = false;
  static PrintWriter m_pwLog = null;
  static SimpleDateFormat m_DateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

  public static void setDateFormat(SimpleDateFormat d)
  {
    m_DateFormat = d;
  }

  public static void setPrintWriter(PrintWriter pw)
  {
    m_pwLog = pw;
  }

  public static void setNoLogging(boolean nl)
  {
    m_bNoLogging = nl;
  }

  public static void setVerbose(boolean verbose)
  {
    m_bVerbose = verbose;
  }

  public static void setDebug(boolean debug)
  {
    m_bDebug = debug;
  }

  public static void setLogToFileOnly(boolean b)
  {
    m_bLogToFileOnly = b;
  }

  public static void setDebugFile(String name)
  {
    // The previous writer is dropped first, so an empty name or a failed open leaves file logging
    // off.
    m_pwLog = null;

    if (name == null || "".equals(name))
      return;

    try
    {
      // Autoflush is on, so each println reaches the file at once.
      m_pwLog = new PrintWriter(new FileOutputStream(name), true);
    }
    catch (Exception e)
    {
      System.out.println("Unable to create logfile " + name);
      e.printStackTrace();
    }
  }

  public static boolean getDebug()
  {
    return m_bDebug;
  }

  public static boolean getVerbose()
  {
    return m_bVerbose;
  }

  /**
   * Outputs a string with date and time stamp, and NEWLINE, only to a file. If
   * no file name has been set, nothing typically happens.
   */
  public static void println_to_file(String s)
  {
    // Unlike println, this never writes to the console.
    if (Log.m_bNoLogging)
      return;
    if (Log.m_pwLog != null)
    {
      String stamp = Log.m_DateFormat.format(new java.util.Date());
      Log.m_pwLog.println(stamp + " " + s);
    }
  }

  public static void print_exception(Exception e)
  {
    if (Log.m_bNoLogging)
      return;
    String msg;
    if (e instanceof NotesException)
      msg = ((NotesException)e).text;
    else
      msg = e.getLocalizedMessage();
    if (msg != null)
    {
      // A non-empty message gets a ": " separator; an empty one adds nothing.
      if (msg.length() > 0)
        msg = ": " + msg;
    }
    Log.println("EXCEPTION(" + e.getClass().getName() + ")" + msg);
    // The stack trace goes to the file whenever one is set, but to the console only in debug mode
    // and when not logging to file only.
    if (Log.m_pwLog != null)
      e.printStackTrace(m_pwLog);
    if (Log.getDebug() && !Log.m_bLogToFileOnly)
      e.printStackTrace();
  }

  public static void println(String what)
  {
    if (Log.m_bNoLogging)
      return;
    // Each line starts with the time in m_DateFormat, by default HH:mm:ss.SSS, then a space.
    String stamp = Log.m_DateFormat.format(new java.util.Date());
    Log.println_no_stamp(stamp + " " + what);
  }

  public static void println_no_stamp(String s)
  {
    if (Log.m_bNoLogging)
      return;
    // With m_bLogToFileOnly set and no writer, output goes nowhere.
    if (!Log.m_bLogToFileOnly)
      System.out.println(s);
    if (Log.m_pwLog != null)
      Log.m_pwLog.println(s);
  }

  public static void debug_println(String s)
  {
    if (Log.m_bDebug)
      Log.println("debug: " + s);
  }

  public static void verbose_println(String s)
  {
    if (Log.m_bVerbose)
      Log.println(s);
  }

  public static void debug_time_println(String s, Date d1, Date d2)
  {
    // Prints only in debug mode with both dates set; the figure is d2 minus d1 in milliseconds,
    // framed by blank lines.
    if (Log.m_bDebug & (d1 != null) & (d2 != null))
    {
      String strTime = s + (d2.getTime() - d1.getTime()) + " ms";
      Log.println("\n\n" + strTime + "\n\n");
    }
  }
}
