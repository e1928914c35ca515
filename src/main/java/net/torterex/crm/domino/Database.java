package net.torterex.crm.domino;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import lotus.domino.DateTime;
import lotus.domino.DocumentCollection;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

import net.torterex.util.Log;
import net.torterex.util.domino.DateConvert;

/**
 * <p>Domino implementation of the GoPro CRM database access</p>
 */

public class Database extends net.torterex.Database
{

    static String ssid         = "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/torterex/crm/domino/Database.java 2     20.09.05 9:38 Dev $";

    // views
    final String GOPRO_CLIENT_VIEW_CUST   = "companyFlatCust";
    final String GOPRO_CONTACT_VIEW_CUST   = "ContactFlatCust";
    final String GOPRO_CLIENT_VIEW   = "CompanyFlat";
    final String GOPRO_CONTACT_VIEW   = "ContactFlatCust";
    final String GOPRO_CONTACT_BY_CLIENT_VIEW = "CompanyFlat";
    final String GOPRO_CASE_VIEW     = "AllCases";
    final String GOPRO_LOOKUP_VIEW   = "vwUNIDView";

    // forms
    final String GOPRO_CLIENT_FORM   = "Company";
    final String GOPRO_CONTACT_FORM  = "CompContact";
    final String GOPRO_CASE_FORM     = "MainDoc";
    final String GOPRO_EMAIL_FORM    = "Memo";
    final String GOPRO_LETTER_FORM   = "Letter";
    final String GOPRO_FAX_FORM      = "Fax";

    private String m_Database;
    private String m_Server;
    private Session m_gpSession;
    /**
     * These helpers are created on first use and reused by every later call on this Database.
     * Their current document therefore changes with each call.
     */
    private Client  m_Client;
    private Contact m_Contact;
    private Case    m_Case;
    private Email   m_Email;
    private Letter  m_Letter;
    private Fax     m_Fax;
    private ResponseDocument m_Response;
    private ConstantDocument m_ConstDoc;
    private lotus.domino.Database m_CurDatabase;
    private lotus.domino.Document m_CurDocument;
    // maps search keys to view names
    private Hashtable viewNames;
    /**
     * Creates the database access and registers the view names used for the search keys
     * @param database Domino database file name
     */

    public Database(String database) throws NotesException
    {
        m_Database = database;

        // initialise hashtable
        viewNames = new Hashtable();
        // Each search key names the view used for it, and several keys share a view. The search
        // methods fall back to the default view of their kind for keys not listed here; the
        // getNumberOf... methods do not.
        viewNames.put("CASE_NUMBER", "AllCases");
        viewNames.put("CASE_EMPLOYEE", "caseEmployee");
        viewNames.put("CASE_TYPE", "vwCaseType");
        viewNames.put("CASE_STATUS", "CasesByStatus");
        viewNames.put("CASE_SUBJECT", "casesBySubject");
        viewNames.put("CASE_CATEGORY", "vwCaseCategory");
        viewNames.put("CASE_DEADLINE", "CasesByTimeLimit");
        viewNames.put("DOC_CREATED", "docDate");
        viewNames.put("DOC_AUTHOR", "docAuthor");
        viewNames.put("CASE_COMPANYNAME", "casesByCompanyName");
        viewNames.put("CONTACT_COMPANYNAME", "CompanyFlat");
        viewNames.put("COMPANY_NAME", "CompanyFlat");
        viewNames.put("CONTACT_NAME", "ContactFlatCust");
        viewNames.put("CLIENT_CONTACT_ACCOUNTMANAGER","custAccount");
        viewNames.put("CLIENT_CONTACT_IDNUMBER", "custID");
    }

    /**
     * <p>Sends a document in Notes Format</p>
     *
     * @param session The session (notes) that sends the mail
     * @param documentID The documentID, UNID in Domino
     * @param recipients Vector containing ALL Recipients
     *
     * @return int: 1 - ok
     *                 0 - any error occured (no document with the given Key found)
     */
    public int sendMail(int session, String documentID, Vector recipients)
    {
        try
        {
            lotus.domino.Session dominoSession = m_gpSession.getSessionByID(session);

            lotus.domino.Document doc = getDocumentByKey(dominoSession, documentID, "vwUNIDView");
            if (doc == null)
            {
                return 0;
            }

            // no recipients given and none stored in the document
            if (recipients.isEmpty() && (doc.hasItem("SendTo") == false || "".equals(doc.getItemValueString("sendTo"))))
            {
                return 0;
            }

            // update the recipient field, if the user specified to update it.
            if (!recipients.isEmpty() && doc.hasItem("sendTo"))
            {
                // save the recipients.
                Hashtable d = new Hashtable();
                Hashtable h = new Hashtable();

                d.put("sendTo", recipients);

                // response documents are handled together with their parent,
                // all other documents by the helper mapped to their form.
                if (doc.isResponse())
                {
                    ResponseDocument res = new ResponseDocument(this);
                    res.setNotesDocument(doc);
                    String parentId = doc.getParentDocumentUNID();
                    lotus.domino.Document parent = getDocumentByKey(dominoSession, parentId, "vwUNIDView");
                    res.setNotesParentDocument(parent);

                    h = res.updateDocument(session, d, false);
                    // An empty update result returns 0 before anything is saved or sent.
                    if (h == null || h.isEmpty())
                    {
                        return 0;
                    }

                    // The update is saved before doc.send, so the stored recipient list matches
                    // what is mailed.
                    res.save(true, false);
                }
                else
                {
                    Document res = mappedDocument(doc.getItemValueString("Form"));
                    res.setDocument(doc);

                    h = res.updateDocument(session, d, false);
                    if (h == null || h.isEmpty())
                    {
                        return 0;
                    }

                    res.save(true, false);
                }
            }

            // Reached only when the checks above pass; 1 means send returned without an exception.
            doc.send(recipients);

            return 1;
        }
        catch (Exception e)
        {
            Log.print_exception(e);
            return 0;
        }
    }

    /**
     * A document with the field mapping of its form (client, contact or case); other forms get a
     * ResponseDocument.
     */
    private Document mappedDocument(String form)
    {
        if (form.equalsIgnoreCase(GOPRO_CLIENT_FORM))
            return new Client(this);
        if (form.equalsIgnoreCase(GOPRO_CONTACT_FORM))
            return new Contact(this);
        if (form.equalsIgnoreCase(GOPRO_CASE_FORM))
            return new Case(this);
        return new ResponseDocument(this);
    }

    /**
     * <p>Marks a document for deletion</p>
     * 1.) Sets a "MarkForDeleteDate" item, which contains the date when the document was marked
     * 2.) Sets a "MARKFORDELETE" item to 1
     * All these tasks are done in the updateDocument method of the protocol handler classes
     *
     * @param sessionID id of the session
     * @param strDocumentID UNID of the document to mark
     * @return int: 1 - ok
     *                 0 - any error occured (no document with the given Key found)
     */
    public int markForDelete(int sessionID, String strDocumentID)
    {

        try
        {
            lotus.domino.Document doc = getDocumentByKey(m_gpSession.getSessionByID(sessionID), strDocumentID, "vwUNIDView");
            if (doc == null)
            {
                return 0;
            }

            String strDocType = doc.getItemValueString("Form");

            Hashtable d = new Hashtable();
            Hashtable h = new Hashtable();

            Vector newValue = new Vector();
            // Both values are wrapped in single-element Vectors, the value shape updateDocument
            // takes.
            newValue.addElement(new Integer(1));
            Vector newDate = new Vector();
            newDate.addElement(new Date());

            d.put("MARKFORDELETE", newValue);
            d.put("MarkForDeleteDate", newDate);

            Document docOther = mappedDocument(strDocType);

            docOther.setDocument(doc);
            h = docOther.updateDocument(sessionID, d, false);

            // The document is saved before the update result is checked, so 0 can be returned for
            // a document that was saved anyway.
            docOther.save(true, false);

            if (h == null || h.isEmpty())
            {
                return 0;
            }

            return 1;

        }
        catch (Exception e)
        {
            Log.print_exception(e);
            return 0;
        }
    }

    /**
     * performs a view search, case objects returned as Hashtables inside Vector
     *
     * @param searchBy key defining the field to search on
     * @param key String to search with
     * @param maxReturn maximum number of entries to return
     * @param startPoint view entry to start search with (starting with 1)
     * @param fields fields to return
     * @return Vector containing all selected Case objects
     */
    public Vector getCases(int sessionID, String searchBy, String key, int maxReturn, int startPoint, Vector fields)
    {
        // The Case helper must exist before the search, because mapResults converts every case hit
        // through m_Case.
        if (m_Case == null)
        {
            m_Case = new Case(this);
        }

        Vector v = new Vector();

        String viewName = (String) viewNames.get(searchBy);
        if (viewName == null)
        {
            viewName = GOPRO_CASE_VIEW;
        }

        try
        {
            v = getDocumentsByKey(this.m_gpSession.getSessionByID(sessionID), viewName, GOPRO_CASE_FORM, key, maxReturn, startPoint, 0, fields);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return v;
    }

    /**
     * performs a fulltext search, case objects returned as Hashtables inside Vector
     *
     * @param searchBy key defining the field to search on
     * @param criteria hashtable containing the search criteria
     * @param maxReturn maximum number of entries to return
     * @param startPoint view entry to start search with (starting with 1)
     * @param fields fields to return
     * @return Vector containing all selected Case objects
     */
    @Override
    public Vector getCases(int sessionID, String searchBy, Hashtable criteria, int maxReturn, int startPoint, Vector fields)
    {
        if (m_Case == null)
        {
            m_Case = new Case(this);
        }

        Vector v = new Vector();

        String viewName = (String) viewNames.get(searchBy);

        Hashtable criteriaNotes = m_Case.mapToDocument(criteria);
        String str_criteria = this.getCriteria(criteriaNotes);

        if (viewName == null)
        {
            viewName = GOPRO_CASE_VIEW;
        }

        try
        {
            // The criteria restrict the view entries; mapResults then drops anything whose form is
            // not MainDoc.
            v = getDocumentsByFTSearch(this.m_gpSession.getSessionByID(sessionID), viewName, GOPRO_CASE_FORM, str_criteria, maxReturn, startPoint, 0, fields);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return v;
    }

    /**
     * performs a Fulltext Search on the specified client view
     *
     * @param searchBy String defining the field to search on
     * @param criteria hashtable containing the search criteria
     * @param maxReturn maximum number of entries to return
     * @param startPoint view entry to start search with (starting with 1)
     * @param fields fields to return
     * @return Vector containing all selected Objects
     */
    @Override
    public Vector getClients(int sessionID, String searchBy, Hashtable criteria, int maxReturn, int startPoint, Vector fields)
    {
        if (m_Client == null)
        {
            m_Client = new Client(this);
        }

        Vector v = new Vector();

        String viewName = (String) viewNames.get(searchBy);

        Hashtable criteriaNotes = m_Client.mapToDocument(criteria);
        String str_criteria = this.getCriteria(criteriaNotes);

        if (viewName == null)
        {
            viewName = GOPRO_CLIENT_VIEW;
        }

        try
        {
            v = getDocumentsByFTSearch(this.m_gpSession.getSessionByID(sessionID), viewName, GOPRO_CLIENT_FORM, str_criteria, maxReturn, startPoint, 0, fields);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return v;
    }

    /**
     * performs a search on the company view or client name
     * key is used as an int or string specific to the view specified
     * returns Vector of hashtables
     *
     * @param searchBy Key of the view to search on
     * @param key String as key or name
     * @param maxReturn maximum number of entries to return
     * @param startPoint view entry to start search with (starting with 1)
     * @param fields fields to return
     * @return Vector containing all selected Client objects
     */
    public Vector getClients(int sessionID, String searchBy, String key, int maxReturn, int startPoint, Vector fields)
    {
        if (m_Client == null)
        {
            m_Client = new Client(this);
        }

        Vector v = new Vector();

        String viewName = (String) viewNames.get(searchBy);
        if (viewName == null)
        {
            viewName = GOPRO_CLIENT_VIEW;
        }

        try
        {
            v = getDocumentsByKey(this.m_gpSession.getSessionByID(sessionID), viewName, GOPRO_CLIENT_FORM, key, maxReturn, startPoint, 0, fields);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return v;
    }

    /**
     * performs a Fulltext Search on the contacts
     *
     * @param searchBy String defining the field to search on
     * @param criteria hashtable containing the search criteria
     * @param maxReturn maximum number of entries to return
     * @param startPoint view entry to start search with (starting with 1)
     * @param fields fields to return
     * @return Vector containing all selected Objects
     */
    @Override
    public Vector getContacts(int sessionID, String searchBy, Hashtable criteria, int maxReturn, int startPoint, Vector fields)
    {
        if (m_Contact == null)
        {
            m_Contact = new Contact(this);
        }

        Vector v = new Vector();

        String viewName = (String) viewNames.get(searchBy);

        Hashtable criteriaNotes = m_Contact.mapToDocument(criteria);
        String str_criteria = this.getCriteria(criteriaNotes);

        if (viewName == null)
        {
            viewName = GOPRO_CONTACT_VIEW_CUST;
        }

        try
        {
            v = getDocumentsByFTSearch(this.m_gpSession.getSessionByID(sessionID), viewName, "CompContact", str_criteria, maxReturn, startPoint, 0, fields);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return v;
    }

    /**
     * performs a search on the contact view
     *
     * @param searchBy Key of the view to search on
     * @param key String as Key or Name
     * @param maxReturn Maximum number of entries to return
     * @param startPoint Start with "startPoint" entry (first entry = 1)
     * @param fields fields to return
     * @return Vector containing all selected Contact objects
     */
    public Vector getContacts(int sessionID, String searchBy, String key, int maxReturn, int startPoint, Vector fields)
    {
        if (m_Contact == null)
        {
            m_Contact = new Contact(this);
        }

        Vector v = new Vector();

        String viewName = (String) viewNames.get(searchBy);
        if (viewName == null)
        {
            viewName = GOPRO_CONTACT_VIEW_CUST;
        }

        try
        {
            v = getDocumentsByKey(this.m_gpSession.getSessionByID(sessionID), viewName, GOPRO_CONTACT_FORM, key, maxReturn, startPoint, 0, fields);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return v;
    }

    /**
     * Converts a document which is stored into Hastable format into
     * the FTSearch criteria
     * @param criteria Hashtable where all the ft search criteria are saved
     * @return FT Search criteria
     */

    private String getCriteria(Hashtable criteria)
    {
        String res = new String("");

        // A null table yields "". The search methods treat "" as "no criteria" and return all
        // entries of the view, still filtered by form.
        if (criteria == null)
        {
            return res;
        }

        Enumeration e = criteria.keys();

        while (e.hasMoreElements())
        {
            String fieldName = (String) e.nextElement();
            // Only the first value of each criteria Vector is used, quoted as one phrase without
            // quotes of its own. For example, {Status=[open], Type=[call]} gives "FIELD Status
            // CONTAINS "open" AND FIELD Type CONTAINS "call"", with the pair order following
            // Hashtable enumeration. Every value must be a Vector whose first element is a String.
            String fieldValue = (String) ((Vector) criteria.get(fieldName)).elementAt(0);
            res += "FIELD " + fieldName + " CONTAINS \"" + fieldValue.replace("\"", "") + "\"";

            if (e.hasMoreElements())
            {
                res += " AND ";
            }
        }
        return res;
    }

    /**
     * <p>creates a client document based on information from Object
     * and stores it in Domino</p>
     *
     * @param session session containing the cache
     * @param doc hashtable containing information to add
     *
     * @return Hashtable with information about client
     */
    @Override
    public Hashtable createClient(int session, Hashtable doc)
    {
        Hashtable h = new Hashtable();

        Hashtable d = new Hashtable();
        try
        {
            if (m_Client == null)
            {
                m_Client = new Client(this);
            }
            d = m_Client.mapToDocument(doc);

            h = createDocument(m_gpSession.getSessionByID(session), GOPRO_CLIENT_FORM, d);

            // createDocument saves the bare document first; access control is applied afterwards
            // and written by a second save. The createDocument result in h is kept only if a later
            // step throws. Otherwise it is replaced by the helper's XML table.
            m_Client.setDocument(m_CurDocument);
            m_Client.updateAccesControl();
            m_Client.save(true, false);

            m_Client.mapToXML(m_CurDocument, null);
            h = m_Client.getXMLHashtable();
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return h;
    }

    @Override
    public Hashtable createContact(int session, Hashtable doc)
    {
        Hashtable h = new Hashtable();

        Hashtable d = null;

        try
        {
            if (m_Contact == null)
            {
                m_Contact = new Contact(this);
            }
            d = m_Contact.mapToDocument(doc);

            // Unlike createClient, the table returned here is discarded; on a later failure an
            // empty Hashtable is returned.
            createDocument(m_gpSession.getSessionByID(session), GOPRO_CONTACT_FORM, d);

            m_Contact.setDocument(m_CurDocument);
            m_Contact.updateAccesControl();
            m_Contact.save(true, false);

            m_Contact.mapToXML(m_CurDocument, null);
            h = m_Contact.getXMLHashtable();
        }

        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return h;
    }

    @Override
    public Hashtable createCase(int session, Hashtable doc)
    {
        Hashtable h = new Hashtable();
        Hashtable d = null;

        try
        {
            if (m_Case == null)
            {
              m_Case = new Case(this);
            }
            lotus.domino.Session s = m_gpSession.getSessionByID(session);
            d = m_Case.mapToDocument(doc);
            h = createDocument(s, GOPRO_CASE_FORM, d);

            m_Case.setDocument(m_CurDocument);
            // The case number is created only after the document has been saved once, using the
            // database that createDocument opened.
            m_Case.createCaseNumber(m_CurDatabase, s);
            m_Case.updateAccesControl();
            m_Case.computedWhenComposed();
            m_Case.save(true,false);
            m_Case.mapToXML(m_CurDocument, null);
            h = m_Case.getXMLHashtable();
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return h;
    }

    /**
     * <p>lookup a Document antry in a view and returns it as a vector in xml</p>
     *
     * @param session domino session
     * @param viewName view to look up the entries in
     * @param formName form of the documents to return
     * @param criteria lookup key
     * @return Vector contain selected document as XML hahtable
     */
    @Override
    public Vector getDocumentsByKey(lotus.domino.Session session, String viewName, String formName, String criteria, int maxReturn, int startPoint, int searchOptions, Vector fields)
    {
        Vector v = new Vector();
        try
        {

            if (session == null)
            {
                throw new Exception("Unable to get session");
            }

            // The "_CUST" variant of a view is tried first; the plain name is used only when that
            // variant does not exist.
            lotus.domino.Database db = session.getDatabase(null, m_Database);

            // open view
            View view = db.getView(viewName + "_CUST");
            // if user specific view not found, take the default view
            if ( view == null )
            {
                view = db.getView(viewName);
                if (view == null)
                {
                    throw new Exception("Unable to open view " + viewName);
                }
            }
            view.refresh();

            DocumentCollection vec  = null;
            ViewEntryCollection entColl = null;

            // search criteria specified
            if (!criteria.equals(""))
            {
                // get all documents in the view matching the key
                vec = view.getAllDocumentsByKey(criteria );
            }
            else
            {
                // criteria null, view not found -> do a full text search
                if (view == null)
                {
                    // criteria for fulltext search
                    String strSearchCriteria = "FIELD Form CONTAINS \"" + formName + "\"";
                    vec = db.FTSearch(strSearchCriteria, 0);
                }
                // search criteria = null but view is ok
                else
                {
                    entColl = view.getAllEntries();
                }
            }

            int found = 0;
            // did we have by any chance a case vec that was filled ?
            if (vec != null)
            {
                found = vec.getCount();

                // map results (documentcollection)
                v = mapResults(vec, formName, maxReturn, startPoint, fields);
            }

            // no document collection, but an entry collection then
            else
            {
                found = entColl.getCount();

                // map results (entrycollection)
                v = mapResults(entColl, formName, maxReturn, startPoint, fields);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null criteria string, is returned as a String element
            // holding the exception text. Callers must check element types.
            v.addElement(new String(e.toString()));
            e.printStackTrace();
        }
        return v;
    }

    /**
     * <p>performs a full text search inside the specified view
     *
     * @param session domino session
     * @param viewName view to lookup entries in
     * @param formName form of the documents to return
     * @param criteria full text search criteria
     * @return Vector containing entire documents i.e. their field and values
     */
    public Vector getDocumentsByFTSearch(lotus.domino.Session session, String viewName, String formName, String criteria, int maxReturn, int startPoint, int searchOptions, Vector fields)
    {
        Vector v = new Vector();

        try
        {
            if (session == null)
            {
                throw new Exception("Unable to get session");
            }
            lotus.domino.Database db = session.getDatabase(null, m_Database);

            // open view
            View view = db.getView(viewName + "_CUST");
            // if user specific view not found, take the default view
            if ( view == null )
            {
                view = db.getView(viewName);
                if (view == null)
                {
                    throw new Exception("Unable to open view " + viewName);
                }
            }
            view.refresh();

            DocumentCollection vec  = null;
            ViewEntryCollection entColl = null;

            // search criteria specified
            if (!criteria.equals(""))
            {
                // get all entries in the view and restrict them by full text search
                entColl = view.getAllEntries();
                // FTSearch narrows entColl in place to the matching entries, so the count and the
                // mapping below see only hits. The returned number is not needed.
                entColl.FTSearch(criteria, 0);
            }
            else
            {
                // criteria null, view not found -> do a full text search
                if (view == null)
                {
                    // criteria for fulltext search
                    String strSearchCriteria = "FIELD Form CONTAINS \"" + formName + "\"";
                    vec = db.FTSearch(strSearchCriteria, 0);
                }
                // search criteria = null but view is ok
                else
                {
                    entColl = view.getAllEntries();
                }
            }

            int found = 0;
            // did we have by any chance a case vec that was filled ?
            if (vec != null)
            {
                found = vec.getCount();

                // map results (documentcollection)
                v = mapResults(vec, formName, maxReturn, startPoint, fields);
            }

            // no document collection, but an entry collection then
            else
            {
                found = entColl.getCount();

                // map results (entrycollection)
                v = mapResults(entColl, formName, maxReturn, startPoint, fields);
            }
        }
        catch (Exception e)
        {
            v.addElement(new String(e.toString()));
            e.printStackTrace();
        }

        return v;
    }

    /**
     * <p>Private method which maps GoPro XML documents
     * from the document collection to domino documents</p>
     *
     * @param vec DocumentCollection containing domino documents
     * @param formName The form of the documents (i.e. all documents have the same form)
     * @param maxReturn Maximum number of documents to return
     * @param startPoint DocumentCollection object to start with (Integer)
     * @param fields Vector used to define the return fields (which fields shall be returned)
     *
     * @return Vector containing the XML documents (depending on the maxReturn parameter)
     */

    private Vector mapResults(DocumentCollection vec, String formName, int maxReturn, int startPoint, Vector fields)
    {
        Vector v = new Vector();
        try
        {
            int found = vec.getCount();

            // startPoint is 1-based and may not exceed the hit count. With 10 hits, startPoint 10
            // returns only the last one and 11 returns nothing. 0 is accepted and treated as 1.
            boolean bEntry = (found > 0) & (found+1) > startPoint;

            if (bEntry)
            {
                int idx = 0;
                if (startPoint == 0)
                {
                    startPoint = 1;
                }

                lotus.domino.Document doc = vec.getNthDocument(startPoint);

                // maxReturn counts only documents whose form matches formName. Documents of other
                // forms are stepped over without using up the limit, so one page may scan many
                // more documents than it returns. A form that matches formName but is none of the
                // three handled forms still counts toward maxReturn, yet adds nothing to the
                // result.
                while (doc != null && idx < maxReturn)
                {
                    try {
                        String form = doc.getItemValueString("form");

                        if ( form != null && form.equalsIgnoreCase(formName) )
                        {
                            if ( form.equalsIgnoreCase(GOPRO_CLIENT_FORM) )
                            {
                                v.addElement(m_Client.mapToXML(doc, fields));
                            }
                            else if (form.equalsIgnoreCase(GOPRO_CONTACT_FORM) )
                            {
                                v.addElement(m_Contact.mapToXML(doc, fields));
                            }
                            else if (form.equalsIgnoreCase(GOPRO_CASE_FORM) )
                            {
                                v.addElement(m_Case.mapToXML(doc,fields));
                            }
                            idx ++;
                        }
                    }
                    catch (Exception e)
                    {
                        // A failing document is reported as a String element holding the exception
                        // text, in place of its Hashtable. It does not count toward maxReturn, and
                        // the loop goes on with the next document.
                        v.addElement(new String(e.toString()));
                        e.printStackTrace();
                    }
                    doc = vec.getNextDocument(doc);
                }
            }
        }
        catch (Exception e)
        {
            v.addElement(new String(e.toString()));
            e.printStackTrace();
        }
        return v;
    }

    /**
     * <p>Private method which maps GoPro XML document
     * from the ViewEntryCollection to domino view entries</p>
     *
     * @param vec ViewEntryCollection containing domino view entries
     * @param formName The form of the view entries (i.e. all view entries have the same form)
     * @param maxReturn Maximum number of view entries to return
     * @param startPoint ViewEntryCollection object to start with (Integer)
     * @param fields Vector used to define the return fields (which fields shall be returned)
     *
     * @return Vector containing the XML view entries (depending on the maxReturn parameter)
     */
    private Vector mapResults(ViewEntryCollection vec, String formName, int maxReturn, int startPoint, Vector fields)
    {
        Date d1 = new Date();

        Vector v = new Vector();
        try
        {
            int found = vec.getCount();

            // Same paging rule as the DocumentCollection variant: 1-based, 0 treated as 1, and a
            // startPoint above the count gives an empty Vector.
            boolean bEntry = (found > 0) & (found+1) > startPoint;

            if (bEntry)
            {
                int idx = 0;
                if (startPoint == 0)
                {
                    startPoint = 1;
                }

                ViewEntry ent = vec.getNthEntry(startPoint);
                lotus.domino.Document doc = null;

                while (ent != null && idx < maxReturn)
                {
                    try {
                        doc = ent.getDocument();

                        // Entries without a backing document, such as category rows, are skipped
                        // and do not count toward maxReturn.
                        if (doc != null)
                        {
                          String form = doc.getItemValueString("form");

                          if ( form != null && form.equalsIgnoreCase(formName) )
                          {
                              if ( form.equalsIgnoreCase(GOPRO_CLIENT_FORM) )
                              {
                                  v.addElement(m_Client.mapToXML(doc,fields));
                              }
                              else if (form.equalsIgnoreCase(GOPRO_CONTACT_FORM) )
                              {
                                  v.addElement(m_Contact.mapToXML(doc,fields));
                              }
                              else if (form.equalsIgnoreCase(GOPRO_CASE_FORM) )
                              {
                                  v.addElement(m_Case.mapToXML(doc,fields));
                              }
                              idx ++;
                          }
                        }
                    }
                    catch (Exception e)
                    {
                        // As with documents, an error becomes a String element and the loop
                        // continues with the next entry.
                        v.addElement(new String(e.toString()));
                        e.printStackTrace();
                    }
                    ent = vec.getNextEntry(ent);
                }
            }
        }
        catch (Exception e)
        {
            v.addElement(new String(e.toString()));
            e.printStackTrace();
        }

        Date d2 = new Date();

        net.torterex.util.Log.debug_time_println("mapResults all - ",d1,d2);

        return v;
    }

    /**
     * <p>create notesDocument using the document specified</p>
     *
     * @param session session containing the information
     * @param form Lotus Notes Form to use
     * @param doc document containing the information to store
     *
     * @return return Hashable containing the stored items of the new document
     */
    private Hashtable createDocument(lotus.domino.Session session, String form, Hashtable doc) throws Exception
    {
        Hashtable h = new Hashtable();
        try {
            if ( session == null)
            {
                throw new Exception("Unable to get session");
            }
            lotus.domino.Database db = session.getDatabase(null, m_Database);

            lotus.domino.Document dominodoc = db.createDocument();

            // enumerated over all keys and add information to doc
            Enumeration e = doc.keys();

            while ( e.hasMoreElements() )
            {
                String key = (String)e.nextElement();

                // Keys starting with "$" are left out of both the Notes document and the returned
                // table. Such names are Domino's internal item names.
                if ( !key.startsWith("$") )
                {
                    Vector value = (Vector)doc.get(key);
                    h.put(key, value);

                    // An empty Vector writes no item but still appears in the returned table.
                    if ( value.size() > 0  )
                    {
                        // The first element decides the type of the whole Vector: if it is a Date,
                        // all elements must be Dates.
                        if (value.elementAt(0) instanceof Date)
                        {
                            Vector v = DateConvert.mkDateTimeVector(session, value);
                            dominodoc.replaceItemValue(key,v);
                        }
                        else
                        {
                            try {
                                if (key.equalsIgnoreCase("Authors"))
                                {
                                }

                                // The first value sets the item and its type. The remaining values
                                // are appended as a text list, so they must be Strings. A failure
                                // here drops only this item; the document is still saved.
                                Item it = dominodoc.replaceItemValue(key,value.elementAt(0));

                                if ( value.size() > 1 )
                                {
                                    for ( int i = 1; i < value.size(); i++ )
                                    {
                                        it.appendToTextList((String)value.elementAt(i));
                                    }
                                }
                            }
                            catch (Exception e1)
                            {
                                Log.print_exception(e1);
                            }
                        }
                    }
                }
            }

            // Set after the loop, so the form argument always wins over any form value in the
            // input table.
            dominodoc.replaceItemValue("form", form);
            dominodoc.save(true);

            // Both fields are replaced only after a successful save; a failure reaches the caller.
            // The create methods read m_CurDocument right after calling this method.
            m_CurDocument = dominodoc;
            m_CurDatabase = db;
        }

        catch (Exception e)
        {
            Log.print_exception(e);
            throw e;
        }

        return h;
    }

    /**
     * creates a response document based on information from Hashtable
     * and stores it in Domino
     *
     * @param session session containing the information
     * @param strParentID parent ID to make response to
     * @param doc hashtable containing information to add
     *
     * @return Hashtable with information about the new document
     */
    @Override
    public Hashtable createResponseDocument(int session, String strParentID, Hashtable doc)
    {
        Hashtable h = new Hashtable();
        Hashtable d = new Hashtable();

        try {
            if (m_Response == null)
            {
                m_Response = new ResponseDocument(this);
            }

            // The form comes from the first value of "custom.form"; without that key strForm stays
            // null.
            Vector vec = (Vector) doc.get("custom.form");
            String strForm = null;
            if (vec != null)
            {
                strForm = (String) vec.elementAt(0);
            }

            d = m_Response.mapToNotes(doc);
            h = createDocument(m_gpSession.getSessionByID(session), strForm, d);
            m_Response.setNotesDocument(m_CurDocument);
            // makeResponse runs after createDocument, because it acts on the document just stored
            // in m_CurDocument. The parent is looked up by UNID.
            m_Response.makeResponse(getDocumentByKey(m_gpSession.getSessionByID(session), strParentID, "vwUNIDView"));
            m_Response.save(true, false);
            h = m_Response.mapToXML(null);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return h;
    }

    public Session getgpSession()
    {
        return m_gpSession;
    }

    /**
     * Must be set before any data method runs, because every method resolves its Notes session
     * through it.
     */
    public void setgpSession(Session gpSession)
    {
        this.m_gpSession = gpSession;
    }

    /**
     * <p>Method to fetch all documents that have a parent child relation ship
     * to the document specified by the strDocumentKey</p>
     *
     * @param sessionID id of the session
     * @param strDocumentKey UNID of the parent document
     *
     * @return Context of all the childs of the document specified by the strDocumentKey
     */
    @Override
    public Vector getRelatedDocuments(int sessionID, String strDocumentKey)
    {
       Vector v = new Vector();

        try
        {
            lotus.domino.Session session = m_gpSession.getSessionByID(sessionID);

            if ( session == null)
            {
                throw new Exception("Unable to get session");
            }

            lotus.domino.Database db = session.getDatabase(null, m_Database);

            // open view
            View view = db.getView(GOPRO_LOOKUP_VIEW);
            if ( view == null )
            {
                throw new Exception("Unable to open view " + GOPRO_LOOKUP_VIEW);
            }

            view.refresh();

            DocumentCollection vec  = view.getAllDocumentsByKey(strDocumentKey);

            int found = vec.getCount();

            if (found > 0)
            {
                // Only the first document found for the key is used as the root.
                lotus.domino.Document doc = vec.getFirstDocument();

                if (doc != null)
                {
                    v = getAllChildren(v,doc);
                }
            }
        }
        catch (Exception e)
        {
            v.addElement(new String(e.toString()));
            e.printStackTrace();
        }
        return v;
    }

    /**
     * <p>Recursive method to get all childs of all childs</p>
     *
     * @param v Vector
     * @param doc Document
     *
     * @return Vector containing all childs of the original parents childs
     */

    private Vector getAllChildren(Vector v, lotus.domino.Document doc)
    {

        try {

           DocumentCollection children = doc.getResponses();

           if (children != null)
           {
             lotus.domino.Document docChild = children.getFirstDocument();

             while (docChild != null)
             {
                   // Descendants are collected before the child itself, giving post-order. A
                   // parent P with response A, which has response B, yields [B, A]; P itself is
                   // not included. getResponses returns only direct responses, hence the
                   // recursion.
                   v = getAllChildren(v, docChild);
                   ResponseDocument res = new ResponseDocument();
                   res.setNotesDocument(docChild);
                   res.setNotesParentDocument(doc);
                   v.addElement(res.mapToXML(res.makeDocumentHashtable(docChild, null)));
                   docChild = children.getNextDocument(docChild);
             }
             return v;
          }
        }
         catch (Exception e)
         {
           // An error is appended as a String element and the partial result is returned. Siblings
           // not yet visited at this level are then not collected.
           v.addElement(new String(e.toString()));
           e.printStackTrace();
         }
         return v;
    }


    @Override
    public Hashtable createEmail(int session, String strParentID, Hashtable doc)
    {
        Hashtable h = new Hashtable();
        Hashtable d = new Hashtable();

        try {
            if (m_Email == null)
            {
                m_Email = new Email(this);
            }

            d = m_Email.mapToNotes(doc);
            h = createDocument(m_gpSession.getSessionByID(session), GOPRO_EMAIL_FORM, d);
            m_Email.setNotesDocument(m_CurDocument);
            // The e-mail is first stored as a standalone document, then attached as a response to
            // the parent and saved again.
            m_Email.makeResponse(getDocumentByKey(m_gpSession.getSessionByID(session), strParentID, "vwUNIDView"));
            m_Email.save(true, false);
            h = m_Email.mapToXML(null);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return h;
    }

    @Override
    public Hashtable createLetter(int session, String strParentID, Hashtable doc)
    {
        Hashtable h = new Hashtable();
        Hashtable d = new Hashtable();

        try {
            if (m_Letter == null)
            {
                m_Letter = new Letter(this);
            }
            d = m_Letter.mapToNotes(doc);
            h = createDocument(m_gpSession.getSessionByID(session), GOPRO_LETTER_FORM, d);

            m_Letter.setNotesDocument(m_CurDocument);
            m_Letter.makeResponse(getDocumentByKey(m_gpSession.getSessionByID(session), strParentID, "vwUNIDView"));
            m_Letter.save(true, false);
            h = m_Letter.mapToXML(null);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return h;
    }

    @Override
    public Hashtable createFax(int session, String strParentID, Hashtable doc)
    {
        Hashtable h = new Hashtable();
        Hashtable d = new Hashtable();
        try {
            if (m_Fax == null)
            {
                m_Fax = new Fax(this);
            }

            d = m_Fax.mapToNotes(doc);
            h = createDocument(m_gpSession.getSessionByID(session), GOPRO_FAX_FORM, d);

            m_Fax.setNotesDocument(m_CurDocument);
            m_Fax.makeResponse(getDocumentByKey(m_gpSession.getSessionByID(session), strParentID, "vwUNIDView"));
            m_Fax.save(true, false);

            h = m_Fax.mapToXML(null);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return h;
    }


    /**
     * Returns the first document whose key in strView matches strDocumentKey. The callers pass the
     * UNID lookup view, so the key is a UNID. Returns null when the view is missing, nothing
     * matches or a Notes call fails; errors are only printed.
     */
    private lotus.domino.Document getDocumentByKey(lotus.domino.Session session, String strDocumentKey, String strView)
    {
        lotus.domino.Document doc = null;

        try{

            lotus.domino.Database db = session.getDatabase(null, m_Database);

            // open view
            View view = db.getView(strView);
            if ( view == null )
            {
                throw new Exception("Unable to open view " + strView);
            }

            // Refreshing brings the view index up to date, so documents saved moments earlier,
            // such as a new parent, are found.
            view.refresh();

            DocumentCollection vec  = view.getAllDocumentsByKey(strDocumentKey);

            int found = vec.getCount();

            if (found > 0)
            {
                doc = vec.getFirstDocument();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * this method is used to delete physically any document from the database
     *
     * @param session id of the session
     * @param strDocumentID UNID of the document
     * @return 1 if the document was removed, otherwise 0
     */
    public int deleteDocument(int session, String strDocumentID)
    {
        int res = 0;
        try {
            lotus.domino.Document doc = getDocumentByKey(m_gpSession.getSessionByID(session), strDocumentID, "vwUNIDView");

            if (doc != null)
            {
                // remove(false) does not delete a document that was changed by someone else after
                // it was opened. That case returns 0, the same as a missing document.
                res = doc.remove(false) ? 1 : 0;
            }
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return res;
    }

    /**
     * <p>Method to update notesdocument from hashtable information</p>
     *
     * @param session session containing the document
     * @param strDocumentKey unid of document
     * @param XMLdoc hashtable containing XML description of document
     * @param computeWithForm whether to compute with the form
     *
     * @return XML-boolean result
     */
    @Override
    public Hashtable updateDocument(int session, String strDocumentKey, Hashtable XMLdoc, boolean computeWithForm)
    {
        Hashtable h = new Hashtable();
        try
        {
            lotus.domino.Document doc = getDocumentByKey(m_gpSession.getSessionByID(session), strDocumentKey, "vwUNIDView");

            if (doc != null)
            {
                String strDocType = doc.getItemValueString("Form");

                h = updateType(session, doc, strDocType, XMLdoc, computeWithForm);
            }
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return h;
    }

    /**
     * <p>method calls appropriate update method based on document type</p>
     *
     * @param session session containing document
     * @param doc document to be updated
     * @param strDocType document type
     * @param XMLdoc hashtable containing document description in XML format
     *
     * @return return Hashtable with the update result
     */
    private Hashtable updateType(int session, lotus.domino.Document doc, String strDocType, Hashtable XMLdoc, boolean computeWithForm)
    {
        Hashtable d = new Hashtable();
        Hashtable h = new Hashtable();

        try {
            if (doc != null)
            {
                    //Client
                    if (strDocType.equalsIgnoreCase(GOPRO_CLIENT_FORM))
                    {
                        if (m_Client == null)
                            m_Client = new Client(this);
                        d = m_Client.mapToDocument(XMLdoc);
                        m_Client.setDocument(doc);
                        h = m_Client.updateDocument(session, d, computeWithForm);
                        m_Client.save(true,false);
                    }
                    //Contact
                    else if (strDocType.equalsIgnoreCase(GOPRO_CONTACT_FORM))
                    {
                        if (m_Contact == null)
                            m_Contact = new Contact(this);
                        d = m_Contact.mapToDocument(XMLdoc);
                        m_Contact.setDocument(doc);
                        h = m_Contact.updateDocument(session, d, computeWithForm);
                        m_Contact.save(true,false);
                    }
                    //Case
                    else if (strDocType.equalsIgnoreCase(GOPRO_CASE_FORM))
                    {
                        if (m_Case == null)
                            m_Case = new Case(this);
                        d = m_Case.mapToDocument(XMLdoc);
                        m_Case.setDocument(doc);
                        h = m_Case.updateDocument(session, d, computeWithForm);
                        m_Case.save(true,false);
                    }
                    else if (strDocType.equalsIgnoreCase(GOPRO_EMAIL_FORM))
                    {
                        if (m_Email == null)
                            m_Email = new Email(this);
                        d = m_Email.mapToNotes(XMLdoc);
                        m_Email.setDocument(doc);
                        h = m_Email.updateDocument(session, d, computeWithForm);
                        m_Email.save(true,false);
                    }
                    else if (strDocType.equalsIgnoreCase("Letter"))
                    {
                        if (m_Letter == null)
                            m_Letter = new Letter(this);
                        d = m_Letter.mapToNotes(XMLdoc);
                        m_Letter.setDocument(doc);
                        h = m_Letter.updateDocument(session, d, computeWithForm);
                        m_Letter.save(true,false);
                    }
                    else if (strDocType.equalsIgnoreCase("Fax"))
                    {
                        if (m_Fax == null)
                            m_Fax = new Fax(this);
                        d = m_Fax.mapToNotes(XMLdoc);
                        m_Fax.setDocument(doc);
                        h = m_Fax.updateDocument(session, d, computeWithForm);
                        m_Fax.save(true,false);
                    }
                    else if (strDocType.equalsIgnoreCase("Response"))
                    {
                        if (m_Response == null)
                            m_Response = new ResponseDocument(this);
                        d = m_Response.mapToNotes(XMLdoc);
                        m_Response.setDocument(doc);
                        h = m_Response.updateDocument(session, d, computeWithForm);
                        m_Response.save(true, false);
                    }
                    else
                    {
                        // Forms without a dedicated helper are updated through a fresh generic
                        // Document on each call.
                        Document docOther = new Document();
                        d = docOther.mapToDocument(XMLdoc);
                        docOther.setDocument(doc);
                        h = docOther.updateDocument(session, d, computeWithForm);
                        docOther.save(true, false);
                    }
                }
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return h;

    }

    /**
     * <p>method builds a Hashtable from the the given Domino document</p>
     *
     * @param ddoc (lotus.domino.Document)
     * @param fields fields to add, all items if null or empty
     *
     * @return the built hashtable
     */
    Hashtable makeDocumentHashtable(lotus.domino.Document ddoc, Vector fields) throws NotesException
    {
        Hashtable h = new Hashtable();
        if (fields == null || fields.size() == 0)
        {
            // Null or empty fields return every item. Names in fields that the document lacks are
            // skipped silently.
            Vector items = ddoc.getItems ();
            for (int j = 0; j < items.size (); j++)
            {
                Item item = (Item) items.elementAt (j);
                addItemToHash (h,item);
            }
        }
        else
        {
            // add the specified fields
            for ( int i = 0; i < fields.size(); i++)
            {
                String fieldName = (String)fields.elementAt(i);
                Item item = ddoc.getFirstItem(fieldName);
                if ( item != null )
                {
                    addItemToHash(h,item);
                }
            }
        }
        return h;
    }

    /**
     *
     * returns the number of cases for the given key and criteria
     *
     * @param searchBy key to find the correct view for looking up
     * @param criteria Hashtable cantaining more specific criteria to search
     *
     * @return integer containing number of cases
     */
    public int getNumberOfCases(int sessionID, String searchBy, Hashtable criteria)
    {
        int res = 0;

        if (m_Case == null)
        {
            m_Case = new Case(this);
        }

        // A searchBy not registered in viewNames counts in the default view, as getCases searches.
        String viewName = (String) viewNames.get(searchBy);
        if (viewName == null)
        {
            viewName = GOPRO_CASE_VIEW;
        }
        Hashtable criteriaNotes = m_Case.mapToDocument(criteria);
        String str_criteria = this.getCriteria(criteriaNotes);

        try
        {
            res = getNumberOfDocumentsInView(m_gpSession.getSessionByID(sessionID), viewName, GOPRO_CASE_FORM, str_criteria);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return res;
    }

    /**
     * returns the number of clients for the given key and criteria
     *
     * @param searchBy key to find the correct view for looking up
     * @param criteria Hashtable cantaining more specific criteria to search
     * @return integer containing number of clients
     */
    public int getNumberOfClients(int sessionID, String searchBy, Hashtable criteria)
    {
        int res = 0;

        if (m_Client == null)
        {
            m_Client = new Client(this);
        }

        String viewName = (String) viewNames.get(searchBy);
        if (viewName == null)
        {
            viewName = GOPRO_CLIENT_VIEW;
        }
        Hashtable criteriaNotes = m_Client.mapToDocument(criteria);
        String str_criteria = this.getCriteria(criteriaNotes);

        try
        {
            res = getNumberOfDocumentsInView(m_gpSession.getSessionByID(sessionID), viewName, GOPRO_CLIENT_FORM, str_criteria);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return res;
    }

    /**
     * <p>returns the number of contacts for the given key and criteria
     *
     * @param searchBy key to find the correct view for looking up
     * @param criteria Hashtable cantaining more specific criteria to search
     *
     * @return integer containing number of contacts
     */
    public int getNumberOfContacts(int sessionID, String searchBy, Hashtable criteria)
    {
        int res = 0;

        if (m_Contact == null)
        {
            m_Contact = new Contact(this);
        }

        String viewName = (String) viewNames.get(searchBy);
        if (viewName == null)
        {
            viewName = GOPRO_CONTACT_VIEW_CUST;
        }
        Hashtable criteriaNotes = m_Contact.mapToDocument(criteria);
        String str_criteria = this.getCriteria(criteriaNotes);

        try
        {
            res = getNumberOfDocumentsInView(m_gpSession.getSessionByID(sessionID), viewName, GOPRO_CONTACT_FORM, str_criteria);
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return res;
    }



    /**
     * Public method to get the title of the current database
     * @param session id of the session
     * @return db title
     */
    public String getDatabaseTitle(int session)
    {
        // This message is returned in place of a title when the session, database or title lookup
        // fails.
        String dbTitle = new String( "Database not found or you have insufficient access to database " + m_Database);
        try {
            lotus.domino.Session s = m_gpSession.getSessionByID(session);
            lotus.domino.Database db = s.getDatabase(null, m_Database);
            dbTitle = db.getTitle();
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }
        return dbTitle;
    }

    /**
     * <p>Public method to get a document by its id</p>
     * The document ID is actually the documents UNID. The method internally
     * gets the document from the view which shows all UNIDs
     *
     * @param sessionID The id of the session which was created during authentication
     * @param ID The id of the document which has to be retrieved
     * @param fields vector containing all fields which are to be returned
     *
     * @return Hashtable the document in XML Format
     */
    public Hashtable getDocumentByID(int sessionID, String ID, Vector fields)
    {
        Hashtable h = new Hashtable();

        try {
            lotus.domino.Session session = m_gpSession.getSessionByID(sessionID);
            if (session == null)
            {
                throw new Exception("Unable to get session");
            }

            // document has to be found at the UNID lookup view
            lotus.domino.Document doc = getDocumentByKey(session, ID, GOPRO_LOOKUP_VIEW);

            if (doc != null)
            {
                if (doc.isResponse() )
                {
                    // a response document
                    ResponseDocument res = new ResponseDocument(this);
                    res.setNotesDocument(doc);

                    String parentId = doc.getParentDocumentUNID();

                    lotus.domino.Document parent = getDocumentByKey(session, parentId, GOPRO_LOOKUP_VIEW);

                    // The parent is attached before the document is mapped. fields must not be
                    // null; an empty Vector returns all items.
                    res.setNotesParentDocument(parent);

                    // return the doc as a XML
                    h = res.mapToXML(res.makeDocumentHashtable(doc, fields.isEmpty() ? null : fields));
                }
                else
                {
                    // get the form of the document
                    String form = doc.getItemValueString("form");

                    // Only client, contact and case forms produce a result; other forms yield an
                    // empty Hashtable.
                    if ( form != null )
                    {
                        // handle client docs
                        if ( form.equalsIgnoreCase(GOPRO_CLIENT_FORM) )
                        {
                            if ( m_Client == null )
                            {
                                m_Client = new Client(this);
                            }
                            // Non-response documents are always mapped with all fields; the fields
                            // argument is not applied here.
                            h = m_Client.mapToXML(doc, null);
                        }
                        // handle contact docs
                        else if ( form.equalsIgnoreCase(GOPRO_CONTACT_FORM) )
                        {
                            if ( m_Contact == null )
                            {
                                m_Contact = new Contact(this);
                            }
                            h = m_Contact.mapToXML(doc, null);
                        }
                        // handle case docs
                        else if ( form.equalsIgnoreCase(GOPRO_CASE_FORM) )
                        {
                            if ( m_Case == null )
                            {
                                m_Case = new Case(this);
                            }
                            h = m_Case.mapToXML(doc, (Vector)null);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.print_exception(e);
        }

        return h;
    }


    /**
     * <p>returns the total number of documents with the specified form which located
     * inside the database according to given search criteria</p>
     * The method uses a FTSearch to verify how many documents exist
     * inside the given view. In the view a FTSearch is performed to verify
     * the FORM field and to verify additional given criteria.
     *
     * @param session domino session
     * @param viewName view to look up the documents in
     * @param formName name of the form
     * @param criteria String containing search criteria
     *
     * @return integer containing number of documents based on viewName, formName and criteria
     */
    int getNumberOfDocumentsInView(lotus.domino.Session session, String viewName, String formName, String criteria)
    {
        try
        {

            if (session == null)
            {
                throw new Exception("Unable to get session");
            }

            lotus.domino.Database db = session.getDatabase(null, m_Database);

            // open view
            View view = db.getView(viewName + "_CUST");
            // if user specific view not found, take the default view
            if ( view == null )
            {
                view = db.getView(viewName);
                if (view == null)
                {
                    throw new Exception("Unable to open view " + viewName);
                }
            }
            view.refresh();

            DocumentCollection vec  = null;
            ViewEntryCollection entColl = null;

            // criteria for fulltext search
            String strSearchCriteria = "FIELD Form CONTAINS \"" + formName + "\"";

            // search criteria specified
            if (!criteria.equals(""))
            {
                // get all entries in the view and restrict them by full text search
                entColl = view.getAllEntries();
                // The form restriction is ANDed onto the caller's criteria. For example, "FIELD
                // Status CONTAINS open" becomes "FIELD Status CONTAINS open AND FIELD Form
                // CONTAINS \"MainDoc\"".
                entColl.FTSearch(criteria + " AND " + strSearchCriteria,0 );
            }
            else
            {
                // criteria null, view not found -> do a full text search
                if (view == null)
                {
                    vec = db.FTSearch(strSearchCriteria,0);
                }
                // search criteria = null but view is ok
                else
                {
                    entColl = view.getAllEntries();
                    // Even without criteria the view entries are filtered by form. The count
                    // therefore covers only documents of formName, not every row in the view.
                    entColl.FTSearch(strSearchCriteria,0);
                }
            }

            int found = 0;
            // did we have by any chance a case vec that was filled ?
            if (vec != null)
            {
                found = vec.getCount();
                return found;
            }

            // no document collection, but an entry collection then
            else
            {
                found = entColl.getCount();
                return found;
            }
        }
        catch (Exception e)
        {
             Log.print_exception(e);
        }

        // Any failure yields 0, which callers cannot tell apart from "no matches".
        return 0;
    }

    /**
     * <p>Gets Item and adds it to supplied hashtable
     *
     * @param h to store item names and values
     * @param item Notes item
     *
     * @exception NotesException if problems accessing notes item values
     */
    void addItemToHash(Hashtable h, Item item) throws NotesException
    {
        // skip missing items
        if ( item == null)
        {
            return;
        }

        // special case treat all Notes dates as vector of Java dates
        if ( item.getType() == Item.DATETIMES )
        {
            // Date-time items become Vectors of java.util.Date. Other items keep the Vector from
            // getValues, and items whose getValues is null are left out entirely.
            h.put(item.getName(), mkJavaDateVector(item.getValues()));
        }
        //  other items just get added as vectors
        else
        {
            Vector v = new Vector();
            v = item.getValues();
            if ( v != null )
            {
                h.put(item.getName(), v);
            }
        }
    }

    /**
     * <p>Method encapsulates the common code that converts a Notes date vector
     * to a java date
     *
     * @param v_in vector of Notes Dates
     *
     * @returns Vector v containing converted java dates
     *
     * @exception NotesException if problems accessing Notes Dates
     */
    Vector mkJavaDateVector (Vector v_in) throws NotesException
    {
        Vector v = new Vector();
        for (int i = 0; i < v_in.size(); i++ )
        {
            DateTime dt = (DateTime)v_in.elementAt (i);
            // Each element must be a DateTime, else ClassCastException. Copying via getTime keeps
            // the result independent of the Notes object.
            v.addElement(new Date (dt.toJavaDate ().getTime () ));
        }
        return v;
    }

    /**
     * <p>Method takes a vector of Java dates and converts them to Notes Date-Times</p>
     *
     * @param session to allow date creation
     * @param v_in vector of Java dates
     *
     * @returns  Vector v containing converted Notes Dates
     *
     * @exception NotesException if problems accessing Notes Dates
     */
     Vector mkDateTimeVector(lotus.domino.Session session, Vector v_in) throws NotesException
     {
         Vector v = new Vector();
         for (int i = 0; i < v_in.size(); i++ )
         {
             Date jdate = (Date)v_in.elementAt(i);
             // Each element must be a java.util.Date, else ClassCastException.
             v.addElement( session.createDateTime(jdate));
         }
         return v;
     }

     /**
      * <p>Method returns all entries inside the given view.
      *
      * @param sessionID sessionID to access the session
      * @param strView view to select entries from
      * @param key Key which shall be contained inside the entries created
      * @param maxReturn how much entries shall be returned
      * @param startPoint index of the document to start with
      * @param levels not used
      *
      */
     public Vector getViewEntries(int sessionID, String strView, String key, int maxReturn, int startPoint, int levels)
     {
         Vector v = new Vector();

         try
         {
            lotus.domino.Session session = m_gpSession.getSessionByID(sessionID);

             lotus.domino.Database db = session.getDatabase(null, m_Database);

             // open view
             View vwView = db.getView(strView);
             if ( vwView == null )
             {
                 throw new Exception("Unable to open view " + strView);
             }

             vwView.refresh();

             ViewEntryCollection vColl = null;

             // if there is no key specified return all entries
             if ( key == null || key.equals("")  )
             {
                 vColl = vwView.getAllEntries();
             }
             // get all entries that contain the key
             else
             {
                 // false requests a partial match, so the key also matches entries whose sorted
                 // key column starts with it.
                 vColl = vwView.getAllEntriesByKey(key, false);
             }

             int found = vColl.getCount();

             Hashtable h = new Hashtable();
             // Same paging rule as mapResults: startPoint is 1-based, 0 is treated as 1, and a
             // startPoint above the count returns an empty Vector.
             boolean bEntry = (found > 0) & (found+1) > startPoint;

             if (bEntry)
             {
                 int idx = 0;
                 if (startPoint == 0)
                 {
                     startPoint = 1;
                 }

                 ViewEntry ent = vColl.getNthEntry(startPoint);
                 // Unlike mapResults, every entry, including category rows, counts toward
                 // maxReturn.
                 while (ent != null && idx < maxReturn)
                 {

                     if (ent.isCategory())
                     {
                         System.out.println("Indent = " + ent.getIndentLevel());
                     }

                     h = createXMLviewEntry(ent);
                     v.addElement(h);
                     idx++;
                     ent = vColl.getNextEntry(ent);
                 }
             }
         }
         catch (Exception e)
         {
             // Failures, including an unknown session, are only printed. The caller gets whatever
             // entries were collected, with no error element.
             e.printStackTrace();
         }

         return v;
     }

     /**
      * <p>Maps the column values of a view entry to "colN" keys plus the entry's UNID</p>
      */
     private Hashtable createXMLviewEntry(ViewEntry ent) throws NotesException
     {
         Hashtable h = new Hashtable();

         Vector vec = ent.getColumnValues();

         for (int i = 0; i < vec.size(); i++)
         {
             // Column values are keyed by position. ["Acme", "", "Berlin"] gives col0=Acme and
             // col2=Berlin; empty values leave gaps rather than shifting later columns.
             String strTemp = vec.elementAt(i).toString();

             if ( strTemp != null & !strTemp.equals(""))
             {
                 h.put("col" + Integer.toString(i), strTemp);
             }
         }

         // "document.id" carries the entry's UNID, so callers can fetch the full document with
         // getDocumentByID.
         h.put("document.id", ent.getUniversalID());

         return h;


     }


}
