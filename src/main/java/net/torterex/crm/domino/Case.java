/*
 * Describes a case document and how its fields translate between Notes item names and XML-RPC
 * names. The no-argument constructor builds four lookup tables from four lists that line up by
 * index and hold lowercased names and type tags. The Database constructor instead passes the
 * database to the Document base and loads a FieldMapper from GoProCaseDominoMapping.caseDoc.
 * createCaseNumber gets its numbering parameters from the server's ConstantDocument, writes the
 * number into the CaseNumber item and returns it. computedWhenComposed sets the status items of a
 * new case to zero, and neither method saves the document.
 */
package net.torterex.crm.domino;

import java.util.Vector;

import net.torterex.util.Log;
import net.torterex.util.domino.SerialNumber;

/**
 * Works through state inherited from Document: m_NotesDocument for item reads and writes, the four
 * mapping hashtables filled by initMapping, and myMapping set by the Database constructor.
 */
public class Case extends Document
{
	private Case m_Constant = null;


	/**
	 * Calls no superclass constructor explicitly, so Document's no-argument constructor runs
	 * first, and only then are the tables filled from this class's own lists.
	 */
	public Case()
	{
                // Mapping erzeugen
                initMapping(); 
	}

	/**
	 * Takes its mapping from the shared caseDoc definition and never calls initMapping, so this
	 * path adds nothing to the four hashtables.
	 */
	public Case(Database db)
	{
                super(db);
                // Each case gets its own FieldMapper, and that mapper is initialised before the
                // constructor returns.
                myMapping = new FieldMapper();
                myMapping.init(GoProCaseDominoMapping.caseDoc);
	}

      /**
       * Relies on the four lists having the same length and lining up by index, so entry i of each
       * list describes the same field. For example, index 4 pairs Notes item isdocstatuscomplete,
       * tagged numbers, with XML-RPC name case.isdocstatuscomplete, tagged long. Each list now
       * holds 53 entries.
       */
      private void initMapping()
      {
      	int i = 0;
        // Each getter builds a new Vector on every call, so every Case built this way creates all
        // 212 strings again.
        Vector vecNotesFields      = getNotesFields();
        Vector vecNotesTypes       = getNotesFieldsTypes();
        Vector vecXMLRpcFields     = getXMLRpcFields();
        // All but the last loop run to the size of the Notes field list, and the last runs to the
        // size of the XML-RPC list. With equal sizes both limits agree, but a shorter list makes
        // Vector.elementAt throw ArrayIndexOutOfBoundsException and the constructor fails. A
        // repeated key makes Hashtable keep only the later pair, and then the two direction maps
        // are no longer inverses of each other.
        Vector vecXMLRpcTypes      = getXMLRpcFieldsTypes();

        // Fill the notes hashtable
        for ( i = 0; i < vecNotesFields.size(); i++)
           m_hashNotesDoc.put( vecNotesFields.elementAt(i), vecNotesTypes.elementAt(i) );

        // Fill the XMLRpc hashtable
        for ( i = 0; i < vecNotesFields.size(); i++)
           m_hashXMLRpcDoc.put( vecXMLRpcFields.elementAt(i), vecXMLRpcTypes.elementAt(i) );

        //Mapping Hash Notes to XMLRpc
        for ( i = 0; i < vecNotesFields.size(); i++)
           m_MapNotesXMLRpc.put( vecNotesFields.elementAt(i), vecXMLRpcFields.elementAt(i) );

        // Reverse mapping XMLRpc to Notes
        for ( i = 0; i < vecXMLRpcFields.size(); i++)
           m_MapXMLRpcNotes.put( vecXMLRpcFields.elementAt(i), vecNotesFields.elementAt(i) );
      }

      /**
       * Returns Notes item names in lowercase, so any lookup in the tables keyed by them must use
       * lowercase keys, for example casenumber rather than CaseNumber. The order of this list is
       * what the other three lists must follow.
       */
      private Vector getNotesFields()
      {
        Vector vec = new Vector();

        vec.addElement( new String("Category").toLowerCase() );
        vec.addElement( new String("CompletedDate").toLowerCase() );
        vec.addElement( new String("CaseRole").toLowerCase() );
        vec.addElement( new String("Instructions").toLowerCase() );
        vec.addElement( new String("IsDocStatusComplete").toLowerCase() );
        vec.addElement( new String("JournalKeyHierarchy").toLowerCase() );
        // Index 6, paired with case.number, the XML-RPC name for the item that createCaseNumber
        // writes.
        vec.addElement( new String("CaseNumber").toLowerCase() );
        vec.addElement( new String("PersonAssist").toLowerCase() );
        vec.addElement( new String("PersonResponsible").toLowerCase() );
        vec.addElement( new String("Title").toLowerCase() );
        vec.addElement( new String("CaseType").toLowerCase() );
        vec.addElement( new String("WorkFlowName").toLowerCase() );
        vec.addElement( new String("StreetAddress1").toLowerCase() );
        vec.addElement( new String("StreetAddress2").toLowerCase() );
        vec.addElement( new String("PostCodeCity").toLowerCase() );
        vec.addElement( new String("Country").toLowerCase() );
        // Index 16, paired with client.email, so here the names on the two sides share nothing.
        vec.addElement( new String("SendTo").toLowerCase() );
        vec.addElement( new String("FaxNumber").toLowerCase() );
        vec.addElement( new String("Floor").toLowerCase() );
        vec.addElement( new String("HomePage").toLowerCase() );
        vec.addElement( new String("IDnumber").toLowerCase() );
        vec.addElement( new String("Language").toLowerCase() );
        vec.addElement( new String("Location").toLowerCase() );
        vec.addElement( new String("CompanyName").toLowerCase() );
        vec.addElement( new String("CustomerNumber").toLowerCase() );
        vec.addElement( new String("PhoneNumber").toLowerCase() );
        vec.addElement( new String("PostCodeNo").toLowerCase() );
        vec.addElement( new String("Status").toLowerCase() );
        vec.addElement( new String("StreetName").toLowerCase() );
        vec.addElement( new String("StreetNumber").toLowerCase() );
        // Index 30, the first contact field, paired with contact.department.
        vec.addElement( new String("ContactDep").toLowerCase() );
        vec.addElement( new String("DirectPhone").toLowerCase() );
        vec.addElement( new String("FirstName").toLowerCase() );
        vec.addElement( new String("Greeting").toLowerCase() );
        vec.addElement( new String("ContIDNumber").toLowerCase() );
        vec.addElement( new String("MiddleNames").toLowerCase() );
        vec.addElement( new String("MobilePhoneNumber").toLowerCase() );
        vec.addElement( new String("Name").toLowerCase() );
        vec.addElement( new String("PagerNumber").toLowerCase() );
        vec.addElement( new String("ContactPhone").toLowerCase() );
        vec.addElement( new String("Surname").toLowerCase() );
        vec.addElement( new String("SurnameFirst").toLowerCase() );
        // From and Editor, at indexes 42 and 43, map to document.author and
        // document.authorinitials.
        vec.addElement( new String("From").toLowerCase() );
        vec.addElement( new String("Editor").toLowerCase() );
        // Index 44 is the only rich text item and pairs with the byte64 XML-RPC type.
        vec.addElement( new String("Body").toLowerCase() );
        vec.addElement( new String("CreationDate").toLowerCase() );
        vec.addElement( new String("ModifiedDate").toLowerCase() );
        // GPUNID, index 47, corresponds to document.id.
        vec.addElement( new String("GPUNID").toLowerCase() );
        vec.addElement( new String("ReadAccessList").toLowerCase() );
        vec.addElement( new String("Subject").toLowerCase() );
        vec.addElement( new String("SubscriptionList").toLowerCase() );
        vec.addElement( new String("DocType").toLowerCase() );
        // Last entry, index 52. AuthorNames pairs with document.writeaccesslist and the authors
        // type tag.
        vec.addElement( new String("AuthorNames").toLowerCase() );


        return vec;
      }


      /**
       * Each type tag has a tab character on both sides and is lowercased, so code that compares
       * against these values must include the tabs. Most entries are text, and only the position
       * in the list ties a tag to its field.
       */
      private Vector getNotesFieldsTypes()
      {
        Vector vec = new Vector();

        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        // Index 4 is the only numeric item. computedWhenComposed writes it as an Integer 0.
        vec.addElement( new String("\tNUMBERS\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        // Index 44, body, the one rich text item.
        vec.addElement( new String("\tRICHTEXT\t").toLowerCase() );
        // Indexes 45 and 46, creationdate and modifieddate, hold date-time values.
        vec.addElement( new String("\tDATETIMES\t").toLowerCase() );
        vec.addElement( new String("\tDATETIMES\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        // Index 48, readaccesslist, carries the readers tag.
        vec.addElement( new String("\tREADERS\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        vec.addElement( new String("\tTEXT\t").toLowerCase() );
        // Index 52, authornames, carries the authors tag.
        vec.addElement( new String("\tAUTHORS\t").toLowerCase() );
            

        return vec;
      }

      /**
       * XML-RPC names are dotted, with a prefix that groups them into case, client, contact and
       * document fields, and they are lowercased like the Notes names. Entry i here is the
       * counterpart of Notes item i, and initMapping builds both direction maps from that pairing.
       */
      private Vector getXMLRpcFields()
      {
        Vector vec = new Vector();

        vec.addElement( new String("Case.Category").toLowerCase() );
        vec.addElement( new String("Case.CompletedDate").toLowerCase() );
        // Notes item caserole maps to case.contactrole here, so the name after the prefix can
        // differ.
        vec.addElement( new String("Case.ContactRole").toLowerCase() );
        vec.addElement( new String("Case.Instructions").toLowerCase() );
        vec.addElement( new String("Case.IsDocStatusComplete").toLowerCase() );
        // journalkeyhierarchy maps to the shorter case.journalkey.
        vec.addElement( new String("Case.JournalKey").toLowerCase() );
        vec.addElement( new String("Case.Number").toLowerCase() );
        vec.addElement( new String("Case.PersonAssist").toLowerCase() );
        vec.addElement( new String("Case.PersonResponsible").toLowerCase() );
        vec.addElement( new String("Case.Title").toLowerCase() );
        vec.addElement( new String("Case.Type").toLowerCase() );
        vec.addElement( new String("Case.WorkFlowName").toLowerCase() );
        // Client fields start at index 12, where streetaddress1 maps to client.address1.
        vec.addElement( new String("Client.Address1").toLowerCase() );
        vec.addElement( new String("Client.Address2").toLowerCase() );
        vec.addElement( new String("Client.City").toLowerCase() );
        vec.addElement( new String("Client.Country").toLowerCase() );
        vec.addElement( new String("Client.EMail").toLowerCase() );
        vec.addElement( new String("Client.Fax").toLowerCase() );
        vec.addElement( new String("Client.Floor").toLowerCase() );
        vec.addElement( new String("Client.HomePage").toLowerCase() );
        vec.addElement( new String("Client.IDnumber").toLowerCase() );
        vec.addElement( new String("Client.Language").toLowerCase() );
        vec.addElement( new String("Client.Location").toLowerCase() );
        vec.addElement( new String("Client.Name").toLowerCase() );
        vec.addElement( new String("Client.Number").toLowerCase() );
        vec.addElement( new String("Client.Phone").toLowerCase() );
        vec.addElement( new String("Client.PostCode").toLowerCase() );
        vec.addElement( new String("Client.Status").toLowerCase() );
        vec.addElement( new String("Client.StreetName").toLowerCase() );
        vec.addElement( new String("Client.StreetNumber").toLowerCase() );
        // Contact fields run from index 30 to 41.
        vec.addElement( new String("Contact.Department").toLowerCase() );
        vec.addElement( new String("Contact.DirectPhone").toLowerCase() );
        vec.addElement( new String("Contact.FirstName").toLowerCase() );
        vec.addElement( new String("Contact.Greeting").toLowerCase() );
        vec.addElement( new String("Contact.IDNumber").toLowerCase() );
        vec.addElement( new String("Contact.MiddleNames").toLowerCase() );
        vec.addElement( new String("Contact.MobilePhoneNumber").toLowerCase() );
        vec.addElement( new String("Contact.Name").toLowerCase() );
        vec.addElement( new String("Contact.PagerNumber").toLowerCase() );
        vec.addElement( new String("Contact.Phonenumber").toLowerCase() );
        vec.addElement( new String("Contact.Surname").toLowerCase() );
        vec.addElement( new String("Contact.SurnameFirst").toLowerCase() );
        // Document fields start at index 42 and run to the end of the list.
        vec.addElement( new String("Document.Author").toLowerCase() );
        vec.addElement( new String("Document.AuthorInitials").toLowerCase() );
        vec.addElement( new String("Document.Body").toLowerCase() );
        vec.addElement( new String("Document.DateCreated").toLowerCase() );
        vec.addElement( new String("Document.DateModified").toLowerCase() );
        vec.addElement( new String("Document.ID").toLowerCase() );
        vec.addElement( new String("Document.ReadAccessList").toLowerCase() );
        vec.addElement( new String("Document.Subject").toLowerCase() );
        vec.addElement( new String("Document.SubscriptionList").toLowerCase() );
        vec.addElement( new String("Document.Type").toLowerCase() );
        vec.addElement( new String("Document.WriteAccessList").toLowerCase() );
        

        return vec;
      }

      /**
       * XML-RPC type tags, wrapped in tabs and lowercased, lined up by index with getXMLRpcFields.
       * Most are string; index 4 is long, index 44 is byte64, and indexes 45 and 46 hold date
       * tags.
       */
      private Vector getXMLRpcFieldsTypes()
      {
        Vector vec = new Vector();

        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tLong\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tbyte64\t").toLowerCase() );
        vec.addElement( new String("\tDate \t").toLowerCase() );
        vec.addElement( new String("\tDate \t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        vec.addElement( new String("\tString\t").toLowerCase() );
        

        return vec;
      }




	/**
	  Creates a new case number from the constants document of the database
	  and stores it in the CaseNumber field of this document.
	  */
	public String createCaseNumber(lotus.domino.Database db, lotus.domino.Session s)
	{
		// Any exception thrown in this block is caught below, and the method then returns the
		// literal text error instead of a number, so callers must check for that value.
		try
		{
			// Finds the constants document in the ConstantsServer view under the key Constants
			// plus the abbreviated server name of db. If the server name is empty, no lookup is
			// made.
			ConstantDocument constDoc = new ConstantDocument(db,s);
			SerialNumber serial = new SerialNumber();
			// The parameter string has the form name;format;type. When the stored format and type
			// are null it becomes name;%yyyy%02M%04N;monthly. If getCaseNumberParam fails, it logs
			// the error and passes an empty string on.
			String strCaseNum = serial.getSerialNumber(constDoc.getCaseNumberParam());

			// Nothing in this method saves the document, so the new number stays in memory until a
			// caller saves it.
			m_NotesDocument.replaceItemValue("CaseNumber", strCaseNum);

			// Returns a new String with the same text as the value just stored.
			return new String(strCaseNum);
		}
		catch (Exception e)
		{
			// The stack trace goes to standard error, not to Log as in computedWhenComposed.
			e.printStackTrace();
		}
		return "error";
	}

      /*
      * Sets the initial status fields of a newly composed case.
      */
      public void computedWhenComposed()
      {
        // The four items are written in order, so an exception on one leaves the later items
        // unwritten. The exception is logged and swallowed, and the caller gets no sign that
        // anything failed. The document is not saved here.
        try
        {
          // IsDocStatusComplete to 0
          m_NotesDocument.replaceItemValue("IsDocStatusComplete", new Integer(0) );
          // View icon to 0
          m_NotesDocument.replaceItemValue("_ViewIcon", new Integer(0) );
          // Locked status to 0
          m_NotesDocument.replaceItemValue("IsDocStatusLocked", new Integer(0) );
          // Archive status to 0
          m_NotesDocument.replaceItemValue("IsDocStatusArc", new Integer(0) );
        }
        catch( Exception e )
        {
          Log.print_exception( e );
        }
      }



}
