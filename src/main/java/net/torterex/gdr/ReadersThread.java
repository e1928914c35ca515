package net.torterex.gdr;

import is.hugvit.log.Log;

/**
 * Threads wrapping the reader in a class of their own
 */

class ReadersThread extends Thread {
   private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/ReadersThread.java 1     23.06.03 15:18 Dev $";
   Readers parent;
   Reader reader;
   volatile boolean stop_thread;

   /**
    *   Signals the thread to stop, interrupts its sleep and waits until
    *   it has finished.
    */
   public void stopThread() {
      // The flag is set before the interrupt so the loop exits once the sleep breaks. Calling this
      // from the thread itself never returns, because a thread cannot join itself.
      stop_thread = true;
      this.interrupt();
      try {
         this.join();
      } catch (InterruptedException e) {
      }
   }

   public ReadersThread(Readers parent, Reader reader) {
      super("ReadersThread");
      this.parent = parent;
      this.reader = reader;
   }

   public final Reader getReader() {
      return reader;
   }

   /**
    * Calls init once, does an optional startup run, then loops: it serves a pending kick, or a
    * read that is due because a set interval has passed, then sleeps. For example, interval 5
    * gives a 5000 ms sleep, and 0 gives 60 s without reading. term runs after the loop ends.
    */
   public void run() {
      Log log = reader.getRouter().getLog();
      reader.init();
      if (reader.getRunOnStartup()) {
         log.info("Activating " + reader.getName());
         reader.readAndExecute();
         log.info("Done with " + reader.getName());
      }
      boolean due = false;
      while (!stop_thread) {
         if (reader.getKick() || due) {
            log.info("Kicking " + reader.getName());
            reader.readAndExecute();
            log.info("Done with kicking " + reader.getName());
            // The flag is cleared only after the work is done, which is what kickAndWait waits
            // for.
            reader.setKick(false);
         }
         try {
            long interval = reader.getInterval();
            if (interval == 0)
               interval = 60; //default to 60 seconds if not interval specified
            interval *= 1000;
            if (!stop_thread) {
               Thread.sleep(interval);
               due = reader.getInterval() > 0;
            }
         } catch (InterruptedException e) {
            due = false;
         }
      }
      reader.term();
   }
}
