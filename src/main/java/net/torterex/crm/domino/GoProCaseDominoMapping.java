/*
 * Holds three static tables, client, contact and caseDoc, that pair dotted field keys grouped by
 * prefixes such as Client., Contact., Case. and Document. with Domino item names. Each row has
 * four entries: the key, a FieldTypes value for the key, the item name, and a FieldTypes value for
 * the item. The class has no methods and the tables share no state, so reading and applying the
 * rows is left to other code. Each table ends with a row of four nulls.
 */
package net.torterex.crm.domino;

/**
 * All members are public static final arrays. final fixes only the array references, so any caller
 * can still overwrite rows and their entries, and a change made at run time is seen by every later
 * reader.
 */
public class GoProCaseDominoMapping {

	/**
	 * A row's two type columns may differ: Client.NACE is TEXTLIST on the key side but TEXT for
	 * item NACE, and Document.WriteAccessList and Document.ReadAccessList are TEXTLIST against
	 * AUTHORS and READERS items. Document.Body is the only RICHTEXT row in the three tables.
	 * Several keys map to items with other names, such as Client.City to PostCodeCity and
	 * Client.EMail to SendTo. The closing null row is part of the array, so a loop bounded by
	 * length reaches it and must stop or skip when the first entry is null.
	 */
	public static final Object[][] client = { 
		{ "Client.AccountManager", FieldTypes.TEXT, "AccountManager", FieldTypes.TEXT }, 
		{ "Client.Address1", FieldTypes.TEXT, "StreetAddress1", FieldTypes.TEXT }, 
		{ "Client.Address2", FieldTypes.TEXT, "StreetAddress2", FieldTypes.TEXT }, 
		{ "Client.Category", FieldTypes.TEXT, "Category", FieldTypes.TEXT }, 
		{ "Client.City", FieldTypes.TEXT, "PostCodeCity", FieldTypes.TEXT }, 
		{ "Client.Country", FieldTypes.TEXT, "Country", FieldTypes.TEXT }, 
		{ "Client.EMail", FieldTypes.TEXT, "SendTo", FieldTypes.TEXT }, 
		{ "Client.Fax", FieldTypes.TEXT, "FaxNumber", FieldTypes.TEXT }, 
		{ "Client.Floor", FieldTypes.TEXT, "Floor", FieldTypes.TEXT }, 
		{ "Client.Group", FieldTypes.TEXT, "Group", FieldTypes.TEXT },
		{ "Client.HomePage", FieldTypes.TEXT, "HomePage", FieldTypes.TEXT }, 
		{ "Client.ID", FieldTypes.TEXT, "IDnumber", FieldTypes.TEXT }, 
		{ "Client.Language", FieldTypes.TEXT, "Language", FieldTypes.TEXT },
		{ "Client.Location", FieldTypes.TEXT, "Location", FieldTypes.TEXT },
		{ "Client.NACE", FieldTypes.TEXTLIST, "NACE", FieldTypes.TEXT }, 
		{ "Client.Name", FieldTypes.TEXT, "CompanyName", FieldTypes.TEXT }, 
		{ "Client.Number", FieldTypes.TEXT, "CustomerNumber", FieldTypes.TEXT }, 
		{ "Client.Phone", FieldTypes.TEXT, "PhoneNumber", FieldTypes.TEXT }, 
		{ "Client.PostCode", FieldTypes.TEXT, "PostCodeNo", FieldTypes.TEXT }, 
		{ "Client.Status", FieldTypes.TEXT, "Status", FieldTypes.TEXT }, 
		{ "Client.StreetName", FieldTypes.TEXT, "StreetName", FieldTypes.TEXT },
		{ "Client.StreetNumber", FieldTypes.TEXT, "StreetNumber", FieldTypes.TEXT },
		
		{ "Document.Author", FieldTypes.TEXT, "From", FieldTypes.TEXT },
		{ "Document.AuthorInitials", FieldTypes.TEXT, "Editor", FieldTypes.TEXT },
		{ "Document.Body", FieldTypes.RICHTEXT, "Body", FieldTypes.RICHTEXT },
		{ "Document.DateCreated", FieldTypes.DATETIMES, "CreationDate", FieldTypes.DATETIMES },
		{ "Document.DateModified", FieldTypes.DATETIMES, "ModifiedDate", FieldTypes.DATETIMES },
		{ "Document.ID", FieldTypes.TEXT, "GPUNID", FieldTypes.TEXT },
		{ "Document.ReadAccessList", FieldTypes.TEXTLIST, "ReadAccessList", FieldTypes.READERS },
		{ "Document.SubscriptionList", FieldTypes.TEXTLIST, "SubscriptionList", FieldTypes.TEXT },
		{ "Document.Type", FieldTypes.TEXT, "DocType", FieldTypes.TEXT },
		{ "Document.WriteAccessList", FieldTypes.TEXTLIST, "AuthorNames", FieldTypes.AUTHORS },

		{ null, null, null, null } }; 

	/**
	 * Repeats the Client. rows of the client table except AccountManager, Category, Group and
	 * NACE, and adds Contact. rows. Unlike client, its Document.ReadAccessList and
	 * Document.WriteAccessList rows give TEXT on the key side while still pairing with READERS and
	 * AUTHORS items. It has no Body or SubscriptionList row, so those values have no entry here.
	 */
	public static final Object[][] contact = {

		{ "Client.Address1", FieldTypes.TEXT, "StreetAddress1", FieldTypes.TEXT },
		{ "Client.Address2", FieldTypes.TEXT, "StreetAddress2", FieldTypes.TEXT },
		{ "Client.City", FieldTypes.TEXT, "PostCodeCity", FieldTypes.TEXT },
		{ "Client.Country", FieldTypes.TEXT, "Country", FieldTypes.TEXT }, 
		{ "Client.EMail", FieldTypes.TEXT, "SendTo", FieldTypes.TEXT }, 
		{ "Client.Fax", FieldTypes.TEXT, "FaxNumber", FieldTypes.TEXT }, 
		{ "Client.Floor", FieldTypes.TEXT, "Floor", FieldTypes.TEXT }, 
		{ "Client.HomePage", FieldTypes.TEXT, "HomePage", FieldTypes.TEXT }, 
		{ "Client.ID", FieldTypes.TEXT, "IDnumber", FieldTypes.TEXT }, 
		{ "Client.Language", FieldTypes.TEXT, "Language", FieldTypes.TEXT },
		{ "Client.Location", FieldTypes.TEXT, "Location", FieldTypes.TEXT },
		{ "Client.Name", FieldTypes.TEXT, "CompanyName", FieldTypes.TEXT }, 
		{ "Client.Number", FieldTypes.TEXT, "CustomerNumber", FieldTypes.TEXT }, 
		{ "Client.Phone", FieldTypes.TEXT, "PhoneNumber", FieldTypes.TEXT }, 
		{ "Client.PostCode", FieldTypes.TEXT, "PostCodeNo", FieldTypes.TEXT }, 
		{ "Client.Status", FieldTypes.TEXT, "Status", FieldTypes.TEXT }, 
		{ "Client.StreetName", FieldTypes.TEXT, "StreetName", FieldTypes.TEXT },
		{ "Client.StreetNumber", FieldTypes.TEXT, "StreetNumber", FieldTypes.TEXT },

		{ "Contact.BirthDay", FieldTypes.DATETIMES, "BirthDay", FieldTypes.DATETIMES },
		{ "Contact.Children", FieldTypes.TEXT, "Children", FieldTypes.TEXT },
		{ "Contact.Department", FieldTypes.TEXT, "ContactDep", FieldTypes.TEXT },
		{ "Contact.DirectPhone", FieldTypes.TEXT, "DirectPhone", FieldTypes.TEXT },
		{ "Contact.FirstName", FieldTypes.TEXT, "FirstName", FieldTypes.TEXT },
		{ "Contact.Greeting", FieldTypes.TEXT, "Greeting", FieldTypes.TEXT },
		{ "Contact.Hobbies", FieldTypes.TEXT, "Hobbies", FieldTypes.TEXT },
		{ "Contact.ID", FieldTypes.TEXT, "ContIDNumber", FieldTypes.TEXT },
		{ "Contact.MiddleNames", FieldTypes.TEXT, "MiddleNames", FieldTypes.TEXT },
		{ "Contact.MobilePhoneNumber", FieldTypes.TEXT, "MobilePhoneNumber", FieldTypes.TEXT },
		{ "Contact.Name", FieldTypes.TEXT, "Name", FieldTypes.TEXT },
		{ "Contact.OtherTrain", FieldTypes.TEXT, "OtherTrain", FieldTypes.TEXT },
		{ "Contact.PagerNumber", FieldTypes.TEXT, "PagerNumber", FieldTypes.TEXT },
		{ "Contact.Phone", FieldTypes.TEXT, "ContactPhone", FieldTypes.TEXT },
		{ "Contact.Spouse", FieldTypes.TEXT, "Spouse", FieldTypes.TEXT },
		{ "Contact.Surname", FieldTypes.TEXT, "Surname", FieldTypes.TEXT },
		{ "Contact.SurnameFirst", FieldTypes.TEXT, "SurnameFirst", FieldTypes.TEXT },
		{ "Contact.Title", FieldTypes.TEXT, "Title", FieldTypes.TEXT },
		
		{ "Document.Author", FieldTypes.TEXT, "From", FieldTypes.TEXT },
		{ "Document.AuthorInitials", FieldTypes.TEXT, "Editor", FieldTypes.TEXT },
		{ "Document.DateCreated", FieldTypes.DATETIMES, "CreationDate", FieldTypes.DATETIMES },
		{ "Document.DateModified", FieldTypes.DATETIMES, "ModifiedDate", FieldTypes.DATETIMES },
		{ "Document.ID", FieldTypes.TEXT, "GPUNID", FieldTypes.TEXT },
		{ "Document.ReadAccessList", FieldTypes.TEXT, "ReadAccessList", FieldTypes.READERS },
		{ "Document.Type", FieldTypes.TEXT, "DocType", FieldTypes.TEXT },
		{ "Document.WriteAccessList", FieldTypes.TEXT, "AuthorNames", FieldTypes.AUTHORS },
	            
		{ null, null, null, null } };

	/**
	 * Some keys differ from the other tables: Client.CustomerNumber, Client.FaxNumber,
	 * Client.IDnumber, Contact.IDNumber and Contact.Phonenumber stand where the other tables use
	 * Client.Number, Client.Fax, Client.ID, Contact.ID and Contact.Phone. Body has no prefix, and
	 * StreetName and StreetNumber sit under Contact. Client.Phone occurs in two rows, naming
	 * DirectPhone and PhoneNumber, and Case.Subject and Document.Subject both name item Subject.
	 * Access lists pair with TEXT items, not READERS or AUTHORS. No Document.DateCreated row
	 * exists; Case.CreationDate names item CreationDate instead.
	 */
	public static final Object[][] caseDoc = {
		
		{ "Document.Author", FieldTypes.TEXT, "From", FieldTypes.TEXT },
		{ "Document.AuthorInitials", FieldTypes.TEXT, "Editor", FieldTypes.TEXT },
		{ "Body", FieldTypes.TEXT, "Body", FieldTypes.TEXT },
		{ "Case.Subject", FieldTypes.TEXT, "Subject", FieldTypes.TEXT },
		{ "Case.Category", FieldTypes.TEXT, "Category", FieldTypes.TEXT },
		{ "Case.CompletedDate", FieldTypes.DATETIMES, "CompletedDate", FieldTypes.DATETIMES },
		{ "Case.ContactRole", FieldTypes.TEXT, "CaseRole", FieldTypes.TEXT },
		{ "Case.CreationDate", FieldTypes.DATETIMES, "CreationDate", FieldTypes.DATETIMES },
		{ "Case.Instructions", FieldTypes.TEXT, "Instructions", FieldTypes.TEXT },
		{ "Case.IsDocStatusComplete", FieldTypes.TEXT, "IsDocStatusComplete", FieldTypes.TEXT },
		{ "Case.JournalKey", FieldTypes.TEXT, "JournalKeyHierarchy", FieldTypes.TEXT },
		{ "Case.Number", FieldTypes.TEXT, "CaseNumber", FieldTypes.TEXT },
		{ "Case.PersonAssist", FieldTypes.TEXT, "PersonAssist", FieldTypes.TEXT },
		{ "Case.PersonResponsible", FieldTypes.TEXT, "PersonResponsible", FieldTypes.TEXT },
		{ "Case.Title", FieldTypes.TEXT, "Title", FieldTypes.TEXT },
		{ "Case.Type", FieldTypes.TEXT, "CaseType", FieldTypes.TEXT },
		{ "Case.WorkFlowName", FieldTypes.TEXT, "WorkFlowName", FieldTypes.TEXT },
		{ "Case.Status", FieldTypes.TEXT, "Status", FieldTypes.TEXT },

		{ "Client.Name", FieldTypes.TEXT, "CompanyName", FieldTypes.TEXT },
		{ "Client.Country", FieldTypes.TEXT, "Country", FieldTypes.TEXT },
		{ "Client.CustomerNumber", FieldTypes.TEXT, "CustomerNumber", FieldTypes.TEXT },
		{ "Client.Phone", FieldTypes.TEXT, "DirectPhone", FieldTypes.TEXT },
		{ "Client.FaxNumber", FieldTypes.TEXT, "FaxNumber", FieldTypes.TEXT }, 
		{ "Client.Floor", FieldTypes.TEXT, "Floor", FieldTypes.TEXT }, 
		{ "Client.HomePage", FieldTypes.TEXT, "HomePage", FieldTypes.TEXT }, 
		{ "Client.IDnumber", FieldTypes.TEXT, "IDnumber", FieldTypes.TEXT }, 
		{ "Client.Language", FieldTypes.TEXT, "Language", FieldTypes.TEXT },
		{ "Client.Location", FieldTypes.TEXT, "Location", FieldTypes.TEXT },
		{ "Client.Phone", FieldTypes.TEXT, "PhoneNumber", FieldTypes.TEXT }, 
		{ "Client.City", FieldTypes.TEXT, "PostCodeCity", FieldTypes.TEXT }, 
		{ "Client.PostCode", FieldTypes.TEXT, "PostCodeNo", FieldTypes.TEXT }, 
		{ "Client.EMail", FieldTypes.TEXT, "SendTo", FieldTypes.TEXT }, 
		{ "Client.Status", FieldTypes.TEXT, "Status", FieldTypes.TEXT }, 
		{ "Client.Address1", FieldTypes.TEXT, "StreetAddress1", FieldTypes.TEXT }, 
		{ "Client.Address2", FieldTypes.TEXT, "StreetAddress2", FieldTypes.TEXT }, 

		{ "Contact.Department", FieldTypes.TEXT, "ContactDep", FieldTypes.TEXT },
		{ "Contact.FirstName", FieldTypes.TEXT, "FirstName", FieldTypes.TEXT },
		{ "Contact.Greeting", FieldTypes.TEXT, "Greeting", FieldTypes.TEXT },
		{ "Contact.IDNumber", FieldTypes.TEXT, "ContIDNumber", FieldTypes.TEXT },
		{ "Contact.MiddleNames", FieldTypes.TEXT, "MiddleNames", FieldTypes.TEXT },
		{ "Contact.MobilePhoneNumber", FieldTypes.TEXT, "MobilePhoneNumber", FieldTypes.TEXT },
		{ "Contact.Name", FieldTypes.TEXT, "Name", FieldTypes.TEXT },
		{ "Contact.PagerNumber", FieldTypes.TEXT, "PagerNumber", FieldTypes.TEXT },
		{ "Contact.Phonenumber", FieldTypes.TEXT, "ContactPhone", FieldTypes.TEXT },
		{ "Contact.StreetName", FieldTypes.TEXT, "StreetName", FieldTypes.TEXT },
		{ "Contact.StreetNumber", FieldTypes.TEXT, "StreetNumber", FieldTypes.TEXT },
		{ "Contact.Surname", FieldTypes.TEXT, "Surname", FieldTypes.TEXT },
		{ "Contact.SurnameFirst", FieldTypes.TEXT, "SurnameFirst", FieldTypes.TEXT },
		
		{ "Document.Type", FieldTypes.TEXT, "DocType", FieldTypes.TEXT },
		{ "Document.ID", FieldTypes.TEXT, "GPUNID", FieldTypes.TEXT },
		{ "Document.DateModified", FieldTypes.DATETIMES, "ModifiedDate", FieldTypes.DATETIMES },
		{ "Document.ReadAccessList", FieldTypes.TEXT, "ReadAccessList", FieldTypes.TEXT },
		{ "Document.Subject", FieldTypes.TEXT, "Subject", FieldTypes.TEXT },
		{ "Document.SubscriptionList", FieldTypes.TEXT, "SubscriptionList", FieldTypes.TEXT },
		{ "Document.WriteAccessList", FieldTypes.TEXT, "AuthorNames", FieldTypes.TEXT },
		
		{ null, null, null, null } };
}
