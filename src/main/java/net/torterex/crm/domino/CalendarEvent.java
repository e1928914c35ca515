/*
 * Wraps one Notes calendar document with its CalendarDatabase and converts between its items and
 * hashtables keyed by dotted names. mapToXML reads items out, and mapToDocument turns an incoming
 * map into lowercase item names. updateDocument writes such a map back, saves, and returns the
 * re-read document.
 */
package net.torterex.crm.domino;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lotus.domino.Item;

import net.torterex.util.Log;
import net.torterex.util.domino.DateConvert;

public class CalendarEvent extends Document {
	
	lotus.domino.Document m_NotesDocument;
    CalendarDatabase m_ParentDatabase;
    
    public CalendarEvent(lotus.domino.Document doc, CalendarDatabase parent){
    	m_NotesDocument = doc;
    	m_ParentDatabase = parent;
    }
    
    /**
     * Replaces the wrapped document first, so later calls act on nDoc.
     */
    public Hashtable mapToXML(Object nDoc, Vector fields) {
        m_NotesDocument = (lotus.domino.Document)nDoc;
        return mapToXML(fields);
    }
    
    public Hashtable mapToDocument(Hashtable XMLdoc) {
        /** Map a hashtable with XML fields to a hashtable with native fields:
        the part after the first "." of the lowercased XML name becomes the native name. */
        Hashtable retDoc = new Hashtable();
		if (XMLdoc != null) {
		    Enumeration e = XMLdoc.keys();
			while (e.hasMoreElements()) {
				Object objFieldVal = null;
				String strFieldName = (String) e.nextElement();
				//test lowercase first, then the key as given
				objFieldVal = XMLdoc.get(strFieldName.toLowerCase());
				if (objFieldVal == null) {
					objFieldVal = XMLdoc.get(strFieldName);
				}
				Vector vecFieldVal = encapsulateObject(objFieldVal);
				String strNotesFieldName = strFieldName.toLowerCase();
				if (strFieldName.indexOf(".") >= 0) {
					strNotesFieldName = strFieldName.toLowerCase().substring(strFieldName.indexOf(".") + 1);
				}
				if (vecFieldVal != null) {
					retDoc.put(strNotesFieldName.toLowerCase(), vecFieldVal.clone());
				}
			}
		}
		return retDoc;
   }

   /**
    * Each requested name is used as the key, but the item read is named by the lowercased part
    * after its first dot: "Calendar.StartDate" reads "startdate". Without a list, each item is
    * keyed "calendar." plus its lowercased name. "document.id" holds the universal ID, and the map
    * is also kept in m_hashXMLRpcDoc.
    */
   public Hashtable mapToXML(Vector fields) {

	   Log.debug_println("CalendarEvent:mapToXML");
	   Hashtable retDoc = new Hashtable();
	   try {
		   String strXMLField = new String();

		   if (fields != null && fields.size() != 0) {
				for (int i = 0; i < fields.size(); i++) { //loop over fields
					String fieldName = (String) fields.elementAt(i);
					String strNotesFieldName = fieldName.toLowerCase();
					if (fieldName.indexOf(".") >= 0) {
						strNotesFieldName = fieldName.toLowerCase().substring(
								fieldName.indexOf(".") + 1);
					}
					Log.debug_println("net.torterex.crm.domino.Document:mapToXML-field = "
									+ strNotesFieldName);
					if (strNotesFieldName != null) {
						Item item = m_NotesDocument.getFirstItem(strNotesFieldName);
						if (item != null) {
							addItemToHash(retDoc, item, fieldName);
		   				}
					}
				}
		   } else {
				Vector items = m_NotesDocument.getItems();
				for (int j = 0; j < items.size(); j++) {
					Item item = (Item) items.elementAt(j);
					strXMLField = "calendar" + "." + item.getName().toLowerCase();
					addItemToHash(retDoc, item, strXMLField.toLowerCase());
				}
		   }
		   retDoc.put("document.id", m_NotesDocument.getUniversalID());
		   m_hashXMLRpcDoc = retDoc;
	   } catch (Exception e) {
		   // The map built so far is returned, without "document.id".
		   e.printStackTrace();
	   }
	   return retDoc;
    }

    public Hashtable updateDocument(int sessionID, Hashtable doc, boolean computeWithForm) {
		Hashtable h = new Hashtable();
		Session s = m_ParentDatabase.getgpSession();
			
		try {
			Enumeration e = doc.keys();
			while (e.hasMoreElements()) {
				String fieldName = (String) e.nextElement();
				// Keys starting with "$" and empty vectors are skipped, so an item cannot be
				// cleared here; a value that is not a Vector throws and the empty map is returned.
				if (!fieldName.startsWith("$")) {
					Vector value = (Vector) doc.get(fieldName);
					if (value.size() > 0) {
						// Only the first element is tested; a vector led by a Date is converted
						// whole to Notes date-times with the session for sessionID.
						if (value.elementAt(0) instanceof Date) {
							Vector v = DateConvert.mkDateTimeVector(s.getSessionByID(sessionID), value);
							m_NotesDocument.replaceItemValue(fieldName, v);
						} else
							m_NotesDocument.replaceItemValue(fieldName, value);
					}
				}
			}

	        if (computeWithForm){
	        	m_NotesDocument.computeWithForm(false,false);
	        }
	        // force true saves even if someone else changed the document meanwhile; makeResponse
	        // false keeps it a normal document.
	        m_NotesDocument.save(true, false);

 		} catch (Exception e) {
			Log.print_exception(e);
			return h; // empty, so the caller sees the update failed
		}
		// Runs after a successful save and returns every item of the document.
		h = mapToXML(m_NotesDocument,null);
		return h;
	}

}
