/*
 * Exposes case, client and contact documents of a Domino database as remote-callable methods, each
 * of which forwards to one shared Database wrapper, m_gpDb, and turns any exception into a logged
 * fallback value. Every delegating method keeps the same order: it attaches the Notes runtime to
 * the current thread with NotesThread.sinitThread, hands the inherited m_gpSession to m_gpDb,
 * makes one call, and releases the thread in a finally block. Within this class, only getSession
 * assigns m_gpSession, and callers pass the session ids it returns to every other method. Short
 * overloads of getClients, getContacts and getCases fill in defaults and forward to the
 * six-argument forms. Public String fields ending in _help describe the methods in HTML.
 */
package net.torterex.rpc;

import java.util.Hashtable;
import java.util.Vector;

import lotus.domino.NotesException;
import lotus.domino.NotesThread;

import net.torterex.crm.domino.Database;
import net.torterex.crm.domino.Factory;
import net.torterex.crm.domino.Session;
import net.torterex.util.Log;

/**
 * Depends on two pieces of instance state: m_gpDb, and m_gpSession inherited from DominoServer. So
 * one instance serves every session id that getSession hands out.
 */
public class GoProCaseDominoCRMServer extends DominoServer implements CRMServer
{
	static String ssid = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/rpc/GoProCaseDominoCRMServer.java 2     20.09.05 9:38 Dev $";
	/**
	 * The single wrapper used by all delegating methods. Each of them calls setgpSession on it
	 * immediately before its real call, so those two steps belong together when adding a method.
	 */
	private Database m_gpDb = null;
	/**
	 * Default database path, used only by the no-argument constructor.
	 */
	static String DATABASE = "dev/gopro/ver2002-05-15/gpcase.nsf";
	
	/**
	 * Passes the same path both to the superclass and to a new Database wrapper, so both refer to
	 * one database. Any NotesException thrown on the way propagates, and no instance is produced.
	 */
	public GoProCaseDominoCRMServer(String database) throws NotesException
	{
		super(database);
		Log.debug_println("net.torterex.rpc.GoProCaseDominoCRMServer.Construct");
		m_gpDb = new Database(database);		
	}
	
	/**
	 * Behaves like the one-argument constructor but uses the DATABASE default for both the
	 * superclass and m_gpDb.
	 */
	public GoProCaseDominoCRMServer() throws NotesException
	{
		super(DATABASE);
		Log.debug_println("net.torterex.rpc.GoProCaseDominoCRMServer.Construct");
		m_gpDb = new Database(DATABASE);
	}

	/**
	 * Each public String field named after a method plus _help carries HTML text about that
	 * method's parameters and result. No code in this class reads these fields.
	 */
	public String getNumberOfCases_help = "Returns a the number of cases in GoPro Case that are not marked for deletion" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>Struct criteria -</code> fieldnames and values the documents should match.</dd>" +
	"</dl>";
	/**
	 * Counts cases matching the criteria table by asking m_gpDb with the lookup name CASE_NUMBER,
	 * which is also offered as a searchBy value for getCases. Because a failure is logged and 0 is
	 * returned, a result of 0 can mean either no match or an error.
	 */
	public int getNumberOfCases(int sessionID, Hashtable criteria)
	{
		int res = 0;
		try
		{
			// Notes objects may only be used from a thread initialised for the Notes runtime. This
			// static init must be matched by stermThread, and the finally block guarantees that
			// pairing even when the call throws.
			NotesThread.sinitThread ();
			// Re-attaches the shared m_gpSession on every request, so a session created by
			// getSession is picked up by the next call without further wiring.
			m_gpDb.setgpSession(m_gpSession);
			res = m_gpDb.getNumberOfCases(sessionID, "CASE_NUMBER", criteria);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			// Runs after both success and failure, so each sinitThread above is balanced by
			// exactly one stermThread.
			NotesThread.stermThread ();
		}
		// Still holds the initial 0 when m_gpDb threw, because the assignment in the try block
		// never completed.
		return res; 		
	}
	
	public String getNumberOfClients_help = "Returns a the number of clients in GoPro Case that are not marked for deletion" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>Struct criteria -</code> fieldnames and values the documents should match. Counts all if empty.</dd>" +
	"</dl>";
	/**
	 * Same pattern as the case count but with the lookup name COMPANY_NAME. Any exception again
	 * ends in a return of 0, indistinguishable from an empty result.
	 */
	public int getNumberOfClients(int sessionID, Hashtable criteria)
	{
		int res = 0;
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			res = m_gpDb.getNumberOfClients(sessionID, "COMPANY_NAME", criteria);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return res; 		
	}
	
	public String getNumberOfContacts_help = "Returns a the number of contacts in GoPro Case that are not marked for deletion" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>Struct criteria -</code> fieldnames and values the documents should match. Counts all if empty.</dd>" +
	"</dl>";
	/**
	 * Contact count using the lookup name CONTACT_NAME. Failures return 0 as in the other two
	 * count methods.
	 */
	public int getNumberOfContacts(int sessionID, Hashtable criteria)
	{
		int res = 0;
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			res = m_gpDb.getNumberOfContacts(sessionID, "CONTACT_NAME", criteria);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return res; 		
	}
	
	public String getDocumentByID_help = "Returns a struct for the document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int session -</code> the session id</dd>" +
	"<dd><code>String ID -</code> the document unique identifier within the database</dd>" +
	"<dd><code>Array fields -</code> an array of field names that should be included in the returned struct</dd>" +
	"</dl>";
	/**
	 * Fetches one document by its ID, limited to the listed field names. Because h starts as an
	 * empty table, a lookup that throws gives the caller an empty table rather than null.
	 */
	public Hashtable getDocumentByID(int session, String ID, Vector fields)
	{
		Hashtable h = new Hashtable();
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.getDocumentByID(session, ID, fields);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return h; 		
	}
	
	
	/**
	 * Returns the database title seen through the given session. If the lookup throws, the empty
	 * String created on the first line is returned instead.
	 */
	public String getGoProTitle(int sessionID)
	{
		String dbTitle = new String();
		try
		{
			NotesThread.sinitThread();
			m_gpDb.setgpSession(m_gpSession);
			dbTitle = m_gpDb.getDatabaseTitle(sessionID);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return dbTitle;
	}
	public String getGoProTitle_help = "Returns a string with the title of the database" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"</dl>";
	
	public String getClients_help = "Returns a array of clients, as structs, matching the criteria" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String searchBy -</code> the lookup and return order of documents, possible values:</dd>" + 
	"<dl>" +
	"<dd><code>COMPANY_NAME -</code>Lookup of companies by their names</dd>" +
	"<dd><code>CLIENT_CONTACT_ACCOUNTMANAGER -</code>Lookup of companies and contacts by their account manager </dd>" +
	"<dd><code>CLIENT_CONTACT_IDNUMBER -</code>Lookup of companies and contacts by their id-number</dd>" +
	"<dd><code>DOC_CREATED -</code>Lookup of all documents by their creation date </dd>" +
	"<dd><code>DOC_AUTHOR -</code>Lookup of all documents by their author </dd>" +
	"</dl>" + 
	"<dd><code>Struct criteria or String key -</code> search criteria for the clients, with fieldnames as keys,  empty returns all</dd>" +
	"<dd><code>int maxReturn -</code> max number of documents to return.  Default 2147483647</dd>" +
	"<dd><code>int startPoint -</code> where to start in the return collection.  Default 1</dd>" +
	"<dd><code>array fields -</code> array of strings specifying what fields from the documents to return. If the array is empty all fields will be returned.  Default empty</dd>" +
	"</dl>";
	/**
	 * Main client search form, taking a table of field names to values. vec stays null when m_gpDb
	 * throws, so a null result marks a failed lookup, not a search with no hits.
	 */
	public Vector getClients(int sessionID, String searchBy, Hashtable criteria, int maxReturn, int startPoint, Vector fields)
	{		
		Vector vec = null;
		try
		{
			NotesThread.sinitThread();
			m_gpDb.setgpSession(m_gpSession);
			vec = m_gpDb.getClients(sessionID, searchBy, criteria, maxReturn, startPoint, fields);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return vec;
	}

	/**
	 * The same search keyed by a single string instead of a criteria table. m_gpDb offers a
	 * matching overload for each form, and failure again yields null.
	 */
	public Vector getClients(int sessionID, String searchBy, String key, int maxReturn, int startPoint, Vector fields)
    {
		Vector vec = null;
		try
		{
			NotesThread.sinitThread();
			m_gpDb.setgpSession(m_gpSession);
			vec = m_gpDb.getClients(sessionID, searchBy, key, maxReturn, startPoint, fields);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return vec;
    }
	
	/**
	 * The short overloads fill in defaults and forward to the six-argument forms: maxReturn
	 * Integer.MAX_VALUE, startPoint 1 and fields null. For example, getClients(7, "COMPANY_NAME",
	 * crit) becomes getClients(7, "COMPANY_NAME", crit, 2147483647, 1, null).
	 */
	public Vector getClients(int sessionID, String searchBy, Hashtable criteria) {
		return getClients(sessionID,searchBy,criteria,Integer.MAX_VALUE,1,null);
    }
	public Vector getClients(int sessionID, String searchBy, String key) {
		return getClients(sessionID,searchBy,key,Integer.MAX_VALUE,1,null);
    }
	
	/**
	 * Caps the result count but still starts at the first entry. For example, maxReturn 20
	 * forwards as (..., 20, 1, null).
	 */
	public Vector getClients(int sessionID, String searchBy, Hashtable criteria, int maxReturn) {
		return getClients(sessionID,searchBy,criteria,maxReturn,1,null);
    }
	public Vector getClients(int sessionID, String searchBy, String key, int maxReturn ) {
		return getClients(sessionID,searchBy,key,maxReturn,1,null);
    }
	
	/**
	 * Adds a start position while leaving fields null, so only the field selection is defaulted.
	 */
	public Vector getClients(int sessionID, String searchBy, Hashtable criteria, int maxReturn, int startPoint) {
		return getClients(sessionID,searchBy,criteria,maxReturn,startPoint,null);
    }
	public Vector getClients(int sessionID, String searchBy, String key, int maxReturn, int startPoint) {
		return getClients(sessionID,searchBy,key,maxReturn,startPoint,null);
    }
	
	/**
	 * Contact search that mirrors getClients: a criteria-table form and a key-string form, each
	 * returning null when m_gpDb throws.
	 */
	public Vector getContacts(int sessionID, java.lang.String searchBy, Hashtable criteria, int maxReturn, int startPoint, Vector fields)
	{		
		Vector vec = null;
		try
		{
			NotesThread.sinitThread();
			m_gpDb.setgpSession(m_gpSession);
			vec = m_gpDb.getContacts(sessionID, searchBy, criteria, maxReturn, startPoint, fields);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return vec;
	}
	/**
	 * Key-string variant; the key goes to the matching m_gpDb.getContacts overload unchanged.
	 */
	public Vector getContacts(int sessionID, String searchBy, String key, int maxReturn, int startPoint, Vector fields)
    {
		Vector vec = null;
		try
		{
			NotesThread.sinitThread();
			m_gpDb.setgpSession(m_gpSession);
			vec = m_gpDb.getContacts(sessionID, searchBy, key, maxReturn, startPoint, fields);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return vec;
    }
	
	/**
	 * The defaults match the client overloads. For example, getContacts(3, "CONTACT_NAME", "x")
	 * forwards as (3, "CONTACT_NAME", "x", 2147483647, 1, null).
	 */
	public Vector getContacts(int sessionID, String searchBy, Hashtable criteria) {
		return getContacts(sessionID,searchBy,criteria,Integer.MAX_VALUE,1,null);
	}
	public Vector getContacts(int sessionID, String searchBy, String key) {
		return getContacts(sessionID,searchBy,key,Integer.MAX_VALUE,1,null);
    }
	
	public Vector getContacts(int sessionID, String searchBy, Hashtable criteria, int maxReturn) {
		return getContacts(sessionID,searchBy,criteria,maxReturn,1,null);
	}
	public Vector getContacts(int sessionID, String searchBy, String key, int maxReturn ) {
		return getContacts(sessionID,searchBy,key,maxReturn,1,null);
    }
	
	public Vector getContacts(int sessionID, String searchBy, Hashtable criteria, int maxReturn, int startPoint) {
		return getContacts(sessionID,searchBy,criteria,maxReturn,startPoint,null);
	}
	public Vector getContacts(int sessionID, String searchBy, String key, int maxReturn, int startPoint) {
		return getContacts(sessionID,searchBy,key,maxReturn,startPoint,null);
    }
	
	public String getContacts_help = "Returns a array of contacts, as structs, matching the criteria" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String searchBy -</code> the lookup and return order of documents, possible values:</dd>" + 
	"<dl>" +
	"<dd><code>CONTACT_NAME -</code>Lookup of contacts by their names</dd>" +
	"<dd><code>CONTACT_COMPANYNAME -</code>Lookup of contacts by the names of their companies</dd>" +
	"<dd><code>CLIENT_CONTACT_ACCOUNTMANAGER -</code>Lookup of companies and contacts by their account manager </dd>" +
	"<dd><code>CLIENT_CONTACT_IDNUMBER -</code>Lookup of companies and contacts by their id-number</dd>" +
	"<dd><code>DOC_CREATED -</code>Lookup of all documents by their creation date </dd>" +
	"<dd><code>DOC_AUTHOR -</code>Lookup of all documents by their author </dd>" +
	"</dl>" + 
	"<dd><code>Struct criteria -</code> search criteria for the contacts, with fieldnames as keys, empty returns all</dd>" +
	"<dd><code>int maxReturn -</code> max number of documents to return.  Default 2147483647</dd>" +
	"<dd><code>int startPoint -</code> where to start in the return collection.  Default 1</dd>" +
	"<dd><code>array fields -</code> array of strings specifying what fields from the documents to return. If the array is empty all fields will be returned.  Default empty</dd>" +
	"</dl>";
	public String getCases_help = "Returns a array of cases, as structs, matching the criteria" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String searchBy -</code> the lookup and return order of documents, possible values:</dd>" + 
	"<dl>" +
	"<dd><code>CASE_NUMBER -</code>Lookup of cases by casenumber </dd>" +
	"<dd><code>CASE_EMPLOYEE -</code>Lookup of cases by responsible employees </dd>" +
	"<dd><code>CASE_TYPE -</code>Lookup of cases by casetype </dd>" +
	"<dd><code>CASE_STATUS -</code>Lookup of cases by status </dd>" +
	"<dd><code>CASE_SUBJECT -</code>Lookup of cases by their subject </dd>" +
	"<dd><code>CASE_CATEGORY -</code>Lookup of cases by case category </dd>" +
	"<dd><code>CASE_DEADLINE -</code>Lookup of cases by deadline/follow-up date </dd>" +
	"<dd><code>DOC_CREATED -</code>Lookup of all documents by their creation date </dd>" +
	"<dd><code>DOC_AUTHOR -</code>Lookup of all documents by their author </dd>" + 	
	"<dd><code>CASE_COMPANYNAME -</code>Lookup of all cases by the company name </dd>" +
	"</dl>" + 
	"<dd><code>Struct criteria -</code> search criteria for the cases, with fieldnames as keys, empty returns all</dd>" +
	"<dd><code>int maxReturn -</code> max number of documents to return.  Default 2147483647</dd>" +
	"<dd><code>int startPoint -</code> where to start in the return collection.  Default 1</dd>" +
	"<dd><code>array fields -</code> array of strings specifying what fields from the documents to return. If the array is empty all fields will be returned.  Default empty</dd>" +
	"</dl>";
	/**
	 * Case search with the same two input forms and the same null-on-failure result as the client
	 * and contact searches.
	 */
	public Vector getCases(int sessionID, java.lang.String searchBy, Hashtable criteria, int maxReturn, int startPoint, Vector fields)
	{		
		Vector vec = null;
		try
		{
			NotesThread.sinitThread();
			m_gpDb.setgpSession(m_gpSession);
			vec = m_gpDb.getCases(sessionID, searchBy, criteria, maxReturn, startPoint, fields);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return vec;
	}
	/**
	 * Key-string variant for cases; the searchBy names listed in getCases_help are passed through
	 * to m_gpDb without checks here.
	 */
	public Vector getCases(int sessionID, java.lang.String searchBy, String key, int maxReturn, int startPoint, Vector fields)
	{		
		Vector vec = null;
		try
		{
			NotesThread.sinitThread();
			m_gpDb.setgpSession(m_gpSession);
			vec = m_gpDb.getCases(sessionID, searchBy, key, maxReturn, startPoint, fields);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return vec;
	}
		
	/**
	 * The defaults again forward to the six-argument forms, with maxReturn Integer.MAX_VALUE and
	 * startPoint 1.
	 */
	public Vector getCases(int sessionID, String searchBy, Hashtable criteria) {
		return getCases(sessionID,searchBy,criteria,Integer.MAX_VALUE,1,null);
    }
	public Vector getCases(int sessionID, String searchBy, String key) {
		return getCases(sessionID,searchBy,key,Integer.MAX_VALUE,1,null);
    }
	
	public Vector getCases(int sessionID, String searchBy, Hashtable criteria, int maxReturn) {
		return getCases(sessionID,searchBy,criteria,maxReturn,1,null);
    }
	public Vector getCases(int sessionID, String searchBy, String key, int maxReturn ) {
		return getCases(sessionID,searchBy,key,maxReturn,1,null);
    }
	
	public Vector getCases(int sessionID, String searchBy, Hashtable criteria, int maxReturn, int startPoint) {
		return getCases(sessionID,searchBy,criteria,maxReturn,startPoint,null);
    }
	public Vector getCases(int sessionID, String searchBy, String key, int maxReturn, int startPoint) {
		return getCases(sessionID,searchBy,key,maxReturn,startPoint,null);
    }
	
	public String createClient_help = "Returns a struct with the newly created document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>struct doc -</code> struct with a #(fieldname,[[fieldvalue1],..,[fieldvalueN]]) </dd>" +
	"</dl>";
	/**
	 * Creates a client document from the doc table and returns the table that m_gpDb builds for
	 * the new document. If creation throws, the initial empty table is what the caller gets.
	 */
	public Hashtable createClient(int session, Hashtable doc)
	{
		Log.debug_println("createClient");
		Hashtable h = new Hashtable();
		try
		{
			NotesThread.sinitThread();		
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.createClient(session, doc);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return h;
	}
	
	public String createContact_help = "Returns a struct with the newly created document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>struct doc -</code> struct with a #(fieldname,[[fieldvalue1],..,[fieldvalueN]]) </dd>" +
	"</dl>";
	/**
	 * Creates a contact document, returning an empty table on failure in the same way as
	 * createClient.
	 */
	public Hashtable createContact(int session, Hashtable doc)
	{
		Hashtable h = new Hashtable();
		try
		{
			NotesThread.sinitThread();
			System.out.println("Contact");
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.createContact(session, doc);			
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return h;
	}
	
	public String createCase_help = "Returns a struct with the newly created document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>struct doc -</code> struct with a #(fieldname,[[fieldvalue1],..,[fieldvalueN]]) </dd>" +
	"</dl>";
	/**
	 * Creates a case document; the doc table is handed to m_gpDb unchanged, and an empty table is
	 * returned on failure.
	 */
	public Hashtable createCase(int session, java.util.Hashtable doc)
	{		
		Hashtable h = new Hashtable();				
		try
		{
			NotesThread.sinitThread();	
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.createCase(session, doc);			
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return h;
	}

	public String getRelatedDocuments_help = "Returns a array of documents, as structs, that are related to this document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String strDocumentKey -</code> A unique key for the document</dd>" +
	"</dl>";
	/**
	 * Lists documents related to the one identified by strDocumentKey. Like the search methods, it
	 * returns null when m_gpDb throws.
	 */
	public Vector getRelatedDocuments(int sessionID, String strDocumentKey)
	{
		Vector vec = null;
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			vec = m_gpDb.getRelatedDocuments(sessionID, strDocumentKey);
		}
		catch (Exception e)
		{	
			Log.print_exception(e);
		}
		finally
		{		
			NotesThread.stermThread ();
		}
		return vec;
	}

	public final String getSession_help = "Returns a int session id > 0 if the user/password is valid, otherwise -1.  NB: There is no guaranty how long this session id is valid." + 
	"<dl><dt><b>Parameters:</b></dt>" + 
	"<dd><code>String username -</code> a proper user name</dd>" +
	"<dd><code>String password -</code> a proper password for this user</dd>" +
	"</dl>";
	/**
	 * Logs a user in. While m_gpSession is null, it is built from the credentials of this call;
	 * once it exists it is reused, and only its own getSession(user, pass) is asked for an id. A
	 * second login with other credentials therefore goes through the object created by the first
	 * one.
	 */
	public int getSession(String user, String pass)
	{
		int iRet = -1;
		try
		{
			NotesThread.sinitThread();
			// The null check and the creation both run after sinitThread, so the Factory call
			// executes on an initialised Notes thread.
			if(m_gpSession == null)
			{
				m_gpSession = (Session)Factory.createSession(null,user,pass);
			}

			iRet = m_gpSession.getSession(user, pass);
		}
		catch(Exception e)
		{
			Log.print_exception(e);
			// Any failure, including a failed session creation, reports -1, the same value
			// described for rejected credentials.
			iRet = -1;
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return iRet;
	}

	public String createEmail_help = "Returns a struct with the newly created document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String strParentID -</code> a unique ID of the document this email is related to</dd>" +
	"<dd><code>struct doc -</code> struct with a #(fieldname,[[fieldvalue1],..,[fieldvalueN]]) </dd>" +
	"</dl>";
	/**
	 * Creates an email document tied to the parent document strParentID. The parent id and field
	 * table go to m_gpDb unchanged, and an empty table is returned on failure.
	 */
	public Hashtable createEmail(int session, String strParentID, Hashtable doc)
	{
		Hashtable h = new Hashtable();
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.createEmail(session, strParentID, doc);
		}
		catch (Exception e)
		{	
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return h;
	}

	public String createLetter_help = "Returns a struct with the newly created document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String strParentID -</code> a unique ID of the document this email is related to</dd>" +
	"<dd><code>struct doc -</code> struct with a #(fieldname,[[fieldvalue1],..,[fieldvalueN]]) </dd>" +
	"</dl>";
	/**
	 * Letter variant of createEmail, with the same parent-id handling and the same empty-table
	 * result on failure.
	 */
	public Hashtable createLetter(int session, String strParentID, Hashtable doc)
	{
		Hashtable h = new Hashtable();
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.createLetter(session, strParentID, doc);
		}
		catch (Exception e)
		{	
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return h;
	}

	
	public String createFax_help = "Returns a struct with the newly created fax document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String strParentID -</code> a unique ID of the document this email is related to</dd>" +
	"<dd><code>struct doc -</code> struct with a #(fieldname,[[fieldvalue1],..,[fieldvalueN]]) </dd>" +
	"</dl>";
	/**
	 * Fax variant with the same parent-id handling; the returned table comes from
	 * m_gpDb.createFax.
	 */
	public Hashtable createFax(int session, String strParentID, Hashtable doc)
	{
		Hashtable h = new Hashtable();
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.createFax(session, strParentID, doc);
		}
		catch (Exception e)
		{	
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return h;
	}

	public String createResponseDocument_help = "Returns a struct with the newly created responseDocument document" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String strParentID -</code> a unique ID of the document this email is related to</dd>" +
	"<dd><code>struct doc -</code> struct with a #(fieldname,[[fieldvalue1],..,[fieldvalueN]]) </dd>" +
	"</dl>";
	/**
	 * Calls createResponseDocument on m_gpDb; its HTML text is kept in the field
	 * createResponseDocument_help.
	 */
	public Hashtable createResponse(int session, String strParentID, Hashtable doc)
	{
		Hashtable h = new Hashtable();
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.createResponseDocument(session, strParentID, doc);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return h;		
	}

	public String deleteDocument_help = "Deletes a document, returns 1 if success, 0 if not" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int session -</code> the session id</dd>" +
	"<dd><code>String strDocumentID -</code> a unique ID of the document to delete</dd>" +
	"</dl>";
	/**
	 * Returns the int from m_gpDb.deleteDocument as is. An exception yields 0, the value the help
	 * text gives for failure.
	 */
	public int deleteDocument(int session, String strDocumentID)
	{
		int res = 0;
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			res = m_gpDb.deleteDocument(session, strDocumentID);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return res;
	}

    public String sendMail_help = "Sends a document as email to a recipient and updates its recipient field. Returns 1 if success, 0 if not"+
	"<dl><dt><b>Parameters:</b></dt>"+
	"<dd><code>int session -</code> the session id</dd>" +
	"<dd><code>String documentID -</code> a unique ID of the document to be sent</dd>" +
	"<dd><code>array recipients -</code> an array of recipients. If empty the default recipient is the one defined in the document. </dd>" +
	"</dl>";
    /**
     * Hands the recipients vector to m_gpDb unchanged and returns its int result. A thrown
     * exception gives 0.
     */
    public int sendMail (int session, String documentID, Vector recipients)
    {
		int res = 0;
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			res = m_gpDb.sendMail(session, documentID,recipients);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return res;
    }

	public String markForDelete_help = "Marks a document for deletion so it disappears from all lookup. Returns 1 if success, 0 if not" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int session -</code> the session id</dd>" +
	"<dd><code>String strDocumentID -</code> a unique ID of the document to be deleted</dd>" +
	"</dl>";
	/**
	 * Flags a document through m_gpDb.markForDelete and returns its int result, or 0 if the call
	 * throws.
	 */
	public int markForDelete(int session, String strDocumentID)
	{
		int res = 0;
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			res = m_gpDb.markForDelete(session, strDocumentID);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
		}
		finally
		{
			NotesThread.stermThread ();
		}
		return res;
	}

	public String updateDocument_help = "Updates a set of fields in a document. Refreshes the document and saves the result. Returns 1 if success, 0 if not" +
	"<dl><dt><b>Parameters:</b></dt>" +
	"<dd><code>int sessionID -</code> the session id</dd>" +
	"<dd><code>String strDocumentID -</code> a unique ID of the document to be updated</dd>" +
	"<dd><code>struct docFields -</code> struct with fields to change and their new values, with fieldnames as keys. </dd>" +
	"</dl>";
	/**
	 * Reduces the table returned by m_gpDb.updateDocument to 1 or 0 for the caller, always passing
	 * true as the fourth argument.
	 */
	public int updateDocument(int session, String strDocumentID, Hashtable docFields)
	{
		Hashtable h = new Hashtable();
		try
		{
			NotesThread.sinitThread ();
			m_gpDb.setgpSession(m_gpSession);
			h = m_gpDb.updateDocument(session, strDocumentID, docFields, true);
		}
		catch (Exception e)
		{
			Log.print_exception(e);
			h = null;
		}
		finally
		{
			NotesThread.stermThread ();
		}
		// An empty table is a failed update, and an exception is mapped to null above; both give
		// 0.
		if (h == null || h.isEmpty())
			return 0;
		return 1;
	}
	/**
	 * Reads entries from a named view, passing the criteria string, paging values and levels
	 * straight to getViewEntries. Unlike most lookups here it has no _help field, and a failure
	 * yields null.
	 */
	public Vector getViewResultSet(int sessionID, String view, String criteria, int maxReturn, int startPoint, int levels)
	{
		Vector vec = null;
		try
		{
			// Uses the same thread and session preparation as every other delegating method, so it
			// can be called alongside them in any order after getSession.
			NotesThread.sinitThread();
			m_gpDb.setgpSession(m_gpSession);
			vec = m_gpDb.getViewEntries(sessionID,view, criteria,maxReturn,startPoint,levels);
		}
		catch (Exception e)
		{	
			Log.print_exception(e);
		}
		finally
		{		
			NotesThread.stermThread ();
		}
		return vec;
	}	
}
