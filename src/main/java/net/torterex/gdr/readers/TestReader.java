package net.torterex.gdr.readers;

import java.util.LinkedList;
import java.util.List;

import net.torterex.gdr.Reader;

import org.jdom.Document;
import org.jdom.Element;

/** this reader is a generator for testing. It will generate a few simple
 * test documents
 */
public final class TestReader extends Reader {
	public final String getType() {
		return "TestReader";
	}		
	private static final void addItem(Element items, String name, String value) {
		Element item = new Element("item");
		item.setAttribute("name", name);
		item.addContent(value);
		items.addContent(item);
	}
	/**
	 * Returns three documents, each holding "items" with two items; the first has name "name" with
	 * text "name1" and name "address" with text "address1".
	 */
	public final List read() {
		List l = new LinkedList();
		// create a few test documents
		for (int i = 1; i <= 3; i++) {
			Element root = new Element("document");
			Document doc = new Document(root);
			Element items = new Element("items");
			root.addContent(items);
			addItem(items, "name", "name" + i);
			addItem(items, "address", "address" + i);
			// done. add the doc to the list
			l.add(doc);
		}
		return l;
	}
}
