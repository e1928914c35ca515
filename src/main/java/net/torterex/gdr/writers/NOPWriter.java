package net.torterex.gdr.writers;

import net.torterex.gdr.Writer;

import org.jdom.Document;

/**
 * NOPWriter -  writer that does nothing. Used for routes that do some action without the need for a writer to store the document.
 */

public class NOPWriter extends Writer {
  private static final String id = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/gdr/writers/NOPWriter.java 1     23.06.03 15:18 Abc $";

  public String getType() {
    return "NOPWriter";
  }

  /**
   * Called for each incoming document to "write" it somewhere
   * @param d - the incoming document
   * @return 0 to indicate success, otherwise the document will be put back into the que
   *         and the route will be disabled
   */
  public int write(Document d) {
    return 0;
  }

  public static String getDescription() {
    return ("The NOPWriter writer has no actual data destination but can be used to perform some actions when specified documents arrive.");
  }

  public static String getDocumentDesc() {
    return ("NOPWriter makes no assumptions about the incoming document");
  }
}
