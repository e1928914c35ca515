package net.torterex.rpc;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesThread;
import lotus.domino.View;

import net.torterex.crm.domino.Case;
import net.torterex.crm.domino.Client;
import net.torterex.crm.domino.Contact;
import net.torterex.crm.domino.Email;
import net.torterex.crm.domino.Factory;
import net.torterex.crm.domino.Fax;
import net.torterex.crm.domino.Letter;
import net.torterex.crm.domino.ResponseDocument;
import net.torterex.crm.domino.Session;
import net.torterex.util.Log;

public class DominoServer {

    static String ssid="$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/rpc/DominoServer.java 2     20.09.05 9:38 dev $";

    final String GOPRO_CLIENT_VIEW_CUST = "companyFlatCust";
    final String GOPRO_CLIENT_FORM = "Company";

    // The Objects used to fetch the client information from Domino
    private Client m_Client;
    private Contact m_Contact;
    private Case m_Case;
    private Email m_Email;
    private Letter m_Letter;
    private Fax m_Fax;
    private ResponseDocument m_Response;
    protected Session m_gpSession = null;
    private String m_Database = null;

    public DominoServer(String database)
    {
		Log.debug_println("net.torterex.rpc.DominoServer.Construct");
		m_Database = database;

		m_Client = new Client();
    }

    public DominoServer()
    {
		Log.debug_println("net.torterex.rpc.DominoServer.Construct");
		m_Database = "dev/gopro/ver2002-05-15/gpcase.nsf";
		m_Client = new Client();
    }

    public final String getUserName_help = "Returns a String with the user name assosiated with the"
					+" session id.  If the session id is not valid a empty string"
					+" will be returned."
					+"  <dl><dt><b>Parameters:</b></dt>"
					+"<dd><code>int sessinID -</code> the session id"
					+" returned from <a href='#getSession'>getSession</a></dd></dl>"; 
    public final String getUserName( int sessionID )
        throws NotesException
    {
	Log.debug_println("DominoServer::getUserName");
	return m_gpSession.getUserName(sessionID);
    }

	public final String getSession_help =   "Returns a int session id > 0 if the user/password is valid, otherwise -1."
											+ "  NB: There is no guaranty how long this session id is valid."
											+ "<dl>"
											+ "<dt><b>Parameters:</b></dt>"
											+ "<dd><code>String username -</code> a proper user name</dd>"
											+ "<dd><code>String password -</code> a proper password for this user</dd>"
											+ "</dl>";
    public int getSession(String user, String pass)
    {
		Log.debug_println("DominoServer.getSession()");
		int iRet = -1;

		try
		{
			NotesThread.sinitThread();

			Log.debug_println("DominoServer::getSession("+user+")");
			if (m_gpSession == null)
				m_gpSession = (Session)Factory.createSession(null, user, pass);
			iRet = m_gpSession.getSession(user, pass);

		}
		catch (Exception e)
		{
			Log.print_exception(e);
			iRet = -1;
		}
		finally
		{
			NotesThread.stermThread();
		}
		return iRet;
    }

    // Simple sillie test server
    public final String echo_help = "Test function.  Returns the first parameter, which can be of any type";
    public Object echo( Object o )
    {
		Log.println(getClass().getName()+"::echo "+o.toString());
		return new String( o.toString() );
    }
    public Object echo( String o )
    {
		Log.println(getClass().getName()+"::echo "+o.toString());
		return new String( o.toString() );
    }
    public String echo( Vector o )
    {
		Log.println(getClass().getName()+"::echo "+o.toString());
		return new String( o.toString() );
    }
    public String echo( Hashtable o )
    {
		Log.println(getClass().getName()+"::echo "+o.toString());
		return new String( o.toString() );
    }
    public String echo( int o )
    {
		Log.println(getClass().getName()+"::echo "+o);
		return new String( Integer.toString(o) );
    }

    public String echo( Date o )
    {
		Log.println(getClass().getName()+"::echo "+o.toString());
		return new String( o.toString() );
    }

    protected Vector getDocumentsByKey(
				lotus.domino.Session session, 
				String viewName, //The view name  
				String formName, //The form name 
				String criteria, // The key (criteria) 
				int maxReturn, // maximum number of documents to return
				int startPoint, // Location to begin returning docs
				Vector fields) // Only fetch these fields 
    {
		Vector v = new Vector();
		Document doc;
		try	
		{
			if(session==null){
				throw new Exception("Unable to get session");
			}
			Log.debug_println("User " + session.getUserName() );
			Log.debug_println("Server " + session.getServerName() );
			Log.debug_println("Database " + m_Database );
			Database db = session.getDatabase(null, m_Database);
			Log.debug_println("Viewname " + viewName);
			View view = db.getView(viewName);
			if(view==null){
				throw new Exception("Unable to open view " + viewName);
			}
			
			view.refresh();

			DocumentCollection vec = view.getAllDocumentsByKey(criteria);
			int found = vec.getCount();
			Log.debug_println("found:"+found+" - Startpoint:"+startPoint);
			if( found >= startPoint )
			{
				int idx = 0;
				if( startPoint == 0 )
				{
					startPoint = 1;
				}
				for( doc = vec.getNthDocument( startPoint ); doc != null && idx < maxReturn;
					 doc = vec.getNextDocument( doc ) )
				{
					String form = doc.getItemValueString("form");
					if( form.equalsIgnoreCase(formName) )
					{
						v.addElement( makeDocumentHashtable(doc,fields) );
						idx++;
					}
				}
			}
		}
		catch(Exception e)
		{
	    		v.addElement(new String( e.toString() ) );
			e.printStackTrace();
		}
		return v;
    }
    
    Hashtable makeDocumentHashtable(Document ddoc, Vector fields ) 
	throws NotesException
    {
		Vector v;
		Hashtable h = new Hashtable();
		if( fields == null || fields.size() == 0 )
		{
			v = ddoc.getItems();
			Item item;
			for( int j = 0; j < v.size() ; j++ )
			{
				item = (Item)v.elementAt(j);
				addItemToHash( h, item );
			}
		}	
		else
		{
			for( int i = 0; i < fields.size(); i++ )
			{
				String fieldName = (String)fields.elementAt(i);
				Item item = ddoc.getFirstItem( fieldName );
				// missing fields are skipped silently
				if( item != null )
				{
					addItemToHash( h, item );
				}
			}
		}
		return h;
    }

	void addItemToHash( Hashtable h, Item item )
	    throws NotesException
	{
		if( item == null ) {
		Log.debug_println("addItemToHash: null item");
		return;
		}

		// Here I add some fun stuff to convert a date type to java type on return
		if( item.getType() == Item.DATETIMES ) 
		{
	    		h.put( item.getName(), mkJavaDateVector(item.getValues()));
		}
		else
		{		
			Vector v = new Vector();		
			v = item.getValues();
			if( v != null )
	    			h.put( item.getName(), v );
		}
	}

    Vector mkJavaDateVector( Vector v_in )
	throws NotesException
    {
		DateTime dt;
		Vector v = new Vector();

		// v_in holds Domino DateTime values
		for( int i = 0; i < v_in.size(); i++)
		{
	    		dt = (DateTime)v_in.elementAt(i);
	    		v.addElement( new Date( dt.toJavaDate().getTime() ) );
		}
		return v;
    }

    Vector mkDateTimeVector( lotus.domino.Session session, Vector v_in )
	throws NotesException
    {
		Vector v = new Vector();

		// v_in is javadate
		for( int i = 0; i < v_in.size(); i++)
		{
			Date jdate = (Date)v_in.elementAt(i);
	    		v.addElement( session.createDateTime( jdate ) );
		}
		return v;
    }


    protected Hashtable createDocument(
			lotus.domino.Session session, 
			String form, 
			Hashtable doc ) 
    {
		Log.debug_println("GoProCaseDominoCRMServer:createDocument");
		Document dominodoc;
		Hashtable h = new Hashtable();
		try
		{
			if(session==null){
				 throw new Exception("Unable to get session");
			}

			Log.debug_println("User " + session.getUserName() );
			Log.debug_println("Server " + session.getServerName() );
			Log.debug_println("Database " + m_Database );
			Database db = session.getDatabase(null, m_Database);
			dominodoc = db.createDocument() ;

			for(  Enumeration e = doc.keys();
			      e.hasMoreElements()
				;)
			{
				String key = (String)e.nextElement();
				if( key.startsWith("$") )
				{
					continue; // skip internal fields
				}
				Vector value = (Vector)doc.get(key);
				h.put( key, value );
				Log.println("Adding field:"+key );
				if( value.size() > 0 )
				{
					if( value.elementAt(0) instanceof java.util.Date )
					{	
						Log.println("field is java date");
						Vector v = mkDateTimeVector(session,value);
						dominodoc.replaceItemValue(key, v);
					}
					else
					{
						dominodoc.replaceItemValue(key, value);
					}
				}
			}
			dominodoc.replaceItemValue("form", form ); 
			dominodoc.save(true);
			
		}
		catch(  Exception e)
		{
	    		Log.print_exception(e);
		}
		return h;
	}

	protected boolean updateDocument( lotus.domino.Session session, 
					  String viewName, 
					   String docKey,
					   Hashtable doc,
	                   boolean computeWithForm)
	{
	    Log.debug_println("DominoServer:updateDocument" );
	   
	    Document notesDoc; 
	    View docView;
	    boolean result = false;
	    Vector key = new Vector();
		try{
		    Database db = session.getDatabase(null,m_Database);

		    docView = db.getView(viewName);
		    key.addElement(docKey);
		    notesDoc = docView.getDocumentByKey(key); 
		    Vector name = notesDoc.getItemValue("fldPageName");
			Log.debug_println("DominoServer:updateDocument, notesDoc:"+ name.firstElement().toString());
		    for(  Enumeration e = doc.keys();
			      e.hasMoreElements()
				;)
		    {
		    	String fieldEntry = (String)e.nextElement();
		    	Log.debug_println("The fieldEntry is " + fieldEntry);
		    	
		    	if( fieldEntry.startsWith("$") )
		    	{
		    		continue; // skip internal fields
		    	}
				Vector value = (Vector)doc.get(fieldEntry);
				Log.debug_println("Updating field:"+fieldEntry );
				if( value.size() > 0 )
				{
					if( value.elementAt(0) instanceof java.util.Date )
					{     
						Log.println("field is java date");
						Vector v = mkDateTimeVector(session,value);
						notesDoc.replaceItemValue(fieldEntry, v);
					}
					else
					{
					    notesDoc.replaceItemValue(fieldEntry, value);
					}
		    	}
		    }
	    
		    if(computeWithForm){
				notesDoc.computeWithForm(false, false);
		    }
		    result = notesDoc.save(true);
		}
	    catch(Exception e){
		Log.print_exception(e);
	    }
	    return result;
	}
     
    protected lotus.domino.Session getSessionByID(int sessionID)
	throws NotesException
    {
		Log.debug_println("DominoServer:getSessionByID");
		return m_gpSession.getSessionByID( sessionID );
    }
}
