/*
 * Base type for readers: it turns input into JDOM documents, runs each through execute and puts
 * the results into the router's document queue. Settings live in the inherited parameters object,
 * with their descriptions in paramInfo. The read counters and the volatile kick flag are shared
 * with the ReadersThread that Readers.serve stores in the thread field. kick sets the flag and
 * interrupts that thread, which then calls readAndExecute and clears the flag. Subclasses supply
 * read(), and read(n) sets maxreturn to n around one call to it.
 */
package net.torterex.gdr;

import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 *    Abstract Reader class.
 *    Reads a document and converts into GDR-xml.
 *
 *    A Reader must subclass from this class.
 */

public abstract class Reader extends IO {
   /**
    * Kept as a constant and not read anywhere in this class.
    */
   private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/Reader.java 1     23.06.03 15:18 Dev $";
   /**
    * totalRead counts every document taken from read(), whether by the thread or through the
    * stream path, and totalManualRead counts only the stream path.
    */
   private int totalRead = 0;
   private int totalManualRead = 0;
   private int totalKicked = 0;
   private Date lastRead = null;
   /**
    * Volatile because callers of kick set it while the reader thread clears it, and kickAndWait
    * polls it from a third thread.
    */
   private volatile boolean bkick = false;
   ReadersThread thread;

   /**
    * Each row holds a parameter name and its HTML description; getKnownParameters turns the rows
    * into Parameter entries.
    */
   private static String[][] paramInfo = {
      { "interval", "default 0, optional " +
                    "Number of seconds between invokation of the " +
                    "reader. Default is 0 which means that it will not be " +
                    "automatically invoked, but can be read via the servlet " +
                    "access or kick started." },
      { "maxreturn", "default 0, optional, " +
                    "Max number of documents returned. Default is 0 which means " +
                    "that all documents found will be returned." },
      { "runonstartup", "default false, optional, " +
                    "specifies whether or not the reader should be run when the " +
                    "router is started or reloaded." },
      { "xmlencoding", "default ISO-8859-1, optional, " +
                    "specifies the character encoding upon generating the XML document",},
      { "xmlexpandemptyelements", "default false, optional, " +
                    "if specified, empty elements are expanded from &lt;element/&gt; to &lt;element&gt;&lt;/element&gt;" },
      { "xmlindent", "default false, optional, " +
                    "specifies wheter or not to indent the XML document" },
      { "xmlindentsize", "default 3, optional, " +
                    "sets the indent size; an indent-size of 4 would result " +
                    "in the indentation being equivalent to four spaces" },
      { "xmlnewlines", "default false, optional, " +
                    "sets wheter or not newlines will be output" },
      { "xmlomitdeclaration", "default false, optional, " +
                    "sets wheter the XML declaration <code><? xml version=\"1.0\" ... ?></code> " +
                    "will be output in the XML document." },
      { "xmlomitencoding", "default false, optional, " +
                    "Sets wheter the character encoding part of the XML declaration " +
                    "&lt;? .. encoding=\"ISO-8859-1\" .. ?&gt; will be" +
                    "output in the XML document." },
      { "xmltextnormalize", "default false, optional, " +
                    "This will set whether the text is" +
                    "output verbatim (false) or with whitespace normalized per element" }
   };

   public Hashtable getKnownParameters() {
      // Entries from paramInfo are put after the inherited ones, so any name that appears in both
      // keeps this class's description.
      Hashtable h = super.getKnownParameters();
      for (int i = 0; i < paramInfo.length; i++) {
         String name = paramInfo[i][0];
         Parameter p = new Parameter(name, null);
         p.setDescription(paramInfo[i][1]);
         h.put(name, p);
      }
      return h;
   }

   public static String getStandardDocument(String iotype, String ioname, boolean bClose) {
      Date d = new Date();
      // The quotes are escaped with backslashes and the angle brackets as HTML entities, so the
      // text can be shown inside a quoted string on a web page; bClose adds the self-closing
      // slash.
      return "<code>" +
             "<br>&lt;?xml version=\\\"1.0\\\" encoding=\\\"ISO-8859-1\\\"?&gt;" +
             "<br>&nbsp;&nbsp;&nbsp;&lt;document date=\\\"" + d.toString() + "\\\"" +
             "<br>" +
             "&nbsp;&nbsp;&nbsp;io-type=\\\"net.gopro.gdr." + iotype + "\\\"" +
             "<br>" +
             "&nbsp;&nbsp;&nbsp;io-name=\\\"" + ioname + "\\\"" +
             "<br>" +
             "&nbsp;&nbsp;&nbsp;router-version=\\\"" + getRouterVersion() + "\\\"" +
             "<br>" +
             "&nbsp;&nbsp;&nbsp;description=\\\"net.gopro.gdr." + iotype + " document " +
             "created by " + ioname + " on " + d.toString() + "\\\" " +
             (bClose ? "/" : "") + "&gt;" +
             "</code>";
   }

   public void init() {
      super.init();
   }

   public Parameters getParameters() {
      // The inherited call fills the parameters field, and the counters below are added on top of
      // it, so the returned object is that same shared field.
      super.getParameters();
      parameters.put("read", "" + totalRead, "MX");
      parameters.put("manual read", "" + totalManualRead, "MX");
      parameters.put("kicked", "" + totalKicked, "MX");
      if (lastRead != null) {
         parameters.put("last read", lastRead.toString(), "MX");
      }
      return parameters;
   }

   public int getInterval() {
      int i = parameters.getInt("interval");
      return i;
   }

   public int getMaxReturn() {
      int i = parameters.getInt("maxreturn");
      if (i == 0) {
         // Zero means no limit and is stored back as Integer.MAX_VALUE, so later reads see
         // MAX_VALUE and not 0.
         i = Integer.MAX_VALUE;
         parameters.putInt("maxreturn", i);
      }
      return i;
   }

   boolean getRunOnStartup() {
      return parameters.getBoolean("runonstartup", false);
   }

   public void incRead() {
      lastRead = new Date();
      totalRead++;
   }

   public void incManualRead() {
      totalManualRead++;
   }

   public void incKicked() {
      totalKicked++;
   }

   public boolean getKick() {
      return bkick;
   }

   public void setKick(boolean bkick) {
      this.bkick = bkick;
   }

   /**
    *    This sets kick on the readers, interrupting whatever sleep they
    *    (probably) are in. The reader will do it first thing at its
    *    re-activation. If you want to pause this thread until the kick has
    *    actually happened use kickAndWait()
    */
   public void kick() {
      bkick = true;
      totalKicked++;
      // thread is assigned in Readers.serve before the thread is started.
      thread.interrupt();
   }

   /**
    *    This kicks the reader, interrupting whatever he (probably) is
    *    in, and waits until the reader's kick has been processed
    */
   public final void kickAndWait() {
      kick();
      // ReadersThread clears the flag only after readAndExecute returns, so this loop waits for
      // the whole read, checking every 100 ms; interrupts are ignored.
      while (bkick) {
         try {
            Thread.sleep(100);
         } catch (InterruptedException e ) {
         }
      }
   }

   public final boolean isRunning() {
      // True from a kick until the reader thread has finished serving it.
      return bkick;
   }

   void readAndExecute() {
      int iter = 0;
      // The next read waits until the router's queue is empty and gives up if the router starts
      // stopping; for example, three 100 ms waits are logged as "waited (3)".
      while (!getRouter().getDocuments().isEmpty()) {
         iter++;
         if (getRouter().isStopping()) {
            return;
         }
         try {
            Thread.sleep(100);
         } catch (InterruptedException e) {
         }
      }
      if (iter > 0) {
         getRouter().getLog().info(getType() + " waited (" + iter + ") iterations");
      }
      List l = read();
      getRouter().getLog().debug("read returns list of " + l.size());
      if (!l.isEmpty()) {
         Iterator i = l.iterator();
         while (i.hasNext()) {
            if (getRouter().isStopping()) {
               return;
            }
            // Counted before execute, so a document whose execute throws is still included in the
            // read count.
            incRead();
            Document d = (Document) i.next();
            d = execute(d, true);
            String dir = getRouter().getDebugDir();
            if (dir != null && !dir.equals("")) {
               try {
                  // A failed dump is logged and the document is still queued.
                  setDumpFile(Documents.dump(this, d));
               } catch (Exception e1) {
                  getRouter().getLog().error(e1);
               }
            }
            getRouter().getDocuments().put(d);
         }
      }
   }

   public void readAndExecuteIntoStream(OutputStream out, boolean bxslt) {
      try {
         // Only the first document is read, and nothing is written to out when the list is empty.
         List lret = read(1);
         if (!lret.isEmpty()) {
            incRead();
            incManualRead();
            Document d = (Document) lret.get(0);
            d = execute(d, bxslt);
            String dir = getRouter().getDebugDir();
            if (dir != null && !dir.equals("")) {
               // Unlike readAndExecute, a dump failure here reaches the catch below and the
               // document is never written to out.
               setDumpFile(Documents.dump(this, d));
            }
            XMLOutputter xmlout = makeXMLOutputter(this);
            xmlout.output(d, out);
         }
      } catch (Exception e) {
         // Errors are reported through setError and the router log; the caller gets no exception.
         setError("executing into stream", e);
         getRouter().getLog().error(e);
      }
   }

   public List read(int n) {
      // The value read here is MAX_VALUE when maxreturn was 0, so that is the value put back
      // afterwards.
      int old = getMaxReturn();
      parameters.putInt("maxreturn", n);
      List l = read();
      parameters.putInt("maxreturn", old);
      return l;
   }

   public abstract List read();

   final void addContent(Element root) {
      // Writes name, type and the current parameters as one reader element under root, in the same
      // form that Readers.load reads back.
      Element e = new Element("reader");
      e.setAttribute("name", name);
      e.setAttribute("type", type);
      parameters.addContent(e);
      root.addContent(e);
   }
}
