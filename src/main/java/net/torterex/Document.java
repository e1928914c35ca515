/*
 * Abstract contract for one stored record: converting between native and XML-style hashtables,
 * setting item values, reading an item as a string, updating from a hashtable and saving.
 */
package net.torterex;

import java.util.Hashtable;
import java.util.Vector;

public abstract class Document {
    static String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/Document.java 1     23.06.03 15:16 Dev $";

    public abstract boolean save(boolean force, boolean makeResponse);

    public abstract Hashtable mapToDocument(Hashtable XMLdoc);

    public abstract Hashtable mapToXML(Object nDoc, Vector fields);

    public abstract void setDocument(Object nDoc);

    public abstract void replaceItemValue(String itemName, Vector value);

    public abstract Hashtable getDocumentHashtable();

    public abstract Hashtable getXMLHashtable();

    public abstract Hashtable updateDocument(int sessionID, Hashtable doc, boolean computeWithForm);

    public abstract String getItemValueString(String itemName);
}
