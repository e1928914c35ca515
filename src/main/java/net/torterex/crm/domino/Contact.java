/*
 * Translates a contact record's field names and types between the XML-RPC side (such as
 * "Client.City") and the Notes side (such as "PostCodeCity"). The no-argument constructor runs
 * initMapping, which walks the contact table row by row and fills four lookup tables inherited
 * from Document. Two of those tables map a name to its type, and two map a name on one side to the
 * matching name on the other, all with lower-cased keys. The Database constructor does not build
 * those tables; it gives a new FieldMapper the GoProCaseDominoMapping.contact mapping instead.
 * Four private helpers return single columns of the same table as Vectors, in the table's row
 * order.
 */
package net.torterex.crm.domino;

import java.util.Hashtable;
import java.util.Vector;


/**
 * The lookup tables filled by initMapping, and myMapping, are not declared here, so they come from
 * Document.
 */
public class Contact extends Document {

    static String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/crm/domino/Contact.java 1     23.06.03 15:19 Jdoe $";

	private Hashtable m_Document;
	
	
	
	/**
	 * Must equal the number of rows in the contact table, which is currently 44. initMapping loops
	 * on this constant and not on contact.length. A larger value throws
	 * ArrayIndexOutOfBoundsException, and a smaller one leaves the last rows out of every lookup
	 * table.
	 */
	static int NR_FIELDS = 44;
	
	
	
	
	
	
	// Each row: XML-RPC field name, its type, Notes field name, its type.
	private static String[][] contact = { 
		{"Client.Address1","String","StreetAddress1","TEXT"} ,
		{"Client.Address2","String","StreetAddress2","TEXT"} ,
		{"Client.City","String","PostCodeCity","TEXT"} ,
		{"Client.Country","String","Country","TEXT"} ,
		{"Client.EMail","String","SendTo","TEXT"} ,
		{"Client.FaxNumber","String","FaxNumber","TEXT"} ,
		{"Client.Floor","String","Floor","TEXT"} ,
		{"Client.HomePage","String","HomePage","TEXT"} ,
		{"Client.ID","String","IDnumber","TEXT"} ,
		{"Client.Language","String","Language","TEXT"} ,
		{"Client.Location","String","Location","TEXT"} ,
		{"Client.Name","String","CompanyName","TEXT"} ,
		{"Client.Number","String","CustomerNumber","TEXT"} ,
		{"Client.Phone","String","PhoneNumber","TEXT"} ,
		{"Client.PostCode","String","PostCodeNo","TEXT"} ,
		{"Client.Status","String","Status","TEXT"} ,
		{"Client.StreetName","String","StreetName","TEXT"} ,
		{"Client.StreetNumber","String","StreetNumber","TEXT"} ,
		{"Contact.BirthDay","Date","BirthDay","DATETIMES"} ,
		{"Contact.Children","String","Children","TEXT"} ,
		{"Contact.Department","String","ContactDep","TEXT"} ,
		{"Contact.DirectPhone","String","DirectPhone","TEXT"} ,
		{"Contact.FirstName","String","FirstName","TEXT"} ,
		{"Contact.Greeting","String","Greeting","TEXT"} ,
		{"Contact.Hobbies","String","Hobbies","TEXT"} ,
		{"Contact.IDNumber","String","ContIDNumber","TEXT"} ,
		{"Contact.MiddleNames","String","MiddleNames","TEXT"} ,
		{"Contact.MobilePhoneNumber","String","MobilePhoneNumber","TEXT"} ,
		{"Contact.Name","String","Name","TEXT"} ,
		{"Contact.OtherTrain","String","OtherTrain","TEXT"} ,
		{"Contact.PagerNumber","String","PagerNumber","TEXT"} ,
		{"Contact.Phonenumber","String","ContactPhone","TEXT"} ,
		{"Contact.Spouse","String","Spouse","TEXT"} ,
		{"Contact.Surname","String","Surname","TEXT"} ,
		{"Contact.SurnameFirst","String","SurnameFirst","TEXT"} ,
		{"Contact.Title","String","Title","TEXT"} ,
		{"Document.Author","String","From","TEXT"} ,
		{"Document.AuthorInitials","String","Editor","TEXT"} ,
		{"Document.DateCreated","Date","CreationDate","DATETIMES"} ,
		{"Document.DateModified","Date","ModifiedDate","DATETIMES"} ,
		{"Document.ID","String","GPUNID","TEXT"} ,
		{"Document.ReadAccessList","String","ReadAccessList","READERS"} ,
		{"Document.Type","String","DocType","TEXT"} ,
		{"Document.WriteAccessList","String","AuthorNames","AUTHORS"}
		};


	
	/**
	 * Builds the name and type tables from this class's own contact table. No Database is attached
	 * here, because only the implicit no-argument Document constructor runs.
	 */
	public Contact () 
		{
		// Until this returns, the four tables hold no Contact entries. Any lookup by field name
		// depends on this call.
		initMapping();
		}
	
		/**
		 * Builds a Contact bound to a database. It takes its field mapping from a FieldMapper and
		 * never calls initMapping, so the four inherited tables receive no Contact rows.
		 */
		public Contact(Database db)
		{
			// Java requires the superclass constructor to run first. Only after that can myMapping
			// be assigned.
			super(db);
			myMapping = new FieldMapper();
			// The rows that come from GoProCaseDominoMapping.contact decide which names this
			// FieldMapper translates. The local contact table plays no part on this path.
			myMapping.init(GoProCaseDominoMapping.contact);

			
			
		}

	

	/**
	 * Reads each row as (XML-RPC name, XML-RPC type, Notes name, Notes type) and stores four
	 * lower-cased entries. For example, the row {"Contact.BirthDay","Date","BirthDay","DATETIMES"}
	 * adds "contact.birthday"→"date" to m_hashNotesDoc and "birthday"→"datetimes" to
	 * m_hashXMLRpcDoc. It also adds "birthday"→"contact.birthday" to m_MapNotesXMLRpc and
	 * "contact.birthday"→"birthday" to m_MapXMLRpcNotes.
	 */
	private void initMapping()
		{
		int i=0;

		// Stops at NR_FIELDS rather than contact.length, so the two must agree.
		for(i=0; i<NR_FIELDS;i++){

			// toLowerCase() uses the JVM's default locale. Any caller looking up these keys has to
			// lower-case its name the same way, or the lookup misses; for example, "Client.City"
			// is stored as "client.city".
			String str0 = new String (contact[i][0]).toLowerCase();
			String str1 = new String (contact[i][1]).toLowerCase();
			String str2 = new String (contact[i][2]).toLowerCase();
			String str3 = new String (contact[i][3]).toLowerCase();
			


			// Keyed by the XML-RPC name (column 0), holding the XML-RPC type (column 1).
			// Hashtable.put replaces an earlier value for an equal key, so two rows that
			// lower-case to the same name would leave only the later one.
			m_hashNotesDoc.put(str0,str1);

			// Keyed by the Notes name (column 2), holding the Notes type (column 3), such as
			// "readerslist"→"readers" for Document.ReadAccessList.
			m_hashXMLRpcDoc.put(str2,str3);

			// Translates a Notes name back to its XML-RPC name, for example
			// "postcodecity"→"client.city".
			m_MapNotesXMLRpc.put(str2,str0);

			// The reverse of the previous table. Together, the two tables translate a name in
			// either direction.
			m_MapXMLRpcNotes.put(str0,str2);
			}				
			

		
		}
	/**
	 * Returns the Notes-name column of the contact table, lower-cased and in row order. Index i
	 * names the same field as row i, so index 18 is "birthday" and index 43 is "authornames".
	 * Every call builds a new Vector.
	 */
	private Vector getNotesFields()
		{
		Vector vFields = new Vector();
		vFields.addElement(new String("StreetAddress1").toLowerCase());
		vFields.addElement(new String("StreetAddress2").toLowerCase());
		vFields.addElement(new String("PostCodeCity").toLowerCase());
		vFields.addElement(new String("Country").toLowerCase());
		vFields.addElement(new String("SendTo").toLowerCase());
		vFields.addElement(new String("FaxNumber").toLowerCase());
		vFields.addElement(new String("Floor").toLowerCase());
		vFields.addElement(new String("HomePage").toLowerCase());
		vFields.addElement(new String("IDnumber").toLowerCase());
		vFields.addElement(new String("Language").toLowerCase());
		vFields.addElement(new String("Location").toLowerCase());
		vFields.addElement(new String("CompanyName").toLowerCase());
		vFields.addElement(new String("CustomerNumber").toLowerCase());
		vFields.addElement(new String("PhoneNumber").toLowerCase());
		vFields.addElement(new String("PostCodeNo").toLowerCase());
		vFields.addElement(new String("Status").toLowerCase());
		vFields.addElement(new String("StreetName").toLowerCase());
		vFields.addElement(new String("StreetNumber").toLowerCase());
		vFields.addElement(new String("BirthDay").toLowerCase());
		vFields.addElement(new String("Children").toLowerCase());
		vFields.addElement(new String("ContactDep").toLowerCase());
		vFields.addElement(new String("DirectPhone").toLowerCase());
		vFields.addElement(new String("FirstName").toLowerCase());
		vFields.addElement(new String("Greeting").toLowerCase());
		vFields.addElement(new String("Hobbies").toLowerCase());
		vFields.addElement(new String("ContIDNumber").toLowerCase());
		vFields.addElement(new String("MiddleNames").toLowerCase());
		vFields.addElement(new String("MobilePhoneNumber").toLowerCase());
		vFields.addElement(new String("Name").toLowerCase());
		vFields.addElement(new String("OtherTrain").toLowerCase());
		vFields.addElement(new String("PagerNumber").toLowerCase());
		vFields.addElement(new String("ContactPhone").toLowerCase());
		vFields.addElement(new String("Spouse").toLowerCase());
		vFields.addElement(new String("Surname").toLowerCase());
		vFields.addElement(new String("SurnameFirst").toLowerCase());
		vFields.addElement(new String("Title").toLowerCase());
		vFields.addElement(new String("From").toLowerCase());
		vFields.addElement(new String("Editor").toLowerCase());
		vFields.addElement(new String("CreationDate").toLowerCase());
		vFields.addElement(new String("ModifiedDate").toLowerCase());
		vFields.addElement(new String("GPUNID").toLowerCase());
		vFields.addElement(new String("ReadAccessList").toLowerCase());
		vFields.addElement(new String("DocType").toLowerCase());
		vFields.addElement(new String("AuthorNames").toLowerCase());
		
		// Holds 44 elements, one per row of the table. A caller that pairs this with another
		// column Vector relies on both keeping the same order.
		return vFields;
		}

	/**
	 * Returns the Notes-type column in the same row order as getNotesFields. Each string keeps the
	 * tab characters that surround it, so an element reads "\ttext\t", not the bare "text" that
	 * initMapping stores.
	 */
	private Vector getNotesFieldsTypes()
		{
		Vector vFieldsTypes = new Vector();
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		// Index 18 pairs with "birthday" in getNotesFields, which is the first date-valued field
		// in the table.
		vFieldsTypes.addElement(new String("	DATETIMES	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		// Indices 38 and 39 pair with "creationdate" and "modifieddate", the other two date
		// fields.
		vFieldsTypes.addElement(new String("	DATETIMES	").toLowerCase());
		vFieldsTypes.addElement(new String("	DATETIMES	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		// Index 41 pairs with "readaccesslist", and index 43 pairs with "authornames". These are
		// the only rows whose Notes type is not text or datetimes.
		vFieldsTypes.addElement(new String("	READERS	").toLowerCase());
		vFieldsTypes.addElement(new String("	TEXT	").toLowerCase());
		vFieldsTypes.addElement(new String("	AUTHORS	").toLowerCase());
		return vFieldsTypes;
		}

	/**
	 * Returns the XML-RPC-name column, lower-cased, in the same row order as getNotesFields. For
	 * example, index 11 is "client.name" and lines up with "companyname".
	 */
	private Vector getXMLRpcFields()
		{
		Vector vFields = new Vector();
		vFields.addElement(new String("Client.Address1").toLowerCase());
		vFields.addElement(new String("Client.Address2").toLowerCase());
		vFields.addElement(new String("Client.City").toLowerCase());
		vFields.addElement(new String("Client.Country").toLowerCase());
		vFields.addElement(new String("Client.EMail").toLowerCase());
		vFields.addElement(new String("Client.FaxNumber").toLowerCase());
		vFields.addElement(new String("Client.Floor").toLowerCase());
		vFields.addElement(new String("Client.HomePage").toLowerCase());
		vFields.addElement(new String("Client.ID").toLowerCase());
		vFields.addElement(new String("Client.Language").toLowerCase());
		vFields.addElement(new String("Client.Location").toLowerCase());
		vFields.addElement(new String("Client.Name").toLowerCase());
		vFields.addElement(new String("Client.Number").toLowerCase());
		vFields.addElement(new String("Client.Phone").toLowerCase());
		vFields.addElement(new String("Client.PostCode").toLowerCase());
		vFields.addElement(new String("Client.Status").toLowerCase());
		vFields.addElement(new String("Client.StreetName").toLowerCase());
		vFields.addElement(new String("Client.StreetNumber").toLowerCase());
		vFields.addElement(new String("Contact.BirthDay").toLowerCase());
		vFields.addElement(new String("Contact.Children").toLowerCase());
		vFields.addElement(new String("Contact.Department").toLowerCase());
		vFields.addElement(new String("Contact.DirectPhone").toLowerCase());
		vFields.addElement(new String("Contact.FirstName").toLowerCase());
		vFields.addElement(new String("Contact.Greeting").toLowerCase());
		vFields.addElement(new String("Contact.Hobbies").toLowerCase());
		vFields.addElement(new String("Contact.IDNumber").toLowerCase());
		vFields.addElement(new String("Contact.MiddleNames").toLowerCase());
		vFields.addElement(new String("Contact.MobilePhoneNumber").toLowerCase());
		vFields.addElement(new String("Contact.Name").toLowerCase());
		vFields.addElement(new String("Contact.OtherTrain").toLowerCase());
		vFields.addElement(new String("Contact.PagerNumber").toLowerCase());
		// The mixed case in the source ("Phonenumber") has no effect, because the element becomes
		// "contact.phonenumber" either way.
		vFields.addElement(new String("Contact.Phonenumber").toLowerCase());
		vFields.addElement(new String("Contact.Spouse").toLowerCase());
		vFields.addElement(new String("Contact.Surname").toLowerCase());
		vFields.addElement(new String("Contact.SurnameFirst").toLowerCase());
		vFields.addElement(new String("Contact.Title").toLowerCase());
		vFields.addElement(new String("Document.Author").toLowerCase());
		vFields.addElement(new String("Document.AuthorInitials").toLowerCase());
		vFields.addElement(new String("Document.DateCreated").toLowerCase());
		vFields.addElement(new String("Document.DateModified").toLowerCase());
		vFields.addElement(new String("Document.ID").toLowerCase());
		vFields.addElement(new String("Document.ReadAccessList").toLowerCase());
		vFields.addElement(new String("Document.Type").toLowerCase());
		vFields.addElement(new String("Document.WriteAccessList").toLowerCase());
		
		return vFields;
		}

	/**
	 * Returns the XML-RPC-type column in row order, again with the surrounding tabs kept inside
	 * each string.
	 */
	private Vector getXMLRpcFieldsTypes()
		{
		Vector vFieldsTypes = new Vector();
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		// This element also contains a space before the closing tab, so it reads "\tdate \t" and
		// differs from the "\tstring\t" elements by more than the word itself.
		vFieldsTypes.addElement(new String("	Date 	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		// Indices 38 and 39 correspond to Document.DateCreated and Document.DateModified, matching
		// the DATETIMES entries on the Notes side.
		vFieldsTypes.addElement(new String("	Date 	").toLowerCase());
		vFieldsTypes.addElement(new String("	Date 	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		vFieldsTypes.addElement(new String("	String	").toLowerCase());
		// Holds 44 elements, so index i lines up with index i of the other three column Vectors.
		return vFieldsTypes;
		}


}
