/*
 * Finds the current Notes user's mail database through the address book and uses it as a calendar:
 * one entry can be read, updated or deleted by universal ID, and a month of entries can be listed.
 * Each public operation resolves the Domino session for its session ID and re-runs
 * setCalendarDatabase so m_curCalendar points at that user's mail file. It then wraps each
 * document found in a CalendarEvent, which converts between Notes items and hashtables.
 * m_curCalendar is replaced by each lookup, so it reflects the last session resolved. Failures are
 * logged and give an empty result or 0 rather than an exception.
 */
package net.torterex.crm.domino;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import lotus.domino.DateRange;
import lotus.domino.DateTime;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

import net.torterex.util.Log;

public class CalendarDatabase {
	private lotus.domino.Database m_curCalendar; 
	private Session m_gpSession;
		       
	/**
	 * Uses getNotesSession instead of a session ID; failures are only logged, so check
	 * isCalendarFound afterwards.
	 */
	public CalendarDatabase(Session gpSession) {
		super();
		m_gpSession = gpSession;
		lotus.domino.Session session = null;
		try {
			session = m_gpSession.getNotesSession();
			if (session == null) {
				throw new Exception("Unable to get session");
			}
			if (!setCalendarDatabase(session)) {
				Log.debug_println("CalendarDatabase:No calendar found");
			}
		} catch (Exception e) {
			Log.print_exception(e);
		}
		
	}

	/**
	 * A lookup that fails before reaching the assignment leaves an earlier calendar in place, so
	 * this can stay true.
	 */
	public boolean isCalendarFound() {
		if (m_curCalendar == null) {
			return false;
		} 
		return true;
	}
	
	public void setSession(Session gpSession) {
		Log.debug_println("net.torterex.crm.domino.CalendarDatabase::setSession");
		m_gpSession = gpSession;
	}			

	public Session getgpSession() {
		return m_gpSession;
	}

	public void setgpSession(Session gpSession) {
		m_gpSession = gpSession;
	}
	
	/**
	 * Returns 1 when the change was written, otherwise 0, also when the session, calendar or
	 * document is missing or an exception is caught.
	 */
	public int updateEvent(int sessionID, String documentID, Hashtable changes) {
		int resInt = 0;
		try { 
			lotus.domino.Session session = m_gpSession.getSessionByID(sessionID);
			if (session == null) {
				throw new Exception("Unable to get session");
			}
		
			// setCalendarDatabase returns false when the user's mail file cannot be found.
			if (!setCalendarDatabase(session)){
				return resInt;
			}
			
			if (m_curCalendar == null) {
				Log.debug_println("CalendarDatabase::getEventsByMonth-not current calendar");
				return resInt;
			}
			lotus.domino.Document doc = m_curCalendar.getDocumentByUNID(documentID);
			if (doc == null){
				return resInt;
			}
			Hashtable d  = new Hashtable();
			Hashtable h = new Hashtable();
			CalendarEvent res = new CalendarEvent(doc,this);
			// mapToDocument lowercases the keys and strips everything up to the first dot, so
			// "Calendar.Subject" updates item "subject"; updateDocument then computes the form
			// before saving.
			d = res.mapToDocument(changes);
			h = res.updateDocument(sessionID, d, true); 
			// updateDocument returns an empty map when its write fails, which yields 0 here.
			if (h == null || h.isEmpty()) {
				return resInt;
			} else 
				return 1;


		} catch (Exception e){
		    Log.print_exception(e); 
		}
		return(resInt);		
	}
	    
    /**
     * The map holds the requested fields, or every item when fields is null or empty, plus
     * "document.id"; it stays empty when the session, calendar or document is not found.
     */
    public Hashtable getEventByID(int sessionID, String documentID, Vector fields) {
		Log.debug_println("net.torterex.crm.domino.CalendarDatabase::getEventByID");
		Hashtable h = new Hashtable();
		try { 
			lotus.domino.Session session = m_gpSession.getSessionByID(sessionID);
			if (session == null) {
				throw new Exception("Unable to get session");
			}
        
			if (!setCalendarDatabase(session)){
				return h;
			}
			if (m_curCalendar == null) {
				Log.debug_println("CalendarDatabase::getEventsByMonth-not current calendar");
				return h;
			}
			lotus.domino.Document doc = m_curCalendar.getDocumentByUNID(documentID);
 	    	if (doc != null){
				CalendarEvent res = new CalendarEvent(doc,this); 
			    h = res.mapToXML(fields);
			}
				
		} catch (Exception e){
    		Log.print_exception(e);
		}
		return (h);
	}  
	    
	/**
	 * month is a date string the Notes session parses; the range starts on that day, so the first
	 * of a month covers exactly that month.
	 */
	public Vector getEventsByMonth(int sessionID, String month, Vector fields){
		Log.debug_println("net.torterex.crm.domino.CalendarDatabase::getEventsByMonth");
		Vector v = new Vector();
	    try {
		     
			lotus.domino.Session session = m_gpSession.getSessionByID(sessionID);
	        if (session == null) {
	            throw new Exception("Unable to get session");
	        }
    
		    if (!setCalendarDatabase(session)){
		    	return v;
		    }
		    if (m_curCalendar == null) {
		    	return v;
		    }
		    DateRange daterange = getMonthRange(session, month); 
		    if (daterange == null) {
		    	Log.debug_println("net.torterex.crm.domino.CalendarDatabase::getEventsByMonth-illegal dateformat");
		    	return v;
		    } 
            String viewName = "Calendar";
            View eventView = m_curCalendar.getView(viewName);
            if (eventView == null) {
               Log.debug_println("CalendarDatabase::no calendar view found in database");
               return v;
			}
			// The "Calendar" view is searched with the date range as key, so only entries whose
			// key falls within the range are returned.
			ViewEntryCollection eventEntries = eventView.getAllEntriesByKey(daterange);
            if (eventEntries == null) {
            	Log.debug_println("CalendarDatabase::no events found");
            	return v;
			}	   
		    Log.debug_println("CalendarDatabase::getEventsByMonth-events found: " + eventEntries.getCount());
        	v = mapResults(eventEntries, fields);
       	        
	    } catch (Exception e) {
			Log.print_exception(e);
	    }
	    return v;
	}	

	/**
	 * Maps each entry's document through CalendarEvent.mapToXML in collection order, skipping
	 * entries without a document. A caught exception appends its text as a String element after
	 * the maps gathered so far.
	 */
	private Vector mapResults(ViewEntryCollection vec, Vector fields) {

		Vector v = new Vector();
		try {
			int found = vec.getCount();
			if (found > 0) {
				ViewEntry ent = vec.getFirstEntry();
				lotus.domino.Document doc = null;

				while (ent != null) {
					doc = ent.getDocument();
					if (doc != null) {
						CalendarEvent event = new CalendarEvent(doc, this);
						v.addElement(event.mapToXML(fields));
					}
					ent = vec.getNextEntry(ent);
				}
			}
		} catch (Exception e) {
			v.addElement(new String(e.toString()));
			e.printStackTrace();
		}

		return v;
	}

	/** Build up the hashtable for a document by looking at the fields vector if it
	 * exists. If not, loop over all fields in the document */
	Hashtable makeDocumentHashtable(lotus.domino.Document ddoc, Vector fields)
			throws NotesException {
		
		Hashtable h = new Hashtable();
	
		if (fields != null && fields.size() != 0) {
			for (int i = 0; i < fields.size(); i++) {
				String fieldName = (String) fields.elementAt(i);
				// Only the first item of each requested name is read; the stored key is the name
				// Notes reports for the item, and absent names are skipped.
				Item item = ddoc.getFirstItem(fieldName);
				if (item != null) {
					addItemToHash(h, item);
				}
			}
		} else { // use all fields
			Vector items = ddoc.getItems();
			for (int j = 0; j < items.size(); j++) {
				Item item = (Item) items.elementAt(j);
				addItemToHash(h, item);
			}
		}
		return h;
	}

	/**
	 * remove(false) does not force the deletion, so a document changed by another user after it
	 * was opened is kept and 0 is returned.
	 */
	public int deleteEvent(int sessionID, String documentID){
	    int res = 0;
		
		try { 
			lotus.domino.Session session = m_gpSession.getSessionByID(sessionID);
			if (session == null) {
				throw new Exception("Unable to get session");
			}
		
			if (!setCalendarDatabase(session)){
				return res;
			}
			if (m_curCalendar == null) {
				Log.debug_println("CalendarDatabase::getEventsByMonth-not current calendar");
				return res;
			}
			lotus.domino.Document doc = m_curCalendar.getDocumentByUNID(documentID);
			if (doc != null) {
				res = (doc.remove(false)?1:0);
			}		
		} catch (Exception e){
		    Log.print_exception(e); 
		}
		return(res);		
	}
	
// SUPPORT METHODS////////////////////////////////////////////////////////////////////////////////////////////////
	
	// range from the given day up to the day before the same day of the next month
	private DateRange getMonthRange(lotus.domino.Session session, String month){
		// Any exception while parsing the string or building the range is logged and gives null,
		// which getEventsByMonth reports as an illegal date format.
		DateRange dr;
		String firstDay = month;

		try {
		    DateTime dtbegin = session.createDateTime(firstDay);
		    Log.debug_println("CalendarDatabase::getEventsByMonth" + dtbegin.getDateOnly());
		    
		    DateTime dtend = session.createDateTime(firstDay);
		    dtend.adjustMonth(1);
		    dtend.adjustDay(-1);
		    dr = session.createDateRange(dtbegin, dtend);
		} catch (Exception e){
			Log.print_exception(e);
			return null;
		}
		return dr;
	}
	    
	/**
	 * Reads the MailFile item from the user's person document, found by user name in the ($Users)
	 * view of names.nsf, and opens that database as m_curCalendar. Returns false when the view,
	 * person document, MailFile value or database is missing, or when any call throws.
	 */
	private boolean setCalendarDatabase(lotus.domino.Session session) {
		Log.debug_println("net.torterex.crm.domino.CalendarDatabase::setCalendarDatabase");
		try {
			lotus.domino.Database serverAddressBook = session.getDatabase(null, "names.nsf");
		    Log.debug_println("Server addressbook found " + serverAddressBook.getTitle());
		        
		    String userName = session.getUserName(); 
		    View lookupView = serverAddressBook.getView("($Users)");		        
		    if (lookupView == null) {
		       Log.debug_println("No person lookupview found in " + serverAddressBook.getTitle());
		       return false;
		    }
		    // exactMatch is true, so only the user's own person document is taken.
		    lotus.domino.Document persondoc = lookupView.getDocumentByKey(userName,true);
		    if (persondoc == null) {
		    	Log.debug_println("Person document not found for "+ userName);
				return false;
		    }			       		
				
			String mailFile =  persondoc.getItemValueString("MailFile");
			if ("".equals(mailFile)) {
			   Log.debug_println("No mailfile location registered for "+ userName);
			   return false;
			 }
		     m_curCalendar = session.getDatabase(null,mailFile);
		     if ( m_curCalendar == null){
		     	Log.debug_println("No calendar found for " + userName + " at " + mailFile);
				return false;
		     } else {
		     	Log.debug_println("Calendar " + m_curCalendar.getTitle() + " found for " + userName + " at " + mailFile);
			 }
		}  catch (Exception e) {
			Log.print_exception(e);
			return false; // the calendar of an earlier session must not be used
		}
		return true;
	}
	// add an item to the internal hashtable
	void addItemToHash(Hashtable h, Item item) throws NotesException {
		// Date-time items become vectors of java.util.Date; other items are stored as their value
		// vector, or left out when that is null. Keys are item names as Notes gives them, so a
		// repeated name overwrites the earlier entry.
		if (item == null) return;
		
		if (item.getType() == Item.DATETIMES)
			h.put(item.getName(), mkJavaDateVector(item.getValues()));
			else
			{
			Vector v = new Vector();
			v = item.getValues();
			if (v != null)
				h.put(item.getName(), v);
			}
			}

	// make a vector of datetime objects
	Vector mkJavaDateVector(Vector v_in) throws NotesException {
		// Each DateTime becomes a new Date with the same millisecond value; an element of another
		// type throws ClassCastException.
		Vector v = new Vector();
		for (int i = 0; i < v_in.size(); i++) {
			DateTime dt = (DateTime) v_in.elementAt(i);
			v.addElement(new Date((dt.toJavaDate()).getTime()));
		}
	return v;
	}	
	
}
