package net.torterex.crm.domino;

import java.util.Vector;

import lotus.domino.Name;
import lotus.domino.View;

import net.torterex.util.Log;

public class ConstantDocument extends Document
{
	static String ssid	= "$Header: /gopro/products/GoPro_Web_for_J2EE/src/net/NET/gopro/crm/domino/ConstantDocument.java 1     23.06.03 15:19 Dev $";

	private String	m_strDatabase;
	private String	m_strServer;

	private Session m_Session = null;
	
	

	/**
	 * 
	 * @param strServer		String with the servername.
	 * @param strDb			String with the DatabaseName;
	 * 
	 * This Constructor only remembers the server, the database name and the session; no
	 * document is opened.
	 * 
	 */
	public ConstantDocument(String strServer, String strDb, Session s)
	{
		m_strServer = strServer;
		m_strDatabase = strDb;
		m_Session = s;
	}

	/**
	 * 
	 * @param db			Database whose "ConstantsServer" view is searched.
	 * @param s				Session used to abbreviate the server name.
	 * 
	 * This Constructor looks up the constants document of the server of db.
	 * m_NotesDocument will point to that document
	 * 
	 */
	public ConstantDocument(lotus.domino.Database db, lotus.domino.Session s)
	{
		try
		{
			// The constants document is keyed by "Constants" followed by the abbreviated server
			// name. For example, server "CN=Srv1/O=Org" gives the key "ConstantsSrv1/Org".
			View	nView				= db.getView("ConstantsServer");
			Vector	vecKey				= new Vector();	
			String	strServer = db.getServer();
                        // A local database has an empty server name. In that case no lookup
                        // happens and m_NotesDocument is not set by this constructor.
                        if ( !"".equals(strServer) )
                        {
                          Name				nName			= s.createName(strServer);	
                          String				strServerKey	= "Constants" + nName.getAbbreviated();

                          vecKey.addElement(strServerKey);
                          m_NotesDocument = nView.getDocumentByKey(vecKey);
                        }
			
		}
		catch (Exception e)
		{
	                Log.print_exception(e); 
		}
	}

	
	
	/**
	 * Returns "name;format;type", e.g. "Counter;%yyyy%02M%04N;monthly" when format and type are
	 * null. Any exception, including a missing constants document, yields "".
	 */
	public String getCaseNumberParam()
	{
		try
		{
			String strFormat	= m_NotesDocument.getItemValueString("MainCounterFormat");
			String strType		= m_NotesDocument.getItemValueString("MainCounterType");
			String strName		= m_NotesDocument.getItemValueString("DLLCounterName");
			m_NotesDocument.getItemValueString("");
            
			if(strFormat == null)
			{
				strFormat = "%yyyy%02M%04N";
			}
			if(strType == null)
			{
				strType = "monthly";
			}
			return strName + ";" + strFormat + ";" + strType;
		}
		catch (Exception e)
		{
	                Log.print_exception(e); 
            }
        
		return "";
	}
}
