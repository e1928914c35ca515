/*
 * Declares the abstract operations a document store offers: paged listing of clients, contacts and
 * cases from a named view; creating those records, and also response documents, emails, letters
 * and faxes, from hashtables; listing documents by key or those related to a parent ID; and
 * updating a document by ID. Lists come back as Vectors and single records as Hashtables. Every
 * operation except getDocumentsByKey identifies the caller by an int session ID, while
 * getDocumentsByKey takes a Domino session object directly.
 */
package net.torterex;

import java.util.Hashtable;
import java.util.Vector;

public abstract class Database {
    static String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/Database.java 1     23.06.03 15:16 Dev $";
	
	public abstract Vector getClients(int sessionID, String strViewName, Hashtable docContext,
                                      int maxResultsPerPage, int currentPage, Vector fieldNames);
                                  
	public abstract Vector getContacts(int sessionID, String strViewName, 
                                       Hashtable docContext, int maxResultsPerPage, 
                                       int currentPage, Vector fieldNames);
                                   
	public abstract Vector getCases(int sessionID, String strViewName, 
                                         Hashtable docContext, int maxResultsPerPage, 
                                         int currentPage, Vector fieldNames);
                                     
	public abstract Hashtable createClient(int sessionID, Hashtable hashDocument);
	
	public abstract Hashtable createContact(int sessionID, Hashtable hashDocument);
	
	public abstract Hashtable createCase(int sessionID, Hashtable hashDocument);
	

	/**
	 * Alongside the key, this lookup also filters by author and by a date value.
	 */
	public abstract Vector getDocumentsByKey(lotus.domino.Session gpSession, String strViewName, 
                                              String strKey, String strAuthor, 
                                              int maxResultsPerPage, int currentPage, 
                                              int dateValue, Vector fieldNames);
	
	public abstract Hashtable createResponseDocument(int sessionID, String documentID, Hashtable hashDocument);
	
	public abstract Vector getRelatedDocuments(int sessionID, String parentDocumentID);
	
	public abstract Hashtable createEmail(int sessionID, String strViewName, Hashtable hashDocument);
	
	public abstract Hashtable createLetter(int sessionID, String strViewName, Hashtable hashDocument);
	
	public abstract Hashtable createFax(int sessionID, String strViewName, Hashtable hashDocument);
	

	public abstract Hashtable updateDocument(int sessionID, String documentID, Hashtable hashDocument, boolean compute);
	
	
	
}
