/*
 * Maps a Domino response document between dotted field names such as "client.address1" and Domino
 * item names such as "streetaddress1", and writes incoming values back to the document.
 * initMapping fills four lookup tables from the response table; mapToNotes turns dotted keys into
 * lowercase item names, updateDocument writes such a table into m_NotesDocument and saves it, and
 * mapToXML reads the document back into dotted keys. makeResponse links m_NotesDocument under a
 * parent document and copies the fields listed in FIELDS_TO_INHERIT from it. m_NotesDocument must
 * be set before any of these calls, or their Domino calls fail and are caught and logged.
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

public class ResponseDocument extends Document {
   /**
    * Parent of m_NotesDocument, read by inheritGoPro; set by setNotesParentDocument or
    * makeResponse.
    */
   protected lotus.domino.Document	m_ParentNotesDocument;
   /**
    * Number of leading FIELDS_TO_INHERIT entries that inheritGoPro copies.
    */
   private static int NR_FIELDS_TO_INHERIT= 17;

   /**
    * Item names copied from the parent into the response, in this order.
    */
   private static String FIELDS_TO_INHERIT[] = {
   		"CompanyName"

      ,"IDNumber"
      ,"CustomerNumber"

      ,"Name"
      ,"ContIDNumber"
      ,"Title"
      ,"Greeting"

      ,"ContactDep"
      ,"Location"
      ,"StreetAddress1"
      ,"StreetAddress2"
      ,"PostCodeNo"
      ,"PostCodeCity"
      ,"Country"
      ,"PhoneNumber"
      ,"FaxNumber"

      ,"ReadAccessList"
      ,"AuthorNames"
      ,"ReaderList"
      ,"Authorlist"
      ,"SendTo"
   };

   /**
    * Number of rows initMapping reads from response; it must not exceed the row count, or
    * initMapping throws an ArrayIndexOutOfBoundsException.
    */
   static int NR_FIELDS= 37;

   /**
    * Each row is {dotted field name, its type, Domino item name, item type}. initMapping
    * lowercases all four, so case here does not matter: "Client.Address1" pairs with item
    * "streetaddress1".
    */
   private static String response[][] =
   { {"Case.Number",           "String", "CaseNumber", "TEXT"}
    ,{"Client.Address1",       "String", "StreetAddress1", "TEXT"}
    ,{"Client.Address2",       "String", "StreetAddress2", "TEXT"}
    ,{"Client.City",           "String", "PostCodeCity", "TEXT"}
    ,{"Client.Country",        "String", "Country", "TEXT"}
    ,{"Client.Fax",            "String", "FaxNumber", "TEXT"}
    ,{"Client.ID",             "String", "IDnumber", "TEXT"}
    ,{"Client.Language",       "String", "Language", "TEXT"}
    ,{"Client.Location",       "String", "Location", "TEXT"}
    ,{"Client.Name",           "String", "CompanyName", "TEXT"}
    ,{"Client.Number",         "String", "CustomerNumber", "TEXT"}
    ,{"Client.Phone",          "String", "PhoneNumber", "TEXT"}
    ,{"Client.PostCode",       "String", "PostCodeNo", "TEXT"}
    ,{"Contact.Department",    "String", "ContactDep", "TEXT"}
    ,{"Contact.Greeting",      "String", "Greeting", "TEXT"}
    ,{"Contact.ID",            "String", "ContIDNumber", "TEXT"}
    ,{"Contact.Name",          "String", "Name", "TEXT"}
    ,{"Document.AlarmText",    "String", "AlarmText", "TEXT"}
    ,{"Document.AlarmTime",    "String", "AlarmTime", "TEXT"}
    ,{"Document.Author",       "String", "From", "TEXT"}
    ,{"Document.AuthorInitials","String", "Editor", "TEXT"}
    ,{"Document.Body",         "String", "Body", "RICHTEXT"}
    ,{"Document.Cat",          "String", "DocCat", "TEXT"}
    ,{"Document.CreationDate", "Date", "CreationDate", "DATETIMES"}
    ,{"Document.DateModified", "Date", "ModifiedDate", "DATETIMES"}
    ,{"Document.FollowupDate", "String", "FollowupDate", "TEXT"}
    ,{"Document.ID",           "String", "GPUNID", "TEXT"}
    ,{"Document.ParentID",     "String", "parentDocumentID", "TEXT"}
    ,{"Document.ReadAccessList","String","ReadAccessList", "READERS"}
    ,{"Document.SerialNumber", "String", "DocumentSerialNumber", "TEXT"}
    ,{"Document.Status",       "String", "Status", "TEXT"}
    ,{"document.subject",      "String", "subject", "TEXT"}
    ,{"Document.SubscriptionList","String", "SubscriptionList", "TEXT"}
    ,{"Document.Type",         "String", "DocType", "TEXT"}
    ,{"Document.WriteAccessList","String","AuthorNames", "AUTHORS"}
    ,{"Response.NameTo",       "String", "NameTo", "NAMES"}
    ,{"response.sendto",       "String", "sendto", "TEXT"}
   };

   public ResponseDocument()
   {
   	// Each instance rebuilds its own lookup tables from the static response table.
   	initMapping();
   }

   public ResponseDocument(Database db)
   {
   	super(db);
   	initMapping();
   }

   protected void inheritGoPro()
   {
   	super.inheritGoPro();

   	// i is declared outside the try, but the catch does not read it.
   	int i=0;
   	try
    	{
    	   Vector vecVal;

	    	for (i=0; i<NR_FIELDS_TO_INHERIT; i++)
	    	{
		    	vecVal = m_ParentNotesDocument.getItemValue(FIELDS_TO_INHERIT[i]);
      		// replaceItemValue overwrites any item of the same name already on the response.
      		m_NotesDocument.replaceItemValue(FIELDS_TO_INHERIT[i], vecVal);
      	}
    	}
    	catch(Exception e)
    	{
    		// The first failure ends the loop; fields copied before it stay on the document.
    		Log.print_exception(e);
    	}
   }

   private void initMapping()
   {
   	int i=0;

   	// All four values are lowercased, so every lookup below must lowercase its key too.
   	for (i=0; i<NR_FIELDS; i++)
   	{
   		String notesName= new String(response[i][0]).toLowerCase();
   		String notesType= new String(response[i][1]).toLowerCase();
      	String xmlName 	= new String(response[i][2]).toLowerCase();
      	String xmlType 	= new String(response[i][3]).toLowerCase();

      	// Records the type of each dotted name and of each item name.
      	m_hashNotesDoc.put(notesName, notesType);
      	m_hashXMLRpcDoc.put(xmlName, xmlType);

      	// Despite the field names, m_MapNotesXMLRpc goes from item name to dotted name and
      	// m_MapXMLRpcNotes from dotted name to item name.
      	m_MapNotesXMLRpc.put(xmlName, notesName);
      	m_MapXMLRpcNotes.put(notesName, xmlName);
      }

   }

   /**
    * Builds a table keyed by lowercase item name from a table keyed by dotted name; keys with no
    * row in response are dropped, and a null input gives an empty table.
    */
   @SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public Hashtable mapToNotes(Hashtable XMLdoc)
   {
   	Hashtable retDoc = new Hashtable();

   	if (XMLdoc != null)
   	{
   		Enumeration e;
      	Object objFieldVal;
      	String strField;
      	String strNotesField;
      	Vector vecFieldVal= new Vector();

      	if (true)
      	{
      		strField = new String();
      		strNotesField = new String();

      		e = XMLdoc.keys();
      	   while (e.hasMoreElements())
      	   {

         		objFieldVal= new Object();
         		vecFieldVal = new Vector();


            	strField = (String)e.nextElement();

            	// Tries the lowercased key first, then the key as given, so "Client.Address1" is
            	// found whether XMLdoc stores it in lowercase or as typed.
            	objFieldVal = XMLdoc.get(strField.toLowerCase());
            	if (objFieldVal == null)
            	{
            		objFieldVal = XMLdoc.get(strField);
            	}

               vecFieldVal= encapsulateObject(objFieldVal);

               // Maps, for example, "client.address1" to "streetaddress1".
               strNotesField = (String)m_MapXMLRpcNotes.get(strField.toLowerCase());
               if (strNotesField != null && vecFieldVal != null)
               {
               	// Stores a shallow copy of the vector, keyed by the lowercase item name.
               	retDoc.put(strNotesField.toLowerCase(), vecFieldVal.clone());
               }
         	}
      	}
   	}

   	return(retDoc);
   }

   /**
    * Keys of doc are used directly as item names and values must be Vectors, the shape mapToNotes
    * returns. Returns the saved document in dotted names, or an empty table if any step throws.
    */
   @SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
public Hashtable updateDocument(int session, Hashtable doc, boolean computeWithForm)
   {
   	Hashtable h= new Hashtable();
      Session s= m_ParentDatabase.getgpSession();

   	try
    	{
			Enumeration e= doc.keys();
	    	while (e.hasMoreElements())
         {
	         String fieldName = (String)e.nextElement();
	         // Names beginning with "$" are skipped and never written.
	         if (!fieldName.startsWith("$"))
	         {
		    	   Vector value = (Vector)doc.get(fieldName);
		    	   // An empty vector leaves the existing item unchanged.
		    	   if (value.size() > 0)
		    	   {
		            Object data= value.elementAt(0);
		    	      // Only the first element's type is checked; if it is a Date, the whole
		    	      // vector is converted to Domino date-times.
		    	      if (data instanceof Date)
		    	      {
		                Vector v;
		                // The session id picks stored credentials, from which a Domino session is
		                // created for the conversion.
		                v= DateConvert.mkDateTimeVector(s.getSessionByID(session), value);
                     m_NotesDocument.replaceItemValue(fieldName, v);
		            }
		            else
		            {
		               m_NotesDocument.replaceItemValue(fieldName, value);
		            }
		    	   }
	         }
	    	}

	    	if (computeWithForm)
	    	{
            // With raiseError false, a failed validation formula does not throw here.
            m_NotesDocument.computeWithForm(false, false);
         }
			// Forces the save even if the document was changed elsewhere, and does not turn a
			// conflict into a response.
			m_NotesDocument.save(true, false);
    	}
    	catch(Exception e)
    	{
    		Log.print_exception(e);
    		return h; // empty, so the caller sees the update failed
    	}

    	// Reads the saved document back, so values computed by the form formulas appear in the
    	// result.
    	h = mapToXML(null);
		return(h);
   }


   /**
    * Turns a table keyed by item name into one keyed by dotted name; with a null argument it reads
    * every item of m_NotesDocument. If a step throws, the table built so far is returned.
    */
   @SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public Hashtable mapToXML(Hashtable NotesDoc)
   {
      Hashtable retDoc = new Hashtable();

      try
      {
         if (NotesDoc == null)
         {
            try
            {
               NotesDoc= makeDocumentHashtable(m_NotesDocument, null);
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
         }

         if (NotesDoc != null)
         {
            Enumeration e;
            Object objFieldVal;
            String strField= null;
            String strXMLField= null;

            if (true)
            {
               strField= new String();
               strXMLField= new String();

               e= NotesDoc.keys();
               while (e.hasMoreElements())
               {
                  strField= (String)e.nextElement();
                  objFieldVal= NotesDoc.get(strField.toLowerCase());
                  if (objFieldVal == null)
                  {
                     try
                     {
                        objFieldVal= NotesDoc.get(strField);
                     }
                     catch(Exception e2)
                     {
                        Log.debug_println("Client: Value = null - " + NotesDoc.get(strField));
                     }
                  }
                  // Items with no row in response are dropped.
                  strXMLField= (String)m_MapNotesXMLRpc.get(strField.toLowerCase());
                  if (strXMLField != null && objFieldVal != null)
                  {
                    retDoc.put(strXMLField.toLowerCase(),objFieldVal);
                  }
               }
            }
         }
         // These puts come after the mapped fields, so they overwrite any "document.id" mapped
         // from "gpunid" and any "document.parentid" mapped from "parentdocumentid".
         retDoc.put("document.id", m_NotesDocument.getUniversalID());
         retDoc.put("document.parentid", m_NotesDocument.getParentDocumentUNID());
         retDoc.put("document.form", m_NotesDocument.getItemValueString("form"));
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }


      return(retDoc);
   }


   /**
    * Collects item values into a table keyed by lowercase item name: every item when fields is
    * null or empty, else only the named items, skipping names the document lacks.
    */
   @SuppressWarnings({ "rawtypes", "unchecked" })
public Hashtable makeDocumentHashtable(lotus.domino.Document ddoc, Vector fields)
   throws NotesException
   {
      Hashtable h = new Hashtable();
      if(fields == null || fields.size()==0)
         {
         Vector items = ddoc.getItems();
         for(int j=0; j<items.size(); j++)
            {
            Item item = (Item)items.elementAt(j);
            addItemToHash(h, item);
         }
      }
      else
      {
         for(int i=0; i<fields.size(); i++)
            {
            String fieldName = (String)fields.elementAt(i);
            Item item = ddoc.getFirstItem(fieldName);
            if(item != null)
            addItemToHash(h, item);
         }

      }
      // These two keys hold one-element Vectors, while item values added by addItemToHash are
      // Strings.
      Vector vecPar = new Vector();
    	vecPar.addElement(ddoc.getParentDocumentUNID());
    	h.put("parentdocumentid", vecPar);

    	Vector vecID = new Vector();
    	vecID.addElement(ddoc.getUniversalID());
    	h.put("documentid", vecID);

      return(h);
   }

   /**
    * Stores an item's values as one String, with date-times first converted to Java dates.
    */
   @SuppressWarnings({ "rawtypes", "unchecked" })
void addItemToHash(Hashtable h, Item item)
   throws NotesException
   {
   	String strTemp="";
   	String strTemp2="";
   	Vector v2;

   	if (item == null)
   	{
      	Log.debug_println("addItemToHash: null item");
      	return;
   	}
		if(item.getType() == Item.DATETIMES)
      {
      	v2 = DateConvert.mkJavaDateVector(item.getValues());

         if (v2 != null)
         {
         	strTemp2= v2.toString();
         	// Strips the brackets that Vector.toString adds: ["A", "B"] becomes "A, B", and an
         	// empty vector becomes "".
         	strTemp2 = strTemp2.substring(1, strTemp2.length()-1);
         	h.put(item.getName().toLowerCase(), strTemp2);
         }
		}
      else
      {
	    	Vector v = new Vector();
         v = item.getValues();
         if (v != null)
         {
            try
            {
            	strTemp= v.toString();
            	strTemp2 = strTemp.substring(1, strTemp.length()-1);
            	h.put(item.getName().toLowerCase(), strTemp2);
            }
            catch(Exception e)
            {
               e.printStackTrace();
            }
         }
      }
   }


   /**
    * Puts objVal under the lowercased name and returns the same table; a null value or null name
    * leaves it unchanged.
    */
   @SuppressWarnings({ "rawtypes", "unchecked" })
public Hashtable addFieldToHash(Hashtable h, String strField, Object objVal)
   throws NotesException
   {
   	if (objVal == null)
   	{
      	Log.debug_println("addFieldToHash: null item");
      	return(h);
   	}

      if (strField != null)
      {
         h.put(strField.toLowerCase(), objVal);
      }

      return(h);
   }


	public void setNotesDocument(lotus.domino.Document doc)
	{
		m_NotesDocument= doc;
	}

   public void setNotesParentDocument(lotus.domino.Document doc)
   {
   	m_ParentNotesDocument= doc;
   }


	/**
	 * The parent must be assigned before inheritGoPro runs, because that method reads
	 * m_ParentNotesDocument; any failure is logged and skips the copy.
	 */
	public void makeResponse(lotus.domino.Document doc)
	{
		try
      {
         m_ParentNotesDocument= doc;
         m_NotesDocument.makeResponse(m_ParentNotesDocument);

         inheritGoPro();
      }
      catch(Exception e)
      {
      	Log.print_exception(e);
      }
	}
}
