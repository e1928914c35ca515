package net.torterex.gdr;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.torterex.gdr.readers.DominoNOPReader;
import net.torterex.gdr.readers.DominoSearchReader;
import net.torterex.gdr.readers.DominoViewReader;
import net.torterex.gdr.readers.JDBCReader;
import net.torterex.gdr.readers.MailReader;
import net.torterex.gdr.readers.NOPReader;
import net.torterex.gdr.readers.SocketReader;
import net.torterex.gdr.readers.TxtDelimitedReader;
import net.torterex.gdr.readers.TxtFixedWidthReader;
import net.torterex.gdr.readers.URLReader;

import org.jdom.Element;

/**
 *    Contains a list of readers, and manages starting and stopping of the
 *    associated threads.
 */
public class Readers {
   private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/gdr/Readers.java 2     20.09.05 9:38 Dev $";
   /**
    * addReader fills readerList; serve() then starts one ReadersThread for every reader in it and
    * keeps it in threadList. removeReader takes a reader out of both.
    */
   private LinkedList readerList = new LinkedList<Reader>();
   private LinkedList threadList = new LinkedList<ReadersThread>();
   private Router parent;

   static {
      // Runs once when the class loads. It registers every built-in reader type, by short name, in
      // IO's shared registry.
      String[][] saKnownReaders = {
         { "NOPReader",
               NOPReader.getDescription(),
               NOPReader.getDocumentDesc() },
         { "DominoSearchReader",
               DominoSearchReader.getDescription(),
               DominoSearchReader.getDocumentDesc() }, { "DominoViewReader",
               DominoViewReader.getDescription(),
               DominoViewReader.getDocumentDesc() }, { "DominoNOPReader",
               DominoNOPReader.getDescription(),
               DominoNOPReader.getDocumentDesc() }, { "JDBCReader",
               JDBCReader.getDescription(),
               JDBCReader.getDocumentDesc() },
         { "SocketReader",
               SocketReader.getDescription(),
               SocketReader.getDocumentDesc() },
         { "TxtFixedWidthReader",
               TxtFixedWidthReader.getDescription(),
               TxtFixedWidthReader.getDocumentDesc() },
         { "TxtDelimitedReader",
               TxtDelimitedReader.getDescription(),
               TxtDelimitedReader.getDocumentDesc() },
         { "URLReader",
               URLReader.getDescription(),
               URLReader.getDocumentDesc() },
         { "MailReader",
               MailReader.getDescription(),
               MailReader.getDocumentDesc() }
      };
      for (int i = 0; i < saKnownReaders.length; i++) {
         IOInfo ioi = new IOInfo(saKnownReaders[i][0], saKnownReaders[i][1],
                                 saKnownReaders[i][2]);
         IO.getKnownIOs().put(ioi.getName(), ioi);
      }
   }

   /**
    *    Access to the private member.
    */
   public List getReaderList() {
      // Returns the live list, so changes by the caller affect this object.
      return readerList;
   }

   /**
    *    Shuts off all the threads
    */
   public void stop() {
      // stopThread joins each thread, so this returns only after every reader thread has finished
      // its term().
      Iterator i = threadList.iterator();
      while (i.hasNext()) {
         ReadersThread r = (ReadersThread) i.next();
         r.stopThread();
      }
      parent.getLog().info("Readers shutdown");
   }

   Readers(Router parent) {
      this.parent = parent;
   }

   /**
    *    Loads the readers from the config element using the JDOM library.
    */
   final void load(Element e) {
      try {
         // An exception from any child ends the loop, so readers after it are not loaded.
         for (Iterator i = e.getChildren().iterator(); i != null && i.hasNext();) {
            Element f = (Element) i.next();
            String stype = f.getAttributeValue("type");
            String sname = f.getAttributeValue("name");
            // addReader returns null for a type that cannot be instantiated. That element is then
            // left uninitialised.
            Reader r = addReader(sname, stype);
            if (r != null) {
               r.initFromElement(f);
            }
            parent.getLog().info(stype + "." + sname + " loaded");
         } // while elements
      } catch (Exception ex) {
         parent.getLog().error(ex);
      }
   } // load

   /**
    *    Add Reader to list, when router is loaded, or when using client JSP.
    */
   public final Reader addReader(String name, String stype) {
      Reader r = null;
      try {
         // The type is tried first as a full class name, then prefixed with net.torterex.gdr.readers.
         // The type stays stored as given.
         r = (Reader) Class.forName(stype).newInstance();
      } catch (Exception e1) {
         String err1 = "Error loading reader '" + stype + "': " + e1.toString();
         String stype2 = "net.torterex.gdr.readers." + stype;
         try {
            r = (Reader) Class.forName(stype2).newInstance();
            parent.getLog().debug("loaded reader of type " + stype2);
         } catch (Exception e2) {
            parent.getLog().error(err1);
            parent.getLog().error("Loading reader '" + stype2 + "': " + e2);
            return null;
         }
      }
      r.name = name;
      r.type = stype;
      r.setRouter(parent);
      readerList.add(r);
      parent.getLog().info("Added Reader: " + name + ' ' + stype);
      return r;
   } // addReader

   /**
    *    Remove Reader from list, (probably) when using client JSP
    */
   public final void removeReader(String name) {
      // The thread is stopped and joined before removal. Only the first reader with that name is
      // removed. The method returns at once, so the iterator is not used after the list changes.
      // An unknown name does nothing.
      Iterator i = threadList.iterator();
      while (i.hasNext()) {
         ReadersThread rt = (ReadersThread) i.next();
         Reader r = rt.getReader();
         if (r.getName().equals(name)) { // Found it
            rt.stopThread();
            threadList.remove(rt);
            readerList.remove(r);
            return;
         }
      }
   }

   /**
    *    Starts threads.
    */
   public void serve() {
      // Starts one ReadersThread for every reader in the list, once the setup is loaded. r.thread
      // is set so that kick() can interrupt it, and threadList lets stop() end it.
      Iterator i = readerList.iterator();
      while (i.hasNext()) {
         Reader r = (Reader) i.next();
         ReadersThread rt = new ReadersThread(this, r);
         r.thread = rt;
         rt.start();
         threadList.add(rt);
      }
   }

   /**
    *    Renames the reader.
    */
   public final void setReaderName(String old_name, String new_name) {
      Reader r = getReaderByName(old_name);
      if (r != null) {
         r.setName(new_name);
      }
   }

   /**
    * Returns the first reader with that name, or null if there is none or the search fails.
    */
   public Reader getReaderByName(String name) {
      Iterator i = readerList.iterator();
      try {
         while (i.hasNext()) {
            Reader r = (Reader) i.next();
            if (r.getName().equals(name)) {
               return r;
            }
         }
      } catch (Exception e) {
         parent.getLog().error(e);
      }
      return null;
   }

   public String report() {
      Iterator i = readerList.iterator();
      return IO.reportIO(i);
   }

   /**
    *    Saves information to specified element.
    */
   final void addContent(Element root) {
      Element p = new Element("readers");
      root.addContent(p);
      Iterator i = readerList.iterator();
      while (i.hasNext()) {
         Reader r = (Reader) i.next();
         r.addContent(p);
      }
   } // addContent
} // class Readers
