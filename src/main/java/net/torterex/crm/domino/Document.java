/*
 * Wraps one Notes document and converts between it and Hashtables keyed by lowercased field names,
 * using the two name tables of a FieldMapper. mapToDocument turns an incoming table into one keyed
 * by mapped names with Vector values, while mapToXML reads items from the Notes document into
 * comma-joined strings plus document.id and document.form. The Notes document must be set through
 * setDocument or mapToXML before replaceItemValue, save or updateDocument are used. save and
 * updateDocument refresh the cached tables, and most failures are logged and turned into false,
 * null or partial results rather than thrown.
 */
package net.torterex.crm.domino;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lotus.domino.Item;
import lotus.domino.NotesException;

import net.torterex.util.Log;
import net.torterex.util.domino.DateConvert;

public class Document extends net.torterex.Document {
	
	/**
	 * Supplies the name tables for mapToDocument and mapToXML; neither constructor sets it, so it
	 * must be assigned before either is called.
	 */
	protected FieldMapper myMapping;
	/**
	 * Last table built by mapToXML; save rewrites its document.id entry.
	 */
	protected Hashtable m_hashXMLRpcDoc;
	/**
	 * Last table built by mapToDocument; save adds the universal ID under gpunid.
	 */
	protected Hashtable m_hashNotesDoc;
	/**
	 * Replaced by the mapper's own getNativeToXML table in mapToXML, so it shares that object
	 * rather than holding a copy.
	 */
	protected Hashtable m_MapNotesXMLRpc;
	/**
	 * Replaced by the mapper's getXMLToNative table in mapToDocument.
	 */
	protected Hashtable m_MapXMLRpcNotes;
	/**
	 * Target of every item read and write; set by setDocument or mapToXML.
	 */
	protected lotus.domino.Document m_NotesDocument;
	/**
	 * Gives updateDocument its session for date conversion; stays null after the no-argument
	 * constructor.
	 */
	protected Database m_ParentDatabase;
	
	/**
	 * inheritGoPro loops up to this count, not to the null terminator, so only the first 17 names
	 * are used and AuthorNames, ReaderList, Authorlist and SendTo are skipped.
	 */
	private static int NR_INHERIT_MAINDOC = 17;
	private static String[] INHERIT_MAINDOC = {
		"CompanyName","IDNumber","CustomerNumber","Name","ContIDNumber","Title",
		"Greeting","ContactDep","Location","StreetAddress1","StreetAddress2",
		"PostCodeNo", "PostCodeCity", "Country", "PhoneNumber","FaxNumber",
		"ReadAccessList", "AuthorNames", "ReaderList", "Authorlist", "SendTo",
		null};
	

	
public Document() {
  super();
  m_hashXMLRpcDoc   = new Hashtable();
  m_hashNotesDoc    = new Hashtable();

  m_MapNotesXMLRpc  = new Hashtable(); 
  m_MapXMLRpcNotes  = new Hashtable();

}
public Document(Database ParentDatabase) {
  super();
  m_ParentDatabase = ParentDatabase;
  m_hashXMLRpcDoc   = new Hashtable();
  m_hashNotesDoc    = new Hashtable();

  m_MapNotesXMLRpc  = new Hashtable(); 
  m_MapXMLRpcNotes  = new Hashtable();

}

/**
 * Each incoming key is lowercased and looked up in the mapper's getXMLToNative table; the first
 * element of the match, lowercased, becomes the output key, and the value is wrapped as a Vector.
 * Keys with no match are dropped, a null table gives an empty result, and in both cases the result
 * also becomes m_hashNotesDoc.
 */
public Hashtable mapToDocument(Hashtable XMLdoc) {
	Hashtable retDoc = new Hashtable();
	
  m_MapXMLRpcNotes = myMapping.getXMLToNative();

  if (XMLdoc != null) {
    String strField     = new String();
    String strNotesField= new String();

    Enumeration e       = XMLdoc.keys();
    
    while(e.hasMoreElements()){
      Object objFieldVal  = new Object();
      strField            = (String) e.nextElement();

      // The lowercased spelling is tried first, so if both "Name" and "name" are keys, each takes
      // the value stored under "name"; the key as given is only the fallback.
      objFieldVal         = XMLdoc.get(strField.toLowerCase());
      if (objFieldVal == null )
        objFieldVal         = XMLdoc.get(strField);
      Vector vecFieldVal  = encapsulateObject(objFieldVal); 

      Vector vecFieldName = (Vector) m_MapXMLRpcNotes.get(strField.toLowerCase());  
      if (vecFieldName != null) {
        strNotesField     = (String) vecFieldName.elementAt(0);  
        if (vecFieldVal != null ) {
          // encapsulateObject hands back the caller's own Vector unchanged, so this shallow clone
          // keeps later changes to that Vector out of the result.
          retDoc.put(strNotesField.toLowerCase(),vecFieldVal.clone());
        }
      }
    }
  }
  m_hashNotesDoc = retDoc;
	return retDoc;
}
/**
 * With a non-empty fields list, only those names are read: each is mapped through getNativeFromXML
 * and stored under the requested name. Otherwise every key of the mapper's getNativeToXML table is
 * read and stored under its getXMLFromNative name. Names with no mapping or no item are skipped.
 */
public Hashtable mapToXML(Object nDoc, Vector fields) {

  Hashtable retDoc    = new  Hashtable();
  try {
  
    // Side effect: the given object becomes this wrapper's Notes document for later writes and
    // saves.
    m_NotesDocument       = (lotus.domino.Document) nDoc; 
    String strField     = new  String();
    String strXMLField   = new  String();
    Item   nItem        = null;

    if (fields !=null  && fields.size()!=0){
        for (int i = 0; i < fields.size(); i++) {
          String fieldName = (String) fields.elementAt(i);
          String strNotesFieldName = myMapping.getNativeFromXML(fieldName.toLowerCase());
          if (strNotesFieldName != null) {
              nItem = m_NotesDocument.getFirstItem(strNotesFieldName);
              if (nItem != null)
                addItemToHash(retDoc, nItem, fieldName);
          }
        }
    }
    else {
      m_MapNotesXMLRpc = myMapping.getNativeToXML();
      Enumeration e = m_MapNotesXMLRpc.keys();
      while(e.hasMoreElements()){
        strField  = (String) e.nextElement();
        nItem     = m_NotesDocument.getFirstItem(strField);
        if (nItem != null) {
          strXMLField = myMapping.getXMLFromNative(strField.toLowerCase());  
          if (strXMLField != null) {
            addItemToHash(retDoc, nItem,strXMLField.toLowerCase());
          }
        }
      }
    }
    retDoc.put("document.id", m_NotesDocument.getUniversalID());
    retDoc.put("document.form", m_NotesDocument.getItemValueString("form"));
    m_hashXMLRpcDoc = retDoc;
  }  
  catch(Exception e) {
    // Any failure ends up here, including a failed cast of nDoc. The entries added so far are
    // returned without document.id and document.form, and m_hashXMLRpcDoc keeps its previous
    // value.
    e.printStackTrace();
  }
	return retDoc;
}


  private Hashtable makeDocumentHashtable(lotus.domino.Document ddoc, Vector fields) throws NotesException
  {
    Hashtable h = new Hashtable();
    if (fields !=null  && fields.size()!=0){
        Item  item;
        for (int i = 0; i < fields.size(); i++) {
          String fieldName = (String) fields.elementAt(i);
          String strNotesFieldName = (String) m_MapXMLRpcNotes.get(fieldName.toLowerCase());
          
          item = ddoc.getFirstItem(strNotesFieldName);
          if (item != null)
            addItemToHash(h, item);
        }
    }
    else {
      Vector items = ddoc.getItems();

      for (int j = 0; j < items.size(); j++) {
        Item item = (Item) items.elementAt(j);
        addItemToHash(h, item);
      }	
    }
    
    Vector vecID = new Vector();
    vecID.addElement(m_NotesDocument.getUniversalID()); 
    h.put("documentid",vecID);	
      
    return  h;
  }
	
  private void addItemToHash(Hashtable h, Item item) throws NotesException {
		if (item == null) {
      Log.debug_println("addItemToHash: null item");
			return;
		}
		
		if (item.getType() == Item.DATETIMES) {
	  	h.put(item.getName().toLowerCase(), DateConvert.mkJavaDateVector(item.getValues()));
		} else {
			Vector v = new Vector();
      v = item.getValues();
			if (v != null) {
              h.put(item.getName().toLowerCase(), v);
			}
		  }
	}
  /**
   * Stores all of the item's values as one string: the Vector's toString with the outer brackets
   * removed, so [a, b] becomes "a, b" and an empty list becomes an empty string. Date-time items
   * are converted by DateConvert.mkJavaDateVector first and are skipped when that gives null. The
   * key is the given name lowercased.
   */
  protected void addItemToHash(Hashtable h, Item item, String strNameInHash) throws NotesException {
    if (item == null) {
      Log.debug_println("addItemToHash: null item");
      return;
    }
    
    if (item.getType() == Item.DATETIMES) {
      Vector   v2 = DateConvert.mkJavaDateVector(item.getValues());
      if (v2 != null) {
        String strTemp2 = v2.toString();
        strTemp2 = strTemp2.substring(1, strTemp2.length()-1);
        h.put(strNameInHash.toLowerCase(), strTemp2);
      }
      
    } else {
      Vector v = new Vector();
      String strTemp;
      String strTemp2;
      v = item.getValues();
      if (v != null) {
            try {
              strTemp = v.toString();
              strTemp2 = strTemp.substring(1, strTemp.length()-1);
              h.put(strNameInHash.toLowerCase(), strTemp2);
            } catch(Exception e) {
            	// Only this item is lost; the caller goes on with the next one.
            	e.printStackTrace();
            }

      }
    }
  }
  
  /**
   * Sets the underlying Notes document.
   */
  public void setDocument(Object doc){
  	// A non-Notes object makes this cast throw, and nothing is caught here.
  	m_NotesDocument = (lotus.domino.Document) doc;
  }

  
  /**
   * Writes to the Notes document without saving; any failure, including no document being set, is
   * logged and ignored, so the caller gets no signal.
   */
  public void replaceItemValue(String strFieldName, Vector val){
  	try{
  		m_NotesDocument.replaceItemValue(strFieldName, val);
  	} catch (Exception e){
  		Log.print_exception(e);
  	}
  }
  
  /**
   * Copies AuthorNames into Authorlist and ReadAccessList into Readerlist; nothing is saved here,
   * so a later save is needed.
   */
  protected void updateAccesControl() {
    try {
          Vector vecItemWrite = m_NotesDocument.getItemValue("AuthorNames");
          Vector vecItemRead = m_NotesDocument.getItemValue("ReadAccessList");
          m_NotesDocument.replaceItemValue("Authorlist", vecItemWrite);
          m_NotesDocument.replaceItemValue("Readerlist", vecItemRead);
    }
    catch(Exception e) {
      Log.print_exception(e);
    }
}  

  /**
   * Returns the Notes save result, or false if the save throws. Once the save call returns, even
   * with false, the universal ID is written into both cached tables, under gpunid and document.id.
   */
  public boolean save(boolean bForce, boolean bCreateConflict) {
    boolean ret = false;
    try {
      ret=m_NotesDocument.save(bForce, bCreateConflict);
      m_hashNotesDoc.remove("gpunid");
      m_hashNotesDoc.put("gpunid",m_NotesDocument.getUniversalID());      
      m_hashXMLRpcDoc.remove("document.id");
      m_hashXMLRpcDoc.put("document.id",m_NotesDocument.getUniversalID());
    }
    catch(Exception e) {
      Log.print_exception(e);
    }
    return(ret);
  }

  public Hashtable getDocumentHashtable() {
    return(m_hashNotesDoc);
  }

  public Hashtable getXMLHashtable() {
    return(m_hashXMLRpcDoc);
  }
  
  /*
   * updateDocument: writes the given fields into the Notes document, saves it
   * and returns the document mapped to XML field names.
 * @param int  session  - session handle 
 * @param Hashtable doc - pairs of field names and values 
 * @return Hashtable - the updated document as XML hashtable
 */
	public Hashtable updateDocument(
    int session,  
		Hashtable doc,
    boolean  computeWithForm ) {
		
		Hashtable  h = new Hashtable();
    // Runs before the try, so without a parent database this throws to the caller instead of
    // returning an empty table.
    Session s = m_ParentDatabase.getgpSession();
		
		try {
			Enumeration e = doc.keys();
			while(e.hasMoreElements()){
					String fieldName = (String)e.nextElement();
					// Names starting with $ are never written.
					if (!fieldName.startsWith("$")) {

            // Every value must be a Vector; any other type throws, the remaining fields are
            // skipped and an empty table is returned.
            Vector value = (Vector)doc.get(fieldName);
              // An empty Vector is skipped, so it cannot clear an existing item.
              if (value.size() > 0) {
                // Only the first element is checked: [date1, date2] is converted as a whole, while
                // ["x", date] is written unchanged.
                if (value.elementAt(0) instanceof Date){
                      // The int session is resolved through getSessionByID for the date
                      // conversion.
                      Vector v =  DateConvert.mkDateTimeVector(s.getSessionByID(session), value);
                      m_NotesDocument.replaceItemValue(fieldName, v);
                }
                else {
                      m_NotesDocument.replaceItemValue(fieldName, value);
                }
              }
					}
				}
      
      // computeWithForm runs before the forced save, so its results are saved too.
      if (computeWithForm)
        m_NotesDocument.computeWithForm(false,false);
      m_NotesDocument.save(true, false);
		}catch (Exception e) {
      Log.print_exception(e);
      return h; // empty, so the caller sees the update failed
		}
    // Runs after a successful save, so it reflects the saved document.
    h = mapToXML(m_NotesDocument, null);

    return h;
	}  
  
  /**
   * Reads each listed item and writes the same value back under the same name, without saving; the
   * first failure is logged and stops the loop, leaving the remaining names untouched.
   */
  protected void inheritGoPro() {
    try {
            for (int i= 0; i < this.NR_INHERIT_MAINDOC; i++) {
                Vector vecVal = m_NotesDocument.getItemValue(INHERIT_MAINDOC[i]);
                m_NotesDocument.replaceItemValue(INHERIT_MAINDOC[i], vecVal);
          }
    }
    catch(Exception e) {
      Log.print_exception(e);
    }
}  

  /**
   * Returns null when the read throws, for example when no Notes document is set.
   */
  public String getItemValueString(String strFieldName) {
    try {
          return(m_NotesDocument.getItemValueString(strFieldName));
    }
    catch(Exception e) {
        Log.print_exception(e);
    }
    return(null);
  }
  
  /**
   * Passes a Vector through as the same object and wraps anything else, String or not, in a new
   * one-element Vector: "abc" becomes ["abc"] and 5 becomes [5]. Returns null only if wrapping
   * throws.
   */
  protected Vector encapsulateObject(Object objVal)   {
        Vector ret = new Vector();
    try  {
            
      if (objVal instanceof Vector) {
        return((Vector) objVal);
      }
      else if (objVal instanceof String) {
        String strTemp = (String) objVal;  
              ret.addElement(strTemp);
        return(ret); 
      }
      else {
              ret.addElement(objVal);
        return(ret);
      }
    }
    catch(Exception e) { 
      Log.debug_println("encapsulate 5");
      Log.print_exception(e);
      return(null);
    }

  } // encapsulateObject  
  
} //net.torterex.crm.domino.Document
