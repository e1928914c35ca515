package net.torterex.gdr.writers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import net.torterex.gdr.Writer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * TestWriter - writer for test purposes
 */

public final class TestWriter
extends Writer {
  private List list = new ArrayList();

  public final String getType() {
    return "TestWriter";
  }

  public final void assertData(TestCase t, int count) throws Exception {
    Document doc;

    int i = 0, j;
    for (Iterator docIterator = list.iterator(); docIterator.hasNext(); ) {
      i++;
      doc = (Document) docIterator.next();
      List l = doc.getRootElement().getChild("items").getChildren();
      j = 0;
      for (Iterator itemIterator = l.iterator(); itemIterator.hasNext(); ) {
        j++;
        Element e = (Element) itemIterator.next();
        String name = e.getAttributeValue("name");
        String value = e.getText();
        if (name.equals("name")) {
          t.assertTrue(value.equals("name" + i));
        }
        else {
          if (name.equals("address")) {
            t.assertTrue(value.equals("address" + i));
          }
          else {
            throw new Exception("Invalid item: " + name);
          }
        }
      }
      t.assertTrue(j == 2);
    }
    t.assertTrue(i == count);
  }

  /**
   * Called for each incoming document to "write" it somewhere
   * @param d - the incoming document
   * @return 0 to indicate success, otherwise the document will be put back into the que
   *         and the route will be disabled
   */
  public final int write(Document d) {
    list.add(d);
    return 0;
  }
}
