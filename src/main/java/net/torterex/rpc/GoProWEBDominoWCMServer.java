package net.torterex.rpc;

import java.util.Hashtable;
import java.util.Vector;

import lotus.domino.NotesException;

import net.torterex.util.Log;

public class GoProWEBDominoWCMServer extends DominoServer
					implements WCMServer
{

    static	String ssid="$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/rpc/GoProWEBDominoWCMServer.java 1     23.06.03 15:17 dev $";

    final String GPW_PUBLISHED_PAGES = "Pages";
    final String GPW_PAGE_FORM = "frmPage";

    final String GPW_CONSTANTS = "vwSetupConst";
    final String GPW_CONSTANTS_FORM = "setConstants";

	// View of all pages by name
	final String GPW_PAGES_BY_NAME = "vwAllPagesByName";
	
    public GoProWEBDominoWCMServer(String database)
    {
		super(database);
    }

    public Vector getConstantDocument(int sessionID,
			String criteria, // The key (criteria)
			int maxReturn, // maximum number of documents to return
			Vector fields)
		throws NotesException
    {

		Log.debug_println("GoProWebDominoWCMServer:getConstantDocument");
		Vector results = new Vector();

		results =
			getDocumentsByKey(
				getSessionByID(sessionID),
				GPW_CONSTANTS,
				GPW_CONSTANTS_FORM,
				criteria,
				maxReturn,
				1, // Return doc at location 1
				fields);

		return results;

    }

    public Vector getConstantFieldValue(int sessionID,
			String nameOfConstantDocument, // The document name.
			String fieldName) // No big surprise. What we're grabbing.
		throws NotesException
    {
		Log.debug_println(
			"GoProWebDominoWCMServer:getConstantFieldValue");
		Vector results = new Vector();
		Vector fields = new Vector();
		fields.addElement(fieldName);

		results =
			getDocumentsByKey(
				getSessionByID(sessionID),
				GPW_CONSTANTS,
				GPW_CONSTANTS_FORM,
				nameOfConstantDocument,
				1, // return at most 1 doc
				1, // Return doc at location 1
				fields);

		return results;

    }

    @Override
    public Vector getPagesByName(int sessionID,
			String criteria, // Key by which to search
			int maxReturn, // limit on number of docs you want returned
			Vector fields) // Only fetch these fields from each doc
    {
		Log.debug_println("GoProWebDominoWCMServer:getPagesByName");

		Vector results = new Vector();
		try
		{
	    		results =
				getDocumentsByKey(
					getSessionByID(sessionID),
					GPW_PUBLISHED_PAGES,
					GPW_PAGE_FORM,
					criteria,
					maxReturn,
					1, // Return doc at location 1
					fields);
		}
		catch(Exception e)
		{
	    		e.printStackTrace();
		}
		return results;
    }

    public Vector getPageByName(int sessionID,
			String pageName, // the name of the page you want to return
			Vector fields)
		throws Exception
    {
		Log.debug_println("GoProWebDominoWCMServer:getPageByName");

		Vector results = new Vector();
		results =
			getDocumentsByKey(
				getSessionByID(sessionID),
				GPW_PUBLISHED_PAGES,
				GPW_PAGE_FORM,
				pageName,
				1, // limit on number of docs to be returned
				1, // where to start (one based)
				fields);

		return results;
    }

    public Vector getPageByKey(int sessionID,
			String pageKey, // the key of the page
			Vector fields)
		throws Exception
    {
		Log.debug_println("GoProWebDominoWCMServer:getPageByKey");

		Vector results = new Vector();
		results =
			getDocumentsByKey(
				getSessionByID(sessionID),
				GPW_PAGES_BY_NAME,
				GPW_PAGE_FORM,
				pageKey,
				1, // limit on number of docs to be returned
				1, // where to start (one based)
				fields);

		return results;
    }

    public Hashtable createPage(int session,
			Hashtable doc )
		throws Exception
    {
		Log.debug_println("GoProWebDominoWCMServer:createPage");
		Hashtable h = new Hashtable();

		if (!doc.containsKey("fldPageTypeSelect")) {
	    		throw new Exception("GoProWebDominoWCMServer:createPage--doc does not contain fldPageTypeSelect");
		}

		if (!doc.containsKey("fldPageName")) {
	    		throw new Exception("GoProWebDominoWCMServer:createPage--doc does not contain fldPageName");
		}

		h =
			createDocument(
				getSessionByID(session),
				GPW_PAGE_FORM,
				doc);

		return h;
    }

    public boolean applyPageLayoutToPage(int session,
			String pageLayoutName, // the page layout to apply
			String pageKey) // the page to have the layout applied to
		throws Exception
    {
		Log.debug_println("GoProWebDominoWCMServer:applyPageLayoutToPage - Begin");
		boolean result = false;
		Hashtable fieldsToChange = new Hashtable();

		Vector value = new Vector();
		value.addElement(pageLayoutName);
		fieldsToChange.put("fldPageTypeSelect", value);


		result =
			updateDocument(
				getSessionByID(session),
				GPW_PUBLISHED_PAGES,
				pageKey,
				fieldsToChange,
				true); // recompute the document with its form after the layout change

		Log.debug_println("GoProWebDominoWCMServer:applyPageLayoutToPage - End ....results are: " + result);
		return result;
    }
}
